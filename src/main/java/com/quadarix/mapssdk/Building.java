package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//=============================================================================================================================
//
// Building class
//
//
/**
 * Building is a component to ease the navigation in multi-floored venues.
 */
public class Building extends GeoData implements MPModelBase {

    /**
     * The three status values fit in the low two bits, so STATUS_FIELDS_MASK (3) selects exactly
     * the status bits and leaves the rest of flags alone.
     */
    static final String TAG = "Building";
    static int DBG_InstanceCount = 0;
    static final int STATUS_ADDED = 1;
    static final int STATUS_UPDATED = 2;
    static final int STATUS_DELETED = 3;
    static final int STATUS_FIELDS_MASK = 3;
    static final int STATUS_NO_CHANGES = 0;

    @SerializedName("id")
    private String id;

    @SerializedName("administrativeId")
    String administrativeId;

    @SerializedName("venueId")
    String venueId;

    @SerializedName("anchor")
    Point anchor;

    @SerializedName("buildingInfo")
    BuildingInfo buildingInfo;

    @SerializedName("geometry")
    PolygonGeometry geometry;

    @SerializedName("externalId")
    private String externalId;

    @SerializedName("floors")
    HashMap<Integer, Floor> floors;

    @SerializedName("defaultFloor")
    Integer defaultFloor;

    MPLocation mpLocation;

    List<Floor> mFloorList;
    HashMap<Integer, String> mFloorNames;

    // Used internally
    int flags;
    int parentId;
    int internalId;
    int initFloorIndex = Integer.MAX_VALUE;
    LatLngBounds mBoundingBox;
    boolean floorObjectsProcessed;

    /**
     * Every new Building starts as added. BuildingCollection.mergeFrom later rewrites this status
     * as updated or deleted.
     */
    Building() {
        setStatusBits(STATUS_ADDED);
    }

    /**
     * Fills in each Floor's building id, z-index and admin id, then caches that work behind
     * floorObjectsProcessed. Anything that replaces floors has to reset that flag, as mergeFrom
     * does, or new floors never get their parent data.
     */
    final HashMap<Integer, Floor> getProcessedFloors() {
        if (!floorObjectsProcessed) {
            // Pass the Building's data to each Floor, which has no knowledge of its parent
            for (Map.Entry<Integer, Floor> entry : floors.entrySet()) {
                final Floor floor = entry.getValue();
                final int index = entry.getKey();
                floor.setBuildingId(id);
                floor.setZIndex(index);
                floor.buildingAdminID = administrativeId;
            }
            floorObjectsProcessed = true;
        }
        return floors;
    }

    final void setStatusBits(int flags) {
        // Clears the old status first, so setting a new one replaces it rather than OR-ing it into
        // the old one. For example, flags 1 then set 2 gives 2, not 3.
        this.flags &= ~STATUS_FIELDS_MASK;
        this.flags |= (flags & STATUS_FIELDS_MASK);
    }

    /**
     * Equality depends only on id, compared by exact content, and so does the hash code. A null id
     * throws.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Building) {
            Building other = (Building) obj;
            return id.contentEquals(other.id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Get the administrative id of the current Building
     *
     * @return the administrative id of the current building
     */
    public String getAdministrativeId() {
        return administrativeId;
    }

    /**
     * Returns the custom aliases of the current Building.
     *
     * @return the aliases as an array of Strings
     */
    public String[] getAliases() {
        return buildingInfo.getAliases();
    }

    /**
     * Get the anchor-point of this Building<br>
     * This is used to position custom markers, labels and info windows for the building.
     *
     * @return a QuadaRix Point object
     */
    public Point getAnchor() {
        return anchor;
    }

    /**
     * Get the bounding box for the current Building
     *
     * @return the coordinates for the bounding box of the current building,
     * stored in a double array containing Xmin, Ymin, Xmax, Ymax
     */
    public double[] getBoundingBox() {
        return geometry.bbox;
    }

    /**
     * Returns an array of coordinates for the current Building.
     *
     * @return a 3D array with the rings of the geometry, each a list of x and y coordinates
     */
    public double[][][] getCoordinates() {
        return geometry.coordinates;
    }

