package com.quadarix.mapssdk;

import java.util.List;

/**
 * Observes the locations of a location source; added locations are reported as updated.
 */
public interface MPLocationsObserver {
    void onLocationsUpdated(List<MPLocation> locations, MPLocationSource source);

    /**
     * Deletions come here; additions arrive through onLocationsUpdated and never through a call of
     * their own.
     */
    void onLocationsDeleted(List<MPLocation> locations, MPLocationSource source);

    void onStatusChanged(MPLocationSourceStatus status, MPLocationSource source);
}
