/*
 * An immutable group record that the engine receives through setGroups. When a query searches the
 * name, a location that lists this groupId among its groups gets every value in textProperties
 * added to its search text.
 */
package com.quadarix.mapssdk;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * A group of locations in the engine: a venue, a building or a category.
 */
@Keep
final class MIGroup
{
    final int groupId;
    final ArrayList<String> aliases;
    final ArrayList<MITextProperty> textProperties;
    final EnumSet<MILocationStatus> status;

    public MIGroup(int groupId, ArrayList<String> aliases, ArrayList<MITextProperty> textProperties, EnumSet<MILocationStatus> status)
    {
        this.groupId = groupId;
        this.aliases = aliases;
        this.textProperties = textProperties;
        this.status = status;
    }

    @Override
    public String toString()
    {
        return "MIGroup{" +
                "groupId=" + groupId +
                ",aliases=" + aliases +
                ",textProperties=" + textProperties +
                ",status=" + status +
                '}';
    }
}
