// Stand-in for the Google Maps SDK class TileProvider, used because the real one needs Google Play services on a device.
package com.google.android.gms.maps.model;

public interface TileProvider {

    /** Returned by getTile when there is no tile at that place. */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
