package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

final class PropertyTable {

    /**
     * Each values[i] lists the strings that property i's integer codes point into.
     */
    @SerializedName("properties")    String[]      properties;   // The properties. Index here must match index in "values"
    @SerializedName("values")        String[][]    values;       // String values for properties.
}
