/*
 * Receives the outcome of the upload started by CreatePostFragment.share and works on that
 * fragment's package-visible fields. Both outcomes clear uploading. Failure shows a toast and
 * hides the overlay only while the fragment is attached. Success stores the post in
 * AppConfig.lastPost, hides the overlay, shows a toast, removes the fragment and passes the
 * current user to its listener.
 */
package app.social;

import config.AppConfig;

import android.widget.Toast;

import core.PostUploader;

import cas.happy.birthday.photo.frames.R;

import com.fennolor.art.studio.social.model.Post;

class CreatePostCallback implements PostUploader.PostUploadListener {
    final CreatePostFragment fragment;
    CreatePostCallback(CreatePostFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onUploadFailed() {
        // Cleared first so that confirmDiscard stops returning early and the back button can
        // remove the screen again.
        fragment.uploading = false;

        // The UI is touched only when the fragment has an activity and isAdded() holds.
        if (fragment.getActivity() != null && fragment.isAdded()) {
            Toast.makeText(fragment.activity, fragment.getString(R.string.connect_internet_problem),
                    Toast.LENGTH_LONG).show();
            fragment.loadingOverlay.hide();
        }
    }

    @Override
    public void onUploadSuccess(Post post) {
        fragment.uploading = false;
        AppConfig.lastPost = post;

        // getString throws IllegalStateException once the fragment is detached; catching it lets
        // dismissFragment and the listener call below still run.
        try {
            if (fragment.getActivity() != null && fragment.isAdded()) {
                fragment.loadingOverlay.hide();
            }

            Toast.makeText(fragment.activity, fragment.getString(R.string.post_feed_success), Toast.LENGTH_LONG).show();
        } catch (IllegalStateException e) {
            //ignore
        }

        fragment.dismissFragment();

        if (fragment.listener != null) {
            fragment.listener.onPostCreated(AppConfig.currentUser);
        }
    }

}
