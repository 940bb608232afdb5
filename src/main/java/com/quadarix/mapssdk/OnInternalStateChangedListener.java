/*
 * Callback that receives an int state together with the previous state.
 */
package com.quadarix.mapssdk;

interface OnInternalStateChangedListener {
    void onStateChanged(int state, int previousState);
}
