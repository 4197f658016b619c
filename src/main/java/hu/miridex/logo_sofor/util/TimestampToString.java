/*
 * Formats a millisecond epoch timestamp as month.day. hour:minute text, reusing one lazily created
 * formatter.
 */
package hu.miridex.logo_sofor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimestampToString {
    static SimpleDateFormat dateFormat = null;
    public static String getShownString(long timestamp) {
        if (dateFormat == null) { //beállítja lefele a formátumot
            // The locale is read only once, at the first call.
            dateFormat = new SimpleDateFormat("MM.dd. HH:mm", Locale.getDefault());
        }
        return dateFormat.format(new Date(timestamp));
    }
}
