package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

/*
    This class is used internally to deserialize the status of location data from the backend.
 */
public class GeoData {

    static final int LOCATION_STATUS_IS_ACTIVE = 1;
    static final int LOCATION_STATUS_IS_SEARCHABLE = 2;

    /**
     * Kept as a boxed Integer so it stays null when the backend omits the field.
     */
    @SerializedName("status")
    Integer status;
}
