package com.quadarix.mapssdk;

import java.util.ArrayList;

/**
 * The location engine: it holds the location sources and the groups (venues, buildings,
 * categories) that locations belong to. CppProxy is its Java implementation.
 */
abstract class MILocationService
{
    abstract void registerLocationSources(ArrayList<MILocationSource> sources);

    abstract void setGroups(ArrayList<MIGroup> groups);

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
            this.sources = new ArrayList<>(sources);
        }

        @Override
        void setGroups(ArrayList<MIGroup> groups)
        {
            this.groups = new ArrayList<>(groups);
        }
    }
}
