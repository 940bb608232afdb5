// Stand-in for the Google Maps SDK class MarkerOptions, used because the real one needs Google Play services on a device.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private boolean visible = true;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        // Null is kept here. The real method throws IllegalArgumentException on null.
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /** The stand-in draws no marker, so anchors and z-index are not kept. */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions infoWindowAnchor(float u, float v) {
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }
}
