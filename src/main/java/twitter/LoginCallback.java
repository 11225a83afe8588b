package twitter;

import com.twitter.sdk.android.core.TwitterException;

/**
 * Result callback of a Twitter sign-in (TwitterLoginButton.setCallback).
 */
public interface LoginCallback<T> {
    void onSuccess(CallResult<T> result);

    void onFailure(TwitterException exception);
}
