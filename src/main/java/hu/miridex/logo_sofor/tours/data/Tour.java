/*
 * A data holder for one tour and its ordered places. A visitTime of 0 marks a place as still open,
 * and the tour's stage comes from its start and end timestamps.
 */
package hu.miridex.logo_sofor.tours.data;

import java.util.ArrayList;

public class Tour {
    public String id;
    public String dateKey;
    public String name;
    public String vehicleId;
    public String date;
    public boolean extraLongTour;

    public String comment;
    public long startTime;
    public long endTime;

    public String state;

    public Place[] places;

    public Tour(String id, String dateKey) {
        this.id = id;
        this.dateKey = dateKey;
    }

    /**
     * The stage uses only the timestamps, with 0 meaning unset, and ignores the state field. An
     * endTime with startTime 0 still gives NOT_STARTED.
     */
    public TourState getTourState() {
        if (startTime == 0) {
            return TourState.NOT_STARTED;
        } else if (endTime == 0) {
            return TourState.STARTED;
        } else {
            return TourState.CLOSED;
        }
    }

    /**
     * Returns positions in the places array, so they match the order used by PlaceAdapter. places
     * must not be null.
     */
    public ArrayList<Integer> getOpenPlaceIndices() {
        ArrayList<Integer> result = new ArrayList<>();

        for (int i = 0; i < places.length; i++) {
            if (places[i].visitTime == 0) {
                result.add(i);
            }
        }

        return result;
    }

    public boolean hasOpenPlaces() {
        for (Place p : this.places) {
            if (p.visitTime == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Counts every place whose visitTime is nonzero. This count plus the size of
     * getOpenPlaceIndices always equals getPlacesCount.
     */
    public int getReadyPlacesCount() {
        int readyPlaces = 0;
        for (Place p : this.places) {
            if (p.visitTime != 0) {
                readyPlaces++;
            }
        }

        return readyPlaces;
    }

    public int getPlacesCount() {
        return places.length;
    }
}
