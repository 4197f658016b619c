/*
 * Checks the service-book and fuel dialogs: blank, missing or fractional input gets a toast and no
 * write. A valid entry is pushed with the driver's name and a timestamp under the chosen vehicle,
 * and a line is added to the event log. startSubscribed stores a service entry under ABC-123
 * besides calling boss(BOSS, "XYZ-999"), and the spinner then lists two vehicles. The helper
 * pushed picks out the one child that the app added. With no vehicle at all, both buttons give
 * only a toast.
 */
package hu.miridex.logo_sofor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.database.DataSnapshot;

import org.junit.Test;

import hu.miridex.logo_sofor.R;

public class VehicleJobsTest extends AppTestBase {

    /**
     * Toast expected when the service description is blank.
     */
    private static final String SEND_FIRST = "Kérjük, a beküldés előtt add meg a szükséges adatokat!";

    private static void type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    /**
     * Both dialogs are sent through the same sendServiceEntryButton id, so this serves the fuel
     * test too.
     */
    private static void send() {
        click(dialog().findViewById(R.id.sendServiceEntryButton));
    }

    /** The one entry under this node that the test did not write. */
    private DataSnapshot pushed(String path) {
        // Skips the "-first" child written by startSubscribed. assertEquals(null, found) fails the
        // test if a second unknown child appears. The result is null when nothing was pushed.
        DataSnapshot found = null;
        for (DataSnapshot entry : read(path).getChildren()) {
            if (!entry.getKey().equals("-first")) {
                assertEquals(null, found);
                found = entry;
            }
        }
        return found;
    }

    private void startSubscribed() {
        boss(BOSS, "XYZ-999");
        // The fixed key "-first" lets pushed tell this entry apart from the app's own push.
        put("data/" + BOSS + "/vehicles/ABC-123/services/-first", map("message", "Új jármű"));
        signInUser(true);
        subscribe();
        start();
    }

    @Test
    public void serviceEntryNeedsADescriptionAndIsPushedUnderTheChosenVehicle() {
        startSubscribed();
        click(R.id.serviceButton);
        Spinner vehicles = dialog().findViewById(R.id.vehicleSpinner);
        // ABC-123 sits at position 0, so setSelection(1) below picks XYZ-999.
        assertEquals(2, vehicles.getCount());
        assertEquals("ABC-123", vehicles.getItemAtPosition(0));
        // Three spaces count as blank and get the same toast as an empty description.
        type(R.id.serviceDescEditText, "   ");
        send();
        assertEquals(SEND_FIRST, toast());

        vehicles.setSelection(1);
        type(R.id.serviceDescEditText, "Fékbetét csere");
        send();
        assertEquals("Sikeresen beküldve!", toast());
        DataSnapshot entry = pushed("data/" + BOSS + "/vehicles/XYZ-999/services");
        assertEquals("Fékbetét csere", entry.child("message").getValue(String.class));
        assertEquals(DRIVER_NAME, entry.child("driver").getValue(String.class));
        assertTrue(entry.child("timestamp").getValue(Long.class) > 0);
        assertTrue(eventLog().contains(DRIVER_NAME + " bejegyzést írt a(z) XYZ-999 jármű szervizkönyvébe: Fékbetét csere"));
    }

    @Test
    public void fuelEntryNeedsEveryFieldAndWholeKmAndPrice() {
        startSubscribed();
        click(R.id.fuelButton);
        // The km field is left empty, which gives the every-field toast. 123456.5 then gets the
        // correctness toast, and 123456 is accepted.
        type(R.id.fuelAmountEditText, "45.5");
        type(R.id.fuelPriceEditText, "25000");
        send();
        assertEquals("Kérjük, adj meg minden adatot!", toast());
        type(R.id.fuelKmEditText, "123456.5");
        send();
        assertEquals("Kérjük, ügyelj arra, hogy helyesen add meg az adatokat!", toast());

        type(R.id.fuelKmEditText, "123456");
        send();
        assertEquals("Sikeresen beküldve!", toast());
        DataSnapshot entry = pushed("data/" + BOSS + "/vehicles/ABC-123/fuel");
        assertEquals(45.5, entry.child("amount").getValue(Double.class), 0);
        // km and price are stored as whole numbers, while amount keeps its fraction (45.5).
        assertEquals(123456L, (long) entry.child("km").getValue(Long.class));
        assertEquals(25000L, (long) entry.child("price").getValue(Long.class));
        assertEquals(DRIVER_NAME, entry.child("driver").getValue(String.class));
        assertTrue(entry.child("timestamp").getValue(Long.class) > 0);
        // In the log, the amount is formatted with two decimals (45.50) and the price with ",-
        // Ft".
        assertTrue(eventLog().contains(DRIVER_NAME
                + " tankolt a(z) ABC-123 járművel: 45.50 l, 25000,- Ft. Km óra állása: 123456"));
    }

    @Test
    public void withoutVehiclesNeitherDialogOpens() {
        // Only a drivers entry is written and no boss(...) call is made, so no vehicle exists.
        put("drivers/" + BOSS + "/" + DRIVER_KEY, DRIVER_NAME);
        signInUser(true);
        subscribe();
        start();
        for (int button : new int[]{R.id.serviceButton, R.id.fuelButton}) {
            click(button);
            assertEquals("Nincs jármű azonosító a fuvarszervezőhöz kapcsolva.", toast());
        }
    }
}
