package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;

/**
 * Distances on the earth's surface.
 */
final class SphericalUtil {

    private SphericalUtil() {
    }

    /**
     * The great-circle distance in metres.
     */
    static double distanceTo(LatLng from, LatLng to) {
        // Fully qualified, as this class has the same simple name as the library one.
        return com.google.maps.android.SphericalUtil.computeDistanceBetween(from, to);
    }
}
