package com.quadarix.mapssdk;

import com.quadarix.mapssdk.errors.MIError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Location source backed by QuadaRix data: loads on a background thread, caches locations per
 * data key and tells observers about status changes and added, updated or deleted locations.
 */
public class MPQuadaRixLocationSource implements MPLocationSource {

    //region Variables

    /**
     * The tag used to identify log messages
     */
    static final String logTag = "MPQuadaRixLocationSource";

    /**
     * Used to serialize the access to the #status
     */
    private static final Object lock = new Object();

    /**
     * Set once this source has been terminated, so that responses arriving afterwards are not used
     */
    private final AtomicBoolean terminated = new AtomicBoolean();

    /**
     * To get notified of when the data is ready
     */
    OnDataSourceLocationsReadyListener dataReadyListener = this::onDataLoaded;

    /**
     * Cache of the locations, organised per QuadaRix data set
     * <p>
     * Keys are the data keys, and the values are the locations
     */
    HashMap<String, List<MPLocation>> locationsCache = new HashMap<>(1);

    /**
     * List of locations observer
     */
    List<MPLocationsObserver> observers = new ArrayList<>(1);

    /**
     * The data loader
     */
    LocationDataLoader dataLoader = new LocationDataLoader();

    /**
     * Last error occurred from the loader
     */
    MIError lastError;

    /**
     * The thread used to load the locations
     */
    Thread loaderThread;

    /**
     * Current status of the cache
     */
    MPLocationSourceStatus status = MPLocationSourceStatus.NOT_INITIALIZED;

    /**
     * Listener used to obtain details about the data loading operation
     */
    OnResultReadyListener resultListener;

    //endregion

    public MPQuadaRixLocationSource() {
    }

    //region Methods

    /**
     * Atomic read of the locations source status
     *
     * @return #status
     * @see #status
     * @see MPLocationSourceStatus
     */
    private MPLocationSourceStatus readStatus() {
        MPLocationSourceStatus ret;
        synchronized (lock) {
            ret = status;
        }
        return ret;
    }

    /**
     * Atomic updating of the locations source status.
     *
     * @param newStatus new status of the locations cache
     * @see MPLocationSourceStatus
     */
    private void updateStatus(MPLocationSourceStatus newStatus) {
        // The status is read and written under the lock, but observers are called outside it, so a
        // callback that reads the status does not block other threads.
        if (readStatus() != newStatus) {
            synchronized (lock) {
                status = newStatus;
            }

            // Observers are notified from the last added to the first, which also means an
            // observer that removes itself during the callback does not make the loop skip another
            // one.
            for (int i = observers.size(); --i >= 0; ) {
                MPLocationsObserver observer = observers.get(i);
                observer.onStatusChanged(newStatus, this);
            }
        }
    }

    /**
     * Used to handle the {@link QuadaRix#getInstanceOrNull() QuadaRix instance} callback,
     * called when a {@link QuadaRix QuadaRix} instance is available
     *
     * @param quadaRix      the {@link QuadaRix QuadaRix} instance
     * @param listener         the listener for loaded locations
     * @param venueBuildingErr an error that occurred when the venue and building objects were
     *                         loaded from the server, <code>null</code> if no issues
     */
    private void handleVenueBuildingData(QuadaRix quadaRix, OnDataSourceLocationsReadyListener listener, MIError venueBuildingErr) {

        // When the venue and building data is missing, the listener still gets exactly one call
        // with a 5002 error and null lists, so the load never stays unanswered.
        if (venueBuildingErr == null) {
            final VenueCollection venueCol = quadaRix.readVenuesForSync();
            final BuildingCollection buildingCol = quadaRix.readBuildingsForSync();
            if (venueCol == null || buildingCol == null) {
                final String msg;
                if (dbglog.isDeveloperMode()) {
                    boolean missingBuildings = (buildingCol == null);
                    boolean missingVenues = (venueCol == null);
                    if (missingBuildings && missingVenues) {
                        msg = "Missing building and venue data";
                    } else if (missingBuildings) {
                        msg = "Missing building data";
                    } else {
                        msg = "Missing venue data";
                    }
                } else {
                    // Outside developer mode the error carries an empty message and the details
                    // are not built.
                    msg = "";
                }

                listener.onLocationsReady(null, null, null, new MIError(5002, msg));
            } else {
                buildLocations(venueCol, buildingCol, listener);
            }
        } else {
            if (dbglog.isDeveloperMode()) {
                dbglog.LogE(logTag, venueBuildingErr.toString());
            }
            listener.onLocationsReady(null, null, null, venueBuildingErr);
        }
    }

