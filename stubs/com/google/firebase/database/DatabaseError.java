/*
 * Stand-in for Firebase Realtime Database's DatabaseError (see FirebaseDatabase). The in-memory
 * database never fails, so listeners are only ever given null.
 */
package com.google.firebase.database;

public class DatabaseError {
}
