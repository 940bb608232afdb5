package com.quadarix.mapssdk;

import com.quadarix.mapssdk.errors.MIError;

/**
 * Called when a content synchronization has finished; the error is null on success.
 */
public interface OnSyncDataReadyListener {
    void onSyncReady(MIError error);
}
