/*
 * Callback interface with one method, onResult, that takes no arguments.
 */
package com.quadarix.mapssdk;

interface ReadyListener {
    void onResult();
}
