/*
 * Multi-point geometry whose bbox and per-point coordinate arrays are filled by Gson; the
 * constructor sets the type tags inherited from Geometry.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class MultiPointGeometry extends Geometry {

    @SerializedName("bbox")
    protected double[] bbox;
    @SerializedName("coordinates")
    protected double[][] coordinates;

    public MultiPointGeometry() {
        this.type = MULTIPOINT;
        this.iType = TYPE_MULTIPOINT;
    }

    @Override
    final void validate() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isInside(LatLng point) {
        throw new UnsupportedOperationException();
    }

    public double[] getBBox() {
        return bbox;
    }

    public double[][] getCoordinates() {
        return coordinates;
    }
}
