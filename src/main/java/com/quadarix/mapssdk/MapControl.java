package com.quadarix.mapssdk;

/**
 * The map view controller. QuadaRix tells each registered control about state, API key and
 * language changes and the end of a sync, and destroys it on terminate.
 */
public class MapControl {

    void onSyncFinished() {
    }

    void onDestroy() {
    }

    int getReferenceCount() {
        return 0;
    }

    void onStateChanged(int state, int previousState) {
    }

    void onApiKeyChanged(String apiKey, String previousApiKey) {
    }

    void onLanguageChanged(String language, String previousLanguage) {
    }
}
