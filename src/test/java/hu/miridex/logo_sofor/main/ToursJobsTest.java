/*
 * Covers the tours screen. It lists today's tours of this driver together with yesterday's
 * extra-long tours that started but have not ended, sorted by name, with texts, colors and visible
 * parts depending on whether a tour is not started, started or closed. Database changes show at
 * once. The places icon opens a popup that back or the dimmed background closes, starting writes
 * the start time, state and one log entry and is not repeated on entering again, and back steps
 * out of the popup, the screen and finally the app.
 */
package hu.miridex.logo_sofor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import hu.miridex.logo_sofor.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class ToursJobsTest extends AppTestBase {

    /**
     * Fixed non-zero start time, so tours carrying it count as started.
     */
    private static final long START = 1765000000000L;

    private View tourCard(int position) {
        return card(R.id.toursRv, position);
    }

    private int visibility(View card, int id) {
        return card.findViewById(id).getVisibility();
    }

    @Test
    public void listsTodaysToursAndYesterdaysUnfinishedExtraLongOnesSorted() {
        Map<String, Object> done = place("Első");
        // One place with a visit time and one without time strings give "2 lerakó, 1 státuszolva"
        // and show that places without times are accepted.
        done.put("visitTime", START + 1000);
        done.put("state", "Sikeresen teljesítve");
        Map<String, Object> untimed = place("Második");
        untimed.remove("startTime");
        untimed.remove("endTime");
        tourWithPlaces("t1", "A túra");
        tour(BOSS, 0, "t2", "C túra", Arrays.asList(done, untimed), "startTime", START,
                "state", "Úton", "comment", "Hűtött áru", "extraLongTour", true);
        tourWithPlaces("t3", "G túra", "startTime", START, "endTime", START + 5000, "state", "Lezárva");
        // Yesterday's tour: extra long and started, so it is listed.
        tour(BOSS, 1, "y1", "B túra", Collections.emptyList(), "extraLongTour", true, "startTime", START);
        // Yesterday, not extra long: not listed.
        tour(BOSS, 1, "y2", "D túra", Collections.emptyList());
        // Yesterday and extra long, but without a start it counts as not started, so it is not
        // listed.
        tour(BOSS, 1, "y3", "E túra", Collections.emptyList(), "extraLongTour", true, "endTime", START);
        // Same boss but another driver's key: not listed.
        tourWithPlaces("o1", "F túra", "driverId", "masik@example,hu");
        openTours();

        String today = new SimpleDateFormat("MM.dd.", Locale.getDefault()).format(new Date());
        // Each title is the name, the date as MM.dd., and the state in parentheses, or a trailing
        // space when not started. Yesterday's yyyy-MM-dd key turns into MM.dd. through
        // substring(5) and the dash replacement.
        assertEquals(Arrays.asList("A túra " + today + " ", "B túra " + dateKey(1).substring(5).replace('-', '.')
                        + ". (Folyamatban)", "C túra " + today + " (Folyamatban)", "G túra " + today + " (Lezárva)"),
                tourTitles());
        assertEquals(View.GONE, activity.findViewById(R.id.noActiveTour).getVisibility());

        View notStarted = tourCard(0);
        assertEquals("3 lerakó", text(notStarted.findViewById(R.id.tourPlacesCount)));
        assertEquals("INDULÁS", text(notStarted.findViewById(R.id.tourStartButton)));
        assertEquals(View.GONE, visibility(notStarted, R.id.tourComment));
        assertEquals(View.GONE, visibility(notStarted, R.id.tourStartTime));
        assertEquals(View.GONE, visibility(notStarted, R.id.tourExtraLong));
        // The title color marks the state: colorPrimaryDark when not started, colorAccent when
        // started, gray when closed.
        assertEquals(activity.getColor(R.color.colorPrimaryDark),
                ((TextView) notStarted.findViewById(R.id.tourTitle)).getCurrentTextColor());

        View started = tourCard(2);
        assertEquals("Jármű: ABC-123", text(started.findViewById(R.id.tourVehicle)));
        assertEquals("2 lerakó, 1 státuszolva", text(started.findViewById(R.id.tourPlacesCount)));
        assertEquals("Állapot: Úton", text(started.findViewById(R.id.tourState)));
        assertEquals("Megjegyzés: Hűtött áru", text(started.findViewById(R.id.tourComment)));
        assertTrue(text(started.findViewById(R.id.tourStartTime)).startsWith("Indulás: "));
        assertEquals(View.GONE, visibility(started, R.id.tourEndTime));
        assertEquals(View.VISIBLE, visibility(started, R.id.tourExtraLong));
        assertEquals("BELÉPÉS", text(started.findViewById(R.id.tourStartButton)));
        assertEquals(activity.getColor(R.color.colorAccent),
                ((TextView) started.findViewById(R.id.tourTitle)).getCurrentTextColor());

        View closed = tourCard(3);
        assertEquals(View.GONE, visibility(closed, R.id.tourStartButton));
        assertEquals(View.VISIBLE, visibility(closed, R.id.tourEndTime));
        assertEquals(activity.getColor(R.color.gray),
                ((TextView) closed.findViewById(R.id.tourTitle)).getCurrentTextColor());

        // database changes show at once: yesterday's tour ends, today's are removed
        put("data/" + BOSS + "/tours/" + dateKey(1) + "/y1/endTime", START + 9000);
        assertEquals(3, count(R.id.toursRv));
        // Deleting today's date node removes all of today's tours, and the empty notice shows.
        put("data/" + BOSS + "/tours/" + dateKey(0), null);
        assertEquals(0, count(R.id.toursRv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noActiveTour).getVisibility());
    }

    /** Touches the middle of the word's last letter, through the window. */
    private static void tapLastLetter(TextView word) {
        // Finds the view's position in the window, then aims at the midpoint between the start of
        // the last letter and the line's right edge, vertically centered. Sending the events
        // through the root view makes the window's own hit testing decide which view gets the tap.
        int[] at = new int[2];
        word.getLocationInWindow(at);
        Layout layout = word.getLayout();
        float letter = (layout.getPrimaryHorizontal(word.length() - 1) + layout.getLineRight(0)) / 2f;
        float x = at[0] + word.getTotalPaddingLeft() + letter, y = at[1] + word.getHeight() / 2f;
        // Down and up share one time, giving a tap with no duration.
        long now = SystemClock.uptimeMillis();
        word.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        word.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
    public void placesIconOpensPopupThatBackOrTheDimmedBackgroundCloses() {
        tourWithPlaces("t1", "Reggeli túra");
        tour(BOSS, 0, "t2", "Üres túra", Collections.emptyList());
        openTours();
        click(tourCard(1).findViewById(R.id.tourPlacesButton));
        // A tour without places shows a toast instead of a popup.
        assertEquals("Ehhez a túrához még nem adtak hozzá lerakókat", toast());

        View button = tourCard(0).findViewById(R.id.tourPlacesButton);
        // Tapping the word inside the places button is enough to open the popup.
        tapLastLetter((TextView) ((ViewGroup) button.getParent()).getChildAt(1)); // the word on the button
        PopupWindow popup = activity.popupWindow;
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        assertEquals("REGGELI TÚRA LERAKÓK", text(content.findViewById(R.id.placesWindowTitle)));
        LinearLayout rows = content.findViewById(R.id.placesWindowLinLayout);
        // Rows alternate place and divider, so child 2 is the second place.
        assertEquals(5, rows.getChildCount()); // three places, two dividers
        assertEquals("2.", text(rows.getChildAt(2).findViewById(R.id.placeIndex)));
        assertEquals("Második", text(rows.getChildAt(2).findViewById(R.id.placeTitle)));
        click(content.findViewById(R.id.backButton));
        assertFalse(popup.isShowing());

        click(tourCard(0).findViewById(R.id.tourPlacesButton));
        popup = activity.popupWindow;
        // Tapping the dimmed background outside the content also closes it, and the screen stays
        // on the tours list.
        click(R.id.popupWindowBg);
        assertFalse(popup.isShowing());
        assertEquals(R.id.ToursFragment, screen());
    }

    @Test
    public void startWritesStartTimeStateAndLogThenOpensPlacesAndEnterOnlyOpensThem() {
        tourWithPlaces("t1", "Reggeli túra");
        openTours();
        click(tourCard(0).findViewById(R.id.tourStartButton));
        assertEquals(R.id.PlacesFragment, screen());
        DataSnapshot tour = read("data/" + BOSS + "/tours/" + dateKey(0) + "/t1");
        assertEquals("Úton", tour.child("state").getValue(String.class));
        // The start time written here is compared after entering again, to show it was not
        // overwritten.
        long startTime = tour.child("startTime").getValue(Long.class);
        assertTrue(startTime > 0);
        DataSnapshot log = read("data/" + BOSS + "/eventLog");
        assertEquals(1, log.getChildrenCount());
        assertEquals(DRIVER_NAME + " elindult: Reggeli túra", log.getChildren().iterator().next().getValue(String.class));

        activity.onBackPressed();
        idle();
        // A started tour's button turns into the enter label.
        assertEquals("BELÉPÉS", text(tourCard(0).findViewById(R.id.tourStartButton)));
        click(tourCard(0).findViewById(R.id.tourStartButton));
        assertEquals(R.id.PlacesFragment, screen());
        assertEquals(startTime, (long) read("data/" + BOSS + "/tours/" + dateKey(0) + "/t1/startTime").getValue(Long.class));
        // Entering writes no second log entry.
        assertEquals(1, read("data/" + BOSS + "/eventLog").getChildrenCount());
    }

    @Test
    public void backClosesPopupFirstThenGoesBackAndClosesTheAppOnTheMainScreen() {
        tourWithPlaces("t1", "Reggeli túra");
        openTours();
        click(tourCard(0).findViewById(R.id.tourPlacesButton));
        PopupWindow popup = activity.popupWindow;
        // The first back press only closes the popup.
        activity.onBackPressed();
        idle();
        assertFalse(popup.isShowing());
        assertEquals(R.id.ToursFragment, screen());
        activity.onBackPressed();
        idle();
        assertEquals(R.id.MainFragment, screen());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // On the main screen back finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
