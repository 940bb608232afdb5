package com.quadarix.livesdk;

import com.quadarix.mapssdk.MPLocationSource;

import java.util.List;

/**
 * A location source whose locations live updates move.
 */
interface MPQuadaRixLiveLocationSource extends MPLocationSource {
    void applyLiveUpdates(List<LiveUpdate> updates);
}
