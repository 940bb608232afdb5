package com.quadarix.livesdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.quadarix.mapssdk.dbglog;

import java.util.ArrayList;
import java.util.List;

/**
 * Internal helper class for listening to app become active or non active
 */
class ApplicationLifecycleListener implements Application.ActivityLifecycleCallbacks {

    /**
     * Listener interface
     */
    interface OnApplicationActiveListener {
        void onApplicationStateChanged(boolean active);
    }

    private static final String logTag = ApplicationLifecycleListener.class.getSimpleName();

    private List<Activity> activeActivities;
    private OnApplicationActiveListener listener;

    ApplicationLifecycleListener(OnApplicationActiveListener listener){
        this.activeActivities = new ArrayList<>();
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        addActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        addActivity(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        addActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A paused activity is still visible, and on a switch between the app's activities the
        // first is paused before the next is created; it leaves the list when it stops.
    }

    @Override
    public void onActivityStopped(Activity activity) {
        removeActivity(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        removeActivity(activity);
    }

    private int addActivity(Activity activity) {
        // The list is a set; created, started and resumed all call this, so a duplicate check
        // keeps one entry per activity.
        if(!activeActivities.contains(activity)) {
            activeActivities.add(activity);
        }

        // Always true after the add, so every lifecycle add reports active, even when the app was
        // already active.
        if(activeActivities.size() > 0) {
            if(dbglog.isDeveloperMode()){
                dbglog.LogI(logTag, "Has active activity");
            }

            listener.onApplicationStateChanged(true);
        }

        return activeActivities.size();
    }

    private int removeActivity(Activity activity) {
        // Stopped and destroyed both remove the same activity; a later remove of an absent
        // activity changes nothing.
        activeActivities.remove(activity);

        // Fires on every remove that leaves the list empty, so a stop followed by a destroy reports
        // inactive twice.
        if(activeActivities.size() <= 0) {
            if(dbglog.isDeveloperMode()){
                dbglog.LogI(logTag, "No active activity");
            }

            listener.onApplicationStateChanged(false);
        }

        return activeActivities.size();
    }
}
