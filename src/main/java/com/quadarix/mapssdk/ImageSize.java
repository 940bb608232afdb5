/*
 * A mutable width and height pair that Gson maps to the JSON keys width and height.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

/**
 * A size in pixels.
 */
public class ImageSize {

    @SerializedName("width")
    public int width;

    @SerializedName("height")
    public int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
