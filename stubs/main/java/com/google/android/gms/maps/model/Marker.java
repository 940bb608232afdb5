// Stand-in for the Google Maps SDK class Marker, used because the real one needs Google Play services on a device.
package com.google.android.gms.maps.model;

import java.util.List;

/** A marker on a map; it keeps its state so that a test can read it. */
public final class Marker {

    private List<Marker> owner;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private boolean visible;
    private float alpha = 1.0f;
    private boolean infoWindowShown;

    /** Called by GoogleMap.addMarker; owner is the map's list of markers, which remove() leaves. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.title = options.getTitle();
        this.visible = options.isVisible();
    }

    /** Takes the marker off its map. */
    public void remove() {
        if (owner != null) {
            owner.remove(this);
            owner = null;
        }
        infoWindowShown = false;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /** The stand-in draws no marker, so where its anchor sits changes nothing here. */
    public void setAnchor(float u, float v) {
    }

    /**
     * Ignored here. The real marker moves its info window to this anchor.
     */
    public void setInfoWindowAnchor(float u, float v) {
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
