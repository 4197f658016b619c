/*
 * Stand-in for Firebase Authentication's FirebaseUser (see FirebaseAuth): a user as a test describes
 * it. A verification mail is only counted, so that a test can see it was asked for.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String email;
    private final String displayName;
    private final boolean emailVerified;
    private int verificationMailsSent;

    public FirebaseUser(String email, String displayName, boolean emailVerified) {
        this.email = email;
        this.displayName = displayName;
        this.emailVerified = emailVerified;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public Task<Void> sendEmailVerification() {
        verificationMailsSent++;
        return Tasks.forResult(null);
    }

    public int getVerificationMailsSent() {
        return verificationMailsSent;
    }
}
