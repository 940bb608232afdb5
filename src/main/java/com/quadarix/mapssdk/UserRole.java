package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

/**
 * A role of the app's user; routing keeps to the paths the roles may use.
 */
public class UserRole implements MPModelBase {

    /**
     * Both fields stay null when the JSON lacks their keys, so callers must check.
     */
    @SerializedName("key")
    String key;

    @SerializedName("value")
    String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
