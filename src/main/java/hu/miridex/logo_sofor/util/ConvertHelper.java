package hu.miridex.logo_sofor.util;

import android.content.Context;

public class ConvertHelper {
    /**
     * Density-independent pixels to screen pixels, e.g. 4 dp gives 8 px at a density of 2.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
