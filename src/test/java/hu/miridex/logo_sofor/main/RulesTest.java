/*
 * Checks the rules of Tour, Place and MainViewModel directly, without an activity. Tour state
 * follows startTime and endTime. A place is open only while its visitTime is 0. State and contact
 * texts depend on the visit, and the view model keeps tours unique by id, sorted by name, keeps
 * vehicles unique and sorted, and emits a subscription value only when it changes.
 */
package hu.miridex.logo_sofor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hu.miridex.logo_sofor.data.MainViewModel;
import hu.miridex.logo_sofor.tours.data.Place;
import hu.miridex.logo_sofor.tours.data.Tour;
import hu.miridex.logo_sofor.tours.data.TourState;
import hu.miridex.logo_sofor.util.TimestampToString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static final long VISIT = 1765000000000L;

    /**
     * contactName is empty, so the contact text shows only the phone number.
     */
    private static Place place(long visitTime, String state) {
        Place place = new Place();
        place.visitTime = visitTime;
        place.state = state;
        place.contactName = "";
        place.contactTel = "+36301234567";
        return place;
    }

    private static Tour tour(String id, String name, long startTime, long endTime, Place... places) {
        // The date passed with the id plays no part in these rules.
        Tour tour = new Tour(id, "2026-12-17");
        tour.name = name;
        tour.startTime = startTime;
        tour.endTime = endTime;
        tour.places = places;
        return tour;
    }

    @Test
    public void tourStateNeedsAStartBeforeItsEndCounts() {
        assertEquals(TourState.NOT_STARTED, tour("1", "A", 0, 0).getTourState());
        assertEquals(TourState.STARTED, tour("1", "A", VISIT, 0).getTourState());
        assertEquals(TourState.CLOSED, tour("1", "A", VISIT, VISIT).getTourState());
        // An end time without a start time still counts as not started.
        assertEquals(TourState.NOT_STARTED, tour("1", "A", 0, VISIT).getTourState());
    }

    @Test
    public void onlyAZeroVisitTimeLeavesAPlaceOpen() {
        // visitTime 0 is open, while -1 (left out) and a real time are done. This gives open
        // indices 0 and 3 and a ready count of 2.
        Tour tour = tour("1", "A", VISIT, 0, place(0, null), place(-1, "Kimaradt"),
                place(VISIT, "Sikeresen teljesítve"), place(0, null));
        assertEquals(Arrays.asList(0, 3), tour.getOpenPlaceIndices());
        assertEquals(2, tour.getReadyPlacesCount());
        assertTrue(tour.hasOpenPlaces());
        // A tour whose only place was left out has nothing open.
        assertFalse(tour("2", "B", VISIT, 0, place(-1, "Kimaradt")).hasOpenPlaces());
    }

    @Test
    public void placeTextsAddTheVisitTimeOnlyToVisitedPlaces() {
        String time = TimestampToString.getShownString(VISIT);
        assertEquals("Sikeresen teljesítve: " + time, place(VISIT, "Sikeresen teljesítve").getStateText());
        assertEquals("Sikertelen kézbesítés: Termékprobléma\n" + time,
                place(VISIT, "Sikertelen kézbesítés: Termékprobléma").getStateText());
        // A left-out place shows its state alone, because visitTime -1 adds no time.
        assertEquals("Kimaradt", place(-1, "Kimaradt").getStateText());
        assertEquals("Kontakt: +36301234567", place(0, null).getContactString());
    }

    @Test
    public void viewModelKeepsToursSortedByNameWithoutRepeatsAndEmitsOnlyRealChanges() {
        MainViewModel viewModel = new MainViewModel();
        viewModel.addOrReplaceTour(tour("2", "B", 0, 0));
        viewModel.addOrReplaceTour(tour("1", "C", 0, 0));
        // Id "1" again replaces tour C rather than adding a third, and sorting by name gives A
        // then B.
        viewModel.addOrReplaceTour(tour("1", "A", 0, 0));
        List<String> names = new ArrayList<>();
        for (Tour tour : viewModel.getToursListData().getValue()) {
            names.add(tour.name);
        }
        assertEquals(Arrays.asList("A", "B"), names);

        viewModel.addVehicle("XYZ-999");
        viewModel.addVehicle("ABC-123");
        // The repeated XYZ-999 is ignored, and the list comes back sorted.
        viewModel.addVehicle("XYZ-999");
        assertEquals(Arrays.asList("ABC-123", "XYZ-999"), viewModel.getVehiclesList());

        List<Boolean> emitted = new ArrayList<>();
        viewModel.getSubscriptionData().observeForever(emitted::add);
        viewModel.setHasSubscription(false);
        viewModel.setHasSubscription(true);
        viewModel.setHasSubscription(true);
        // observeForever on data with no value yet emits nothing at first. false and true are then
        // emitted, and the repeated true is dropped.
        assertEquals(Arrays.asList(false, true), emitted);
    }
}
