package com.quadarix.mapssdk;

import java.util.List;

/**
 * A source of locations. Its id must be greater than zero and unique among the registered sources.
 */
public interface MPLocationSource {
    List<MPLocation> getLocations();

    void addLocationsObserver(MPLocationsObserver observer);

    void removeLocationsObserver(MPLocationsObserver observer);

    void clearCache();

    /**
     * The id listeners receive as locationSourceId.
     */
    int getSourceId();

    MPLocationSourceStatus getStatus();

    void terminate();
}
