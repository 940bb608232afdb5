/*
 * Declares how a provider of T reports offline data, delivers, saves, clears and shuts down.
 */
package com.quadarix.mapssdk;

interface MPSyncDataProvider<T> {
    boolean isOfflineDataAvailable();
    void getMIDataSync( OnMPDataReadyListener<T> readyListener );
    T get();
    void save( final T data );
    void clearCachedData();
    void terminate();
}
