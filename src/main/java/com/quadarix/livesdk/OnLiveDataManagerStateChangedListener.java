/*
 * Public callback for each change of the live data manager's state.
 */
package com.quadarix.livesdk;

public interface OnLiveDataManagerStateChangedListener {
    void onLiveDataManagerStateChanged(LiveDataManagerState state);
}
