package com.quadarix.mapssdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * The SDK's threads: the main thread, a background thread, and the locations thread that owns the
 * location registry and engine. The threads are created by getInstance() and quit by
 * QuadaRix.onApplicationTerminate().
 */
final class AsyncExecutor {

    /**
     * Volatile for the double-checked locking in getInstance, so no thread sees a half-built
     * instance.
     */
    static volatile AsyncExecutor instance;
    static volatile boolean initialized;

    volatile boolean terminated;

    HandlerThread workerThread;
    Looper workerLooper;
    private Handler workerHandler;

    HandlerThread secondaryThread;
    Looper secondaryLooper;
    private Handler secondaryHandler;

    Handler mainHandler;

    HandlerThread scheduledThread;
    Runnable scheduledTask;
    long scheduledTaskTime;
    Looper scheduledLooper;

    private AsyncExecutor() {
        // getLooper blocks until the thread's looper exists, so the handler can be built right
        // away.
        workerThread = new HandlerThread("QuadaRix-locations");
        workerThread.start();
        workerLooper = workerThread.getLooper();
        workerHandler = new Handler(workerLooper);

        secondaryThread = new HandlerThread("QuadaRix-background");
        secondaryThread.start();
        secondaryLooper = secondaryThread.getLooper();
        secondaryHandler = new Handler(secondaryLooper);

        mainHandler = new Handler(Looper.getMainLooper());
    }

    static AsyncExecutor getInstance() {
        if (instance == null) {
            synchronized (AsyncExecutor.class) {
                if (instance == null) {
                    instance = new AsyncExecutor();
                    initialized = true;
                }
            }
        }
        return instance;
    }

    static void runInBackground(Runnable task) {
        // Tasks run one at a time, in posting order, on the single background thread.
        getInstance().secondaryHandler.post(task);
    }

    static void runOnMainThread(Runnable task) {
        getInstance().mainHandler.post(task);
    }

    static void runOnLocationsThread(Runnable task) {
        // Tasks run in the same serial order on the locations thread, which owns the registry.
        getInstance().workerHandler.post(task);
    }

    /**
     * Runs the prerequisite and then the task in the background.
     */
    static void execute(Runnable task, Runnable prerequisite) {
        runInBackground(() -> {
            // The prerequisite runs first, on the same thread. If it throws, the task does not
            // run.
            prerequisite.run();
            task.run();
        });
    }

    /**
     * Runs the task in the background, then tells the listener that it is done.
     */
    static void runWithCallback(Runnable task, OnResultReadyListener done) {
        runInBackground(() -> {
            task.run();
            // The listener runs on the background thread with a null result. It does not run at
            // all if the task throws.
            done.onResultReady(null);
        });
    }

    /**
     * Blocks the calling thread until the latch reaches zero; an interrupt ends the wait.
     */
    static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller. The latch may not be at zero on return.
            Thread.currentThread().interrupt();
        }
    }

    static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    static boolean isLocationsThread() {
        // Reads the field directly, so this check never creates the threads.
        AsyncExecutor executor = instance;
        return executor != null && Looper.myLooper() == executor.workerLooper;
    }
}
