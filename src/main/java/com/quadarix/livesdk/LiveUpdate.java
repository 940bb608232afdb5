package com.quadarix.livesdk;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * One live update of a location: where it belongs (the parts of its topic), its domain type (for
 * example "position"), when it was last modified, and its properties.
 */
public class LiveUpdate {

    @SerializedName("datasetId")
    String datasetId;

    @SerializedName("venueId")
    String venueId;

    @SerializedName("buildingId")
    String buildingId;

    @SerializedName("floorId")
    String floorId;

    @SerializedName("roomId")
    String roomId;

    @SerializedName("locationId")
    String locationId;

    @SerializedName("domainType")
    String domainType;

    /**
     * Zero when the JSON lacks the field, since Gson leaves a primitive at its default.
     */
    @SerializedName("lastModifiedTimestamp")
    long lastModifiedTimestamp;

    /**
     * Null when absent from the JSON. The getter returns this map itself.
     */
    @SerializedName("properties")
    Map<String, Object> properties;

    public String getDomainType() {
        return domainType;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
