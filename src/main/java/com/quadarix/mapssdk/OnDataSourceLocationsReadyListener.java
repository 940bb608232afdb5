package com.quadarix.mapssdk;

import com.quadarix.mapssdk.errors.MIError;

import java.util.List;

/**
 * Receives the locations a load added, the ones it updated and the ids of the ones it deleted.
 */
interface OnDataSourceLocationsReadyListener {
    void onLocationsReady(List<MPLocation> added, List<MPLocation> updated, List<String> deletedIds, MIError error);
}
