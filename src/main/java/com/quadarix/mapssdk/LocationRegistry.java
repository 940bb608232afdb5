/*
 * Keeps one process-wide registry that turns source reports into a positional index. index and
 * unindex, reached through internalObserver, give each location a slot in locations that survives
 * updates, and deletion nulls the slot instead of shrinking the list. Because the registry is
 * itself an engine location source, the engine reads that list through getMILocations, and
 * queryLocations maps the ids the engine returns back to slots. The instance lock guards the list,
 * the id map and indexChanged. synchronize fans out to every source and joins their callbacks with
 * a counter.
 */
package com.quadarix.mapssdk;

import android.util.SparseArray;

import com.quadarix.livesdk.MPQuadaRixLiveLocationSource;
import com.quadarix.mapssdk.errors.MIError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the registered location sources and the index of their locations: every location gets
 * an index, kept when the location is replaced by an update. The index changes as soon as a
 * source reports; it is the registry's side of the location engine.
 */
final class LocationRegistry implements MILocationSource {

    /**
     * Volatile so the double-checked creation in getInstance hands other threads a fully built
     * registry.
     */
    static volatile LocationRegistry instance;

    final AtomicBoolean terminated = new AtomicBoolean();

    List<MPLocationSource> locationSources = new ArrayList<>(1);
    MPLocationSource quadaRixLocationSource;
    MPLocationsObserver locationsObserver;
    final MPLocationsObserver internalObserver;
    final MILocationSource miLocationSource = this;
    final MILocationService locationEngine = LocationServiceFactory.create();

    /**
     * Names by group id; getCategoryIndex treats an id named here but absent from
     * venueAndBuildingNames as a category.
     */
    SparseArray<String> groupNames;
    SparseArray<String> venueAndBuildingNames;
    ArrayList<MIGroup> groups;

    /**
     * A location's locationIndex is its slot here; deleted locations leave null slots, so the size
     * counts slots, not live locations.
     */
    private final List<MPLocation> locations = new ArrayList<>();
    private final HashMap<String, MPLocation> locationsById = new HashMap<>();
    private String apiKey;
    // Set when the index changes: the engine records, which hold indexes, are built again
    private boolean indexChanged;

    private LocationRegistry() {
        // Source reports go straight into the index; status changes leave it untouched.
        internalObserver = new MPLocationsObserver() {
            @Override
            public void onLocationsUpdated(List<MPLocation> updated, MPLocationSource source) {
                index(updated);
            }

            @Override
            public void onLocationsDeleted(List<MPLocation> deleted, MPLocationSource source) {
                unindex(deleted);
            }

            @Override
            public void onStatusChanged(MPLocationSourceStatus status, MPLocationSource source) {
            }
        };
    }

