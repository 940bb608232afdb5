/*
 * Reports whether the device has a connected active network through ConnectivityManager, returning
 * false when any step yields nothing.
 */
package com.quadarix.mapssdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class MPConnectivityUtils {

    private MPConnectivityUtils() {
    }

    /**
     * True when the device has a connected network.
     */
    static boolean isOnline() {
        Context context = QuadaRix.getApplicationContextOrNull();
        // Before QuadaRix has an application context, the device counts as offline.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager is handled like having no active network.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
