package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

/*
    LineString: A LineString is a Geometry that contains a connected group of line segments.
    A LineString is represented as a coordinate array with two or more positions.
    */
@SuppressWarnings("WeakerAccess")
public class LineStringGeometry extends Geometry {

    @SerializedName("coordinates")
    protected double[][] coordinates;

    @SerializedName("bbox")
    protected double[] bbox;

    public double[] getBBox() {
        return bbox;
    }

    public double[][] getCoordinates() {
        return coordinates;
    }

    @Override
    public boolean isInside(LatLng llPoint) {
        // Always throws, for any point. Callers must not call this for line strings.
        throw new UnsupportedOperationException();
    }

    /**
     * No checks are made, so fewer than two positions or a null coordinates array pass.
     */
    @Override
    final void validate() {

    }

    /**
     * Gson uses this constructor, so iType stays TYPE_LINESTRING even when JSON supplies another
     * type string.
     */
    public LineStringGeometry() {
        type = LINESTRING;
        iType = TYPE_LINESTRING;
    }
}
