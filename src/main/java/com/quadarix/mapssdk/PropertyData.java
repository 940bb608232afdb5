/*
 * Gson model of a location's properties as the content server sends them, one field per JSON key,
 * with fields absent from the JSON left null. The activity bounds are boxed Long so a missing
 * bound stays null rather than reading as zero.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * The properties of a location as the content server sends them.
 */
final class PropertyData extends GeoData {

    @SerializedName("name")
    String name;

    /**
     * Either key fills this field; when both appear, Gson keeps the value it reads last.
     */
    @SerializedName(value = "externalId", alternate = {"roomId"})
    String externalId;

    @SerializedName("aliases")
    String[] aliases;

    @SerializedName("type")
    String type;

    @SerializedName("categories")
    HashMap<String, String> categories;

    @SerializedName("activeFrom")
    Long activeFrom;

    @SerializedName("activeTo")
    Long activeTo;

    @SerializedName("description")
    String description;

    @SerializedName("anchor")
    Point anchor;

    @SerializedName("venue")
    String venue;

    @SerializedName("building")
    String building;

    @SerializedName("floorName")
    String floorName;

    @SerializedName("floor")
    String floor;

    @SerializedName("contact")
    HashMap<String, DataField> contact;

    @SerializedName("fields")
    HashMap<String, DataField> fields;

    @SerializedName("imageURL")
    String imageurl;

    @SerializedName("locationType")
    String locationType;

    @SerializedName("displayRule")
    DisplayRule displayRule;

    PropertyData() {
    }
}