    /**
     * Runs on the loader thread: hands the data ready listener to the data loader
     *
     * @param resultListener listener notified once the loading operation is done
     */
    private void loadLocations(OnResultReadyListener resultListener) {
        // A loader thread that starts after terminate() returns without touching the loader, which
        // terminate() sets to null; the field is read into a local once for that reason.
        LocationDataLoader loader = dataLoader;
        if (terminated.get() || loader == null) {
            return;
        }
        this.resultListener = resultListener;
        loader.loadLocations(dataReadyListener);
    }

    /**
     * Used to build {@link MPLocation MPLocations} from venue/building/floor objects
     *
     * @param venueCol    collection of venue objects
     * @param buildingCol collection of building objects
     * @param listener    listener for loaded locations
     */
    private static void buildLocations(VenueCollection venueCol, BuildingCollection buildingCol,
                                       OnDataSourceLocationsReadyListener listener) {

        final List<Venue> venues = venueCol.venues;
        final List<Building> buildings = buildingCol.buildings;

        final int venueCount = venues.size();

        // The status bits pick the list: added = point, updated = polygon, deleted = id
        int nPointLocations = 0;
        int nPolygonLocations = 0;
        int nIdLocations = 0;
        for (int i = venueCount; --i >= 0; ) {
            Venue venue = venues.get(i);
            switch (venue.flags & Building.STATUS_FIELDS_MASK) {
                case Building.STATUS_ADDED:
                    ++nPointLocations;
                    break;
                case Building.STATUS_UPDATED:
                    ++nPolygonLocations;
                    break;
                case Building.STATUS_DELETED:
                    ++nIdLocations;
                    break;
            }
        }

        for (int i = buildings.size(); --i >= 0; ) {
            Building building = buildings.get(i);
            switch (building.flags & Building.STATUS_FIELDS_MASK) {
                case Building.STATUS_ADDED:
                    nPointLocations += 1 + building.getFloors().size();
                    break;
                case Building.STATUS_UPDATED:
                    nPolygonLocations += 1 + building.getFloors().size();
                    break;
                case Building.STATUS_DELETED:
                    nIdLocations += 1 + building.getFloors().size();
                    break;
            }
        }

        final List<MPLocation> pointLocations = new ArrayList<>(nPointLocations);
        final List<MPLocation> polygonLocations = new ArrayList<>(nPolygonLocations);
        final List<String> idLocations = new ArrayList<>(nIdLocations);
        final List<String> buildingsOutsideVenue = dbglog.isDeveloperMode() ? new ArrayList<>() : null;

        // Ensures all buildings are processed
        for (int i = buildings.size(); --i >= 0; ) {
            Building building = buildings.get(i);
            // Floors are processed here before getFloors() is read further down.
            building.getProcessedFloors();

            // A building with no changes yields no locations at all.
            final int buildingStatus = (building.flags & Building.STATUS_FIELDS_MASK);
            if (buildingStatus != Building.STATUS_NO_CHANGES) {
                boolean isWithinVenue = false;

                for (int j = venueCount; --j >= 0; ) {
                    final Venue venue = venues.get(j);

                    // Iterate through the venues to find the one this building is inside of
                    if (venue.isInside(building.getAnchor())) {

                        // Update isWithinVenue flag
                        isWithinVenue = true;

                        final List<Floor> floors = building.getFloors();

                        int floorCounter = floors.size();

                        final String venueName = venue.getName();

                        switch (buildingStatus) {
                            case Building.STATUS_ADDED: {
                                pointLocations.add(building.buildLocation(venueName));
                                while (--floorCounter >= 0) {
                                    pointLocations.add(floors.get(floorCounter).buildLocation(venueName));
                                }
                            }
                            break;
                            case Building.STATUS_UPDATED: {
                                polygonLocations.add(building.buildLocation(venueName));
                                while (--floorCounter >= 0) {
                                    polygonLocations.add(floors.get(floorCounter).buildLocation(venueName));
                                }
                            }
                            break;
                            case Building.STATUS_DELETED: {
                                idLocations.add(building.getId());
                                while (--floorCounter >= 0) {
                                    idLocations.add(floors.get(floorCounter).id);
                                }
                            }
                            break;
                        }

                        // Only the first venue containing the building is used
                        break;
                    }
                }

                if (dbglog.isDeveloperMode() && !isWithinVenue) {
                    buildingsOutsideVenue.add(building.getName());
                }
            }
        }

        for (int i = venueCount; --i >= 0; ) {
            Venue venue = venues.get(i);

            switch (venue.flags & Building.STATUS_FIELDS_MASK) {
                case Building.STATUS_ADDED:
                    pointLocations.add(venue.buildLocation());
                    break;
                case Building.STATUS_UPDATED:
                    polygonLocations.add(venue.buildLocation());
                    break;
                case Building.STATUS_DELETED:
                    idLocations.add(venue.getId());
                    break;
            }
        }

        // Let the collections clean up once the locations have been built
        venueCol.clearStatusFlags();
        buildingCol.clearStatusFlags();

        // The assertions compare the built lists with the counts made in advance. A mismatch
        // points to a building logged above as being outside every venue.
        if (dbglog.isDeveloperMode()) {
            final String errorMsg = "Error: Building \"%s\" is outside a venue's boundaries. Please report this error to Acme Navigation.";
            if (buildingsOutsideVenue != null && !buildingsOutsideVenue.isEmpty()) {
                for (String buildingName : buildingsOutsideVenue) {
                    dbglog.LogE(logTag, String.format(errorMsg, buildingName));
                }
            }
            dbglog.Assert(pointLocations.size() == nPointLocations, "Check the error message(s) printed out in the console");
            dbglog.Assert(polygonLocations.size() == nPolygonLocations, "Check the error message(s) printed out in the console");
            dbglog.Assert(idLocations.size() == nIdLocations, "Check the error message(s) printed out in the console");
        }

        listener.onLocationsReady(pointLocations, polygonLocations, idLocations, null);
    }

