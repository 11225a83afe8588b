package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for com.google.firebase.database.DatabaseReference (firebase-database, not served): a
 * location of the in-process store (see FirebaseDatabase) that can be written. Writes apply at
 * once; their Task is complete and its listeners run on the main looper.
 */
public class DatabaseReference extends Query {
    private static long lastPushId;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(database, childPath);
    }

    /** A child with a new unique key; keys made later sort after earlier ones. */
    public DatabaseReference push() {
        long id;
        synchronized (DatabaseReference.class) {
            // Keys are '-' plus a base-36 microsecond count, not Firebase's 20-character push IDs;
            // the max keeps them rising.
            id = lastPushId = Math.max(System.currentTimeMillis() * 1000, lastPushId + 1);
        }
        return child("-" + Long.toString(id, 36));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        Map<List<String>, Object> write = new LinkedHashMap<>();
        write.put(path, FirebaseDatabase.toTree(value));
        database.write(write);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
