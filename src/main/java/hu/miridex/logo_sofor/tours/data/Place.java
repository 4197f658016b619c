/*
 * A data holder for one stop on a tour, with helpers that format its contact, time window and
 * state as display strings. A place counts as ready once visitTime is positive.
 */
package hu.miridex.logo_sofor.tours.data;

import hu.miridex.logo_sofor.util.TimestampToString;

import java.util.Locale;

public class Place {

    public static final int PLACE_DISMISSED = -1;

    public String name;
    public String address;
    public String contactTel;
    public String contactName;

    public int startTimeHour;
    public int startTimeMin;
    public int endTimeHour;
    public int endTimeMin;

    public long visitTime;
    public String comment;
    public String state;

    public Place() {}

    public String getStateText() {
        // A place that is not ready shows its state alone. A ready place also shows the formatted
        // visit time, after ": " for the one state value compared here, and on a new line
        // otherwise. state must be non-null.
        return !isReady() ? state : state.equals("Sikeresen teljesítve") ? state + ": " + TimestampToString.getShownString(visitTime) : state + "\n" + TimestampToString.getShownString(visitTime);
    }

    public String getContactString() {
        // An empty contactName leaves out both the name and the comma. contactName must not be
        // null.
        return "Kontakt: " + (!contactName.equals("") ? contactName + ", " : "") +  contactTel;
    }

    public String getTimeString() {
        // %02d pads each part, so 8, 5, 17 and 30 give "08:05 - 17:30".
        return String.format(Locale.getDefault(), "Idősáv: %02d:%02d - %02d:%02d", startTimeHour, startTimeMin, endTimeHour, endTimeMin);
    }

    public boolean isReady() {
        return visitTime > 0;
    }
}
