// Stand-in for the Google Maps SDK class TileOverlay, used because the real one needs Google Play services on a device.
package com.google.android.gms.maps.model;

import java.util.List;

/** A tile layer on a map; a test reads tiles through getTileProvider(). */
public final class TileOverlay {

    private List<TileOverlay> owner;
    private final TileProvider tileProvider;
    private final float zIndex;
    private final boolean visible;

    /** Called by GoogleMap.addTileOverlay; owner is the map's list of overlays, which remove() leaves. */
    public TileOverlay(TileOverlayOptions options, List<TileOverlay> owner) {
        this.owner = owner;
        this.tileProvider = options.getTileProvider();
        this.zIndex = options.getZIndex();
        this.visible = options.isVisible();
    }

    /** Takes the overlay off its map. */
    public void remove() {
        if (owner != null) {
            owner.remove(this);
            owner = null;
        }
    }

    /** The stand-in keeps no tiles, so there is nothing to drop. */
    public void clearTileCache() {
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }
}
