package com.quadarix.mapssdk;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The location engine: it holds the location sources and the groups (venues, buildings,
 * categories) that locations belong to, and searches the sources' locations. CppProxy is its
 * Java implementation.
 */
abstract class MILocationService
{
    abstract void registerLocationSources(ArrayList<MILocationSource> sources);

    abstract void setGroups(ArrayList<MIGroup> groups);

    /**
     * The ids of the active locations that match the query, overlap the extent and lie on the
     * floor (either null for any), searchable ones only unless ignoreSearchable, at most take of
     * them. They are ordered by distance from the query's near point unless that is (0,0).
     */
    abstract ArrayList<Integer> query(MIQuery query, MICoordinateBounds extent, Integer floor, boolean ignoreSearchable, int take);

    static final class CppProxy extends MILocationService
    {
        ArrayList<MILocationSource> sources = new ArrayList<>(0);
        ArrayList<MIGroup> groups = new ArrayList<>(0);

        static MILocationService create()
        {
            return new CppProxy();
        }

        @Override
        void registerLocationSources(ArrayList<MILocationSource> sources)
        {
            // Copied, so later changes to the caller's list do not change what is searched.
            this.sources = new ArrayList<>(sources);
        }

        @Override
        void setGroups(ArrayList<MIGroup> groups)
        {
            this.groups = new ArrayList<>(groups);
        }

        @Override
        ArrayList<Integer> query(MIQuery query, MICoordinateBounds extent, Integer floor, boolean ignoreSearchable, int take)
        {
            // Words are split on single spaces and compared as given, so the query must already be
            // normalised like location text. An empty query gives no words, and every shown
            // location matches.
            String[] words = query.query.isEmpty() ? new String[0] : query.query.split(" ");
            ArrayList<MILocation> found = new ArrayList<>();
            for (MILocationSource source : sources)
            {
                for (MILocation location : source.getMILocations())
                {
                    // The cheap status, floor and extent checks run before any search text is
                    // built.
                    if (isShown(location, ignoreSearchable)
                            && (floor == null || location.floor == floor)
                            && (extent == null || overlaps(location.geometry.bounds, extent))
                            && matches(location, query.properties, words))
                    {
                        found.add(location);
                    }
                }
            }
            MICoordinate near = query.near;
            // (0,0) means no near point, so results are not sorted and keep source order.
            if (near.lat != 0 || near.lng != 0)
            {
                found.sort(Comparator.comparingDouble(location -> distance(location.geometry.anchor, near)));
            }
            // take must not be negative, or the capacity throws. It caps the list after sorting,
            // so the nearest matches are the ones kept.
            ArrayList<Integer> ids = new ArrayList<>(Math.min(found.size(), take));
            for (int i = 0; i < found.size() && i < take; i++)
            {
                ids.add(found.get(i).id);
            }
            return ids;
        }

        private static boolean isShown(MILocation location, boolean ignoreSearchable)
        {
            // FORCEINACTIVE hides a location even when it is ACTIVE.
            return location.status.contains(MILocationStatus.ACTIVE)
                    && !location.status.contains(MILocationStatus.FORCEINACTIVE)
                    && (ignoreSearchable || location.status.contains(MILocationStatus.SEARCHABLE));
        }

        private static boolean overlaps(MICoordinateBounds bounds, MICoordinateBounds extent)
        {
            // Inclusive: bounds that only touch the extent's edge count as overlapping.
            return bounds.southwest.lat <= extent.northeast.lat && bounds.northeast.lat >= extent.southwest.lat
                    && bounds.southwest.lng <= extent.northeast.lng && bounds.northeast.lng >= extent.southwest.lng;
        }

        /**
         * Every word of the query must begin a word of the location's text: the values of the
         * query's properties (keys compared case-insensitively) and, when the name is searched, its
         * aliases and the names of its groups.
         */
        private boolean matches(MILocation location, List<String> properties, String[] words)
        {
            if (words.length == 0)
            {
                return true;
            }
            StringBuilder text = new StringBuilder();
            for (MITextProperty property : location.properties)
            {
                if (property.value != null && isSearched(properties, property.key))
                {
                    text.append(' ').append(property.value);
                }
            }
            if (isSearched(properties, "name"))
            {
                for (String alias : location.aliases)
                {
                    text.append(' ').append(alias);
                }
                // Every text property of the group is added, whatever its key.
                for (MIGroup group : groups)
                {
                    if (location.groups.contains(group.groupId))
                    {
                        for (MITextProperty property : group.textProperties)
                        {
                            text.append(' ').append(property.value);
                        }
                    }
                }
            }
            // The leading space lets a word match at the start. Each word must begin a word of the
            // text: "caf" matches "cafe bar", but "bar" does not match "sidebar".
            String normalised = " " + LabelPatterns.normalizeSearchText(text.toString());
            for (String word : words)
            {
                if (!normalised.contains(" " + word))
                {
                    return false;
                }
            }
            return true;
        }

        private static boolean isSearched(List<String> properties, String key)
        {
            for (String property : properties)
            {
                if (property.equalsIgnoreCase(key))
                {
                    return true;
                }
            }
            return false;
        }

        private static double distance(MICoordinate from, MICoordinate to)
        {
            // Arguments in radians: the two latitudes and the difference in longitude.
            return MathUtil.haversine(Math.toRadians(from.lat), Math.toRadians(to.lat), Math.toRadians(to.lng - from.lng));
        }
    }
}
