/*
 * The four connection states of the live data manager, from connecting to disconnected.
 */
package com.quadarix.livesdk;

public enum LiveDataManagerState {
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    DISCONNECTED
}
