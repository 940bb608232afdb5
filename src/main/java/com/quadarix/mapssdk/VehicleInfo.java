package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

/**
 * The vehicle of a transit line as read from JSON.
 */
public class VehicleInfo implements MPModelBase {
    /**
     * Gson fills these fields from the JSON keys; a missing key leaves its field null.
     */
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private String type;
    @SerializedName("icon")
    private String icon;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }
}
