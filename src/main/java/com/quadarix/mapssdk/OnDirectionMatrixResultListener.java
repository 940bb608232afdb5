package com.quadarix.mapssdk;

import com.quadarix.mapssdk.errors.MIError;

/**
 * Receives a distance matrix, or the error that kept it from being made (3003: offline).
 */
public interface OnDirectionMatrixResultListener {
    /**
     * OnlineRoutingProvider passes a null matrix whenever it sets an error.
     */
    void onOnDirectionMatrixResult(DirectionMatrix matrix, MIError error);
}
