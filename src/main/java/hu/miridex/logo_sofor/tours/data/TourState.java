/*
 * The three stages of a tour, each mapped to a title colour resource and a suffix shown after the
 * title.
 */
package hu.miridex.logo_sofor.tours.data;

import hu.miridex.logo_sofor.R;

public enum TourState {
    NOT_STARTED,
    STARTED,
    CLOSED;

    public int getTitleColorRes() {
        switch (this) {
            case STARTED: return R.color.colorAccent;
            case CLOSED: return R.color.gray;
            case NOT_STARTED: return R.color.colorPrimaryDark;
        }

        // The switch covers all three constants, but Java still requires a return after it.
        return R.color.gray;
    }

    public String getTitleAftertext() {
        switch (this) {
            case STARTED: return "(Folyamatban)";
            case CLOSED: return "(Lezárva)";
            case NOT_STARTED: return "";
        }

        return "";
    }
}
