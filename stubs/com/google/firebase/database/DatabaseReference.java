// REPLACEMENT of the Firebase Realtime Database's DatabaseReference: a location in the
// in-memory tree (see FirebaseDatabase), to read, listen to and write.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path);
    }

    /** A location below this one; "a/b" goes down two levels. */
    public DatabaseReference child(String pathString) {
        // No check for '.', '#', '$', '[' or ']' here, whereas Firebase's child() throws
        // DatabaseException on them.
        return new DatabaseReference(db, FirebaseDatabase.join(path, pathString));
    }

    /** A new child under a unique, time-ordered key. */
    public DatabaseReference push() {
        return child(db.pushId());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Replaces the value here; null (or an empty map) deletes it. */
    public Task<Void> setValue(Object value) {
        return db.write(Collections.singletonMap(path, value));
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Writes every relative path ("a/b" or "/a/b") of the map at once. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            writes.put(FirebaseDatabase.join(path, e.getKey()), e.getValue());
        }
        List<List<String>> paths = new ArrayList<>(writes.keySet());
        for (List<String> a : paths) {
            for (List<String> b : paths) {
                if (a != b && b.size() >= a.size() && b.subList(0, a.size()).equals(a)) {
                    throw new DatabaseException("Path '" + String.join("/", a)
                            + "' is an ancestor of '" + String.join("/", b) + "' in an update.");
                }
            }
        }
        return db.write(writes);
    }
}
