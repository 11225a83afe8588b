/*
 * Formats each event into a single info-level log line; the Context arguments are accepted but
 * never read.
 */
package analytics;

import android.content.Context;
import android.util.Log;

/**
 * Usage events of the app. No analytics service is part of this build, so events go to the log
 * under the tag "Analytics".
 */
public class AnalyticsLogger {
    private static final String TAG = "Analytics";

    public static void logEvent(Context context, String event) {
        Log.i(TAG, event);
    }

    public static void logEvent(Context context, String category, String label) {
        Log.i(TAG, category + ": " + label);
    }

    /** Which kind of caption the saved image carries. */
    public static void logSaveMessage(Context context, boolean troll, boolean meme, boolean post) {
        // All three flags go into one line, so any mix of them is recorded as passed.
        Log.i(TAG, "SaveMessage troll=" + troll + " meme=" + meme + " post=" + post);
    }
}
