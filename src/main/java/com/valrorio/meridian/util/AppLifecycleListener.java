package com.valrorio.meridian.util;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.valrorio.meridian.internal.analytics.MeridianAnalytics;

/**
 * Follows the app process: when the app comes to the foreground and when it goes to the background, the queued
 * analytics events are sent (with an access token fetched first when none is held).
 */
public class AppLifecycleListener implements DefaultLifecycleObserver {

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        MeridianAnalytics.setAccessTokenAndSendEvent(true);
    }

    /**
     * Leaving the foreground runs the same send as coming back, so events queued while in front go
     * out on the way to the background.
     */
    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        MeridianAnalytics.setAccessTokenAndSendEvent(true);
    }
}
