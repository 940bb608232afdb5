package com.valrorio.meridian.maps;

import android.graphics.Color;

/**
 * Display options of the map and its controls.
 */
public class MapOptions {

    /**
     * Colour of the map controls' icons, headers and selection marks.
     */
    public int ACCENT_COLOR = Color.parseColor("#FF157dfb");

    /**
     * Returns a new instance on each call, so changing ACCENT_COLOR affects only that instance.
     */
    public static MapOptions getDefaultOptions() {
        return new MapOptions();
    }
}
