package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;

/**
 * A venue: a site holding buildings. Its name identifies it to locations and buildings.
 */
public class Venue extends GeoData implements MPModelBase {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("venueInfo")
    private BuildingInfo venueInfo;

    @SerializedName("geometry")
    PolygonGeometry geometry;

    @SerializedName("tilesUrl")
    private String tilesUrl;

    // The low two bits hold the load status, as in Building
    int flags;
    int internalId;

    private MPLocation mpLocation;

    /**
     * Every venue starts flagged as added; VenueCollection.clearStatusFlags removes that status
     * later.
     */
    Venue() {
        flags = Building.STATUS_ADDED;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public BuildingInfo getVenueInfo() {
        return venueInfo;
    }

    /**
     * The floor tiles' URL template, with the placeholders {style} {floor} {z} {x} {y}.
     */
    public String getTilesUrl() {
        return tilesUrl;
    }

    public boolean isInside(Point point) {
        // Returns false rather than throwing when the venue has no geometry or the point is null.
        return geometry != null && point != null && geometry.isInside(point);
    }

    /**
     * The venue as a location of type "venue"; built once.
     */
    final MPLocation buildLocation() {
        // Built on the first call and cached; it is never rebuilt afterwards.
        if (mpLocation == null) {
            MPLocation.Builder bld = new MPLocation.Builder(id);
            // The displayed name prefers venueInfo's name, while setVenue always gets the venue's
            // own name, which links locations to it.
            bld.setName(venueInfo != null && venueInfo.getName() != null ? venueInfo.getName() : name).
                setCategories(Collections.singletonList("venue")).
                setVenue(name).
                setGeometry(geometry).
                setLocationType("venue").
                setStatus(status).
                setFloor(0);
            if (venueInfo != null && venueInfo.getAliases() != null) {
                bld.setAliases(venueInfo.getAliases());
            }
            mpLocation = bld.build();
        }
        return mpLocation;
    }
}
