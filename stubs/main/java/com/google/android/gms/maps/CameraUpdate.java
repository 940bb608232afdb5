// Stand-in for the Google Maps SDK class CameraUpdate, used because the real one needs Google Play services on a device.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move; the stand-in only knows moves to a whole camera position. */
public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
