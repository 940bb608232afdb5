package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

//Deserialize the tileURL from JSON string into java object.
final class TileSourceConfig
{
    /**
     * Gson maps the JSON key "tileURL" onto this field.
     */
    @SerializedName("tileURL")
    public String tileUrl;
}
