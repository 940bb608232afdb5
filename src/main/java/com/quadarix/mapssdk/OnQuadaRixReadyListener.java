package com.quadarix.mapssdk;

/**
 * Called once, when the first content synchronization has finished.
 */
public interface OnQuadaRixReadyListener {
    void onQuadaRixReady();
}
