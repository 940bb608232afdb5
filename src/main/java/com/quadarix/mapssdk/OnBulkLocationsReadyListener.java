package com.quadarix.mapssdk;

import com.quadarix.mapssdk.errors.MIError;

import java.util.List;

/**
 * Receives the locations of several filters, one list per filter in the filters' order.
 */
interface OnBulkLocationsReadyListener {
    void onBulkLocationsReady(List<List<MPLocation>> locations, MIError error);
}
