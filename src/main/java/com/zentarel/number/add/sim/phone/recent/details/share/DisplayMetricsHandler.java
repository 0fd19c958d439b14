/*
 * Returns the screen width in pixels, read from the system display metrics.
 */
package com.zentarel.number.add.sim.phone.recent.details.share;

import android.content.res.Resources;

public class DisplayMetricsHandler {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
