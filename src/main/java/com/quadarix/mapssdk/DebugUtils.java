package com.quadarix.mapssdk;

final class DebugUtils {

    private DebugUtils() {
    }

    /**
     * Asserts, in developer mode, that debug-only code paths are switched off.
     */
    static void check() {
        dbglog.Assert(!DebugFlags.isDebugEnabled(), "Debug flags are on");
    }
}
