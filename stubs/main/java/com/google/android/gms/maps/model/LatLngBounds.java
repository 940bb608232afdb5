// Stand-in for the Google Maps SDK class LatLngBounds, used because the real one needs Google Play services on a device.
package com.google.android.gms.maps.model;

/** A latitude/longitude box. */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (southwest.latitude > northeast.latitude) {
            throw new IllegalArgumentException("southern latitude is above northern latitude");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