    /**
     * Notifies the observers that new locations have been added to the cache
     *
     * @param addedLocations the locations that have been added
     */
    private void notifyLocationsAdded(List<MPLocation> addedLocations) {
        for (int i = observers.size(); --i >= 0; ) {
            observers.get(i).onLocationsUpdated(addedLocations, this);
        }
    }

    /**
     * Called by the {@link LocationDataLoader data loader} when new locations
     * are available
     *
     * @param pointLocations   the point locations
     * @param polygonLocations the polygon locations
     * @param idLocations      the id locations
     * @param miError          an error instance generated by the loader - <code>null</code> if no errors
     */
    private void onDataLoaded(List pointLocations, List polygonLocations, List idLocations,
                              MIError miError) {
        // The error is copied so that lastError does not share the loader's instance.
        lastError = (miError != null) ? new MIError(miError) : null;

        final boolean hasPolygonLocations = !((polygonLocations == null)
                || (polygonLocations.isEmpty()));
        final boolean hasPointLocations = !((pointLocations == null) || (pointLocations.isEmpty()));
        final boolean hasIdLocations = !((idLocations == null) || (idLocations.isEmpty()));
        final boolean hasError = (miError != null);

        // On error the status becomes UNAVAILABLE and nothing is built or cached; the result
        // listener still receives the error.
        if (hasError) {
            updateStatus(MPLocationSourceStatus.UNAVAILABLE);
            if (dbglog.isDeveloperMode()) {
                dbglog.LogI(logTag, "onLocationsReady( updated ): status: " + readStatus() + ", miError: " + lastError);
            }
            if (resultListener != null) {
                resultListener.onResultReady(lastError);
            }
            return;
        }

        // This listener combines the loader's lists with the lists built from venues and
        // buildings. It runs once buildLocations finishes, either now or after venue and building
        // sync.
        OnDataSourceLocationsReadyListener listener = (newPointLocations, newPolygonLocations, newIdLocations, error) -> {
            final boolean hasNewPolygonLocations = !(
                    (newPolygonLocations == null) || (newPolygonLocations.isEmpty()));
            final boolean hasNewPointLocations = !(
                    (newPointLocations == null) || (newPointLocations.isEmpty()));
            final boolean hasNewIdLocations = !((newIdLocations == null) || (newIdLocations.isEmpty()));

            boolean anyNewPointLocations = hasPointLocations || hasNewPointLocations;
            boolean anyNewPolygonLocations = hasPolygonLocations || hasNewPolygonLocations;
            boolean anyIdLocations = hasIdLocations || hasNewIdLocations;

            final MPLocationSourceStatus newStatus;
            // When neither source has anything, the status depends only on whether this data key
            // already has cached locations.
            if (!anyNewPointLocations && !anyNewPolygonLocations && !anyIdLocations) {

                String key = QuadaRix.getCurrentDataKey();
                List<MPLocation> allLocations = locationsCache.get(key);

                if (allLocations == null || allLocations.isEmpty()) {
                    newStatus = MPLocationSourceStatus.UNAVAILABLE;
                } else {
                    newStatus = MPLocationSourceStatus.AVAILABLE;
                }
            } else {
                boolean hasAdded = false;
                List<MPLocation> remainingLocations = null;
                if (anyNewPointLocations) {
                    boolean hasPoints = (pointLocations != null);
                    boolean hasNewPoints = (newPointLocations != null);
                    // Point locations are appended to the cached list for the current data key,
                    // and the list is created if missing. Duplicates are not removed, so a second
                    // load appends the same points again.
                    if ((hasPoints || hasNewPoints)) {

                        final String key = QuadaRix.getCurrentDataKey();
                        remainingLocations = locationsCache.get(key);
                        if (remainingLocations == null) {
                            int locationsCount = 0;
                            if (hasPoints) {
                                locationsCount += pointLocations.size();
                            }
                            if (hasNewPoints) {
                                locationsCount += newPointLocations.size();
                            }
                            if (locationsCount > 0) {
                                remainingLocations = new ArrayList<>(locationsCount);
                            } else {
                                remainingLocations = new ArrayList<>(1);
                            }
                        }

                        if (hasPoints && !pointLocations.isEmpty()) {
                            remainingLocations.addAll(pointLocations);
                        }
                        if (hasNewPoints && !newPointLocations.isEmpty()) {
                            remainingLocations.addAll(newPointLocations);
                        }
                        if (locationsCache.get(key) == null) {
                            locationsCache.put(key, remainingLocations);
                        }

                        hasAdded = true;
                    }

                    // Observers receive a new list holding only this batch of points, not the
                    // whole cache.
                    if (hasAdded) {
                        int locationsCount = 0;
                        if (hasPointLocations) {
                            locationsCount += pointLocations.size();
                        }
                        if (hasNewPointLocations) {
                            locationsCount += newPointLocations.size();
                        }
                        if (locationsCount > 0) {
                            remainingLocations = new ArrayList<>(locationsCount);
                            if (hasPointLocations) {
                                remainingLocations.addAll(pointLocations);
                            }
                            if (hasNewPointLocations) {
                                remainingLocations.addAll(newPointLocations);
                            }

                            notifyLocationsAdded(remainingLocations);
                        }
                    }
                }

                List<MPLocation> updatedPolygonLocations;
                List<MPLocation> deletedLocations;
                // Polygons are handled after the points have been added
                boolean hasUpdated = false;

                // Polygons update cache entries that have the same locationId; polygons that are
                // not in the cache yet are not added.
                if (anyNewPolygonLocations) {
                    if (mergeLocations(polygonLocations, newPolygonLocations)) {
                        hasUpdated = true;
                    }

                    if (hasUpdated) {
                        updatedPolygonLocations = null;
                        final boolean hasPolygons = !((polygonLocations == null) || (polygonLocations.isEmpty()));
                        final boolean hasNewPolygons = !((newPolygonLocations == null) || (newPolygonLocations.isEmpty()));
                        if (hasPolygons || hasNewPolygons) {
                            int locationsCount = 0;
                            if (hasPolygons) {
                                locationsCount += polygonLocations.size();
                            }
                            if (hasNewPolygons) {
                                locationsCount += newPolygonLocations.size();
                            }
                            if (locationsCount > 0) {
                                updatedPolygonLocations = new ArrayList<>(locationsCount);
                                if (hasPolygons) {
                                    updatedPolygonLocations.addAll(polygonLocations);
                                }
                                if (hasNewPolygons) {
                                    updatedPolygonLocations.addAll(newPolygonLocations);
                                }

                                notifyLocationsUpdated(updatedPolygonLocations);
                            }
                        }
                    }
                }

                // Id lists name locations to remove from the cache; observers hear only when
                // something was actually removed.
                if (anyIdLocations) {
                    deletedLocations = removeLocations(idLocations, newIdLocations);
                } else {
                    deletedLocations = null;
                }

                boolean toBeNotified = deletedLocations != null && !deletedLocations.isEmpty();

                if (toBeNotified) {
                    notifyLocationsDeleted(deletedLocations);
                }

                newStatus = MPLocationSourceStatus.AVAILABLE;
            }

            // A failed venue and building load leaves the loader's locations merged, but the
            // source is not AVAILABLE and the result listener hears the error.
            updateStatus(error != null ? MPLocationSourceStatus.UNAVAILABLE : newStatus);
            if (resultListener != null) {
                resultListener.onResultReady(error != null ? error : lastError);
            }
        };

        QuadaRix quadaRix = QuadaRix.getInstanceOrNull();

        // After terminate(), or when there is no QuadaRix instance, nothing is built and
        // neither the status nor resultListener is updated.
        if (quadaRix != null && !terminated.get()) {
            VenueCollection venueCol = quadaRix.readVenuesForSync();
            BuildingCollection buildingCol = quadaRix.readBuildingsForSync();

            if (venueCol == null || buildingCol == null) {
                // While the sync's venue and building steps still run, the data is not loaded yet, so
                // building waits until the sync callback runs. This replaces any callback already set.
                // Once the steps have reported back the data is missing, and the listener hears 5002.
                synchronized (quadaRix) {
                    if (!quadaRix.syncStepsDone) {
                        quadaRix.syncCallback = error -> handleVenueBuildingData(quadaRix, listener, error);
                        return;
                    }
                }
                handleVenueBuildingData(quadaRix, listener, null);
            } else {
                buildLocations(venueCol, buildingCol, listener);
            }
        }
    }

