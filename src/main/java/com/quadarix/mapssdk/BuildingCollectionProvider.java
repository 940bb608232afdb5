/*
 * Loader for the "buildings" data: the stream is read as a list of Building and wrapped in a
 * BuildingCollection.
 */
package com.quadarix.mapssdk;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.ArrayList;

final class BuildingCollectionProvider extends MPAsyncDataLoader<BuildingCollection> {

    BuildingCollectionProvider() {
        super("buildings", true);
    }

    @Override
    protected BuildingCollection parse(InputStream input) {
        ArrayList<Building> buildings = read(input, new TypeToken<ArrayList<Building>>() {}.getType());
        // A read that yields null gives null, not an empty collection.
        return buildings != null ? new BuildingCollection(buildings) : null;
    }
}
