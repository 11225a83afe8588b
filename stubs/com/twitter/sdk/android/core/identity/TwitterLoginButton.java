package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stand-in for Twitter Kit's TwitterLoginButton (twitter-core, not served). It opens no network:
 * a click asks the installed Twitter app to sign in, for a result (request code 140) that the
 * host hands to onActivityResult. A result carrying the token ("tk") and secret ("ts") becomes a
 * session for the callback; any other result is a failure.
 */
public class TwitterLoginButton extends Button {
    public static final int REQUEST_CODE = 140;
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unlike Twitter Kit, which falls back to a web sign-in when the Twitter app is not
        // installed, this click only starts the app's sign-on activity, so without that app
        // startActivityForResult throws ActivityNotFoundException.
        setOnClickListener(view -> {
            Context host = getContext();
            while (!(host instanceof Activity) && host instanceof ContextWrapper) {
                host = ((ContextWrapper) host).getBaseContext();
            }
            ((Activity) host).startActivityForResult(new Intent()
                    .setClassName("com.twitter.android", "com.twitter.android.SingleSignOnActivity"), REQUEST_CODE);
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        String token = data == null ? null : data.getStringExtra("tk");
        String secret = data == null ? null : data.getStringExtra("ts");
        if (resultCode == Activity.RESULT_OK && token != null && secret != null) {
            callback.success(new Result<>(new TwitterSession(new TwitterAuthToken(token, secret))));
        } else {
            callback.failure(new TwitterException("Authorize failed."));
        }
    }
}
