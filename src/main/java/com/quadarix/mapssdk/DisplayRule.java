package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

/**
 * A location's own display settings from the content server, overriding its type's rule.
 * Null values leave the type's rule in force; an empty label hides the label.
 */
public class DisplayRule implements MPModelBase {

    /**
     * Boxed Boolean rather than boolean, so an absent value stays null and leaves the type's rule
     * in force.
     */
    @SerializedName("visible")
    Boolean visible;

    @SerializedName("iconVisible")
    Boolean iconVisible;

    @SerializedName("labelVisible")
    Boolean labelVisible;

    @SerializedName("label")
    String label;

    @SerializedName("imageSize")
    ImageSize imageSize;

    @SerializedName("polygon")
    PolygonDisplayRule polygonDisplayRule;
}
