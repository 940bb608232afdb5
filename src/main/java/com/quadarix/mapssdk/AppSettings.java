package com.quadarix.mapssdk;

/**
 * The SDK's settings: whether data may be downloaded and which offline features are on.
 */
final class AppSettings {

    /**
     * Downloads are allowed unless turned off. Both init and terminate reset this to allowed.
     */
    private static boolean allowedToDownloadData = true;
    private static boolean offlineTilesUpdatesEnabled;

    private AppSettings() {
    }

    static void init() {
        allowedToDownloadData = true;
    }

    static void terminate() {
        allowedToDownloadData = true;
    }

    /**
     * Runs the task later on the main thread.
     */
    static void post(Runnable task) {
        // Always queued, never run inline, even when the caller is already on the main thread.
        AsyncExecutor.runOnMainThread(task);
    }

    /**
     * The API key of offline data bundled with the app; empty, as no data is bundled.
     */
    static String getBundledApiKey() {
        return "";
    }

    /**
     * The Last-Modified date of the bundled (remote) copy of the data; empty, as no data is bundled.
     */
    static String getLastModified() {
        return "";
    }

    static void setAllowedToDownloadData(boolean allowed) {
        allowedToDownloadData = allowed;
    }

    static boolean isAllowedToDownloadData() {
        return allowedToDownloadData;
    }

    /**
     * This also switches caching on or off; see isCachingEnabled.
     */
    static void setOfflineTilesUpdatesEnabled(boolean enabled) {
        offlineTilesUpdatesEnabled = enabled;
    }

    static boolean isOfflineTilesEnabled() {
        return offlineTilesUpdatesEnabled;
    }

    /**
     * Whether the tiles of the offline bundle are read; on while offline tiles updates are on.
     */
    static boolean isCachingEnabled() {
        return offlineTilesUpdatesEnabled;
    }

    /**
     * Offline locations, offline mode and offline routing are always off.
     */
    static boolean isOfflineLocationsEnabled() {
        return false;
    }

    static boolean isOfflineModeEnabled() {
        return false;
    }

    static boolean isOfflineRoutingEnabled() {
        return false;
    }
}