    /**
     * Merges the new locations with the ones already stored in the cache
     * <p>
     * <b>NOTE</b>: This doesn't handle deletion. See {@link #removeLocations(List, List)} and
     * {@link #locationsCache}
     *
     * @param firstList  locations which may have updated values from the existing ones
     * @param secondList optional further locations which may have updated values from the existing ones
     * @return true when a cached location was replaced, false otherwise
     */
    private boolean mergeLocations(List<MPLocation> firstList, List<MPLocation> secondList) {

        final boolean firstListHasElements = (firstList != null);
        final boolean secondListHasElements = (secondList != null);

        if (firstListHasElements || secondListHasElements) {
            final int mergedSize = (firstListHasElements ? firstList.size() : 0)
                    + (secondListHasElements ? secondList.size() : 0);

            final String key = QuadaRix.getCurrentDataKey();

            List<MPLocation> cachedList = locationsCache.get(key);

            if (cachedList == null) {
                cachedList = new ArrayList<>(mergedSize);
            }

            HashMap<String, MPLocation> lookUpList = new HashMap<>(mergedSize);
            if (firstListHasElements) {
                for (MPLocation location : firstList) {
                    lookUpList.put(location.locationId, location);
                }
            }

            if (secondListHasElements) {
                for (MPLocation location : secondList) {
                    lookUpList.put(location.locationId, location);
                }
            }

            boolean merged = false;
            for (int i = cachedList.size(); --i >= 0; ) {
                final MPLocation cachedLoc = cachedList.get(i);
                MPLocation newLocation = lookUpList.get(cachedLoc.locationId);
                if (newLocation != null) {
                    cachedList.set(i, newLocation);
                    merged = true;
                }
            }

            if (locationsCache.get(key) == null) {
                locationsCache.put(key, cachedList);
            }
            return merged;
        }
        return false;
    }