    /**
     * Get the default {@link Floor} for the current Building, if any
     *
     * @return A {@link Floor} object or null
     */
    public Floor getDefaultFloor() {
        if (defaultFloor != null) {
            // The key is a z-index, so a defaultFloor that no floor has gives null.
            return getProcessedFloors().get(defaultFloor);
        }
        return null;
    }

    public final double[] getBoundingBoxAsArray() {
        return geometry.bbox;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Integer.MAX_VALUE means there is no default floor, and getInitFloorZIndex uses it the same
     * way to mean unset.
     */
    public int getDefaultFloorIndex() {
        if (defaultFloor != null) {
            return defaultFloor;
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Get external id of the current Building
     *
     * @return external id of the current Building
     */
    public String getExternalId() {
        return externalId;
    }

    /**
     * Returns the DataField from the custom data object, if any
     *
     * @param fieldKey Key of the field to lookup
     * @return DataField or null
     */
    public DataField getField(String fieldKey) {
        DataField theField = null;
        if (null != buildingInfo.fields && null != fieldKey) {
            theField = buildingInfo.fields.get(fieldKey);
        }
        return theField;
    }

    /**
     * Returns the {@link Floor} based on a floor z-index.
     *
     * @param index the index of a floor
     * @return A {@link Floor} object or null
     */
    public Floor getFloorByZIndex(int index) {
        return getProcessedFloors().get(index);
    }

    /**
     * Returns the number of floors in the current Building.
     * This can be used to check whether a Building has one or more
     * floors before attempting to show or list Floors.
     *
     * @return number of floors in this Building
     */
    public int getFloorCount() {
        return floors.size();
    }

    /**
     * Returns the map containing the names of the Floors referenced by their zIndex keys.
     * This is usually used to display the floor selector list.
     *
     * @return the map of floor names by z-index
     * @see #getFloorsIndexesNamesMap()
     */
    @Deprecated
    public HashMap<Integer, String> getFloorMap() {
        return getFloorsIndexesNamesMap();
    }

    /**
     * Returns an ordered list of the Floors that belong to the current Building
     *
     * @return the Floors that are inside the current Building
     */
    public List<Floor> getFloors() {
        // The sorted list is cached. mergeFrom clears it when the floors are replaced.
        if (null != mFloorList) {
            return mFloorList;
        }
        List<Floor> tFloorList = new ArrayList<>(getProcessedFloors().values());
        Collections.sort(tFloorList, Floor::compareTo);
        mFloorList = tFloorList;
        return mFloorList;
    }

    /**
     * Returns a map containing the names of the Floors referenced by their zIndex and keys.
     * This is usually used to display the floor selector list.
     *
     * @return the map of floor names by z-index
     */
    public HashMap<Integer, String> getFloorsIndexesNamesMap() {
        if (null == mFloorNames) {
            final HashMap<Integer, Floor> floorMap = getProcessedFloors();
            final int size = floorMap.size();
            mFloorNames = new HashMap<>(size);
            for (Map.Entry<Integer, Floor> entry : floorMap.entrySet()) {
                mFloorNames.put(entry.getKey(), entry.getValue().displayName);
            }
        }
        return mFloorNames;
    }

    /**
     * Get the geometry for the current Building
     *
     * @return the geometry of the current Building
     */
    public PolygonGeometry getGeometry() {
        return geometry;
    }

    /**
     * Get the id of the current Building
     *
     * @return the id of the current Building
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the initial {@link Floor} object for this Building.<br>
     * The initial Floor is either:
     * <ol>
     * <li>The defaultFloor</li>
     * <li>The lowest non-negative zIndex Floor.</li>
     * </ol>
     *
     * @return the initial Floor for this Building
     */
    public Floor getInitFloor() {
        // If no floor has the computed z-index, falls back to the floor at key 0. This is still
        // null when there is no floor 0.
        Floor initFloor = getFloorByZIndex(getInitFloorZIndex());
        if (initFloor == null && !getProcessedFloors().isEmpty())
        {
            initFloor = getProcessedFloors().get(0);
        }

        return initFloor;
    }

    /**
     * Get the z-index for the init floor .
     *
     * @return the z-index for the init floor
     */
    public int getInitFloorZIndex() {
        // MAX_VALUE means not computed yet. A building with only negative floors stores MAX_VALUE
        // and does this work again on every call.
        if (initFloorIndex != Integer.MAX_VALUE) {
            return initFloorIndex;
        }

        int res = getDefaultFloorIndex();
        if (res != Integer.MAX_VALUE) {
            initFloorIndex = res;
            return res;
        }

        // With no default floor, picks the smallest non-negative z-index. For example, keys {-1,
        // 2, 0} give 0.
        for (Integer index : getProcessedFloors().keySet()) {
            if (index >= 0 && index < res) {
                res = index;
            }
        }
        initFloorIndex = res;

        if (dbglog.isDeveloperMode()) {
            Preconditions.checkState(initFloorIndex != Integer.MAX_VALUE, "Invalid value for the initial floor index: " + initFloorIndex);
        }
        return initFloorIndex;
    }

    /**
     * Cached after the first non-null result. While geometry is null, this returns null and tries
     * again on the next call.
     */
    public LatLngBounds getLatLngBoundingBox() {
        if (null != mBoundingBox) {
            return mBoundingBox;
        }
        if (null != geometry) {
            mBoundingBox = geometry.getLatLngBounds();
        }
        return mBoundingBox;
    }

    /**
     * Get the name of the current Building
     *
     * @return Returns the name of the current Building
     */
    public String getName() {
        return buildingInfo.getName();
    }

    /**
     * Get the perimeter for the current Building
     *
     * @return null
     * @deprecated always returns null
     */
    @Deprecated
    public LineStringGeometry getPerimeter() {
        return null;
    }

    /**
     * Get the venueId of the current Building
     *
     * @return the id the venue this Building is located in
     */
    public String getVenueId() {
        return venueId;
    }

    /**
     * Check whether the current Building has a Floor with a particular z-index
     *
     * @param floor z-index of the Floor to check for
     * @return true if the Floor is a part of the Building, false otherwise
     */
    public boolean hasFloorIndex(int floor) {
        return (floors.get(floor) != null);
    }

    /**
     * Checks whether a coordinate is inside the current Building
     *
     * @return true if the coordinate is within the bounds
     * of the current Building, false otherwise
     */
    public boolean isInside(Point coordinate) {
        return geometry != null && coordinate != null && geometry.isInside(coordinate);
    }

    /**
     * Set the anchor-point of this Building<br>
     * This is used to position custom markers, labels and info windows for the building.
     *
     * @param anchor A QuadaRix Point
     */
    public void setAnchor (Point anchor) {
        this.anchor = anchor;
    }

    /**
     * Built once and reused, so the venueId argument only counts on the first call after a reset.
     * mergeFrom clears mpLocation.
     */
    final MPLocation buildLocation(String venueId) {
        if (mpLocation == null) {
            MPLocation.Builder bld = new MPLocation.Builder(id);
            bld.setName(getName()).
                setCategories(Collections.singletonList("building")).
                setExternalId(externalId).
                setVenue(venueId).
                setGeometry(geometry).
                setLocationType("building").
                setStatus(status).
                setFloor(0);
            if (getAliases() != null) {
                bld.setAliases(getAliases());
            }
            mpLocation = bld.build();
        }
        return mpLocation;
    }

    @Override
    public String toString() {
        if (dbglog.isDeveloperMode()) {
            BuildingInfo bi = buildingInfo;
            String name = (null != bi) ? bi.getName() : "#No Name#";
            StringBuilder floorKeys = new StringBuilder();
            for (Integer key : floors.keySet()) {
                floorKeys.append(key).append(',');
            }
            String floorIndices = floorKeys.toString();
            StringBuilder bld = new StringBuilder();
            bld.append("Building").append('{');
            bld.append("administrativeId='").append(administrativeId).append('\'');
            bld.append(". buildingName='").append(name).append('\'');
            bld.append(", defaultFloor='").append(defaultFloor).append('\'');
            bld.append(", floorIndices='").append(floorIndices).append('\'');
            bld.append('}');
            return bld.toString();
        } else {
            return super.toString();
        }
    }
}
