/*
 * Gson model of a transit line: colour, text colour, icon, name, short name, url, agencies and
 * vehicle. Each is read from the snake_case JSON key in its annotation and exposed only through a
 * getter, so any key missing from the JSON reads as null.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LineInfo implements MPModelBase {

    @SerializedName("color")
    private String color;

    @SerializedName("agencies")
    private List<AgencyInfo> agencies;

    @SerializedName("icon")
    private String icon;

    @SerializedName("name")
    private String name;

    @SerializedName("short_name")
    private String short_name;

    @SerializedName("text_color")
    private String text_color;

    @SerializedName("vehicle")
    private VehicleInfo vehicle;

    @SerializedName("url")
    private String url;

    public List<AgencyInfo> getAgencies() {
        return agencies;
    }

    public String getColor() {
        return color;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    /**
     * Getter names keep the JSON key's underscore.
     */
    public String getShort_name() {
        return short_name;
    }

    public String getText_color() {
        return text_color;
    }

    public String getUrl() {
        return url;
    }

    public VehicleInfo getVehicle() {
        return vehicle;
    }
}
