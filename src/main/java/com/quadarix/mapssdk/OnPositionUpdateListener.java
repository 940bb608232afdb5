package com.quadarix.mapssdk;

/**
 * Receives what a PositionProvider reports.
 */
public interface OnPositionUpdateListener {
    void onPositionUpdate(PositionResult position);
}
