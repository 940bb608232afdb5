/*
 * A flat record of one location as the engine sees it, produced by the registry's getMILocations.
 * The engine's query reads status, floor, geometry, properties, aliases and groups, and returns
 * id.
 */
package com.quadarix.mapssdk;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * A location as the engine indexes it.
 */
@Keep
final class MILocation
{
    /**
     * queryLocations treats this as a slot number in the registry's locations list.
     */
    final int id;
    final int parentId;
    ArrayList<String> aliases;
    /**
     * Group ids matched against each engine group's groupId to add the group's names to the
     * searchable text.
     */
    ArrayList<Integer> groups;
    final EnumSet<MILocationStatus> status;
    MIBaseType baseType;
    ArrayList<MITextProperty> properties;
    MIGeometry geometry;
    /**
     * The query compares this with == against its Integer floor, so only an exact value such as
     * 2.0 matches floor 2.
     */
    final float floor;
    final int searchThreshold;
    final int displayOrder;

    public MILocation(int id, int parentId, ArrayList<String> aliases, ArrayList<Integer> groups,
                      EnumSet<MILocationStatus> status, MIBaseType baseType, ArrayList<MITextProperty> properties,
                      MIGeometry geometry, float floor, int searchThreshold, int displayOrder)
    {
        this.id = id;
        this.parentId = parentId;
        this.aliases = aliases;
        this.groups = groups;
        this.status = status;
        this.baseType = baseType;
        this.properties = properties;
        this.geometry = geometry;
        this.floor = floor;
        this.searchThreshold = searchThreshold;
        this.displayOrder = displayOrder;
    }

    @Override
    public String toString()
    {
        return "MILocation{" +
                "id=" + id +
                ",parentId=" + parentId +
                ",aliases=" + aliases +
                ",groups=" + groups +
                ",status=" + status +
                ",baseType=" + baseType +
                ",properties=" + properties +
                ",geometry=" + geometry +
                ",floor=" + floor +
                ",searchThreshold=" + searchThreshold +
                ",displayOrder=" + displayOrder +
                '}';
    }
}
