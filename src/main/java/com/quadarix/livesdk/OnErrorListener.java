/*
 * Public callback for an error, given as an MIError.
 */
package com.quadarix.livesdk;

import com.quadarix.mapssdk.errors.MIError;

public interface OnErrorListener {
    void onError(MIError error);
}
