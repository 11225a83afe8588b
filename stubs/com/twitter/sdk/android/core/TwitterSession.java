package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's TwitterSession (twitter-core, not served): a signed-in Twitter session.
 */
public class TwitterSession {
    private final TwitterAuthToken authToken;

    public TwitterSession(TwitterAuthToken authToken) {
        this.authToken = authToken;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }
}
