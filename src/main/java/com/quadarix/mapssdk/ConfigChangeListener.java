/*
 * Receives Android component callbacks and passes configuration changes on to
 * QuadaRix.getInstance().onConfigChanged; the memory trim and low-memory callbacks do nothing.
 */
package com.quadarix.mapssdk;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

class ConfigChangeListener implements ComponentCallbacks2 {

    final static String TAG = ConfigChangeListener.class.getSimpleName();

    public ConfigChangeListener() {
    }

    @Override
    public void onTrimMemory(int level) {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        QuadaRix.getInstance().onConfigChanged( configuration );
    }
}
