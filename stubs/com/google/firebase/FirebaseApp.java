package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for com.google.firebase.FirebaseApp (Firebase core, not served): the app's Firebase
 * instance. It only holds the application context, which the database and auth stand-ins use.
 * A new initializeApp (a new start of the app) gives them a fresh store and no signed-in user.
 */
public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        // Unlike Firebase, this reads no options and never returns null; each call replaces the
        // instance.
        instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process."
                    + " Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
