package com.quadarix.mapssdk;

import com.google.gson.reflect.TypeToken;
import com.quadarix.mapssdk.errors.MIError;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads the solution's locations ({apiURL}/{apiKey}/{language}/locations) and reports, against the
 * previous load, which locations were added, which changed and which ids are gone.
 */
final class LocationDataLoader extends MPAsyncDataLoader<List<Location>> {

    /**
     * The current locations by id.
     */
    final HashMap<String, MPLocation> locationsLookup = new HashMap<>();

    /**
     * The JSON each current location was built from, by id, to tell changed locations apart.
     */
    final HashMap<String, String> locationsCache = new HashMap<>();

    LocationDataLoader() {
        super("locations", true);
    }

    @Override
    protected List<Location> parse(InputStream input) {
        return read(input, new TypeToken<List<Location>>() {}.getType());
    }

    /**
     * Loads on the calling thread and tells the listener once.
     */
    void loadLocations(OnDataSourceLocationsReadyListener listener) {
        fetch((locations, error) -> onLocationsFetched(listener, locations, error));
    }

    private void onLocationsFetched(OnDataSourceLocationsReadyListener listener, List<Location> locations, MIError error) {
        // On error nothing is compared, and both maps keep their state from the previous load.
        if (error != null) {
            listener.onLocationsReady(null, null, null, error);
            return;
        }
        // Unchanged on the server: the first load takes the stored copy, later loads have nothing new
        if (locations == null && locationsLookup.isEmpty()) {
            locations = get();
        }
        // Nothing to report: all three lists are null and there is no error.
        if (locations == null) {
            listener.onLocationsReady(null, null, null, null);
            return;
        }
        List<MPLocation> added = new ArrayList<>();
        List<MPLocation> updated = new ArrayList<>();
        // A duplicate id counts once here; a later copy with different JSON is reported as updated
        // in the same load.
        Set<String> ids = new HashSet<>(locations.size());
        for (Location location : locations) {
            String json = gson.toJson(location);
            ids.add(location.id);
            // put returns the previous JSON and stores the new one either way. Identical JSON
            // means the location is unchanged and keeps its old MPLocation.
            if (json.equals(locationsCache.put(location.id, json))) {
                continue;
            }
            // A new id goes to added; a known id whose JSON changed goes to updated.
            MPLocation mpLocation = new MPLocation(location);
            (locationsLookup.put(location.id, mpLocation) == null ? added : updated).add(mpLocation);
        }
        List<String> deleted = new ArrayList<>();
        // Ids missing from this load leave both maps and are reported as deleted. Removing through
        // the iterator avoids a ConcurrentModificationException.
        for (Iterator<Map.Entry<String, MPLocation>> it = locationsLookup.entrySet().iterator(); it.hasNext(); ) {
            String id = it.next().getKey();
            if (!ids.contains(id)) {
                it.remove();
                locationsCache.remove(id);
                deleted.add(id);
            }
        }
        listener.onLocationsReady(added, updated, deleted, null);
    }
}
