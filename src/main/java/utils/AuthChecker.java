/*
 * checkAuth calls onAuthorized at once when no config is needed or one is already cached in
 * AppConfig.config. Otherwise it reads the config node once from Firebase Realtime Database and
 * stores the result. It then ends through a single finish step that hides the progress view and
 * calls exactly one of the two callbacks. A failed or empty read shows a connection toast before
 * onDenied.
 */
package utils;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.fennolor.art.studio.social.model.Config;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import cas.happy.birthday.photo.frames.R;
import config.AppConfig;

/**
 * Gate in front of the social tabs: they open only once the remote social Config is loaded into
 * AppConfig.config. While it loads, the progress view shows.
 */
public class AuthChecker {

    public void checkAuth(final Activity activity, int requestCode, boolean needConfig, final View progressView,
                          final boolean showProgress, final AuthCallback callback) {
        // While AppConfig.config stays set, later checks skip the database entirely.
        if (!needConfig || AppConfig.config != null) {
            callback.onAuthorized();
            return;
        }
        if (showProgress && progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        FirebaseDatabase.getInstance().getReference("config").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // An absent node gives null, which is stored as well and counts as a failure, so
                // the next check fetches again.
                AppConfig.config = snapshot.getValue(Config.class);
                finish(AppConfig.config != null);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                finish(false);
            }

            private void finish(boolean loaded) {
                // The view is hidden even when showProgress was false, so a view the caller showed
                // is hidden too.
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
                if (loaded) {
                    callback.onAuthorized();
                } else {
                    Toast.makeText(activity, R.string.connect_internet_problem, Toast.LENGTH_LONG).show();
                    callback.onDenied();
                }
            }
        });
    }

    public interface AuthCallback {
        void onAuthorized();

        void onDenied();
    }
}
