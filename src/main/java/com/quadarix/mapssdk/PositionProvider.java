package com.quadarix.mapssdk;

/**
 * A source of positions that an app hands to QuadaRix.setPositionProvider.
 */
public interface PositionProvider {
    boolean isRunning();

    void startPositioning(String arg);

    void stopPositioning(String arg);

    void terminate();

    /**
     * Each added listener receives the provider's updates until it is removed with the matching
     * remove method.
     */
    void addOnPositionUpdateListener(OnPositionUpdateListener listener);

    void removeOnPositionUpdateListener(OnPositionUpdateListener listener);
}
