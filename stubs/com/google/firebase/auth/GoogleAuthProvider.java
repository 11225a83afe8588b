package com.google.firebase.auth;

/**
 * Stand-in for com.google.firebase.auth.GoogleAuthProvider (firebase-auth, not served): makes a
 * credential from a Google sign-in's ID token, or its access token when there is no ID token.
 */
public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        // Keeps one token, ID token first.
        return new AuthCredential("google", idToken != null ? idToken : accessToken);
    }
}
