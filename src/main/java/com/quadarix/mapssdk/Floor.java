/*
 * Describes one floor that Gson builds from its id, display name and polygon. The building code
 * then sets its building id and z-index, after which the floor can produce a cached location and
 * be sorted by z-index.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;

/**
 * A floor of a building. Its z-index and building are filled in by the building.
 */
public class Floor extends GeoData implements MPModelBase, Comparable<Floor> {

    @SerializedName("id")
    String id;

    @SerializedName("displayName")
    String displayName;

    @SerializedName("geometry")
    PolygonGeometry geometry;

    String buildingId;
    String buildingAdminID;
    int zIndex;

    private MPLocation mpLocation;

    final void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    final void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    /**
     * The floor as a location of type "floor" in its building; built once.
     */
    final MPLocation buildLocation(String venueName) {
        // The location is built on the first call and kept, so later calls return it even if
        // venueName, zIndex or status have changed since.
        if (mpLocation == null) {
            MPLocation.Builder bld = new MPLocation.Builder(id);
            bld.setName(displayName).
                setCategories(Collections.singletonList("floor")).
                setVenue(venueName).
                setBuilding(buildingAdminID).
                setLocationType("floor").
                setStatus(status).
                setFloor(zIndex);
            // Geometry is optional; a floor without a polygon yields a location with no geometry
            // set.
            if (geometry != null) {
                bld.setGeometry(geometry);
            }
            mpLocation = bld.build();
        }
        return mpLocation;
    }

    @Override
    public int compareTo(Floor other) {
        // Sorts by zIndex ascending, e.g. 0 before 2; floors with the same zIndex compare as
        // equal.
        return Integer.compare(zIndex, other.zIndex);
    }
}
