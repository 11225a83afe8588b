package com.google.firebase.auth;

/**
 * Stand-in for com.google.firebase.auth.AuthCredential (firebase-auth, not served): a sign-in
 * provider's token (and secret), made by the providers' getCredential.
 */
public class AuthCredential {
    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
