/*
 * Stores a GeoJSON point as [longitude, latitude] or [longitude, latitude, z], where z is the
 * floor. The getters convert it to map-library, MI and distance-math forms.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

/**
 * A GeoJSON point: coordinates are [longitude, latitude] with an optional z (the floor).
 */
public class Point extends Geometry {

    @SerializedName("coordinates")
    double[] coordinates;

    public Point() {
        type = POINT;
        iType = TYPE_POINT;
    }

    public Point(double lat, double lng) {
        this();
        // The arguments come in lat, lng order, but the array stores lng first, as GeoJSON does.
        coordinates = new double[]{lng, lat};
    }

    public Point(double lat, double lng, double z) {
        this();
        coordinates = new double[]{lng, lat, z};
    }

    public Point(LatLng latLng) {
        this(latLng.latitude, latLng.longitude);
    }

    public double getLat() {
        return coordinates[LAT];
    }

    public double getLng() {
        return coordinates[LNG];
    }

    public LatLng getLatLng() {
        return new LatLng(coordinates[LAT], coordinates[LNG]);
    }

    /**
     * The floor index (the z coordinate), 0 for a 2D point.
     */
    public int getZIndex() {
        // The cast truncates toward zero, so a z of 2.7 gives floor 2 and -0.5 gives 0.
        return coordinates.length > Z ? (int) coordinates[Z] : 0;
    }

    /**
     * The great-circle distance to the other point in metres.
     */
    public double distanceTo(Point other) {
        return SphericalUtil.distanceTo(getLatLng(), other.getLatLng());
    }

    /**
     * Sets the z coordinate, adding it to a 2D point.
     */
    public void setZ(double z) {
        // A 2D point gets a new three-element array with lng and lat copied over; otherwise z is
        // overwritten in place.
        if (coordinates.length <= Z) {
            coordinates = new double[]{coordinates[LNG], coordinates[LAT], z};
        } else {
            coordinates[Z] = z;
        }
    }

    final MICoordinate getMICoordinate() {
        return new MICoordinate(getLat(), getLng());
    }

    final MICoordinateBounds getMIBounds() {
        MICoordinate coordinate = getMICoordinate();
        // A point's bounds are a zero-size box whose two corners are the same coordinate.
        return new MICoordinateBounds(coordinate, coordinate);
    }

    @Override
    void validate() {
        if (coordinates == null || coordinates.length < 2) {
            throw new IllegalArgumentException("A point needs a longitude and a latitude");
        }
    }

    @Override
    boolean isInside(LatLng llPoint) {
        // Only exact equality of both doubles counts, so a point even slightly off is outside.
        return llPoint.latitude == getLat() && llPoint.longitude == getLng();
    }

    @Override
    public String toString() {
        // Prints latitude before longitude, the reverse of storage order, and adds z only when
        // present.
        return "Point{" + getLat() + "," + getLng() + (coordinates.length > Z ? "," + coordinates[Z] : "") + '}';
    }
}
