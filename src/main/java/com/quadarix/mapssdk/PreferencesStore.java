/*
 * Persists SDK settings in one private SharedPreferences file, each method writing its keys
 * through a fresh editor. The writes use apply, so they are queued and written to disk in the
 * background without waiting or reporting failure.
 */
package com.quadarix.mapssdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Writes the SDK's persisted values to its SharedPreferences file.
 */
final class PreferencesStore {

    static final String PREFERENCES_NAME = "com.quadarix.mapssdk.SettingsSharedPreferences";

    private PreferencesStore() {
    }

    private static SharedPreferences.Editor edit(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
    }

    static void storeState(Context context, int state) {
        edit(context).putInt("MIState", state).apply();
    }

    static void storeSyncCompleted(Context context, boolean completed) {
        edit(context).putBoolean("MISyncCompleted", completed).apply();
    }

    static void storeLastSyncTime(Context context, long timeMillis) {
        edit(context).putLong("MILastSyncTime", timeMillis).apply();
    }

    static void storeSdkVersion(Context context, String versionName, int versionCode) {
        edit(context).putString("MISDKVersion", versionName).putInt("MISDKVersionCode", versionCode).apply();
    }

    static void storeSolutionKey(Context context, String apiKey) {
        edit(context).putString("MISolutionKey", apiKey).apply();
    }

    static void storeInvalidApiKey(Context context, String apiKey) {
        // Each API key gets its own flag key, made by prefixing the key itself; this method only
        // ever writes false.
        edit(context).putBoolean("APIKeyValidity_" + apiKey, false).apply();
    }
}
