package com.quadarix.livesdk;

import com.quadarix.mapssdk.MPLocation;
import com.quadarix.mapssdk.MPQuadaRixLocationSource;
import com.quadarix.mapssdk.QuadaRix;

import java.util.ArrayList;
import java.util.List;

/**
 * The QuadaRix location source whose locations live updates change: each update is set on the
 * location it names (a "position" update moves it), and the observers hear of the changed ones.
 */
public class MPQuadaRixLiveLocationSource extends MPQuadaRixLocationSource {

    void applyLiveUpdates(List<LiveUpdate> updates) {
        // At most one location per update, so the list is sized to the update count.
        List<MPLocation> updated = new ArrayList<>(updates.size());
        for (LiveUpdate update : updates) {
            // An update naming a location the SDK does not know is dropped without notice.
            MPLocation location = QuadaRix.getLocationById(update.locationId);
            if (location != null) {
                location.setLiveUpdate(update);
                updated.add(location);
            }
        }

        // Observers are told only when at least one location changed.
        if (!updated.isEmpty()) {
            updateLocations(updated);
        }
    }
}
