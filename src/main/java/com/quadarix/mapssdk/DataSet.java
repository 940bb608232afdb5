package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

/**
 * The data set a solution's content belongs to.
 */
public class DataSet implements MPModelBase {

    /**
     * Filled by Gson from the "id" and "name" fields, and null when a field is absent.
     */
    @SerializedName("id")
    String id;

    @SerializedName("name")
    String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
