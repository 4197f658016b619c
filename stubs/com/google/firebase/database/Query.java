/*
 * Stand-in for Firebase Realtime Database's Query (see FirebaseDatabase): listeners on one path of
 * the in-memory tree, whose children always come in key order.
 */
package com.google.firebase.database;

public class Query {

    final FirebaseDatabase database;
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** Tells of every child there is now, then of each later change, until the listener is removed. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addChildListener(path, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeChildListener(path, listener);
    }

    /** One snapshot of the node as it is now; exists() is false when it holds nothing. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.readOnce(path, listener);
    }
}
