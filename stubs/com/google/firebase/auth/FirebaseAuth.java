/*
 * Stand-in for Firebase Authentication, which Maven Central does not serve. It checks nothing: the
 * signed-in user is the one that a test's own call puts in place, and signOut clears it.
 */
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** For tests only: the outcome of a sign-in that this stand-in does not perform. */
    public void setSignedInUserForTest(FirebaseUser user) {
        currentUser = user;
    }
}