    static LocationRegistry getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // building a registry.
            synchronized (LocationRegistry.class) {
                if (instance == null) {
                    instance = new LocationRegistry();
                }
            }
        }
        return instance;
    }

    private synchronized void index(List<MPLocation> updated) {
        indexChanged = true;
        for (MPLocation location : updated) {
            MPLocation previous = locationsById.put(location.locationId, location);
            // A previous entry with a negative index holds no slot, so the update appends instead.
            if (previous != null && previous.locationIndex >= 0) {
                // An update keeps the replaced location's slot: a location at slot 3 that is
                // updated again stays at 3.
                location.locationIndex = previous.locationIndex;
                locations.set(previous.locationIndex, location);
            } else {
                // New ids append, so with 5 slots the next location gets index 5; freed slots are
                // never reused.
                location.locationIndex = locations.size();
                locations.add(location);
            }
        }
    }

    private synchronized void unindex(List<MPLocation> deleted) {
        indexChanged = true;
        for (MPLocation location : deleted) {
            // The lookup goes by id, so the slot of whichever object is indexed gets cleared; an
            // unknown id changes nothing.
            MPLocation indexed = locationsById.remove(location.locationId);
            if (indexed != null && indexed.locationIndex >= 0) {
                locations.set(indexed.locationIndex, null);
            }
        }
    }

    /**
     * Forgets every indexed location and the sources' cached ones, for a new API key or language.
     */
    synchronized void reset() {
        // Clearing the list restarts slot numbering at 0.
        locations.clear();
        locationsById.clear();
        if (locationSources != null) {
            for (MPLocationSource source : locationSources) {
                source.clearCache();
            }
        }
    }

    void setApiKey(String apiKey) {
        // apiKey must be non-null; passing the current key keeps the index.
        if (!apiKey.equals(this.apiKey)) {
            this.apiKey = apiKey;
            reset();
        }
    }

    boolean hasLocationSources() {
        return locationSources != null && !locationSources.isEmpty();
    }

    MPLocationSource getQuadaRixLocationSource() {
        if (quadaRixLocationSource == null) {
            quadaRixLocationSource = new MPQuadaRixLiveLocationSource();
        }
        return quadaRixLocationSource;
    }

    /**
     * Loads every registered source and tells the listener once all are done, with the first
     * error if any. The QuadaRix source reloads on a full refresh, or when it never loaded;
     * other sources hand over the locations they have.
     */
    void synchronize(boolean fullRefresh, OnResultReadyListener listener) {
        // The load works on a copy, so sources added during it are not counted.
        List<MPLocationSource> sources = new ArrayList<>(locationSources);
        // The counter holds one count per source plus one for this call, released at the end, so
        // the listener cannot fire while sources are still being started; with two sources it
        // starts at 3.
        AtomicInteger pending = new AtomicInteger(sources.size() + 1);
        MIError[] firstError = new MIError[1];
        OnResultReadyListener done = error -> {
            // Keeps the first non-null error; the lock covers callbacks that arrive from other
            // threads.
            synchronized (firstError) {
                if (firstError[0] == null) {
                    firstError[0] = error;
                }
            }
            if (pending.decrementAndGet() == 0) {
                // Runs the listener once, on the locations thread, when the count reaches 0.
                AsyncExecutor.runOnLocationsThread(() -> listener.onResultReady(firstError[0]));
            }
        };
        for (MPLocationSource source : sources) {
            if (source instanceof MPQuadaRixLocationSource) {
                // A false return from startLoading is counted down here at once, with no error.
                if (!((MPQuadaRixLocationSource) source).startLoading(!fullRefresh, done)) {
                    done.onResultReady(null);
                }
            } else {
                // Other sources are indexed on the calling thread from the locations they hold.
                internalObserver.onLocationsUpdated(source.getLocations(), source);
                done.onResultReady(null);
            }
        }
        // Releases the extra count taken at the start.
        done.onResultReady(null);
    }

    synchronized MPLocation getLocationById(String locationId) {
        return locationsById.get(locationId);
    }

    /**
     * Walks the slots in order and skips nulls, so results come in index order; the map size gives
     * the number of live locations.
     */
    synchronized List<MPLocation> getLocations() {
        List<MPLocation> all = new ArrayList<>(locationsById.size());
        for (MPLocation location : locations) {
            if (location != null) {
                all.add(location);
            }
        }
        return all;
    }

    /**
     * The locations that pass the filter.
     */
    List<MPLocation> getLocations(MPFilter filter) {
        return queryLocations(new MPQuery.Builder().build(), filter);
    }

    /**
     * The group id of a category, or -1 when the category is not known.
     */
    int getCategoryIndex(String categoryKey) {
        SparseArray<String> names = groupNames;
        if (names != null) {
            for (int i = 0; i < names.size(); i++) {
                int groupId = names.keyAt(i);
                // A group that also has a venue or building name is skipped. The category name is
                // compared ignoring case, so "Toilets" matches "toilets".
                if (venueAndBuildingNames.get(groupId) == null && names.valueAt(i).equalsIgnoreCase(categoryKey)) {
                    return groupId;
                }
            }
        }
        return -1;
    }

    @Override
    public synchronized ArrayList<MILocation> getMILocations() {
        ArrayList<MILocation> all = new ArrayList<>(locationsById.size());
        for (MPLocation location : locations) {
            if (location != null) {
                // DIRTY_MILOCATION is ORed in, leaving the other dirty bits set.
                if (indexChanged) {
                    location.dirtyFlags |= MPLocation.DIRTY_MILOCATION;
                }
                all.add(location.toMILocation());
            }
        }
        // Clearing the flag after the pass means the next call reuses records until the index
        // changes again.
        indexChanged = false;
        return all;
    }

    /**
     * Searches the indexed locations with the engine.
     */
    List<MPLocation> queryLocations(MPQuery query, MPFilter filter) {
        // A null mapExtend puts no limit on the extent.
        MICoordinateBounds extent = filter.mapExtend != null ? filter.mapExtend.toCoordinateBounds() : null;
        List<Integer> ids = locationEngine.query(query.query, extent, filter.floorIndex,
                filter.ignoreLocationSearchableStatus, filter.take);
        List<MPLocation> found = new ArrayList<>(ids.size());
        synchronized (this) {
            for (int id : ids) {
                // Ids are slot numbers; an id outside the list or at a null slot, such as one
                // deleted after the engine read it, is dropped.
                MPLocation location = id >= 0 && id < locations.size() ? locations.get(id) : null;
                if (location != null) {
                    found.add(location);
                }
            }
        }
        return found;
    }
}
