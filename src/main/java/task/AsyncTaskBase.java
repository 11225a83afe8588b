package task;

import android.os.AsyncTask;

/**
 * Base of the app's background tasks (image save, effect rendering): the platform's AsyncTask,
 * which runs doInBackground off the main thread and onPostExecute back on it.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
