package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's FirebaseUser (firebase-auth, not served): the signed-in user that
 * FirebaseAuth returns; the social part keys the user's records by its uid.
 */
public class FirebaseUser {
    private final String uid;

    public FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
