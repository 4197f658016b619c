package hu.miridex.logo_sofor.main;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import hu.miridex.logo_sofor.data.Constants;
import hu.miridex.logo_sofor.tours.data.Place;
import hu.miridex.logo_sofor.tours.data.Tour;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseDatabaseHelper {

    DatabaseReference toursDb, vehiclesDb, eventLogDb;

    MainActivity activity;
    /**
     * A bejelentkezett felhasználó neve, amellyel megjelenik az üzenetekben
     */
    String userName;
    /**
     * Az utolsó esemény kulcsa; az azonos ezredmásodpercben naplózott esemény a következő szabadot kapja
     */
    long lastEventTime;


    public FirebaseDatabaseHelper(MainActivity activity) {
        this.activity = activity;
    }

    public void init(String licenseOwner) {
        toursDb = FirebaseDatabase
                .getInstance()
                .getReference()
                .child("data")
                .child(licenseOwner)
                .child("tours");

        vehiclesDb = FirebaseDatabase
                .getInstance()
                .getReference()
                .child("data")
                .child(licenseOwner)
                .child("vehicles");

        eventLogDb = FirebaseDatabase
                .getInstance()
                .getReference()
                .child("data")
                .child(licenseOwner)
                .child("eventLog");
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Amikor a felhasználó elindítja az útját
     *
     * @param tour egy {@link Tour} objektum
     */
    public void sendTourStart(Tour tour) {
        if (toursDb == null)
            return;
        DatabaseReference currentTour = toursDb
                .child(tour.dateKey)
                .child(tour.id);
        currentTour.child("startTime").setValue(System.currentTimeMillis());
        currentTour.child("state").setValue("Úton");
        logEvent(" elindult: " + tour.name);
    }

    /**
     * Ha a felhasználó sikeresen teljesíti az útját
     *
     * @param place      a {@link Place} objektum, amelyet sikereesen útba ejtett
     * @param tour       az út, amelyen sikeresen teljesítette a lerakó {@link Place} objektum
     * @param placeIndex a {@link Place} lerakó sorszáma
     */
    public void sendSuccessfulArrival(Place place, Tour tour, int placeIndex) {
        if (toursDb == null)
            return;
        DatabaseReference currentPlace =
                toursDb.child(tour.dateKey).child(tour.id).child("places").child(String.valueOf(placeIndex));

        Map<String, Object> fields = new HashMap<>();
        fields.put("visitTime", System.currentTimeMillis());
        fields.put("state", "Sikeresen teljesítve");
        currentPlace.updateChildren(fields);

        logEvent(": " + tour.name + ", " + (placeIndex + 1) + ". lerakó (" + place.name + ") sikeresen teljesítve");
    }

    /**
     * Ha a lerakó kimaradt, azaz nem lett teljesítve
     *
     * @param place      a kihagyott {@link Place} lerakó
     * @param tour       az út, amelyen a lerakó volt
     * @param placeIndex a lerakó sorszáma
     */
    public void sendPlaceLeftOut(Place place, Tour tour, int placeIndex) {
        if (toursDb == null)
            return;
        DatabaseReference currentPlace =
                toursDb.child(tour.dateKey).child(tour.id).child("places").child(String.valueOf(placeIndex));

        Map<String, Object> fields = new HashMap<>();
        fields.put("visitTime", Place.PLACE_DISMISSED);
        fields.put("state", "Kimaradt");
        currentPlace.updateChildren(fields);

        logEvent(": " + tour.name + ", " + (placeIndex + 1) + ". lerakó (" + place.name + ") kihagyva");
    }

    /**
     * Az utat lezáró metódus<br>
     * a lezárás előtt meghívódik az {@link #sendPlaceLeftOut(Place, Tour, int)}
     * minden kihagyott lerakóra
     *
     * @param tour az út
     */
    public void sendTourReady(Tour tour) {
        if (toursDb == null)
            return;
        DatabaseReference currentTour = toursDb
                .child(tour.dateKey)
                .child(tour.id);

        Map<String, Object> fields = new HashMap<>();

        for (Integer i : tour.getOpenPlaceIndices()) {
            sendPlaceLeftOut(tour.places[i], tour, i);
        }

        fields.put("endTime", System.currentTimeMillis());
        fields.put("state", "Lezárva");
        currentTour.updateChildren(fields, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                if (databaseError == null) activity.showEventToast("Túra lezárva!");
                else activity.showEventToast("Hiba történt a beküldés közben!");
            }
        });
        logEvent(" befejezte a túrát: " + tour.name);
    }


    /**
     * Bármilyen olyan esemény, amikor a lerakó nem kiürítve lett, ezt jeleznénk a következő metódussal.
     *
     * @param place      a {@link Place} lerakó
     * @param tour       az út, amelyen ez a lerakó volt
     * @param placeIndex a lerakó sorszáma
     * @param reason     ami miatt nem ürítette ki a lerakót. Ez egy szöveges üzenet
     */
    public void sendFailure(Place place, Tour tour, int placeIndex, String reason) {
        if (toursDb == null)
            return;
        DatabaseReference currentPlace =
                toursDb.child(tour.dateKey).child(tour.id).child("places").child(String.valueOf(placeIndex));

        Map<String, Object> fields = new HashMap<>();
        fields.put("visitTime", System.currentTimeMillis());
        fields.put("state", reason);
        currentPlace.updateChildren(fields);

        logEvent(": " + tour.name + ", " + (placeIndex + 1) + ". lerakó (" + place.name + "). " + reason);
    }

    /**
     * Szervizbejegyzés küldése
     *
     * @param vehicleLicenseId a kocsi rendszáma
     * @param message          a küldendő üzenet
     */
    public void sendService(String vehicleLicenseId, String message) {
        if (vehiclesDb == null)
            return;
        DatabaseReference newService = vehiclesDb.child(vehicleLicenseId).child("services").push();
        Map<String, Object> fields = new HashMap<>();
        fields.put("timestamp", System.currentTimeMillis());
        fields.put("message", message);
        fields.put("driver", userName);
        newService.updateChildren(fields, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                activity.serviceSendReady(databaseError == null);
            }
        });

        logEvent(" bejegyzést írt a(z) " + vehicleLicenseId + " jármű szervizkönyvébe: " + message);
    }

    /**
     * Tankolás beküldése
     *
     * @param vehicleLicenseId a kocsi
     * @param liters           mennyit tankolt
     * @param price            mennyit fizetett
     * @param km               az óra állása
     */
    public void sendFuel(String vehicleLicenseId, double liters, int price, int km) {
        if (vehiclesDb == null)
            return;
        DatabaseReference newFuelEntry = vehiclesDb.child(vehicleLicenseId).child("fuel").push();
        Map<String, Object> fields = new HashMap<>();
        fields.put("timestamp", System.currentTimeMillis());
        fields.put("amount", liters);
        fields.put("km", km);
        fields.put("price", price);
        fields.put("driver", userName);
        newFuelEntry.updateChildren(fields, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                activity.serviceSendReady(databaseError == null);
            }
        });

        logEvent(" tankolt a(z) " + vehicleLicenseId + " járművel: "
                + String.format(Locale.getDefault(), "%.2f", liters) + " l, " + price + ",- Ft. Km óra állása: " + km);
    }

    private void logEvent(String event) {
        if (eventLogDb == null)
            return;
        event = userName + event;

        lastEventTime = Math.max(System.currentTimeMillis(), lastEventTime + 1);
        eventLogDb.child(String.valueOf(lastEventTime)).setValue(event, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                checkEventCount();
            }
        });
    }

    // Keeps only the newest 100 entries in the event log
    private void checkEventCount() {
        eventLogDb.orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                int childCount = (int) snapshot.getChildrenCount();
                if (childCount > Constants.MAX_EVENT_COUNT) {
                    int removeCount = childCount - Constants.MAX_EVENT_COUNT;
                    int i = 0;
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        String key = dataSnapshot.getKey();
                        if (key != null) {
                            eventLogDb.child(key).removeValue();
                        }
                        i++;
                        if (i >= removeCount)
                            break;
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

}