    /**
     * Removes the locations from the cache and returns them
     *
     * @param firstList  list of IDs used to identify the locations to be removed
     * @param secondList optional list of IDs used to identify the locations to be removed
     * @return the actually removed locations
     */
    private List<MPLocation> removeLocations(List<String> firstList, List<String> secondList) {

        final boolean firstListHasElements = (firstList != null);
        final boolean secondListHasElements = (secondList != null);

        // The returned list is null when both lists are null or nothing is cached for the current
        // key.
        if (firstListHasElements || secondListHasElements) {

            List<MPLocation> removedLocations = null;

            final String key = QuadaRix.getCurrentDataKey();

            List<MPLocation> cachedList = locationsCache.get(key);

            if (cachedList != null) {
                final int mergedSize = (firstListHasElements ? firstList.size() : 0)
                        + (secondListHasElements ? secondList.size() : 0);

                removedLocations = new ArrayList<>(mergedSize);

                String locationId;
                for (MPLocation cachedLocation : cachedList) {
                    locationId = cachedLocation.locationId;
                    // A location named in both lists is added twice. The second remove() then
                    // finds nothing, so the cache is unaffected.
                    if (firstListHasElements && firstList.contains(locationId)) {
                        removedLocations.add(cachedLocation);
                    }
                    if (secondListHasElements && secondList.contains(locationId)) {
                        removedLocations.add(cachedLocation);
                    }
                }

                if (!removedLocations.isEmpty()) {
                    for (MPLocation removedLoc : removedLocations) {
                        cachedList.remove(removedLoc);
                    }
                }
            }
            return removedLocations;
        }
        return null;
    }

