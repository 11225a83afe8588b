package com.google.firebase.database;

/**
 * Stand-in for com.google.firebase.database.DatabaseError (firebase-database, not served). The
 * in-process store has no access rules and no network, so it never cancels a listener; the type
 * exists for ValueEventListener.onCancelled.
 */
public class DatabaseError {
}
