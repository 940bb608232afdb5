/*
 * Holds one custom field value as a string, read from the JSON key "value".
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

/**
 * The value of a custom field.
 */
public class DataField implements MPModelBase {

    @SerializedName("value")
    String value;

    /**
     * For Gson: value stays null until deserialization sets it.
     */
    DataField() {
    }

    public DataField(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
