/*
 * Holds a latitude/longitude rectangle and converts between raw edges, LatLng corners,
 * LatLngBounds and coordinate bounds. It also answers containment and area queries. Each
 * constructor and update goes through init, which rebuilds the corner LatLngs and resets the
 * cached area to -1 so that area recomputes lazily. Writing the public edge fields directly
 * refreshes neither the corners nor the cached area.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Locale;

public class MapExtend  implements MPModelBase {

    public double south, west, north, east;	//	World coordinates for conveying map extend.

    private LatLng southwest;
    private LatLng northeast;
    private double sqrdRadius;
    /**
     * Cached area; a negative value means it has not been computed since the last init.
     */
    private double area;

    public MapExtend(double south, double west, double north, double east) {
        this.south = south;
        this.west = west;
        this.north = north;
        this.east = east;
        init();
    }

    public MapExtend(LatLng sw, LatLng ne) {
        this.north = ne.latitude;
        this.east = ne.longitude;
        this.south = sw.latitude;
        this.west = sw.longitude;
        init();
    }

    public MapExtend(LatLngBounds latLngBounds) {

        this.north = latLngBounds.northeast.latitude;
        this.east = latLngBounds.northeast.longitude;
        this.south = latLngBounds.southwest.latitude;
        this.west = latLngBounds.southwest.longitude;
        init();
    }

    final MICoordinateBounds toCoordinateBounds() {
        // The north-east corner is passed first and the south-west corner second.
        return new MICoordinateBounds( new MICoordinate(north, east), new MICoordinate(south, west) );
    }

    private void init() {
        this.southwest = new LatLng(south, west);
        this.northeast = new LatLng(north, east);
        this.sqrdRadius = -1;
        this.area = -1;
    }

    public double area() {
        if (this.area < 0) {
            // The helper is built from the southern latitude, and its result is cached until init
            // runs again.
            FastSphericalUtils sphericalUtils = new FastSphericalUtils(this.south);
            this.area = sphericalUtils.area(this.southwest, this.northeast);
            // A zero or negative result becomes 0.001, so the cached value stays positive and is
            // not recomputed on every call.
            if (this.area <= 0) {
                this.area = 0.001f;
            }
        }
        return this.area;
    }

    public boolean isInside(LatLng location) {
        double lat = location.latitude;
        double lon = location.longitude;
        // Edges are inclusive. A box whose west is greater than east contains no point, since no
        // longitude meets both bounds.
        return ((lat <= this.north && lat >= this.south) && (lon <= this.east && lon >= this.west));
    }

    public boolean isInside(MPLocation location) {
        Point p = location.getPoint();
        double lat = p.getLat();
        double lon = p.getLng();
        return ((lat <= this.north && lat >= this.south) && (lon <= this.east && lon >= this.west));
    }

    public boolean isInside(Point point) {
        double lat = point.getLat();
        double lon = point.getLng();
        return ((lat <= this.north && lat >= this.south) && (lon <= this.east && lon >= this.west));
    }

    public LatLngBounds toLatLngBounds() {
        // Every constructor calls init, so the corners are normally already set here.
        if (this.southwest == null || this.northeast == null) {
            this.init();
        }
        return new LatLngBounds(this.southwest, this.northeast);
    }

    public String toUrlValue () {
        // Locale.ROOT keeps a period as the decimal separator on any device; the order is south,
        // west, north, east, each with ten decimals.
        return String.format(Locale.ROOT, "%.10f,%.10f,%.10f,%.10f", this.south, this.west, this.north, this.east);
    }

    public void update(LatLng sw, LatLng ne) {
        this.north = ne.latitude;
        this.east = ne.longitude;
        this.south = sw.latitude;
        this.west = sw.longitude;
        this.init();
    }

    public void update(LatLngBounds latLngBounds) {

        this.north = latLngBounds.northeast.latitude;
        this.east = latLngBounds.northeast.longitude;
        this.south = latLngBounds.southwest.latitude;
        this.west = latLngBounds.southwest.longitude;
        this.init();
    }
}
