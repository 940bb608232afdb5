package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;

/**
 * Fast distances and areas on an equirectangular projection around a reference latitude.
 */
final class FastSphericalUtils {

    private final double metresPerDegreeLat = MathUtil.EARTH_METERS_PR_LAT_DEGREE;
    private double metresPerDegreeLng;

    /**
     * Reference latitude 0 counts a degree of longitude as long as a degree of latitude, which
     * holds only near the equator.
     */
    FastSphericalUtils() {
        this(0);
    }

    FastSphericalUtils(double referenceLatitude) {
        updateReferenceLatitude(referenceLatitude);
    }

    /**
     * A degree of longitude shrinks with the cosine of latitude; at 60° it is half as long as a
     * degree of latitude. Distances hold only near this latitude, so call this again when the area
     * moves far north or south.
     */
    void updateReferenceLatitude(double referenceLatitude) {
        metresPerDegreeLng = metresPerDegreeLat * Math.cos(Math.toRadians(referenceLatitude));
    }

    /**
     * The squared distance in square metres between two points near the reference latitude.
     */
    double sqrDistance(double lat1, double lng1, double lat2, double lng2) {
        double dy = (lat2 - lat1) * metresPerDegreeLat;
        double dx = (lng2 - lng1) * metresPerDegreeLng;
        return dx * dx + dy * dy;
    }

    /**
     * The area in square metres of the box between the two corners.
     */
    double area(LatLng southwest, LatLng northeast) {
        return (northeast.latitude - southwest.latitude) * metresPerDegreeLat
                * (northeast.longitude - southwest.longitude) * metresPerDegreeLng;
    }

    /**
     * The squared planar distance from point p to the segment a-b.
     */
    static double getSquaredDistanceToLine(double px, double py, double ax, double ay, double bx, double by) {
        double dx = bx - ax;
        double dy = by - ay;
        double lengthSquared = dx * dx + dy * dy;
        // t is where p projects onto a-b, clamped to [0,1] so the nearest point stays on the
        // segment. A zero-length segment measures to a.
        double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / lengthSquared));
        double ex = px - (ax + t * dx);
        double ey = py - (ay + t * dy);
        return ex * ex + ey * ey;
    }
}
