package com.quadarix.mapssdk;

import android.content.Context;
import android.content.res.Resources;

final class DensityHelper
{
    static final String TAG = "e";

    final Resources resources;
    final Context   context;
    /**
     * Static and shared by all instances: the last constructor call or refresh sets it, and it is
     * 1 before any.
     */
    private static float density = 1; // screen density

    /**
     * Reads the display density from the given context.
     *
     * @param context the context whose resources supply the density
     */
    public DensityHelper(Context context)
    {
        this.context   = context  ;
        this.resources = context.getResources();
        density = resources.getDisplayMetrics().density;
    }

    /**
     * Re-reads the density, for example after the display configuration changes.
     */
    final void refreshDensity()
    {
        density = resources.getDisplayMetrics().density;
    }


    static int dpToPx( int dpValue )
    {
        // Truncates toward zero; 5 dp at density 2.625 gives 13 px.
        return (int) ((dpValue * density));
    }

    static float getDensity()
    {
        return density;
    }

}
