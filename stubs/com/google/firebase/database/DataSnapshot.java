/*
 * Stand-in for Firebase Realtime Database's DataSnapshot (see FirebaseDatabase): an unchanging copy
 * of one node of the in-memory tree.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String path;
    private final Object value;

    DataSnapshot(String path, Object value) {
        this.path = path;
        this.value = value;
    }

    public String getKey() {
        String[] segments = FirebaseDatabase.segments(path);
        return segments.length == 0 ? null : segments[segments.length - 1];
    }

    public DataSnapshot child(String childPath) {
        return new DataSnapshot(FirebaseDatabase.join(path, childPath), FirebaseDatabase.valueAt(value, childPath));
    }

    public boolean hasChild(String childPath) {
        return child(childPath).exists();
    }

    public boolean exists() {
        return value != null;
    }

    public long getChildrenCount() {
        return FirebaseDatabase.childrenOf(value).size();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> entry : FirebaseDatabase.childrenOf(value).entrySet()) {
            children.add(new DataSnapshot(FirebaseDatabase.join(path, entry.getKey()), entry.getValue()));
        }
        return children;
    }

    /** Numbers convert between Long and Double; any other mismatch throws ClassCastException. */
    public <T> T getValue(Class<T> valueType) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (valueType == Long.class) {
                return valueType.cast(number.longValue());
            } else if (valueType == Double.class) {
                return valueType.cast(number.doubleValue());
            }
        }
        // A mismatched type throws ClassCastException here, where Firebase's getValue throws
        // DatabaseException.
        return valueType.cast(value);
    }
}
