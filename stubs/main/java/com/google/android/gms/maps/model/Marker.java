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
    private float anchorU;
    private float anchorV;
    private float infoWindowAnchorU;
    private float infoWindowAnchorV;
    private float zIndex;
    private boolean infoWindowShown;

    /** Called by GoogleMap.addMarker; owner is the map's list of markers, which remove() leaves. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.title = options.getTitle();
        this.visible = options.isVisible();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.infoWindowAnchorU = options.getInfoWindowAnchorU();
        this.infoWindowAnchorV = options.getInfoWindowAnchorV();
        this.zIndex = options.getZIndex();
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

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
    }

    public float getInfoWindowAnchorU() {
        return infoWindowAnchorU;
    }

    public float getInfoWindowAnchorV() {
        return infoWindowAnchorV;
    }

    public void setInfoWindowAnchor(float u, float v) {
        this.infoWindowAnchorU = u;
        this.infoWindowAnchorV = v;
    }

    public float getZIndex() {
        return zIndex;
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
