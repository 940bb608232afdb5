package com.quadarix.mapssdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a single background thread.
 */
class BackgroundExecutor {

    static final String TAG = "v";
    private final ExecutorService executor;

    BackgroundExecutor() {
        // One worker thread means tasks run one at a time in submission order; it is never shut
        // down here.
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Launches a background task in the worker thread
     * @param task Instance of runnable class to execute
     */
    final void runInBackground (Runnable task) {
        executor.execute(task);
    }
}
