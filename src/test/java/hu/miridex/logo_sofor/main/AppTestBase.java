/*
 * Shared base for the app's Robolectric tests: a test writes data at the paths the app reads
 * (drivers/<boss>/<driver key>, data/<boss>/tours/<date>/<tour>, data/<boss>/eventLog), sets the
 * signed-in user, permissions and purchase, then launches MainActivity, drives it by clicks and
 * reads back what it wrote. Each write, read and click ends by idling the main looper, so
 * callbacks and UI updates have run before the next assertion. resetServices runs before each test
 * and clears the user, the purchase and the whole database, and closeApp tears down any launched
 * activity. Seeding calls must come before start, and the view helpers need the activity that
 * start sets.
 */
package hu.miridex.logo_sofor.main;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hu.miridex.logo_sofor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Starts MainActivity under Robolectric on data written into the stand-in database, as the app's
 * jobs do. Subscribed only where a test calls subscribe().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final String DRIVER = "kiss.peter@example.hu";
    /**
     * DRIVER with its dots turned into commas, because Firebase keys may not contain '.'; boss
     * entries and the driverId of tours name the driver by this key.
     */
    static final String DRIVER_KEY = "kiss,peter@example,hu";
    static final String DRIVER_NAME = "Kiss Péter";
    /**
     * Default boss id used by tourWithPlaces, openTours and eventLog.
     */
    static final String BOSS = "alfa";

    /**
     * Root reference; every path the helpers take is relative to it.
     */
    final DatabaseReference db = FirebaseDatabase.getInstance().getReference();
    /**
     * Set by start and null until then, which is why closeApp checks it.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void resetServices() {
        FirebaseAuth.getInstance().signOut();
        BillingClient.setTestPurchase(null);
        // Deletes the whole tree so no data of an earlier test reaches this one; idle lets the
        // removal finish before the test seeds its own data.
        db.removeValue();
        idle();
    }

    @After
    public void closeApp() {
        // Tests that never called start have nothing to tear down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Runs every task already queued on the main looper. Delayed tasks stay queued until a test
     * moves the clock, as PlacesJobsTest does with idleFor.
     */
    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Pairs alternating keys and values, e.g. map("a", 1, "b", 2) gives {a=1, b=2}. An odd count
     * throws at the last key, and a repeated key keeps its later value.
     */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Key of the tour node for the day daysBack days before now in local time, e.g. 1 gives
     * yesterday as yyyy-MM-dd. The L suffix keeps daysBack * 86400000 in long arithmetic.
     */
    static String dateKey(int daysBack) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(day.getTimeInMillis() - daysBack * 86400000L);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day.getTime());
    }

    /**
     * Idling after setValue lets the running app's listeners see the change; a null value deletes
     * the node, as ToursJobsTest uses.
     */
    void put(String path, Object value) {
        db.child(path).setValue(value);
        idle();
    }

    /**
     * The one-element array lets the anonymous listener hand back the snapshot. The result stays
     * null if the callback has not run by the end of idle or if onCancelled fires.
     */
    DataSnapshot read(String path) {
        DataSnapshot[] result = new DataSnapshot[1];
        db.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return result[0];
    }

    /** The driver under a boss, and a vehicle of that boss. */
    void boss(String bossId, String vehicleId) {
        // The drivers entry links the driver to the boss. The vehicle exists only as a key holding
        // one service entry, and the sign-in test expects that to be enough for the vehicle to be
        // listed.
        put("drivers/" + bossId + "/" + DRIVER_KEY, DRIVER_NAME);
        put("data/" + bossId + "/vehicles/" + vehicleId + "/services/-first", map("message", "Új jármű"));
    }

    /**
     * Default place fields. The time strings are written without a leading zero, and the places
     * screen shows 8:00 as 08:00.
     */
    static Map<String, Object> place(String name) {
        return map("name", name, "address", "Budapest, " + name + " utca 1.", "comment", "",
                "contactTel", "+36301234567", "startTime", "8:00", "endTime", "16:30");
    }

    /** A tour of this driver; the fields given after the places replace the defaults. */
    void tour(String bossId, int daysBack, String tourId, String name, List<?> places, Object... fields) {
        // Today-independent defaults: a tour of this driver on vehicle ABC-123 in state Kiadva,
        // which the tours screen treats as not started.
        Map<String, Object> tour = map("name", name, "driverId", DRIVER_KEY, "vehicleId", "ABC-123",
                "comment", "", "state", "Kiadva", "places", places);
        // putAll overwrites matching keys, so for example "state", "Úton" replaces Kiadva and new
        // keys such as "startTime" are added.
        tour.putAll(map(fields));
        put("data/" + bossId + "/tours/" + dateKey(daysBack) + "/" + tourId, tour);
    }

    void tourWithPlaces(String tourId, String name, Object... fields) {
        // Always today's tour under BOSS with three default places.
        tour(BOSS, 0, tourId, name, Arrays.asList(place("Első"), place("Második"), place("Harmadik")), fields);
    }

    static void signInUser(boolean verified) {
        // Sets the current user directly and skips the sign-in screens. With verified false,
        // SignInJobsTest expects a verification mail and a sign-out.
        FirebaseAuth.getInstance().setSignedInUserForTest(new FirebaseUser(DRIVER, DRIVER_NAME, verified));
    }

    List<String> eventLog() {
        List<String> texts = new ArrayList<>();
        // Returns the entry values in key order. PlacesJobsTest relies on that order, and its
        // entry keys grow with time.
        for (DataSnapshot entry : read("data/" + BOSS + "/eventLog").getChildren()) {
            texts.add(entry.getValue(String.class));
        }
        return texts;
    }

    /** The location permission granted, and a last known location. */
    static void grantLocation(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        setLocation(latitude, longitude);
    }

    static void setLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    static void subscribe() {
        // The app sees this purchase only when it next asks for purchases. A test that calls
        // subscribe after start therefore restarts the app or presses the subscribe button.
        BillingClient.setTestPurchase("sofor_elofizetes");
    }

    MainActivity start() {
        // setup runs create, start, resume and makes the activity visible, so fragments and
        // listeners are live when this returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Signed in, subscribed, on the tours screen. */
    void openTours() {
        // Data must exist before start so it is present when the app launches. Subscription is
        // needed here because unpaid clicks on toursButton open the subscription screen instead.
        boss(BOSS, "ABC-123");
        signInUser(true);
        subscribe();
        start();
        click(R.id.toursButton);
    }

    void click(int id) {
        click(activity.findViewById(id));
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    String text(int id) {
        return text(activity.findViewById(id));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    int screen() {
        // Id of the current navigation destination, compared with the R.id.*Fragment ids.
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    static String toast() {
        // Only the latest toast, so a test checks each message right after the action that shows
        // it.
        return ShadowToast.getTextOfLatestToast();
    }

    static AlertDialog dialog() {
        // Latest dialog shown. Chained dialogs are reached one after another this way, and the
        // cast fails if that dialog is not an androidx AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void dialogButton(int which) {
        click(dialog().getButton(which));
    }

    static void confirm() {
        dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** The card at this position of the shown list, scrolled into view; use it before the next call. */
    View card(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // scrollToPosition only requests the scroll. Without the forced layout pass the holder for
        // a row off screen would not be bound, and findViewHolderForAdapterPosition would return
        // null.
        list.scrollToPosition(position);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lays the whole window out again, as the next frame would. */
    static void layout(View view) {
        View root = view.getRootView();
        // Measures the root exactly at its present size and lays it out again, which runs the
        // RecyclerView's pending scroll and binding.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
    }

    int count(int listId) {
        // Counts the adapter's items, including rows not on screen.
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    List<String> tourTitles() {
        List<String> titles = new ArrayList<>();
        // Each row is scrolled into view in turn and read before the next card call can rebind its
        // view. Titles come back in adapter order.
        for (int i = 0; i < count(R.id.toursRv); i++) {
            titles.add(text(card(R.id.toursRv, i).findViewById(R.id.tourTitle)));
        }
        return titles;
    }
}
