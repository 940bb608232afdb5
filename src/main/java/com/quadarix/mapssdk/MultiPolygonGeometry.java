/*
 * Holds a GeoJSON multi-polygon as nested arrays (polygons, then rings, then positions) and
 * answers bounds, area, label position and containment by handing each polygon to
 * PolygonGeometry's static helpers. The bounding box and label position are computed on first use
 * and then cached. The position field is transient, so Gson leaves it out.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.annotations.SerializedName;

/**
 * A GeoJSON multi-polygon.
 */
public class MultiPolygonGeometry extends Geometry {

    @SerializedName("coordinates")
    double[][][][] coordinates;

    @SerializedName("bbox")
    double[] bbox;

    private transient Point position;

    public MultiPolygonGeometry() {
        type = MULTIPOLYGON;
        iType = TYPE_MULTIPOLYGON;
    }

    public double[][][][] getCoordinates() {
        return coordinates;
    }

    public double[] getBBox() {
        if (bbox == null) {
            // Computed only when the parsed JSON had no bbox, then stored so later calls reuse it.
            bbox = PolygonGeometry.boundingBox(coordinates);
        }
        return bbox;
    }

    final MICoordinateBounds getMIBounds() {
        return PolygonGeometry.toMIBounds(getBBox());
    }

    public LatLngBounds getLatLngBounds() {
        return PolygonGeometry.toLatLngBounds(getBBox());
    }

    public float getArea() {
        double total = 0;
        // Each polygon's area is summed as a double and narrowed to float only at the end.
        for (double[][][] polygon : coordinates) {
            total += PolygonGeometry.area(polygon);
        }
        return (float) total;
    }

    /**
     * The centroid of the largest polygon's outline.
     */
    public Point getPosition() {
        if (position == null && coordinates != null) {
            // Starting below zero lets the first polygon win even with zero area, and the strict
            // comparison keeps the earlier polygon on a tie; with null coordinates, position stays
            // null and later calls try again.
            double largest = -1;
            for (double[][][] polygon : coordinates) {
                double area = PolygonGeometry.area(polygon);
                if (area > largest) {
                    largest = area;
                    position = PolygonGeometry.centroid(polygon[0]);
                }
            }
        }
        return position;
    }

    @Override
    boolean isInside(LatLng llPoint) {
        // A point inside any one polygon counts, and PolygonGeometry.contains takes longitude
        // before latitude.
        for (double[][][] polygon : coordinates) {
            if (PolygonGeometry.contains(polygon, llPoint.longitude, llPoint.latitude)) {
                return true;
            }
        }
        return false;
    }

    @Override
    void validate() {
        if (coordinates == null || coordinates.length == 0) {
            throw new IllegalArgumentException("A multi-polygon needs at least one polygon");
        }
    }
}
