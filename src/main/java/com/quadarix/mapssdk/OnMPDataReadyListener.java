package com.quadarix.mapssdk;

import com.quadarix.mapssdk.errors.MIError;

/**
 * Receives the data a provider loaded: null data with a null error means nothing new was fetched.
 */
interface OnMPDataReadyListener<T> {
    void onDataReady(T data, MIError error);
}
