package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth, not served): no server. Signing
 * in with a credential makes that provider's user current, with a uid made from the provider and
 * the credential's token (the same token gives the same user); a credential without a token fails.
 * signOut clears the user. Results come through a Task whose listeners run on the main looper.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final FirebaseApp app;
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    public Task<Object> signInWithCredential(AuthCredential credential) {
        if (credential.token == null || credential.token.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException(
                    "The supplied auth credential is malformed or has expired."));
        }
        // There is no server check: any non-empty token signs in, and the uid comes from a
        // name-based UUID of the provider and token.
        String id = UUID.nameUUIDFromBytes((credential.provider + ":" + credential.token)
                .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        synchronized (this) {
            currentUser = new FirebaseUser(credential.provider + "_" + id);
            // The result is the user itself, not an AuthResult.
            return Tasks.forResult(currentUser);
        }
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
