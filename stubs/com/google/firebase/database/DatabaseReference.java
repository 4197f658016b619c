/*
 * Stand-in for Firebase Realtime Database's DatabaseReference (see FirebaseDatabase): a path in the
 * in-memory tree, with the writes that this app makes.
 */
package com.google.firebase.database;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String childPath) {
        return new DatabaseReference(database, FirebaseDatabase.join(path, childPath));
    }

    /** A child with a new key; later keys sort after earlier ones. */
    public DatabaseReference push() {
        return child(database.pushKey());
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        database.write(Collections.singletonMap(path, value), listener, this);
    }

    /** Changes only the children that the map names (a key may be a path below this one). */
    public void updateChildren(Map<String, Object> values) {
        updateChildren(values, null);
    }

    public void updateChildren(Map<String, Object> values, CompletionListener listener) {
        Map<String, Object> valuesByPath = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            valuesByPath.put(child(entry.getKey()).path, entry.getValue());
        }
        database.write(valuesByPath, listener, this);
    }

    public void removeValue() {
        setValue(null);
    }

    public Query orderByKey() {
        return this;
    }
}
