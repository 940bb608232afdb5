package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

/**
 * A distance (metres) or a duration (seconds) of a route, leg or step, with its text.
 */
public class RouteProperty implements MPModelBase {

    @SerializedName("value")
    float value;

    @SerializedName("text")
    String text;

    /**
     * Only readable from within the package; there is no getter.
     */
    @SerializedName("time_zone")
    String timeZone;

    /**
     * Text and time zone may be null.
     */
    RouteProperty(float value, String text, String timeZone) {
        this.value = value;
        this.text = text;
        this.timeZone = timeZone;
    }

    public float getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
