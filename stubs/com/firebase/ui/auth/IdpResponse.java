/*
 * Stand-in for FirebaseUI Auth's IdpResponse (see AuthUI): a result intent carries a response when
 * it has the EXTRA_IDP_RESPONSE extra; a user who backed out gives none.
 */
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {

    public static final String EXTRA_IDP_RESPONSE = "extra_idp_response";

    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null || !resultIntent.hasExtra(EXTRA_IDP_RESPONSE)) {
            return null;
        }
        return new IdpResponse();
    }
}
