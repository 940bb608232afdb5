package com.quadarix.mapssdk;

/**
 * A point of a route or of a route graph, with its floor.
 */
public class RouteCoordinate {

    double lat;
    double lng;
    int zIndex;

    RouteCoordinate(double lat, double lng, int zIndex) {
        this.lat = lat;
        this.lng = lng;
        this.zIndex = zIndex;
    }
}
