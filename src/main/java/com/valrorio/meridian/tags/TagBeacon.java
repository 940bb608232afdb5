package com.valrorio.meridian.tags;

import android.graphics.PointF;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.trackProto;
import com.valrorio.meridian.util.Strings;

import org.json.JSONObject;

/**
 * A tracked tag: its MAC, id and name, and where it was last seen.
 */
public class TagBeacon {
    private final String mac;
    private final String id;
    private final String name;
    private final Location location;

    private TagBeacon(String mac, String id, String name, String locationId, String mapId, double x, double y) {
        this.mac = mac;
        this.id = id;
        this.name = name;
        // A tag with a null or empty map id gets no location, whatever x and y hold, and
        // getLocation then returns null.
        this.location = Strings.isNullOrEmpty(mapId)
                ? null
                : new Location(EditorKey.forMap(mapId, locationId), new PointF((float) x, (float) y));
    }

    /**
     * @return the tag of an update from the tracking server.
     */
    public static TagBeacon parse(trackProto.AssetUpdate asset) {
        return new TagBeacon(asset.getMac(), asset.getId(), asset.getName(), asset.getLocationId(),
                asset.getMapId(), asset.getX(), asset.getY());
    }

    /**
     * @return the tag of an entry of the REST tags list.
     */
    public static TagBeacon fromJSON(JSONObject json) {
        // Missing fields become empty strings and missing coordinates 0, so an entry without
        // "map_id" has no location.
        return new TagBeacon(json.optString("mac"), json.optString("id"), json.optString("name"),
                json.optString("location_id"), json.optString("map_id"), json.optDouble("x", 0),
                json.optDouble("y", 0));
    }

    public String getMac() {
        return mac;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the floor and point of the tag, or null when it is on no floor.
     */
    public Location getLocation() {
        return location;
    }

    /**
     * The floor key and the point, built only for tags that have a map id.
     */
    public static class Location {
        private final EditorKey mapKey;
        private final PointF point;

        Location(EditorKey mapKey, PointF point) {
            this.mapKey = mapKey;
            this.point = point;
        }

        public EditorKey getMapKey() {
            return mapKey;
        }

        public PointF getPoint() {
            return point;
        }
    }
}
