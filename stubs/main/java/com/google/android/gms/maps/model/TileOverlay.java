// Stand-in for the Google Maps SDK class TileOverlay, used because the real one needs Google Play services on a device.
package com.google.android.gms.maps.model;

import java.util.List;

/** A tile layer on a map; a test reads tiles through getTileProvider(). */
public final class TileOverlay {

    private List<TileOverlay> owner;
    private final TileProvider tileProvider;

    /** Called by GoogleMap.addTileOverlay; owner is the map's list of overlays, which remove() leaves. */
    public TileOverlay(TileOverlayOptions options, List<TileOverlay> owner) {
        this.owner = owner;
        this.tileProvider = options.getTileProvider();
    }

    /** Takes the overlay off its map. */
    public void remove() {
        if (owner != null) {
            owner.remove(this);
            owner = null;
        }
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
