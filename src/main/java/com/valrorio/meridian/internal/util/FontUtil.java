/*
 * Gives the Meridian controls the platform's default typeface, regular or bold, whatever context
 * is passed.
 */
package com.valrorio.meridian.internal.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typefaces of the Meridian controls' text.
 */
public final class FontUtil {

    private FontUtil() {
    }

    public static Typeface getFont(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface getBoldFont(Context context) {
        return Typeface.DEFAULT_BOLD;
    }
}
