package com.valrorio.meridian.maps;

import android.graphics.Bitmap;

/**
 * An item drawn on the map at a map position, rendered as a bitmap of a given size.
 */
public abstract class Marker {

    private final float x;
    private final float y;
    private String name;
    private int width;
    private int height;

    /**
     * The position is fixed here. The name stays null and the size stays 0 by 0 until their
     * setters are called.
     */
    public Marker(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * @return a new {width, height} array each call.
     */
    public int[] getSize() {
        return new int[]{width, height};
    }

    /**
     * True by default; a subclass overrides this to make its markers unselectable.
     */
    public boolean canBeSelected() {
        return true;
    }

    public abstract Bitmap getBitmap();
}
