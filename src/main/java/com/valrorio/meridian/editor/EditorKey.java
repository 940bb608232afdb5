/*
 * Keys Meridian objects by id. A map's key points to its location's key as parent, and keys
 * compare by value, so they can serve in sets and as map keys.
 */
package com.valrorio.meridian.editor;

import java.io.Serializable;
import java.util.Objects;

/**
 * Identifies a Meridian object: a location (app), or a map (floor) whose parent is its location.
 */
public class EditorKey implements Serializable {

    private final String id;
    private final EditorKey parent;

    private EditorKey(String id, EditorKey parent) {
        this.id = id;
        this.parent = parent;
    }

    public static EditorKey forApp(String appId) {
        return new EditorKey(appId, null);
    }

    public static EditorKey forMap(String mapId, String appId) {
        return new EditorKey(mapId, forApp(appId));
    }

    public String getId() {
        return id;
    }

    public EditorKey getParent() {
        return parent;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EditorKey)) {
            return false;
        }
        EditorKey other = (EditorKey) o;
        // Compares parents recursively: forMap("m", "a") equals forMap("m", "a") but not
        // forMap("m", "b"). A map key never equals an app key, whose parent is null.
        return Objects.equals(id, other.id) && Objects.equals(parent, other.parent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, parent);
    }
}
