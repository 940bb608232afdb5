package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Floor full-floor plan provider.
 */
final class FloorTileProvider implements TileProvider {

    static final String TAG = "l";
    static boolean cacheEnabled;
    // Cache mode 0..3; modes 2 and 3 read stored tiles, mode 2 also stores fetched tiles
    private static int tileCacheMode = 2;
    private static boolean offlineDetected;
    static int defaultTileSize;

    private URITemplate urlTemplate;
    private int floor;
    private String styleFolder;
    private String tilesUrl;
    private String tilesUrlTemplate;
    private androidx.collection.LruCache<String, Tile> tileCache;
    private int baseTileSize;

    private final int tileHeight;
    private final int tileWidth;

    /**
     * Instantiates a new Tile provider.
     *
     * @param venue The venue to provide tiles for
     * @param style  the map style to use for tile fetch
     * @param floor The floor
     * @param defaultSize the tile size in pixels; 512 and 1024 select the "_X2" and "_X4" style folders
     */
    FloorTileProvider(Venue venue, MapStyle style, int floor, int defaultSize) {
        this.baseTileSize  =
        this.tileHeight    =
        this.tileWidth     = defaultSize;
        this.tileCache     = null;
        cacheEnabled       = AppSettings.isCachingEnabled();

        this.floor         = floor;
        this.styleFolder   = style.getFolder();
        this.tilesUrl      = venue.getTilesUrl();
        this.urlTemplate   = new URITemplate();

        URITemplate ut     = new URITemplate(tilesUrl);
        Map<String, String> valueMap = new HashMap<>(2);


        this.tilesUrlTemplate = tilesUrl;

        String styleFolderStr;
        switch (this.baseTileSize) {
            case 512:
                styleFolderStr = this.styleFolder + "_X2";
                break;
            case 1024:
                styleFolderStr = this.styleFolder + "_X4";
                break;
            default:
                styleFolderStr = this.styleFolder;
                break;
        }

        valueMap.put("style", styleFolderStr);
        valueMap.put("floor", Integer.toString(floor));

        // fill in style and floor; {x}, {y} and {z} are filled per tile in buildTileUrl()
        this.tilesUrlTemplate = ut.generate(valueMap);
    }

    /**
     * Copies the whole stream in 4096-byte chunks until read() returns -1, and returns the byte
     * count; neither stream is closed here.
     */
    private static long copyStream(InputStream from, OutputStream to) throws IOException {

        byte[] buf = new byte[4096];
        long total = 0;

        while(true) {
            int r = from.read(buf);
            if(r == -1) {
                break;
            }
            to.write(buf, 0, r);
            total += r;
        }

        return total;
    }

    /**
     * Returns null when the filled template is not a valid URL; getTile() turns that into NO_TILE.
     */
    private URL buildTileUrl(int x, int y, int zoom) {

        try {
            Map<String, String> valueMap = new HashMap<>(4);
            valueMap.put("z", Integer.toString(zoom));
            valueMap.put("x", Integer.toString(x));
            valueMap.put("y", Integer.toString(y));
            valueMap.put("floor", Integer.toString(floor));

            // fill in the template
            this.urlTemplate.setTemplate(this.tilesUrlTemplate);
            return new URL(this.urlTemplate.generate(valueMap));
        }
        catch (MalformedURLException ex) {
            return null;
        }
    }

    public final void clearTileCache() {
        if (this.tileCache != null) {
            this.tileCache.evictAll();
            this.tileCache = null;
        }
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    /** @hide */
    @Override
    public final Tile getTile(int x, int y, int zoom) {

        DataStore dataStore = null;
        // The offline bundle names its tiles by floor, zoom and tile coordinates; the local cache
        // key holds the style and tile size too, so each style and size keeps its own tiles.
        String fileName = "l" + this.floor + "_z" + zoom + "_x" + x + "_y" + y + ".png";
        String localName = this.styleFolder + "_" + this.tileWidth + "_" + fileName;
        boolean fileExists = false;
        boolean hasStoredTile = false;

        //
        // Check if data caching is enabled and we have the tile present.
        //
        if(tileCacheMode == 2 || tileCacheMode == 3) {
            dataStore = new DataStore();
            if(dataStore.context != null) {
                fileExists = dataStore.getFile(localName).exists();
            }
            // The second lookup runs only when no plain file exists and caching is enabled;
            // readFile() is then told to use that source via !fileExists.
            hasStoredTile = (!fileExists && cacheEnabled && dataStore.isAvailable(fileName, true));
        }

        // A stored tile that reads back empty falls through to a network fetch instead of
        // returning an empty tile.
        if((dataStore != null) && (fileExists || hasStoredTile)) {
            byte[] tile = dataStore.read(fileExists ? localName : fileName, !fileExists);
            if((tile != null) && (tile.length > 0)) {
                return new Tile(this.tileWidth, this.tileHeight, tile);
            }
            else if(dbglog.isDeveloperMode()) {
                dbglog.LogW(TAG, "file exists but without content");
            }
        }

        //
        // No stored tiles or caching disabled - fetch tile from network
        //
        URL from = buildTileUrl(x, y, zoom);

        if(from == null) {
            return TileProvider.NO_TILE;
        }

        Tile tile = TileProvider.NO_TILE;
        InputStream is = null;
        try {

            byte[] bytes = null;

            is = from.openStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            long byteCount = copyStream(is, buffer);
            // Responses of 334 bytes or fewer are treated as no tile and are neither returned nor
            // stored.
            if(byteCount > 334) {
                bytes = buffer.toByteArray();
            }

            if(bytes == null) {
                is.close();
                return tile;
            }

            tile = new Tile(this.tileWidth, this.tileHeight, bytes);

            // Only mode 2 writes fetched tiles; mode 3 reads stored tiles but never adds to them.
            if((tileCacheMode == 2)) {
                if(dataStore == null) {
                    dataStore = new DataStore();
                }
                dataStore.write(localName, bytes);
            }

            is.close();
        }
        catch (IOException e) {
            // fetching failed; flag the offline state if there is no connectivity
            tile = TileProvider.NO_TILE;
            // The flag is only ever set here and cleared by resetOfflineFlag(), so it stays set
            // until that is called.
            if( !MPConnectivityUtils.isOnline() ) {
                offlineDetected = true;
            }
        }
        finally {
            try {
                if(is != null) {
                    is.close();
                }
            }
            catch (IOException e) {
                if(dbglog.isDeveloperMode()) {
                    dbglog.LogE(TAG, "getTile(): Failed to close input stream for from: " + from.toString() );
                }
            }
        }

        return tile;
    }

    /**
     * Configures whether to cache tile data that is loaded from http sources. Accepts modes 0 to 3.
     */
    public static void setTileCacheMode(int mode) {

        // Values outside 0..3 are ignored and the previous mode stays in effect.
        if(mode >= 0 && mode <= 3) {
            tileCacheMode = mode;
        }
    }

    public static boolean isOfflineDetected() {
        return offlineDetected;
    }

    /**
     * Only 256 and 512 pass, although the constructor also maps 1024 to an "_X4" folder.
     */
    public static boolean isSupportedTileSize(int tileSize) {
        switch (tileSize) {
            case 256:
                return true;
            case 512:
                return true;
            default:
                return false;
        }
    }

    /** clears internal flag used to determine whether an offline condition has been detected */
    public static void resetOfflineFlag() {
        offlineDetected = false;
    }
}
