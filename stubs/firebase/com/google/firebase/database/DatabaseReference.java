// Stand-in for Firebase Realtime Database: DatabaseReference, a path in the in-memory tree that can
// be written (setValue, updateChildren) and listened to (see Query).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    private static long lastPushId;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null);
    }

    /** The reference at the given relative path ("a" or "a/b"). */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.segments(pathString));
        return new DatabaseReference(database, childPath);
    }

    /**
     * A new child with a fresh key; nothing is written until setValue. Keys are "-" and a 17-digit
     * zero-padded count of microseconds since 1970 that only ever grows, so they sort in the order
     * they were made.
     */
    public DatabaseReference push() {
        long id;
        synchronized (DatabaseReference.class) {
            id = Math.max(System.currentTimeMillis() * 1000L, lastPushId + 1);
            lastPushId = id;
        }
        List<String> childPath = new ArrayList<>(path);
        childPath.add(String.format("-%017d", id));
        return new DatabaseReference(database, childPath);
    }

    /**
     * Replaces this node with the value: a Map (its entries become children), a String, a number or
     * a Boolean. Null (or an empty Map) removes the node. The task is already complete.
     */
    public Task<Void> setValue(Object value) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        writes.put(path, value);
        database.write(writes);
        return Tasks.forResult(null);
    }

    /** Sets each given child (a key or a relative path) as setValue does, all in one write. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            List<String> childPath = new ArrayList<>(path);
            childPath.addAll(FirebaseDatabase.segments(e.getKey()));
            writes.put(childPath, e.getValue());
        }
        database.write(writes);
        return Tasks.forResult(null);
    }
}
