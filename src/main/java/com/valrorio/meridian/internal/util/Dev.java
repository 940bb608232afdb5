package com.valrorio.meridian.internal.util;

import android.content.res.Resources;

/**
 * Facts about the device's display.
 */
public final class Dev {

    private static final Dev instance = new Dev();

    private Dev() {
    }

    public static Dev get() {
        return instance;
    }

    /**
     * Density-independent pixels to whole screen pixels, rounded to the nearest.
     */
    public int dpToPix(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
        // 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
