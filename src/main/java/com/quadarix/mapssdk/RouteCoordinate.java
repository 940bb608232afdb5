/*
 * Gson model of one route point: latitude, longitude, floor index and floor name, with
 * package-level setters for code that builds routes. getLatLng makes a new LatLng on each call,
 * and bearing uses it with the Maps utility library's heading.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

/**
 * A point of a route or of a route graph, with its floor.
 */
public class RouteCoordinate implements MPModelBase {

    @SerializedName("lat")
    double latitude;

    @SerializedName("lng")
    double longitude;

    @SerializedName("zLevel")
    int zIndex;

    @SerializedName("floor_name")
    String floorName;

    RouteCoordinate() {
    }

    RouteCoordinate(Point point) {
        // Copies the position and floor index only; floorName stays null.
        this(point.getLat(), point.getLng(), point.getZIndex());
    }

    RouteCoordinate(double lat, double lng, int zIndex) {
        this.latitude = lat;
        this.longitude = lng;
        this.zIndex = zIndex;
    }

    void setLat(double lat) {
        this.latitude = lat;
    }

    void setLng(double lng) {
        this.longitude = lng;
    }

    void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public int getZIndex() {
        return zIndex;
    }

    public String getFloorName() {
        return floorName;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    /**
     * The compass bearing towards the other coordinate, in degrees clockwise from north (-180 to 180).
     */
    double bearing(RouteCoordinate to) {
        // Due east gives 90 and due west -90.
        return com.google.maps.android.SphericalUtil.computeHeading(getLatLng(), to.getLatLng());
    }
}
