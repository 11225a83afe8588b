package com.google.firebase.auth;

/**
 * Stand-in for com.google.firebase.auth.TwitterAuthProvider (firebase-auth, not served): makes a
 * credential from a Twitter session's token and secret; the token names the user.
 */
public class TwitterAuthProvider {
    public static AuthCredential getCredential(String token, String secret) {
        // The secret is ignored here.
        return new AuthCredential("twitter", token);
    }
}
