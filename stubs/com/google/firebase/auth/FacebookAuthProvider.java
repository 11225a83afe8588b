package com.google.firebase.auth;

/**
 * Stand-in for com.google.firebase.auth.FacebookAuthProvider (firebase-auth, not served): makes a
 * credential from a Facebook access token.
 */
public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook", accessToken);
    }
}
