package com.quadarix.mapssdk;

import com.quadarix.mapssdk.errors.MIError;

/**
 * Called when an operation has finished; the error is null on success.
 */
public interface OnResultReadyListener {
    void onResultReady(MIError error);
}
