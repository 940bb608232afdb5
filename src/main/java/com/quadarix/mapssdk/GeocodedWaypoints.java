/*
 * Gson model of a geocoded waypoint: geocoder status, place id and types, each filled from its
 * JSON key.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GeocodedWaypoints implements MPModelBase {

    @SerializedName("geocoder_status")
    private String geocoder_status;

    @SerializedName("place_id")
    private String place_id;

    @SerializedName("types")
    private List<String> types;
}
