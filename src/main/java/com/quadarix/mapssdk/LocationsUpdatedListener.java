/*
 * Callbacks for updated, deleted and status-changed locations, each naming its source by an
 * integer id.
 */
package com.quadarix.mapssdk;

import java.util.List;

public interface LocationsUpdatedListener {
    void onLocationsUpdated(List<MPLocation> locations, int locationSourceId);

    void onLocationsDeleted(List<MPLocation> locations, int locationSourceId);

    void onStatusChanged(MPLocationSourceStatus status, int locationSourceId);
}
