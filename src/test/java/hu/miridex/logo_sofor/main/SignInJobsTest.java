/*
 * Drives the sign-in path of MainActivity. signInFlow clicks the sign-in button, finds the sign-in
 * screens' request among the started activities, sets the user those screens would have signed in
 * and hands the activity their result. The tests cover reaching the main screen with the driver's
 * data, an unverified user being mailed and signed out, the messages for backing out and for
 * errors, and signing out dropping the data listeners until the next sign-in.
 */
package hu.miridex.logo_sofor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import hu.miridex.logo_sofor.R;

import java.util.Collections;

public class SignInJobsTest extends AppTestBase {

    /** Clicks sign in; the sign-in screens sign this user in (or none) and end with this result. */
    private void signInFlow(FirebaseUser user, int resultCode, Intent result) {
        click(R.id.signInButton);
        ShadowActivity.IntentForResult request;
        do { // the location permission prompt of the start comes first
            // If no sign-in request was started, this eventually returns null and request.intent
            // throws.
            request = shadowOf(activity).getNextStartedActivityForResult();
        } while (!AuthUI.ACTION_SIGN_IN.equals(request.intent.getAction()));
        // The user is set before the result arrives, so the app finds them signed in when it
        // handles RESULT_OK.
        FirebaseAuth.getInstance().setSignedInUserForTest(user);
        shadowOf(activity).receiveResult(request.intent, resultCode, result);
        idle();
    }

    private static FirebaseUser verifiedUser() {
        return new FirebaseUser(DRIVER, DRIVER_NAME, true);
    }

    @Test
    public void opensOnSignInScreenAndTakesSignedInUserToMainScreen() {
        start();
        assertEquals(R.id.LoginFragment, screen());
        // The user appears while the activity is paused, and resuming is enough to leave the
        // sign-in screen.
        controller.pause();
        signInUser(true);
        controller.resume();
        idle();
        assertEquals(R.id.MainFragment, screen());
    }

    @Test
    public void verifiedUserReachesMainScreenWithData() {
        boss(BOSS, "ABC-123");
        start();
        signInFlow(verifiedUser(), Activity.RESULT_OK, null);
        assertEquals(R.id.MainFragment, screen());
        assertEquals("LoGO Sofőr: " + DRIVER_NAME, text(R.id.driverName));
        // The vehicle list is filled from the boss data once signed in.
        assertEquals(Collections.singletonList("ABC-123"), activity.viewModel.getVehiclesList());
    }

    @Test
    public void unverifiedUserGetsMailAndIsSignedOut() {
        start();
        FirebaseUser user = new FirebaseUser(DRIVER, DRIVER_NAME, false);
        signInFlow(user, Activity.RESULT_OK, null);
        // Exactly one verification mail goes out before the sign-out.
        assertEquals(1, user.getVerificationMailsSent());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Kérjük, kattints az e-mailben küldött linkre a regisztráció érvényesítéséhez.", toast());
        assertEquals(R.id.LoginFragment, screen());
    }

    @Test
    public void backingOutAndErrorsGetTheirMessages() {
        start();
        signInFlow(null, Activity.RESULT_CANCELED, null);
        assertEquals("A LoGO Sofőr használatához bejelentkezés szükséges.", toast());
        // A canceled result carrying a response extra is handled as an error, while one without it
        // is handled as backing out.
        signInFlow(null, Activity.RESULT_CANCELED, new Intent().putExtra(IdpResponse.EXTRA_IDP_RESPONSE, "error"));
        assertEquals("Hiba történt a bejelentkezés során! Próbáld meg újra.", toast());
        assertEquals(R.id.LoginFragment, screen());
    }

    @Test
    public void signingOutAndInAgainShowsTheDriversToursAgain() {
        tourWithPlaces("t1", "Reggeli túra");
        openTours();
        assertEquals(1, count(R.id.toursRv));
        click(R.id.backButton);
        click(R.id.signOutButton);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(R.id.LoginFragment, screen());

        tourWithPlaces("t2", "Délutáni túra");
        // t2 was written while signed out and is not seen, so no listener kept running.
        assertFalse("signed out, no listener left", activity.viewModel.hasTour("t2"));

        signInFlow(verifiedUser(), Activity.RESULT_OK, null);
        click(R.id.toursButton);
        assertEquals(R.id.ToursFragment, screen());
        // Both tours come back after sign-in, and Délutáni túra sorts before Reggeli túra by name.
        assertTrue(tourTitles().get(0).startsWith("Délutáni túra"));
        assertEquals(2, count(R.id.toursRv));
    }
}
