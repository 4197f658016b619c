/*
 * A Runnable that requests a location for one tour, then re-posts itself on the activity's handler
 * until finishTracking clears its flag.
 */
package hu.miridex.logo_sofor.main;

public class TourLocationTracker implements Runnable {

    /**
     * 3*60*1000 = 180000 ms, three minutes between fixes.
     */
    static final int LOCATION_TRACKER_DELAY = 3*60*1000;
    MainActivity activity;
    String tourDateStr, tourId;
    boolean active;

    public TourLocationTracker(MainActivity act, String tourDateStr, String tourId) {
        this.activity = act;
        this.tourDateStr = tourDateStr;
        this.tourId = tourId;
        this.active = true;
    }

    public void finishTracking(){
        active = false;
    }

    @Override
    public void run() {
        activity.updateLocation(tourDateStr, tourId);
        if (active) {
            activity.getHandler().postDelayed(this, LOCATION_TRACKER_DELAY);
        }
    }
}
