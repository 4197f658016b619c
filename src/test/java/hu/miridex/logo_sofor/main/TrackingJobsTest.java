/*
 * Checks that tours with a startTime and no endTime (t1, t2) get the phone's location written to
 * their placeInfo node, while a tour never started (t3) or already ended (t4) gets none. Time runs
 * only when the test moves the main looper's clock. The first test sees the first write land
 * between 4 and 5 seconds and a rewrite after 3 more minutes. The second test shows that without
 * location permission nothing is written.
 */
package hu.miridex.logo_sofor.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.database.DataSnapshot;

import org.junit.Test;

import hu.miridex.logo_sofor.R;

import java.time.Duration;

public class TrackingJobsTest extends AppTestBase {

    /**
     * Tour nodes for the day key given by dateKey(0); the trailing slash lets a tour key be
     * appended directly.
     */
    private static final String TOURS = "data/" + BOSS + "/tours/" + dateKey(0) + "/";

    /**
     * Advances the Robolectric main looper's clock by the duration and runs every task posted to
     * fall due in that span, so each timing assertion depends on how much time is moved here.
     */
    private static void wait(Duration duration) {
        shadowOf(getMainLooper()).idleFor(duration);
    }

    /** Two ongoing tours, one not started and one ended; back on the main screen from the tours. */
    private void startWithTours() {
        boss(BOSS, "ABC-123");
        tourWithPlaces("t1", "Első túra", "startTime", 1L);
        tourWithPlaces("t2", "Második túra", "startTime", 1L);
        tourWithPlaces("t3", "Harmadik túra");
        tourWithPlaces("t4", "Negyedik túra", "startTime", 1L, "endTime", 2L);
        signInUser(true);
        subscribe();
        start();
        click(R.id.toursButton);
        activity.onBackPressed();
        idle();
        assertEquals(R.id.MainFragment, screen());
    }

    @Test
    public void ongoingToursAreTrackedAfter5SecondsThenEvery3MinutesUntilUnlisted() {
        grantLocation(47.5, 19.04);
        startWithTours();
        // The checks at 4 seconds and then at 5 seconds pin the first write inside that one-second
        // window.
        wait(Duration.ofSeconds(4));
        assertFalse(read(TOURS + "t1/placeInfo").exists());
        wait(Duration.ofSeconds(1));
        DataSnapshot placeInfo = read(TOURS + "t1/placeInfo");
        assertEquals(47.5, placeInfo.child("lat").getValue(Double.class), 0);
        assertEquals(19.04, placeInfo.child("long").getValue(Double.class), 0);
        assertTrue(placeInfo.child("ts").getValue(Long.class) > 0);
        assertTrue(read(TOURS + "t2/placeInfo").exists());
        assertFalse(read(TOURS + "t3/placeInfo").exists());
        assertFalse(read(TOURS + "t4/placeInfo").exists());

        // The new location and the deletion of t2 both come before the 3-minute wait. Afterwards
        // t1 shows the new latitude, and t2 stays absent, so no placeInfo write has recreated a
        // removed tour.
        setLocation(47.6, 19.1);
        put(TOURS + "t2", null);
        wait(Duration.ofMinutes(3));
        assertEquals(47.6, read(TOURS + "t1/placeInfo/lat").getValue(Double.class), 0);
        assertFalse(read(TOURS + "t2").exists());
    }

    @Test
    public void withoutLocationPermissionNothingIsWritten() {
        // Only setLocation is called, without grantLocation. The 4 minutes cover both the first
        // write and one 3-minute period.
        setLocation(47.5, 19.04);
        startWithTours();
        wait(Duration.ofMinutes(4));
        assertFalse(read(TOURS + "t1/placeInfo").exists());
    }
}
