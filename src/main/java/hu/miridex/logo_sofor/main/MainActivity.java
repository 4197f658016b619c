/*
 * Hosts the app's single activity: it drives navigation between the login, main, tours, places and
 * subscription destinations, runs the FirebaseUI sign-in, and turns choices made in popups and
 * dialogs into calls on the database helper. The chosen boss index in the view model gates tours,
 * service and fuel, and switching to a different boss resets tours, vehicles, trackers and the
 * database helper. An observer on the tour list keeps one TourLocationTracker per started,
 * unfinished tour; each tracker is posted to the shared handler and calls back into
 * updateLocation. Only one dialog is held in the dialog field, and each method that builds a new
 * one dismisses the previous one first.
 */
package hu.miridex.logo_sofor.main;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import hu.miridex.logo_sofor.R;
import hu.miridex.logo_sofor.data.MainViewModel;
import hu.miridex.logo_sofor.main.views.FuelPopup;
import hu.miridex.logo_sofor.main.views.ServicePopup;
import hu.miridex.logo_sofor.tours.data.Place;
import hu.miridex.logo_sofor.tours.data.Tour;
import hu.miridex.logo_sofor.tours.views.ArrivalChoicesLayout;
import hu.miridex.logo_sofor.tours.views.FailChoicesLayout;
import hu.miridex.logo_sofor.tours.views.PlacesPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the listener interfaces of the places, arrival, failure, service and fuel views, so
 * those views report the user's choice straight back here, where it is forwarded to the database
 * helper.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        PlacesPopup.PlacesPopupListener,
        ArrivalChoicesLayout.ArrivalChoicesListener,
        FailChoicesLayout.FailChoicesListener,ServicePopup.ServicePopupListener,
        FuelPopup.FuelPopupListener {

    /**
     * Request code that onActivityResult matches to pick out the FirebaseUI sign-in result.
     */
    static final int RC_SIGN_IN = 1001;
    /**
     * Request code for the fine-location prompt in onCreate; updateLocation re-checks the
     * permission on every call instead of relying on the prompt's result.
     */
    static final int RC_LOCATION_PERMISSION = 1;

    /**
     * Dimmed background shown behind a popup; tapping it closes the popup through onClick.
     */
    View popupBg;
    /**
     * Null whenever no popup is open, because the dismiss listener set in showPopup clears it.
     */
    PopupWindow popupWindow;
    MainViewModel viewModel;
    BillingHelper billingHelper;
    FirebaseHelper firebaseHelper;
    FirebaseDatabaseHelper databaseHelper;
    /**
     * Sign-in methods offered by the FirebaseUI screen: email and Google.
     */
    List<AuthUI.IdpConfig> providers = Arrays.asList(new AuthUI.IdpConfig.EmailBuilder().build(),
            new AuthUI.IdpConfig.GoogleBuilder().build());
    private FusedLocationProviderClient fusedLocationClient;
    View mainView, progressBar;
    Handler handler;
    /**
     * The one dialog currently shown, so a new dialog can close the previous one before replacing
     * it.
     */
    AlertDialog dialog;
    /**
     * Holds at most one tracker per tour id, which addLocationTrackerIfNotPresent enforces.
     */
    ArrayList<TourLocationTracker> locationTrackers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        popupBg = findViewById(R.id.popupWindowBg);
        popupBg.setOnClickListener(this);
        progressBar = findViewById(R.id.progressBar);
        mainView = findViewById(R.id.contentView);
        // Created on the main thread, so tracker runs and deferred removals execute on the UI
        // thread, alongside the tour observer.
        handler = new Handler();
        viewModel = new ViewModelProvider(this).get(MainViewModel.class);
        firebaseHelper = new FirebaseHelper(this, viewModel);
        databaseHelper = new FirebaseDatabaseHelper(this);
        billingHelper = new BillingHelper(this,viewModel);
        // Asked on every creation, before any tracker can request a location.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, RC_LOCATION_PERMISSION);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        viewModel.getToursListData().observe(this, new Observer<ArrayList<Tour>>() {
            @Override
            public void onChanged(ArrayList<Tour> tours) {
                // track ongoing tours, stop trackers of tours no longer listed or ended
                for (Tour tour : tours) {
                    // A set start time with a zero end time marks a tour that is running.
                    if (tour.startTime != 0 && tour.endTime == 0) {
                        addLocationTrackerIfNotPresent(tour);
                    }
                }
                // Second pass: a tracker whose tour is no longer listed, or has an end time, is
                // stopped. stopLocationService only posts the removal, so locationTrackers does
                // not change while this loop walks it.
                for (TourLocationTracker tracker : locationTrackers) {
                    final String id = tracker.tourId;
                    boolean tourStillOngoing = false;
                    for (Tour tour : tours) {
                        if (tour.id.equals(id) && tour.endTime == 0) {
                            tourStillOngoing = true;
                            break;
                        }
                    }
                    if (!tourStillOngoing) {
                        stopLocationService(id);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tour list is emptied on every resume and refilled only by the listeners attached
        // below, which happens only for a signed-in user.
        viewModel.clearTours();
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            firebaseHelper.addListeners();
            firebaseHelper.refreshTourListeners();
        }
        // A signed-in user resumed on the login screen is moved straight on to the logged-in
        // screen.
        if (getCurrentDestinationId() == R.id.LoginFragment &&FirebaseAuth.getInstance().getCurrentUser() != null) {
            showLoggedInScreen();
        }
    }

    /**
     * Starts a tracker only when none exists for the tour's id, so repeated list updates and
     * onTourStart for the same tour never post it twice.
     */
    private void addLocationTrackerIfNotPresent(Tour tour) {
        String id = tour.id;
        boolean idPresent = false;
        for (TourLocationTracker tracker : locationTrackers) {
            if (tracker.tourId.equals(id)) {
                idPresent = true;
                break;
            }
        }
        if (!idPresent) {
            Log.d("DEBUG", "Start location tracking: "+tour.name );
            TourLocationTracker tracker = new TourLocationTracker(this, tour.dateKey, id);
            locationTrackers.add(tracker);
            // The first run comes after 3*60*1000 / 36 = 5000 ms, so the first position is sent
            // five seconds after tracking starts; the tracker then re-posts itself every three
            // minutes.
            handler.postDelayed(tracker, TourLocationTracker.LOCATION_TRACKER_DELAY / 36);
        }
    }

    /**
     * The removal is posted to the handler rather than done inline, so a caller iterating
     * locationTrackers (the tour observer) never sees the list change mid-loop. removeCallbacks
     * drops a pending run, and finishTracking stops a run that is already executing from
     * re-posting itself. An unknown id does nothing.
     */
    public void stopLocationService(String tourId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                TourLocationTracker trackerToRemove = null;
                for (TourLocationTracker tracker : locationTrackers) {
                    if (tracker.tourId.equals(tourId)) {
                        trackerToRemove = tracker;
                        break;
                    }
                }
                if (trackerToRemove != null) {
                    Log.d("DEBUG", "Stop location tracking: "+tourId );
                    handler.removeCallbacks(trackerToRemove);
                    trackerToRemove.finishTracking();
                    locationTrackers.remove(trackerToRemove);
                }
            }
        });
    }

    /**
     * Synchronously drops every pending tracker run and empties the list; onBossIdChosen uses it
     * when switching to another boss.
     */
    public void clearLocationServices() {
        for (TourLocationTracker tracker : locationTrackers) {
            handler.removeCallbacks(tracker);
        }
        locationTrackers.clear();
    }

    /**
     * A negative index or an unknown boss is rejected. Trackers are cleared only when the boss
     * changes, so choosing the same boss again keeps its ongoing tours tracked.
     */
    public void onBossIdChosen(int which) {
        if (which < 0) {
            return;
        }
        String[] boss = viewModel.getBoss(which);
        if (boss == null) {
            return;
        }

        // boss[0] is compared with the current boss id and boss[1] is passed as the user name. The
        // database and listeners are only re-initialised when the id actually changes, and the
        // previous boss's tours and vehicles are dropped.
        if (!boss[0].equals(firebaseHelper.bossId)) {
            clearLocationServices();
            viewModel.clearTours();
            viewModel.getVehiclesList().clear();
            databaseHelper.init(boss[0]);
            databaseHelper.setUserName(boss[1]);
            firebaseHelper.onBossIdChanged(boss[0]);
            // Because this sits inside the changed-id branch, the stored index only moves after
            // the helpers have been switched to the new boss.
            viewModel.setChosenBossIndex(which);
        }
    }

    /**
     * Hides the progress bar first. An open popup is closed instead of navigating, and on the main
     * page the activity finishes rather than popping the back stack.
     */
    @Override
    public void onBackPressed() {
        hideProgressBar();
        if (popupWindow != null && popupWindow.isShowing()) {
            dismissPopup();
        } else {
            if (getCurrentDestinationId() == R.id.MainFragment) {
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    // Navigation methods
    public void showTours() {
        // -1 means no boss has been chosen yet, so a toast is shown and nothing is navigated.
        int chosen = viewModel.getChosenBossIndex();
        if (chosen == -1) {
            Toast.makeText(this, "Nincs kiválasztott fuvarszervező!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The action is only taken from the main page; from any other destination the switch
        // matches nothing and the call does nothing.
        switch (getCurrentDestinationId()) {
            case R.id.MainFragment: {
                navigateTo(R.id.action_showTours);
                break;
            }
        }
    }

    public void showPlaces() {
        switch (getCurrentDestinationId()) {
            case R.id.ToursFragment: {
                navigateTo(R.id.action_showPlaces);
                break;
            }
        }
    }

    public void showSubscription() {
        switch (getCurrentDestinationId()) {
            case R.id.MainFragment: {
                navigateTo(R.id.action_showSubscription);
                break;
            }
        }
    }

    /**
     * Both back helpers go through onBackPressed, so an open popup closes before any navigation
     * happens.
     */
    public void goBackToMainPage() {
        onBackPressed();
    }

    public void goBackToTours() {
        onBackPressed();
    }

    public void signOut() {
        // Listeners are removed before signing out, then the sign-out action leads back to the
        // login screen.
        firebaseHelper.removeListeners();
        FirebaseAuth.getInstance().signOut();
        navigateTo(R.id.action_signOut);
    }

    public void signIn() {
        // An already signed-in user skips the FirebaseUI screen and goes straight to the logged-in
        // screen.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            showLoggedInScreen();
        } else {
            Intent signInIntent = AuthUI.getInstance()
                    .createSignInIntentBuilder()
                    .setIsSmartLockEnabled(false)
                    .setAvailableProviders(providers)
                    .build();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    public void showSnackbarMessage(String message) {
        // Shown for a fixed 1500 ms rather than one of the standard Snackbar durations.
        Snackbar.make(mainView, message, 1500).show();
    }

    public void startBillingFlow() {
        // The subscription LiveData can hold null before its first value; null counts as not
        // subscribed, so the billing flow starts.
        Boolean isSubscribed = viewModel.getSubscriptionData().getValue();
        if (isSubscribed!= null && isSubscribed) {
            return;
        }
        billingHelper.startBillingFlow();
    }

    /**
     * Attaches the data listeners for the new user, then leaves the login screen.
     */
    private void onLoginSuccessful() {
        firebaseHelper.addListeners();
        showLoggedInScreen();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // The response is read before the result code is checked, because the failure branch
            // uses it to tell a cancelled flow from an error.
            IdpResponse response = IdpResponse.fromResultIntent(data);
            if (resultCode == RESULT_OK) {
                Log.d("DEBUG", "Login successful");
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null) {
                    // An unverified account gets a verification email and is signed out at once,
                    // so it stays on the login screen until the link is used.
                    if (user.isEmailVerified()) {
                        onLoginSuccessful();
                    } else {
                        FirebaseAuth.getInstance().getCurrentUser().sendEmailVerification();
                        Toast.makeText(this, "Kérjük, kattints az e-mailben küldött linkre a regisztráció érvényesítéséhez.", Toast.LENGTH_LONG).show();
                        FirebaseAuth.getInstance().signOut();
                    }
                }
            } else {
                // FirebaseUI returns a null response when the user backs out of the sign-in flow;
                // a non-null response here means the sign-in failed.
                if (response == null) {
                    Toast.makeText(this, "A LoGO Sofőr használatához bejelentkezés szükséges.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Hiba történt a bejelentkezés során! Próbáld meg újra.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void showLoggedInScreen() {
        switch (getCurrentDestinationId()) {
            case R.id.LoginFragment: {
                navigateTo(R.id.action_signedIn);
                break;
            }
        }
    }

    /**
     * An action that is not reachable from the current destination makes navigate throw; the
     * exception is logged and ignored, so the screen stays where it is.
     */
    private void navigateTo(int action) {
        try {
            Navigation.findNavController(this, R.id.nav_host_fragment).navigate(action);
        } catch (Exception e) {
            Log.d("DEBUG", "Navigation error " + e.getMessage());
        }
    }

    /**
     * Returns 0 when there is no current destination, which matches none of the destination cases
     * in the switches above.
     */
    private int getCurrentDestinationId() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        if (navController.getCurrentDestination() == null) {
            return 0;
        }
        return navController.getCurrentDestination().getId();
    }

    // Data interactions
    @Override
    public void onPopupBackButtonPressed() {
        dismissPopup();
    }

    public void dismissCurrentDialog(){
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * A tour with zero places shows a toast instead of an empty popup. The inflated view has no
     * parent; showPopup gives it its size.
     */
    public void showPlacesPopupMenu(View parent, Tour tour) {
        if (tour.getPlacesCount() == 0) {
            Toast.makeText(this, "Ehhez a túrához még nem adtak hozzá lerakókat",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        PlacesPopup popup = (PlacesPopup) inflater.inflate(R.layout.places_window, null);
        popup.init(tour, this);
        showPopup(popup);
    }

    @Override
    protected void onDestroy() {
        // removeCallbacksAndMessages(null) drops every pending tracker run and queued removal, so
        // no tracker calls this activity after it is destroyed.
        firebaseHelper.removeListeners();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Any popup already showing is closed first, so only one popup exists at a time.
     */
    private void showPopup(View content) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        View main = findViewById(R.id.contentView);
        int mainWidth = main.getWidth();
        int mainHeight = main.getHeight();
        boolean landscape = mainWidth > mainHeight;

        // The longer side gets 90% and the shorter 75%. For example, a 1080x1920 portrait view
        // gives a 972x1440 popup, and a 1920x1080 landscape view gives 1440x972.
        int w = (int) (mainWidth * (landscape ? 0.75 : 0.9));
        int h = (int) (mainHeight * (landscape ? 0.9 : 0.75));

        popupWindow = new PopupWindow(content, w, h);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
            }
        });
        // The background is made visible before fading in, so it can receive the tap that closes
        // the popup.
        popupBg.setVisibility(View.VISIBLE);
        popupBg.animate().setDuration(250).alpha(1f);
        popupWindow.showAtLocation(main, Gravity.CENTER, 0, 0);
    }

    /**
     * Also works when no popup is showing: then only the background fades out, and it is set to
     * GONE once the 250 ms animation ends.
     */
    private void dismissPopup() {
        popupBg.animate().alpha(0f).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                popupBg.setVisibility(View.GONE);
            }
        });

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == popupBg) {
            dismissPopup();
        }
    }

    /**
     * Trackers use this handler to re-post themselves after each run.
     */
    public Handler getHandler() {
        return handler;
    }


    // Tour events
    public void onTourStart(Tour tour) {
        // Tracking starts immediately instead of waiting for the tour list observer to see the
        // start time.
        addLocationTrackerIfNotPresent(tour);
        databaseHelper.sendTourStart(tour);
    }

    public void onTourFinish() {
        Tour tour = viewModel.getChosenTour();
        if (tour == null) {
            return;
        }
        // The extra warning is added only when the tour still has places without a status.
        String extraText = tour.hasOpenPlaces() ?
                "Az összes, még státusz nélküli lerakó Kimaradt státuszt fog kapni." : "";
        String message = "Valóban befejezted a túrát? " + extraText + "\nA művelet nem vonható vissza.";
        dismissCurrentDialog();
        dialog = new AlertDialog.Builder(this)
                .setTitle("Túra befejezése")
                .setMessage(message)
                .setPositiveButton("Befejeztem", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tour captured when the dialog was built is the one stopped and
                        // reported; the check only requires that some tour is still chosen. Going
                        // back to the tours page happens either way.
                        if (viewModel.getChosenTour() != null) {
                            stopLocationService(tour.id);
                            databaseHelper.sendTourReady(tour);
                        }
                        goBackToTours();
                    }
                })
                .setNeutralButton("Mégse", null)
                .create();
        dialog.show();
    }

    public void showEventToast(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

    public void onPlaceLeftOut(final Place place, final int placeIndex) {
        dismissCurrentDialog();
        dialog = new AlertDialog.Builder(this)
                .setTitle("Lerakó kihagyása")
                .setMessage("Valóban kihagyod a következő lerakót: "+ place.name +"?\nA művelet nem vonható vissza.")
                .setPositiveButton("Kihagyom", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tour is read again at click time, and nothing is sent when no tour
                        // is chosen by then.
                        Tour tour = viewModel.getChosenTour();
                        if (tour != null) {
                            databaseHelper.sendPlaceLeftOut(place, tour, placeIndex);
                        }
                    }
                })
                .setNeutralButton("Mégse", null)
                .create();
        dialog.show();
    }

    public void onArrived(final Place place, final int placeIndex) {
        dismissCurrentDialog();
        // The layout reports the user's choice back through onArrivedSuccessful or onArrivedFail.
        ArrivalChoicesLayout content = (ArrivalChoicesLayout) LayoutInflater.from(this).inflate(R.layout.arrive_dialog, null);
        content.init(this, place, placeIndex);
        dialog = new AlertDialog.Builder(this)
                .setView(content)
                .setTitle("Érkezés: "+ place.name)
                .setNegativeButton("Mégse", null)
                .create();
        dialog.show();
    }

    @Override
    public void onArrivedSuccessful(Place place, int placeIndex) {
        dismissCurrentDialog();
        Tour tour = viewModel.getChosenTour();
        if (tour != null) {
            databaseHelper.sendSuccessfulArrival(place, tour, placeIndex);
        }
    }

    @Override
    public void onArrivedFail(final Place place, final int placeIndex) {
        dismissCurrentDialog();
        // The layout reports back through onFailReasonChosen for a listed reason, or
        // onOtherFailReasonChosen for a free-text reason.
        FailChoicesLayout content = (FailChoicesLayout) LayoutInflater.from(this).inflate(R.layout.fail_dialog, null);
        content.init(place, placeIndex,this);
        dialog = new AlertDialog.Builder(this)
                .setView(content)
                .setTitle("Sikertelen kézbesítés")
                .setNegativeButton("Mégse", null)
                .create();
        dialog.show();
    }

    @Override
    public void onFailReasonChosen(Place place, int placeIndex, String reason) {
        dismissCurrentDialog();
        Tour tour = viewModel.getChosenTour();
        if (tour != null) {
            databaseHelper.sendFailure(place, tour,placeIndex,reason);
        }
    }

    @Override
    public void onOtherFailReasonChosen(final Place place, final int placeIndex) {
        dismissCurrentDialog();
        View view = LayoutInflater.from(this).inflate(R.layout.fail_reason_dialog, null);
        EditText editText = view.findViewById(R.id.failReasonEditText);
        dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setTitle("Sikertelen kézbesítés oka")
                .setPositiveButton("Küldés", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed text follows a fixed prefix, so an empty field still sends a
                        // message containing only the prefix.
                        String msg = "Sikertelen kézbesítés: "+editText.getText().toString();
                        Tour tour = viewModel.getChosenTour();
                        if (tour != null) {
                            databaseHelper.sendFailure(place, tour,placeIndex,msg);
                        }
                    }
                })
                .setNegativeButton("Mégse", null)
                .create();
        dialog.show();
    }

    // Vehicle service
    public void showServiceDialog() {
        // Uses the same gate as showTours: no chosen boss means a toast and no dialog.
        if (viewModel.getChosenBossIndex() == -1) {
            Toast.makeText(this, "Nincs kiválasztott fuvarszervező!", Toast.LENGTH_SHORT).show();
            return;
        }

        ArrayList<String> vehicles = viewModel.getVehiclesList();
        if (vehicles == null || vehicles.isEmpty()) {
            Toast.makeText(this, "Nincs jármű azonosító a fuvarszervezőhöz kapcsolva.",
                    Toast.LENGTH_SHORT).show();
        } else {
            // The vehicle ids are copied into an array for the popup's selector.
            String[] arr = vehicles.toArray(new String[]{});
            dismissCurrentDialog();
            ServicePopup servicePopup = (ServicePopup) LayoutInflater.from(this).inflate(R.layout.service_window, null);
            servicePopup.init(arr, this);
            dialog = new AlertDialog.Builder(this)
                    .setView(servicePopup)
                    .create();
            dialog.show();
        }
    }

    @Override
    public void onServiceCancel() {
        dismissCurrentDialog();
    }

    @Override
    public void sendService(String plate, String mileage) {
        dismissCurrentDialog();
        // The current dialog is closed before the data is handed to the database helper.
        databaseHelper.sendService(plate, mileage);
    }

    public void serviceSendReady(boolean success){
        // The toast text depends only on the success flag.
        String msg = success ? "Sikeresen beküldve!" : "Küldés sikertelen! Kérjük, ellenőrizd az internetkapcsolatot.";
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyService() {
        Toast.makeText(this, "Kérjük, a beküldés előtt add meg a szükséges adatokat!", Toast.LENGTH_SHORT).show();
    }

    // Refuel
    public void showFuelDialog() {
        if (viewModel.getChosenBossIndex() == -1) {
            Toast.makeText(this, "Nincs kiválasztott fuvarszervező!", Toast.LENGTH_SHORT).show();
            return;
        }

        ArrayList<String> vehicles = viewModel.getVehiclesList();
        if (vehicles == null || vehicles.isEmpty()) {
            Toast.makeText(this, "Nincs jármű azonosító a fuvarszervezőhöz kapcsolva.",
                    Toast.LENGTH_SHORT).show();
        } else {
            String[] arr = vehicles.toArray(new String[]{});
            dismissCurrentDialog();
            FuelPopup fuelPopup = (FuelPopup) LayoutInflater.from(this).inflate(R.layout.fuel_window, null);
            fuelPopup.init(arr, this);
            dialog = new AlertDialog.Builder(this)
                    .setView(fuelPopup)
                    .create();
            dialog.show();
        }
    }

    @Override
    public void onFuelCancel() {
        dismissCurrentDialog();
    }

    @Override
    public void notifyFuel(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void sendFuelData(String plate, double amount, int price, int km) {
        dismissCurrentDialog();
        // Closes the fuel dialog, then passes the entered plate, amount, price and kilometre
        // reading to the database helper unchanged.
        databaseHelper.sendFuel(plate, amount, price, km);
    }

    // Location tracking
    public void updateLocation(final String tourDateStr, final String tourId) {
        // From API 23 on, the call returns silently unless fine or coarse location is granted;
        // below API 23 permissions are granted at install, so no check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The last known location can be null when no fix is available yet; then nothing is sent
        // for this run, and the tracker still re-posts itself.
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            firebaseHelper.sendLocation(tourDateStr, tourId,
                                    location.getLatitude(), location.getLongitude());
                        }
                    }
                });
    }

    // Process indication
    public void showProgressBar() {
        // The visibility checks make repeated show or hide calls no-ops; onBackPressed always
        // calls hideProgressBar.
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

}
