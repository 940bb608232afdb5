package com.quadarix.mapssdk;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads a native library once. The SDK's engine is written in Java, so a library that is not
 * present is only logged and the SDK carries on.
 */
final class NativeLibraryLoader {

    private static final Set<String> loaded = new HashSet<>();

    private NativeLibraryLoader() {
    }

    /**
     * Synchronized because the set is shared across threads. A name that fails to load is never
     * added, so the next call tries it again.
     */
    static synchronized void loadLibrary(String name) {
        if (loaded.contains(name)) {
            return;
        }
        try {
            System.loadLibrary(name);
            loaded.add(name);
        } catch (UnsatisfiedLinkError | SecurityException e) {
            if (dbglog.isDeveloperMode()) {
                dbglog.LogI("NativeLibraryLoader", "lib" + name + " is not present: " + e.getMessage());
            }
        }
    }
}
