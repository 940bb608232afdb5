package com.quadarix.mapssdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the registry for the locations of each filter and hands the lists, in the filters' order,
 * to the listener, on the main thread when asked to.
 */
final class RegistryBulkTask implements Runnable {

    private final LocationRegistry registry;
    private final OnBulkLocationsReadyListener listener;
    private final List<MPFilter> filters;
    private final boolean callbackOnMainThread;

    RegistryBulkTask(LocationRegistry registry, OnBulkLocationsReadyListener listener, List<MPFilter> filters, boolean callbackOnMainThread) {
        this.registry = registry;
        this.listener = listener;
        this.filters = filters;
        this.callbackOnMainThread = callbackOnMainThread;
    }

    @Override
    public void run() {
        // One list per filter at the same index; a filter given twice yields two lists.
        List<List<MPLocation>> locations = new ArrayList<>(filters.size());
        for (MPFilter filter : filters) {
            // The registry is queried on whatever thread runs this task.
            locations.add(registry.getLocations(filter));
        }
        if (callbackOnMainThread) {
            // The error argument is always null from this task.
            AsyncExecutor.runOnMainThread(() -> listener.onBulkLocationsReady(locations, null));
        } else {
            // Without the main-thread option the listener runs on the task's own thread.
            listener.onBulkLocationsReady(locations, null);
        }
    }
}
