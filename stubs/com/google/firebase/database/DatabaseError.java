package com.google.firebase.database;

/**
 * Stand-in for com.google.firebase.database.DatabaseError (firebase-database, not served). The
 * in-process store has no access rules and no network, so it never cancels a listener; the type
 * exists for ValueEventListener.onCancelled.
 */
public class DatabaseError {
    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