    private void notifyLocationsUpdated(List<MPLocation> updated) {
        for (int i = observers.size(); --i >= 0; ) {
            observers.get(i).onLocationsUpdated(updated, this);
        }
    }

    private void notifyLocationsDeleted(List<MPLocation> deletedLocations) {
        for (int i = observers.size(); --i >= 0; ) {
            observers.get(i).onLocationsDeleted(deletedLocations, this);
        }
    }

    //endregion

    //region Interface Methods

    /**
     * Start loading the locations.
     *
     * @param allowCache boolean value, if true the cache will be used
     */
    final boolean startLoading(boolean allowCache, OnResultReadyListener resultListener) {
        boolean load = false;
        // Loading starts on first use; after that only when the cache is not allowed. INITIALISING
        // never reloads.
        switch (readStatus()) {
            case NOT_INITIALIZED:
                load = true;
                break;
            case UNAVAILABLE:
            case AVAILABLE:
                load = !allowCache;
                break;
        }

        // Only one loader thread runs at a time; a call made while it is alive returns false.
        if (load && ((loaderThread == null) || (!loaderThread.isAlive()))) {
            updateStatus(MPLocationSourceStatus.INITIALISING);

            // The thread is created before the terminated check, so after terminate() the method
            // still reports true and leaves the status INITIALISING without starting the thread.
            this.loaderThread = new ImageLoaderThread(() -> loadLocations(resultListener));

            if (terminated.get()) {
                return true;
            }

            loaderThread.start();
            return true;
        }

        return false;
    }

