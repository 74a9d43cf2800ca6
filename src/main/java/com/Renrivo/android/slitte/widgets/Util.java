package com.Renrivo.android.slitte.widgets;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {

    /**
     * Methode um mit der aktuellen Pixeldichte des
     * Displays dp in Pixel umzurechnen
     * @param _res Resources, Responsible for loading and managing resources,
     * such as strings and bitmaps
     * @param _dpValue In dp anzugebender Pixelwert
     * @return Entsprechender Pixelwert der auf dem Dislay dargestellt wird
     */
    public static int dpToPx(Resources _res, int _dpValue) {
        // Example: 10 dp at density 2.0 gives 20 px; the cast truncates, so 1.5 px becomes 1.
        int padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                _dpValue, _res.getDisplayMetrics());
        return padding_in_px;
    }
}
