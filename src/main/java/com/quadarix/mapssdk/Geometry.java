/*
 * Abstract base for Gson-read GeoJSON geometries. The JSON "type" name lands in type, while
 * subclasses set iType in their constructors, as LineStringGeometry does, and asString() derives
 * the name back from iType. Integer constants index the coordinate and bbox arrays, and subclasses
 * supply validate and isInside.
 */
package com.quadarix.mapssdk;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/*
 Base class for the GeoJSON geometries.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class Geometry implements MPModelBase {
    final static public String POINT = "Point";
    final static public String MULTIPOINT = "MultiPoint";
    final static public String LINESTRING = "LineString";
    final static public String MULTILINESTRING = "MultiLineString";
    final static public String POLYGON = "Polygon";
    final static public String MULTIPOLYGON = "MultiPolygon";
    final static public String GEOMETRYCOLLECTION = "GeometryCollection";

    //Inner type of the geometry
    @IntDef(flag = false, value = {
            TYPE_POINT, TYPE_MULTIPOINT, TYPE_LINESTRING, TYPE_MULTILINESTRING, TYPE_POLYGON, TYPE_MULTIPOLYGON, TYPE_GEOMETRYCOLLECTION
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface GeometryType {}
    public static final int TYPE_POINT = 0;
    public static final int TYPE_MULTIPOINT = 1;
    public static final int TYPE_LINESTRING = 2;
    public static final int TYPE_MULTILINESTRING = 3;
    public static final int TYPE_POLYGON = 4;
    public static final int TYPE_MULTIPOLYGON = 5;
    public static final int TYPE_GEOMETRYCOLLECTION = 6;

    @StringDef(value = {
            POINT, MULTIPOINT, LINESTRING, MULTILINESTRING, POLYGON, MULTIPOLYGON, GEOMETRYCOLLECTION
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface GeometryTypeName {}

    // TYPE_POINT and any value outside 0 to 6 both fall to the default, so asString(7) returns
    // "Point".
    public static String asString(@GeometryType int geometryType) {
        switch (geometryType) {
            case TYPE_MULTIPOINT:           return MULTIPOINT;
            case TYPE_LINESTRING:           return LINESTRING;
            case TYPE_MULTILINESTRING:      return MULTILINESTRING;
            case TYPE_POLYGON:              return POLYGON;
            case TYPE_MULTIPOLYGON:         return MULTIPOLYGON;
            case TYPE_GEOMETRYCOLLECTION:   return GEOMETRYCOLLECTION;
            default:                        return POINT;
        }
    }

    final static public float POINT_AREA = 0.5f;

    // LatLng
    public final static int LNG = 0;
    // GeoJSON positions put longitude first: in [12.5, 55.7, 3], index LNG 0 holds 12.5, LAT 1
    // holds 55.7 and Z 2 holds 3.
    public final static int LAT = 1;

    // Z
    public final static int Z = 2;

    // BBox
    public final static int BBOX_NE_LNG = 2;
    // Bbox arrays list the south-west corner, then the north-east. In [10, 50, 11, 51] the SW
    // lng/lat sit at 0 and 1 and the NE lng/lat at 2 and 3, so index 2 here and Z index separate
    // arrays.
    public final static int BBOX_NE_LAT = 3;
    public final static int BBOX_SW_LNG = 0;
    public final static int BBOX_SW_LAT = 1;

    @SerializedName("type")
    protected String type;

    // Can differ from type: asString() reads this field, while getType() returns the raw JSON
    // string.
    int iType;      //internal int type variant

    abstract void validate();

    public String asString() {
        return asString(iType);
    }

    public int getIType() {
        return iType;
    }

    public String getType() {
        return type;
    }

    abstract boolean isInside(LatLng llPoint);
}
