package com.valrorio.meridian.maps;

import com.valrorio.meridian.editor.EditorKey;

/**
 * One map (floor) of a location: its key, name and level, and the building (group) it belongs to, if any.
 */
public class MapInfo {

    private final EditorKey key;
    private final String name;
    private final int level;
    private final EditorKey groupKey;
    private final String groupName;

    /**
     * @param groupKey  the building's key, or null when the floor belongs to no building
     * @param groupName the building's name, possibly empty
     */
    public MapInfo(EditorKey key, String name, int level, EditorKey groupKey, String groupName) {
        // No checks are made, so nulls are stored as given. EditorKey's fields are final, so
        // sharing the keys cannot let other code change this map's identity.
        this.key = key;
        this.name = name;
        this.level = level;
        this.groupKey = groupKey;
        this.groupName = groupName;
    }

    public EditorKey getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public EditorKey getGroupKey() {
        return groupKey;
    }

    public String getGroupName() {
        return groupName;
    }
}
