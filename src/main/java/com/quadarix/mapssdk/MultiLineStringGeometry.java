/*
 * Multi-line-string geometry whose bbox and line coordinates are filled by Gson; the constructor
 * sets the type tags inherited from Geometry.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class MultiLineStringGeometry extends Geometry {

    @SerializedName("bbox")
    protected double[] bbox;
    @SerializedName("coordinates")
    protected LineStringGeometry[] coordinates;

    public MultiLineStringGeometry() {
        this.type = MULTILINESTRING;
        this.iType = TYPE_MULTILINESTRING;
    }

    /**
     * Validation does nothing, so any parsed content is accepted.
     */
    @Override
    final void validate() {

    }

    /**
     * Point containment is not supported and throws on every call.
     */
    @Override
    public boolean isInside(LatLng point) {
        throw new UnsupportedOperationException();
    }

    public double[] getBBox() {
        return bbox;
    }

    public LineStringGeometry[] getCoordinates() {
        return coordinates;
    }
}
