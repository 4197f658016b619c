/*
 * Exercises the places screen of a started tour. Each test writes a tour already in state Úton,
 * enters it from the tours screen, and then checks both the cards and what the app writes back
 * under the tour's places, its state and the boss's eventLog. The states cover success, a failure
 * with a fixed or typed reason, a place left out with visitTime -1, and finishing the tour, which
 * marks every open place as left out. The last test shows that the event log is trimmed to its
 * newest 100 entries.
 */
package hu.miridex.logo_sofor.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.annotation.Config;

import hu.miridex.logo_sofor.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlacesJobsTest extends AppTestBase {

    /**
     * Fixed non-zero time used as the start of tours and the visit time of places statused in
     * advance.
     */
    private static final long START = 1765000000000L;
    /**
     * Built once from today's date key; it points at the tour that openPlaces writes.
     */
    private static final String TOUR = "data/" + BOSS + "/tours/" + dateKey(0) + "/t1";

    /**
     * A place already statused. A visitTime of -1 is how a left-out place is stored, the same
     * value the app writes for Kimaradt.
     */
    private static Map<String, Object> done(String name, String state, long visitTime) {
        Map<String, Object> place = place(name);
        place.put("state", state);
        place.put("visitTime", visitTime);
        return place;
    }

    /** A started tour of these places, on the places screen. */
    private void openPlaces(List<Map<String, Object>> places) {
        // The tour is written as started, so the start button only enters it and writes no new
        // start time.
        tour(BOSS, 0, "t1", "Reggeli túra", places, "startTime", START, "state", "Úton");
        openTours();
        click(card(R.id.toursRv, 0).findViewById(R.id.tourStartButton));
        assertEquals(R.id.PlacesFragment, screen());
    }

    private void openThreePlaces() {
        List<Map<String, Object>> places = new ArrayList<>();
        places.add(place("Első"));
        places.add(place("Második"));
        places.add(place("Harmadik"));
        openPlaces(places);
    }

    private View placeCard(int position) {
        return card(R.id.placesRv, position);
    }

    private int background(View card) {
        // Reads the color the app set on the CardView, which marks each place state.
        return ((CardView) card).getCardBackgroundColor().getDefaultColor();
    }

    /**
     * Reads the stored place at this index of the tour. It overloads the inherited place(String),
     * which builds data instead of reading it.
     */
    private DataSnapshot place(int index) {
        return read(TOUR + "/places/" + index);
    }

    @Test
    public void placesScreenScrollsToFirstOpenPlaceAndShowsDonePlacesByState() {
        List<Map<String, Object>> places = new ArrayList<>();
        places.add(done("Egy", "Sikeresen teljesítve", START));
        places.add(done("Kettő", "Sikertelen kézbesítés: Termékprobléma", START));
        places.add(done("Három", "Kimaradt", -1));
        for (String name : new String[]{"Négy", "Öt", "Hat"}) {
            places.add(done(name, "Sikeresen teljesítve", START));
        }
        Map<String, Object> open = place("Hét");
        open.put("comment", "Hátsó bejárat");
        open.put("contactName", "Nagy Anna");
        places.add(open);
        openPlaces(places);

        RecyclerView list = activity.findViewById(R.id.placesRv);
        // Forces the pending scroll to run, so the first visible position reflects where the
        // screen opened.
        layout(list);
        // Places 0 to 5 all have a state; the left-out one counts as done because its visitTime is
        // not 0. The list therefore opens at index 6, the first open place.
        assertEquals(6, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());

        View success = placeCard(0);
        assertTrue(text(success.findViewById(R.id.placeState)).startsWith("Sikeresen teljesítve: "));
        assertEquals(activity.getColor(R.color.ltblue2), background(success));
        for (int id : new int[]{R.id.placeArriveButton, R.id.placeDismissButton, R.id.mapButton, R.id.placeContact}) {
            // Done places hide the arrive, dismiss and map buttons and the contact line.
            assertEquals(View.GONE, success.findViewById(id).getVisibility());
        }
        View failed = placeCard(1);
        // A failure puts its visit time after a line break, while a success puts it after ": ".
        assertTrue(text(failed.findViewById(R.id.placeState)).startsWith("Sikertelen kézbesítés: Termékprobléma\n"));
        assertEquals(activity.getColor(R.color.lightRed), background(failed));
        assertEquals(activity.getColor(R.color.maroon), ((TextView) failed.findViewById(R.id.placeState)).getCurrentTextColor());
        View leftOut = placeCard(2);
        // A left-out place shows only its state, with no time.
        assertEquals("Kimaradt", text(leftOut.findViewById(R.id.placeState)));
        assertEquals(activity.getColor(R.color.lightGray), background(leftOut));

        View openCard = placeCard(6);
        assertEquals(Color.WHITE, background(openCard));
        // The index shown is 1-based, so position 6 reads 7.
        assertEquals("7.", text(openCard.findViewById(R.id.placeIndex)));
        assertEquals("Kontakt: Nagy Anna, +36301234567", text(openCard.findViewById(R.id.placeContact)));
        // The stored times 8:00 and 16:30 are shown padded to two hour digits.
        assertEquals("Idősáv: 08:00 - 16:30", text(openCard.findViewById(R.id.placeTime)));
        assertEquals("Megjegyzés: Hátsó bejárat", text(openCard.findViewById(R.id.placeComment)));
        assertEquals(View.VISIBLE, openCard.findViewById(R.id.placeArriveButton).getVisibility());

        Intent maps = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.co.in/maps?q=" + Uri.encode("Budapest, Hét utca 1.")));
        ResolveInfo mapsApp = new ResolveInfo();
        mapsApp.activityInfo = new ActivityInfo();
        mapsApp.activityInfo.packageName = "maps.app";
        mapsApp.activityInfo.name = "maps.app.MapActivity";
        // Registers an activity that answers exactly this intent, so the package manager reports
        // an app able to open the address.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(maps, mapsApp);
        click(openCard.findViewById(R.id.mapButton));
        // filterEquals compares action, data, type, package, component and categories, not extras.
        // It checks that the app built the same view-address intent.
        assertTrue(maps.filterEquals(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void arrivalWritesSuccessAFixedReasonOrTheDriversOwnReason() {
        openThreePlaces();
        click(placeCard(0).findViewById(R.id.placeArriveButton));
        // The arrival dialog offers success or failure; success writes the state and a visit time
        // above 0.
        click(dialog().findViewById(R.id.successButton));
        assertEquals("Sikeresen teljesítve", place(0).child("state").getValue(String.class));
        assertTrue(place(0).child("visitTime").getValue(Long.class) > 0);

        click(placeCard(1).findViewById(R.id.placeArriveButton));
        click(dialog().findViewById(R.id.failButton));
        // Failure opens a second dialog of fixed reasons, and dialog() returns that newest one.
        // The chosen reason is appended to "Sikertelen kézbesítés: ".
        click(dialog().findViewById(R.id.notFoundButton));
        assertEquals("Sikertelen kézbesítés: A címzett nem elérhető", place(1).child("state").getValue(String.class));

        click(placeCard(2).findViewById(R.id.placeArriveButton));
        click(dialog().findViewById(R.id.failButton));
        click(dialog().findViewById(R.id.otherReasonButton));
        ((EditText) dialog().findViewById(R.id.failReasonEditText)).setText("Zárva volt");
        // The typed reason takes effect only on the positive button.
        confirm();
        assertEquals("Sikertelen kézbesítés: Zárva volt", place(2).child("state").getValue(String.class));
        // The log text holds the tour name, the 1-based place number and the place name, then the
        // written state.
        assertTrue(eventLog().contains(DRIVER_NAME + ": Reggeli túra, 3. lerakó (Harmadik). Sikertelen kézbesítés: Zárva volt"));
        assertTrue(text(placeCard(2).findViewById(R.id.placeState)).startsWith("Sikertelen kézbesítés: Zárva volt\n"));
    }

    @Test
    public void leavingAPlaceOutAfterConfirmingWritesKimaradt() {
        openThreePlaces();
        click(placeCard(1).findViewById(R.id.placeDismissButton));
        // Pressing dismiss only asks; nothing is written until the confirmation.
        assertFalse(place(1).hasChild("state"));
        confirm();
        // The left-out place gets visitTime -1, which later keeps it out of the open places.
        assertEquals(-1L, (long) place(1).child("visitTime").getValue(Long.class));
        assertEquals("Kimaradt", place(1).child("state").getValue(String.class));
        assertTrue(eventLog().contains(DRIVER_NAME + ": Reggeli túra, 2. lerakó (Második) kihagyva"));
        assertEquals("Kimaradt", text(placeCard(1).findViewById(R.id.placeState)));
    }

    /** The helper's clock is Robolectric's, which stands still: the whole finish falls in one millisecond. */
    @Test
    @Config(instrumentedPackages = "hu.miridex.logo_sofor.main.FirebaseDatabaseHelper")
    public void finishingMarksOpenPlacesLeftOutClosesTheTourAndStopsTracking() {
        // Location is granted so the tour's tracking runs, and the end of the test checks that it
        // stopped.
        grantLocation(47.5, 19.04);
        List<Map<String, Object>> places = new ArrayList<>();
        places.add(done("Első", "Sikeresen teljesítve", START));
        places.add(place("Második"));
        places.add(place("Harmadik"));
        openPlaces(places);
        click(R.id.finishButton);
        TextView message = dialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("Az összes, még státusz nélküli lerakó Kimaradt státuszt fog kapni."));
        // Closing writes Lezárva and an end time, and turns both open places into Kimaradt with
        // visitTime -1. The already-statused first place is left unchanged.
        confirm();

        DataSnapshot tour = read(TOUR);
        assertEquals("Lezárva", tour.child("state").getValue(String.class));
        assertTrue(tour.child("endTime").getValue(Long.class) > 0);
        assertEquals("Sikeresen teljesítve", tour.child("places/0/state").getValue(String.class));
        for (String index : new String[]{"1", "2"}) {
            assertEquals("Kimaradt", tour.child("places/" + index + "/state").getValue(String.class));
            assertEquals(-1L, (long) tour.child("places/" + index + "/visitTime").getValue(Long.class));
        }
        assertEquals("Túra lezárva!", toast());
        // One skip entry per open place in index order, then the finish entry, and nothing else in
        // the log.
        assertEquals(Arrays.asList(DRIVER_NAME + ": Reggeli túra, 2. lerakó (Második) kihagyva",
                DRIVER_NAME + ": Reggeli túra, 3. lerakó (Harmadik) kihagyva",
                DRIVER_NAME + " befejezte a túrát: Reggeli túra"), eventLog());
        assertEquals(R.id.ToursFragment, screen());
        // Moves the clock four minutes so any delayed location work would run. No placeInfo node
        // appearing afterwards shows that tracking ended with the tour.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertFalse(read(TOUR + "/placeInfo").exists());
    }

    @Test
    public void eventLogKeepsOnlyTheNewest100Entries() {
        Map<String, Object> oldEntries = new HashMap<>();
        // The 100 keys have the same number of digits, so their string order matches their numeric
        // order and 1000000000000 is the oldest.
        for (long i = 0; i < 100; i++) {
            oldEntries.put(String.valueOf(1000000000000L + i), "régi " + i);
        }
        put("data/" + BOSS + "/eventLog", oldEntries);
        tourWithPlaces("t1", "Reggeli túra");
        openTours();
        // Starting the tour adds a 101st entry, and the app then drops the oldest key, keeping
        // exactly 100.
        click(card(R.id.toursRv, 0).findViewById(R.id.tourStartButton));

        DataSnapshot log = read("data/" + BOSS + "/eventLog");
        assertEquals(100, log.getChildrenCount());
        assertFalse(log.hasChild("1000000000000"));
        assertTrue(log.hasChild("1000000000001"));
        assertTrue(eventLog().contains(DRIVER_NAME + " elindult: Reggeli túra"));
    }
}
