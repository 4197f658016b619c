/*
 * Stand-in for Google Play services' location API, which needs Play services on a device. The
 * fused client hands on to Android's own LocationManager.
 */
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
