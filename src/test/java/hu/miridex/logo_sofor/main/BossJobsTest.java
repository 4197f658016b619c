/*
 * Checks how the driver's bosses are found and chosen: every boss whose drivers node holds this
 * driver's key is listed in the boss spinner, with the first selected. Picking another boss makes
 * the tours list and the vehicle list show only that boss's data. Without any boss, the tours,
 * fuel and service buttons show a toast and stay on the main screen.
 */
package hu.miridex.logo_sofor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;

import hu.miridex.logo_sofor.R;

import java.util.Collections;

public class BossJobsTest extends AppTestBase {

    @Test
    public void everyBossOfTheDriverIsListedAndChoosingOneShowsOnlyItsData() {
        boss(BOSS, "ABC-123");
        boss("beta,kft", "XYZ-999");
        // A boss listing a different driver key must not appear, which is why the spinner holds 2
        // entries.
        put("drivers/gamma/masik@example,hu", "Más Sofőr");
        tourWithPlaces("t1", "Alfa túrája");
        tour("beta,kft", 0, "t2", "Béta túrája", Collections.emptyList());
        signInUser(true);
        subscribe();
        start();

        Spinner spinner = activity.findViewById(R.id.bossSpinner);
        assertEquals(2, spinner.getCount());
        // The key "beta,kft" is shown with its comma turned back into a dot.
        assertEquals("beta.kft", spinner.getItemAtPosition(1));
        assertEquals(0, spinner.getSelectedItemPosition());
        assertTrue(activity.viewModel.hasTour("t1"));

        spinner.setSelection(1);
        idle();
        click(R.id.toursButton);
        assertEquals(1, count(R.id.toursRv));
        assertTrue(tourTitles().get(0).startsWith("Béta túrája"));
        // Only the chosen boss's vehicle remains; ABC-123 of the first boss is gone.
        assertEquals(Collections.singletonList("XYZ-999"), activity.viewModel.getVehiclesList());
    }

    @Test
    public void withoutBossToursFuelAndServiceSayNoBossChosen() {
        signInUser(true);
        subscribe();
        start();
        for (int button : new int[]{R.id.toursButton, R.id.fuelButton, R.id.serviceButton}) {
            click(button);
            assertEquals("Nincs kiválasztott fuvarszervező!", toast());
            assertEquals(R.id.MainFragment, screen());
        }
    }
}
