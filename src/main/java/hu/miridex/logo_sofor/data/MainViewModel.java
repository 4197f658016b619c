/*
 * Holds the state shared by the activity and its fragments: the boss rows, the chosen boss index,
 * the driver name, the chosen tour id, a vehicle id list and a tour list, plus a subscription
 * flag. The boss list, tour list and subscription flag are published as LiveData so observing
 * screens redraw. The tour list object itself is the LiveData value, so each method that changes
 * it calls setValue again to notify observers. The vehicle list, chosen index, chosen id and
 * driver name are plain fields with no change notification.
 */
package hu.miridex.logo_sofor.data;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import hu.miridex.logo_sofor.tours.data.Tour;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MainViewModel extends ViewModel {

    private int chosenBossIndex = -1; // -1: no boss chosen yet
    private String driverName;

    private MutableLiveData<String[][]> bossList;
    private MutableLiveData<ArrayList<Tour>> toursListData;
    private MutableLiveData<Boolean> hasSubscription;

    private ArrayList<String> vehiclesList;
    /**
     * Same instance as the value held by toursListData; edits to it reach observers only through
     * the following setValue call, which LiveData requires on the main thread.
     */
    private ArrayList<Tour> toursList;

    private String chosenTourId;

    public MainViewModel() {
        bossList = new MutableLiveData<>();
        bossList.setValue(new String[][]{});

        vehiclesList = new ArrayList<>();

        toursList = new ArrayList<>();
        toursListData = new MutableLiveData<>();
        toursListData.setValue(toursList);
        hasSubscription = new MutableLiveData<>();
        // Starts as false rather than null, so setHasSubscription's null check passes and
        // observers never receive null.
        hasSubscription.setValue(false);
    }

    public void clearTours() {
        toursList.clear();
        toursListData.setValue(toursList);
    }

    /**
     * Linear search by id; every stored tour needs a non-null id, or equals throws.
     */
    public boolean hasTour(String id) {
        for (Tour tour : toursList) {
            if (tour.id.equals(id)) {
                return true;
            }
        }
        return false;
    }

    public int getChosenBossIndex() {
        return chosenBossIndex;
    }

    public void setChosenBossIndex(int chosenBossIndex) {
        this.chosenBossIndex = chosenBossIndex;
    }

    /**
     * Returns null both when no tour is chosen and when the chosen id no longer matches any tour
     * in the list.
     */
    public Tour getChosenTour() {
        if (chosenTourId == null) {
            return null;
        } else {
            return getTour(getChosenTourId());
        }
    }

    public ArrayList<String> getVehiclesList() {
        return vehiclesList;
    }

    public String getChosenTourId() {
        return chosenTourId;
    }

    public void setChosenTourId(String chosenTourId) {
        this.chosenTourId = chosenTourId;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public LiveData<Boolean> getSubscriptionData() {
        return hasSubscription;
    }

    /**
     * Only sets the value when it differs, so repeating the current state does not wake observers;
     * for example, calling with false while false does nothing.
     */
    public void setHasSubscription(boolean hasSubscription) {
        if (this.hasSubscription.getValue() != null &&
                this.hasSubscription.getValue() != hasSubscription) {
            this.hasSubscription.setValue(hasSubscription);
        }
    }

    public LiveData<String[][]> getBossList() {
        return bossList;
    }

    public void setBossList(String[][] list) {
        this.bossList.setValue(list);
    }

    /**
     * Returns the whole row: id and user name. bossIndex must be non-negative; only an index past
     * the end returns null.
     */
    public String[] getBoss(int bossIndex) {
        String[][] list = bossList.getValue();
        if (list != null && list.length > bossIndex) {
            return list[bossIndex];
        } else {
            return null;
        }
    }

    public LiveData<ArrayList<Tour>> getToursListData() {
        return toursListData;
    }

    /**
     * Ignores duplicates and keeps the list in natural string order, e.g. adding "B1" then "A2"
     * gives ["A2", "B1"]; no observer is told.
     */
    public void addVehicle(String id) {
        if (!vehiclesList.contains(id)) {
            vehiclesList.add(id);
            Collections.sort(vehiclesList);
        }
    }

    /**
     * No-op when the id is absent.
     */
    public void removeVehicle(String id) {
        vehiclesList.remove(id);
    }

    public Tour getTour(String id) {
        for (Tour tour : toursList) {
            if (tour.id.equals(id)) {
                return tour;
            }
        }
        return null;
    }

    /**
     * When no tour matches, remove(null) changes nothing but observers are still notified.
     */
    public void removeTour(String id) {
        Tour tourToRemove = null;
        for (Tour tour : toursList) {
            if (tour.id.equals(id)) {
                tourToRemove = tour;
                break;
            }
        }
        toursList.remove(tourToRemove);
        toursListData.setValue(toursList);
    }

    /**
     * A tour with the same id is replaced, so ids stay unique; the list is then re-sorted by name,
     * e.g. adding "Beta" to ["Alpha", "Gamma"] gives ["Alpha", "Beta", "Gamma"].
     */
    public void addOrReplaceTour(Tour tour) {
        Tour oldTour = null;
        for (Tour t : toursList) {
            if (t.id.equals(tour.id)) {
                oldTour = t;
                break;
            }
        }

        if (oldTour != null) {
            toursList.remove(oldTour);
        }

        toursList.add(tour);
        // Every tour needs a non-null name, or compareTo throws.
        Collections.sort(toursList, new Comparator<Tour>() {
            @Override
            public int compare(Tour tour1, Tour tour2) {
                return tour1.name.compareTo(tour2.name);
            }
        });
        toursListData.setValue(toursList);
    }
}
