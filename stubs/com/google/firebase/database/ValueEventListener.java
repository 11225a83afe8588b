package com.google.firebase.database;

/**
 * Stand-in for com.google.firebase.database.ValueEventListener (firebase-database, not served):
 * receives the data at a location, and again each time it changes.
 */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
