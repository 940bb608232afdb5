/*
 * Holds a GeoJSON polygon as Gson reads it and derives the bounds, area, centroid and
 * point-in-polygon answers from its rings. The bounding box and centroid are computed on first
 * request and kept on the instance, so they are not recomputed if coordinates change later. The
 * static helpers work on raw position arrays read through the LNG and LAT indexes, and both bounds
 * getters go through getBBox.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.annotations.SerializedName;

/**
 * A GeoJSON polygon: the first ring is the outline, further rings are holes. Positions are
 * [longitude, latitude]; bbox is [west, south, east, north].
 */
public class PolygonGeometry extends Geometry {

    @SerializedName("coordinates")
    double[][][] coordinates;

    @SerializedName("bbox")
    double[] bbox;

    /**
     * Cached centroid; transient, so Gson neither reads nor writes it.
     */
    private transient Point position;

    public PolygonGeometry() {
        type = POLYGON;
        iType = TYPE_POLYGON;
    }

    public double[][][] getCoordinates() {
        return coordinates;
    }

    public double[] getBBox() {
        if (bbox == null) {
            // The one polygon is wrapped in an array because boundingBox takes several; only the
            // outline counts, since holes lie inside it.
            bbox = boundingBox(new double[][][][]{coordinates});
        }
        return bbox;
    }

    public LatLngBounds getLatLngBounds() {
        return toLatLngBounds(getBBox());
    }

    final MICoordinateBounds getMIBounds() {
        return toMIBounds(getBBox());
    }

    /**
     * The area in square metres, holes taken out.
     */
    public float getArea() {
        return (float) area(coordinates);
    }

    /**
     * The centroid of the outline, or null for an empty polygon.
     */
    public Point getPosition() {
        if (position == null && coordinates != null && coordinates.length > 0) {
            position = centroid(coordinates[0]);
        }
        return position;
    }

    public boolean isInside(Point point) {
        return contains(coordinates, point.getLng(), point.getLat());
    }

    @Override
    boolean isInside(LatLng llPoint) {
        return contains(coordinates, llPoint.longitude, llPoint.latitude);
    }

    @Override
    void validate() {
        // Only the outline is checked: a closed ring repeats its first position at the end, so
        // even a triangle needs four positions.
        if (coordinates == null || coordinates.length == 0 || coordinates[0].length < 4) {
            throw new IllegalArgumentException("A polygon needs a closed ring of at least four positions");
        }
    }

    static MICoordinateBounds toMIBounds(double[] box) {
        return new MICoordinateBounds(new MICoordinate(box[BBOX_NE_LAT], box[BBOX_NE_LNG]),
                new MICoordinate(box[BBOX_SW_LAT], box[BBOX_SW_LNG]));
    }

    static LatLngBounds toLatLngBounds(double[] box) {
        return new LatLngBounds(new LatLng(box[BBOX_SW_LAT], box[BBOX_SW_LNG]), new LatLng(box[BBOX_NE_LAT], box[BBOX_NE_LNG]));
    }

    static double[] boundingBox(double[][][][] polygons) {
        // Starting from the extremes lets the first position set all four sides; -MAX_VALUE is
        // used because MIN_VALUE is the smallest positive double.
        double west = Double.MAX_VALUE, south = Double.MAX_VALUE, east = -Double.MAX_VALUE, north = -Double.MAX_VALUE;
        for (double[][][] polygon : polygons) {
            for (double[] position : polygon[0]) {
                west = Math.min(west, position[LNG]);
                east = Math.max(east, position[LNG]);
                south = Math.min(south, position[LAT]);
                north = Math.max(north, position[LAT]);
            }
        }
        return new double[]{west, south, east, north};
    }

    /**
     * Even-odd ray casting over all rings, so a point in a hole is outside.
     */
    static boolean contains(double[][][] rings, double x, double y) {
        if (rings == null) {
            return false;
        }
        boolean inside = false;
        // Each edge that the eastward ray from the point crosses flips the flag, and the count
        // runs over all rings together, so a point inside a hole crosses an even number of edges
        // and comes out outside.
        for (double[][] ring : rings) {
            for (int i = 0, j = ring.length - 1; i < ring.length; j = i++) {
                double xi = ring[i][LNG], yi = ring[i][LAT], xj = ring[j][LNG], yj = ring[j][LAT];
                // The first test keeps only edges that straddle the point's latitude, which also
                // excludes horizontal edges and so the division by zero. Example: point (1,1) and
                // edge (2,0)-(2,2) straddle, the crossing is at x = 2 > 1, so the flag flips.
                if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    /**
     * Shoelace area on an equirectangular projection around the outline's first latitude.
     */
    static double area(double[][][] rings) {
        if (rings == null || rings.length == 0 || rings[0].length == 0) {
            return 0;
        }
        double cosLat = Math.cos(Math.toRadians(rings[0][0][LAT]));
        double total = 0;
        for (int r = 0; r < rings.length; r++) {
            double sum = 0;
            double[][] ring = rings[r];
            for (int i = 0, j = ring.length - 1; i < ring.length; j = i++) {
                sum += ring[j][LNG] * ring[i][LAT] - ring[i][LNG] * ring[j][LAT];
            }
            double ringArea = Math.abs(sum) / 2;
            // The absolute value makes winding order irrelevant; the outline adds and each hole
            // subtracts.
            total += (r == 0) ? ringArea : -ringArea;
        }
        double metresPerDegree = MathUtil.EARTH_METERS_PR_LAT_DEGREE;
        // Square degrees become square metres with one factor per axis, longitude shrunk by
        // cosLat; a 0.001 by 0.001 degree square at latitude 60 gives 1e-6 times the factor
        // squared times 0.5.
        return total * metresPerDegree * metresPerDegree * cosLat;
    }

    static Point centroid(double[][] ring) {
        if (ring.length == 0) {
            return null;
        }
        // Relative to the first vertex, so that the products stay as small as the polygon
        double x0 = ring[0][LNG], y0 = ring[0][LAT];
        double sx = 0, sy = 0, sa = 0;
        for (int i = 0, j = ring.length - 1; i < ring.length; j = i++) {
            double xi = ring[i][LNG] - x0, yi = ring[i][LAT] - y0, xj = ring[j][LNG] - x0, yj = ring[j][LAT] - y0;
            double cross = xj * yi - xi * yj;
            sx += (xj + xi) * cross;
            sy += (yj + yi) * cross;
            sa += cross;
        }
        // A ring of zero area, such as points on one line, has no area centroid, so its first
        // vertex is returned.
        if (sa == 0) {
            return new Point(y0, x0);
        }
        // sa is twice the area and the formula divides by six times the area, hence 3 * sa; the
        // offsets are then added back.
        return new Point(y0 + sy / (3 * sa), x0 + sx / (3 * sa));
    }
}
