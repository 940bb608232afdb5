// Stand-in for the Google Maps SDK class Tile, used because the real one needs Google Play services on a device.
package com.google.android.gms.maps.model;

/** One raster tile: its size in pixels and its encoded image bytes. */
public final class Tile {

    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
