// Stand-in for the Google Maps SDK class BitmapDescriptor, used because the real one needs Google Play services on a device.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Holds the bitmap a marker is drawn with. */
public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
