package com.quadarix.mapssdk;

/**
 * Contract for asynchronous, cached access to one kind of model data from the content server.
 */
interface MPDataProvider<T> {
    /**
     * The listener may be called on a thread other than the caller's.
     */
    void getMIDataAsync(OnMPDataReadyListener<T> readyListener);
    T get();
    void clearCache();
    void terminate();
    boolean isOfflineDataAvailable();
}
