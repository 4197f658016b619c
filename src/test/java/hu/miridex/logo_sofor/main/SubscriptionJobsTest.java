/*
 * Checks subscription gating: without a purchase the subscription button reads NINCS ELŐFIZETÉS
 * and the tours, fuel and service buttons open the subscription screen. With the test purchase
 * reported, the app shows AKTÍV ELŐFIZETÉS and lets these buttons through. It sees the purchase
 * either after a restart or when the subscribe button acknowledges it, which also hides that
 * button.
 */
package hu.miridex.logo_sofor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import hu.miridex.logo_sofor.R;

public class SubscriptionJobsTest extends AppTestBase {

    @Test
    public void unpaidButtonsOpenSubscriptionScreenUntilThePurchaseIsReported() {
        boss(BOSS, "ABC-123");
        signInUser(true);
        start();
        assertEquals("NINCS ELŐFIZETÉS", text(R.id.subscriptionButton));
        for (int button : new int[]{R.id.toursButton, R.id.fuelButton, R.id.serviceButton}) {
            click(button);
            assertEquals(R.id.SubscriptionFragment, screen());
            // Returns to the main screen so the next button starts from there.
            activity.onBackPressed();
            idle();
        }

        // Restarts the app so the purchase is read at launch.
        closeApp();
        subscribe();
        start();
        assertEquals("AKTÍV ELŐFIZETÉS", text(R.id.subscriptionButton));
        click(R.id.toursButton);
        assertEquals(R.id.ToursFragment, screen());
    }

    @Test
    public void subscribeButtonBuysNothingUnpaidAndAcknowledgesATestPurchase() {
        signInUser(true);
        start();
        click(R.id.subscriptionButton);
        click(R.id.subscribeButton);
        // Without a purchase the subscribe button changes nothing: the trial text and the button
        // stay.
        assertTrue(text(R.id.line1).startsWith("Próbáld ki most költség nélkül"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.subscribeButton).getVisibility());

        subscribe();
        click(R.id.subscribeButton);
        assertEquals("Előfizetés jóváhagyva", text(com.google.android.material.R.id.snackbar_text));
        assertEquals("Jelenleg érvényes előfizetéssel rendelkezel, így további teendőd nincs.", text(R.id.line1));
        assertEquals(View.GONE, activity.findViewById(R.id.subscribeButton).getVisibility());

        click(R.id.backButton);
        assertEquals(R.id.MainFragment, screen());
        assertEquals("AKTÍV ELŐFIZETÉS", text(R.id.subscriptionButton));
    }
}
