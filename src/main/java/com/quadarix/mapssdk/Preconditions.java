package com.quadarix.mapssdk;

/**
 * Checks of the SDK's state, arguments and threads.
 */
final class Preconditions {

    private Preconditions() {
    }

    /**
     * True once QuadaRix.initialize() has run and until onApplicationTerminate().
     */
    static boolean checkInitialized() {
        QuadaRix instance = QuadaRix.getInstanceOrNull();
        // Both a live instance and a started SDK are required; an instance alone does not count.
        boolean initialized = instance != null && QuadaRix.hasStarted();
        // The warning is logged only in developer mode; the result is the same either way.
        if (!initialized && dbglog.isDeveloperMode()) {
            dbglog.LogW(QuadaRix.TAG, "QuadaRix has not been initialized");
        }
        return initialized;
    }

    /**
     * Like checkInitialized, but runs the given warning instead of the generic one.
     */
    static boolean checkInitializedOrWarn(Runnable warnIfNot) {
        QuadaRix instance = QuadaRix.getInstanceOrNull();
        boolean initialized = instance != null && QuadaRix.hasStarted();
        // Unlike checkInitialized there is no developer-mode gate. A null warning makes the check
        // silent.
        if (!initialized && warnIfNot != null) {
            warnIfNot.run();
        }
        return initialized;
    }

    /**
     * Soft check: logs in developer mode and returns the condition, never throws, unlike check and
     * checkState.
     */
    static boolean checkArgument(boolean condition, String message) {
        if (!condition && dbglog.isDeveloperMode()) {
            dbglog.LogW(QuadaRix.TAG, message);
        }
        return condition;
    }

    static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    static void checkState(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Asserts (in developer mode) that the caller runs on the locations thread.
     */
    static void checkWorkerThread() {
        dbglog.Assert(AsyncExecutor.isLocationsThread(), "Must run on the locations thread");
    }

    static void checkUiThread() {
        dbglog.Assert(AsyncExecutor.isMainThread(), "Must run on the UI thread");
    }
}
