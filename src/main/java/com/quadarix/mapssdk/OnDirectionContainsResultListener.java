package com.quadarix.mapssdk;

import com.quadarix.mapssdk.errors.MIError;

import java.util.List;

/**
 * Receives, for each point asked about, the id of the route graph that contains it (null for
 * none). Both arguments are null when it is not known (offline).
 */
public interface OnDirectionContainsResultListener {
    /**
     * OnlineRoutingProvider passes null graphIds together with an error when the request fails.
     */
    void onContainsResult(List<String> graphIds, MIError error);
}