    /**
     * Causes a source of locations to load, this may be internally cached.
     *
     * @return The currently loaded locations
     */
    @Override
    public List<MPLocation> getLocations() {
        // This call may start a background load but does not wait for it. The first call usually
        // returns an empty list.
        startLoading(true, null);
        // Returns the live cached list for the current data key, not a copy.
        List<MPLocation> ret = locationsCache.get(QuadaRix.getCurrentDataKey());
        if (ret == null) {
            ret = new ArrayList<>(0);
        }
        return ret;
    }


    /**
     * Notifies the {@link MPLocationsObserver observers} that the given locations have been updated.
     *
     * @param updatedLocations the updated locations
     */
    public void updateLocations(List<MPLocation> updatedLocations) {
        notifyLocationsUpdated(updatedLocations);
    }

    /**
     * To notify an observer of any changes in the locations captured by this source.
     *
     * @param observer The listener to add
     */
    @Override
    public void addLocationsObserver(MPLocationsObserver observer) {
        if (observer != null) {

            // Removing first keeps each observer only once and moves it to the end of the list.
            observers.remove(observer);
            observers.add(observer);
        }
    }

    /**
     * Used to remove an observer
     *
     * @param observer The observer to remove
     * @see MPLocationsObserver
     */
    @Override
    public void removeLocationsObserver(MPLocationsObserver observer) {
        if (observer != null) {
            observers.remove(observer);
        }
    }

    /**
     * Clears all cached locations
     */
    @Override
    public void clearCache() {
        if (locationsCache != null) {
            locationsCache.clear();
        }

        // The field is read into a local once, because terminate() can set it to null.
        LocationDataLoader loader = dataLoader;
        if (loader != null) {
            loader.clearCache();
            if (loader.locationsLookup != null) {
                loader.locationsLookup.clear();
            }
            if (loader.locationsCache != null) {
                loader.locationsCache.clear();
            }
            if (loader.urlLoader != null) {
                loader.urlLoader.cancelRequest();
                loader.urlLoader = null;
            }
        }
    }

    @Override
    public int getSourceId() {
        return 51966;
    }

    /**
     * Returns the current status of this locations source, this will be changed from a background thread.
     * The change will cause {@link MPLocationsObserver#onStatusChanged(MPLocationSourceStatus, MPLocationSource) onStatusChanged}
     * to be called on any listeners for this source.
     *
     * @return Current status of the this locations source
     */
    @Override
    public MPLocationSourceStatus getStatus() {
        return readStatus();
    }

    @Override
    public void terminate() {
        terminated.set(true);
        LocationDataLoader loader = dataLoader;
        if (loader != null) {
            loader.terminate();
            if (loader.locationsCache != null) {
                loader.locationsCache.clear();
            }
            if (loader.locationsLookup != null) {
                loader.locationsLookup.clear();
            }
            if (loader.urlLoader != null) {
                loader.urlLoader.cancelRequest();
                loader.urlLoader = null;
            }
            // After this, clearCache() skips the loader and no new load can run.
            dataLoader = null;
        }
    }

    //endregion

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
