/*
 * Callback receiving a source's new status with that source's integer id.
 */
package com.quadarix.mapssdk;

public interface MPLocationSourceOnStatusChangedListener {
    void onStatusChanged(MPLocationSourceStatus status, int locationSourceId);
}
