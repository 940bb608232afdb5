package com.quadarix.mapssdk;

import java.util.concurrent.CountDownLatch;

/**
 * Makes sure the registry holds locations: when it has none, it loads its sources and waits
 * until they are done (run it on a background thread).
 */
final class RegistryLoadTask implements Runnable {

    private final LocationRegistry registry;

    RegistryLoadTask(LocationRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void run() {
        // Loads only when the registry is empty and has sources; otherwise run returns at once.
        if (registry.getLocations().isEmpty() && registry.hasLocationSources()) {
            CountDownLatch loaded = new CountDownLatch(1);
            // The latch is released whatever the error, so the wait ends on failure too.
            registry.synchronize(false, error -> loaded.countDown());
            AsyncExecutor.await(loaded);
        }
    }
}
