package com.quadarix.mapssdk;

import android.graphics.Point;
import android.view.ViewDebug;

import com.google.android.gms.maps.model.Marker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Per-location marker state. Changes are tracked as pending and deferred flag bits so that work
 * started off the UI thread can be applied to the Google Marker later.
 */
class LocationView
{
    final static String logTag = LocationView.class.getSimpleName();
    static int instanceCount = 0;

    int locationIndex;
    int stateFlags;
    int sortIndex;
    Point screenPoint;
    /**
     * Alpha in percent, from 0 to 100; applyAlpha scales it to the 0 to 1 range that Marker
     * expects.
     */
    byte alpha = 100;
    /**
     * Integer.MAX_VALUE marks a location outside any building.
     */
    int floorLevel = Integer.MAX_VALUE;
    @ViewDebug.ExportedProperty(flagMapping = {@ViewDebug.FlagToString(equals = 4, mask = 4, name = "PARENT_LOCATION_PROPS_HAS_FLOOR"),
            @ViewDebug.FlagToString(equals = 8, mask = 8, name = "PARENT_LOCATION_PROPS_IS_OUTSIDE"),
            @ViewDebug.FlagToString(equals = 16, mask = 16, name = "PARENT_LOCATION_PROPS_HAS_BUILDING_CATEGORY"),
            @ViewDebug.FlagToString(equals = 32, mask = 32, name = "PARENT_LOCATION_PROPS_HAS_CMS_DISPLAY_RULE"),
            @ViewDebug.FlagToString(equals = 256, mask = 256, name = "PARENT_LOCATION_PROPS_HAS_CUSTOM_ICON_INFO")}, formatToHexString = true)
    int parentProps;
    int deferredFlags;
    int pendingFlags;
    byte pendingAlpha;

    Marker marker;
    String label;
    LocationMarker markerInfo;
    LocationDisplayRule displayRule;
    LocationDisplayRule activeRule;


    /**
     * Flags for identifying Location-specific validation states during asynchronous operations
     */
    @Retention(RetentionPolicy.SOURCE)
    /*package*/ @interface ParentLocationProperties
    {
    }

    /**
     * Flags for identifying runtime states of marker-related property changes.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface DeferredPropertyFlags
    {
    }


    /**
     * Flags for identifying runtime states of marker-related property changes.
     */
    @Retention(RetentionPolicy.SOURCE)
    /*package*/ @interface RuntimeStatusFlags
    {
    }

    /**
     * Flags for identifying deferred changes to be reflected on the marker state.
     */
    @Retention(RetentionPolicy.SOURCE)
    /*package*/ @interface DeferredChangesFlags
    {
    }

        /**
         * Constructs a marker info object describing a location relative state that is best suited
         * to be used when this view is added on the map
         *
         * @param location the data set used to construct this view
         */
    LocationView(MPLocation location)
    {
        locationIndex = location.locationIndex;
        sortIndex = -1;

        if (location.isInsideABuilding())
        {
            floorLevel = location.floor;
            parentProps |= 0x4;   // has floor
        }
        else
        {
            floorLevel = Integer.MAX_VALUE;
            parentProps |= 0x8;   // is outside
        }

        // Each location bit is copied into its own parentProps bit.
        if ((location.flags & 0x80) != 0)   { parentProps |= 0x10; }  // has building category
        if (location.hasLabelFlag())        { parentProps |= 0x20; }  // has CMS display rule
        if ((location.flags & 0x8) != 0)    { parentProps |= 0x80; }
        if (location.hasEmptyLabel())       { parentProps |= 0x40; }
        if (location.iconInfo != null)      { parentProps |= 0x100; } // has custom icon info

        // The deferred flags start with bit 4, the image-fetch pending state, which applyRule
        // later sets or clears.
        deferredFlags = 4;
    }
    /**
     * Sets a visibility and association action to be considered for processing on the marker
     *
     */
    final void addDeferredFlags(@DeferredPropertyFlags int flags)
    {
        deferredFlags |= flags;
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
    }

    /**
     * Applies a rule over the view
     *
     * @param localRule rule to be applied with possible Site Rule inheritances
     * @param modelLocation view related data set from which some properties get inherited
     */
    private void applyRule(LocationDisplayRule localRule, MPLocation modelLocation, String backupLabel, boolean allowIconLoading)
    {
        boolean ruleHasModel = (modelLocation != null);

        // Set when the rule's icon comes from a URL and the location has no custom icon
        boolean isPendingImageFetch = localRule.hasIconUrlFlag();
        // The marker icon is recreated unless the rule only has an auto-scaled icon
        boolean needsIconUpdate = localRule.hasIconFlag() || !localRule.hasAutoScale();
        final String iconLabel;
        final String externalId;

        if (ruleHasModel)
        {
            iconLabel = modelLocation.getName();
            externalId = modelLocation.getExternalId();

            if (modelLocation.hasCustomIcon())
            {
                isPendingImageFetch = false;
            }
        }
        else
        {
            iconLabel = backupLabel;
            externalId = null;
        }

        // Marks the rule and label as pending before the rule is switched.
        addPendingFlags(36);
        activeRule = localRule;

        // Bits 4 and 8 exclude each other: the image is either still to fetch or resolved.
        if (isPendingImageFetch)
        {
            addDeferredFlags(4);
            removeDeferredFlags(8);
        }
        else
        {
            removeDeferredFlags(4);
            addDeferredFlags(8);
        }

        // Need to update icon.
        if (needsIconUpdate)
        {
            this.markerInfo = MarkerIconFactory.createMarkerInfo(localRule, modelLocation, iconLabel, externalId, allowIconLoading);
        }
    }

    /**
     * Applies visibility state changes on the base Google Marker object.
     *
     * @param isVisible desired property
     */
    private void applyMarkerVisibility(boolean isVisible)
    {
        if (marker != null)
        {
            // Visibility is recorded in deferred bit 64, which isMarkerVisible reads; it is
            // updated only when a marker exists.
            marker.setVisible(isVisible);

            if (isVisible)
                addDeferredFlags(64);
            else
                removeDeferredFlags(64);

            removePendingFlags(1);
        }
    }

    /**
     * Clears a marker visibility and association action to be considered for processing on the marker
     */
    private void removeDeferredFlags(@DeferredPropertyFlags int flags)
    {
        deferredFlags &= ~flags;
    }

    /**
     * Change the default rule to be applied over the view
     *
     * @param defaultRule default rule this Location will be shown with when no specific rule applies.
     * @param modelLocation view related data set from which some properties get inherited
     */
    final void updateRule(LocationDisplayRule defaultRule, MPLocation modelLocation, boolean allowIconLoading)
    {
        applyRule(defaultRule, modelLocation, null, allowIconLoading);
    }

    /**
     * Change the default rule to be applied over the view
     *
     * @param defaultRule default rule this Location Name will be shown with when no specific rule applies.
     */
    final void updateRuleForName(LocationDisplayRule defaultRule, String name)
    {
        applyRule(defaultRule, null, name, false);
    }

    /*
     * Marker wrapper
     */

    /**
     * Change the hidden state of the marker depending if it is tangible from what the user sees.
     */
    final void setMarkerHidden(boolean hidden)
    {
        if (hidden) {
            addDeferredFlags(128);
        } else {
            removeDeferredFlags(128);
        }
    }

    /**
     * Change the label state of the marker depending if the label for the location has content
     * when hiding the marker is needed, an additional layout update for Google Maps SDK will be requested.
     *
     * @param hasVisibleLabelContent true if the rule has visible label content
     */
    final void updateLabelState(boolean hasVisibleLabelContent, boolean requireVisibilityRefresh)
    {
        // Bit 0x10 records that visible label content has already been applied, so the visibility
        // change only runs on a transition.
        boolean labelContentShown = (deferredFlags & 0x10) != 0;

        if (hasVisibleLabelContent)
        {
            if (!labelContentShown)
            {
                addDeferredFlags(16);
                applyVisibility(true);
            }
        }
        else if (labelContentShown)
        {
            removeDeferredFlags(16);
            addPendingFlags(32);
        }

        if (requireVisibilityRefresh)
            refreshVisibility();
        else
            resetVisibility();
    }


    /**
     * Test state flags for the applied visibility on the marker.
     *
     * @return true if the state is visible, false if it is hidden with Google SDK method.
     */
    final boolean isMarkerVisible()
    {
        return (deferredFlags & 0x40) != 0;
    }


    /**
     * Apply a new Alpha value to be reflected on the map.
     *
     * @param newAlpha to be applied
     */
    final boolean setAlpha(byte newAlpha)
    {
        boolean hasChange = (newAlpha != alpha);
        if (hasChange)
        {
            pendingAlpha = newAlpha;
            addPendingFlags(2);
        }
        return hasChange;
    }

    final void removeMarker()
    {
        if (marker != null)
        {
            removeDeferredFlags(1);
            removePendingFlags(64);
            marker.remove();
            marker = null;
        }
    }

    final void applyAlpha(byte newAlpha)
    {
        if (marker != null)
        {
            if (newAlpha != alpha)
            {
                alpha = newAlpha;
                // Converts percent to the 0 to 1 range: for example 50 becomes 0.5.
                marker.setAlpha(alpha * 0.01f);
            }
            removePendingFlags(2);
        }
        else
        {
            // With no marker yet, the value is only queued as pending, to be applied later.
            setAlpha(newAlpha);
        }
    }

    /**
     * Moves in the state of pending changes that may encompass marker state changes.
     *
     * @param newFlags to be considered as pending
     */
    final void addPendingFlags(@RuntimeStatusFlags int newFlags)
    {
        pendingFlags |= newFlags;
    }

    /**
     * Sets a visibility and association action to be considered for processing on the marker
     *
     * @return true if flags have been added.
     */
    final boolean setStateFlag(boolean isVisible)
    {
        // Sets bit 1 when visible and clears it when hidden; the XOR mask is all ones apart from
        // bit 1 in the hidden case.
        stateFlags |= isVisible ? 1 : 0;
        stateFlags &= (0xFF_FF_FF_FF ^ (isVisible ? 0 : 1));
        addPendingFlags(1);
        return true;
    }

    /**
     * Enable the visibility on markers also adding a pending state for the marker visibility.
     * This is used from the Label management to ensure that visibility will be reset when needed.
     */
    final void refreshVisibility()
    {
        if (marker != null)
        {

            // Marker calls must run on the UI thread; other threads only queue a pending show
            // request with bit 256.
            if (AsyncExecutor.isMainThread())
            {
                marker.showInfoWindow();
                addDeferredFlags(32);
            }
            else
            {
                setDeferredStateFlag(true);
            }
        }
    }

    /**
     * Clears the pending in the flag states for the marker
     *
     * @param newFlags to be confirmed
     */
    final void removePendingFlags(@RuntimeStatusFlags int newFlags)
    {
        pendingFlags &= ~newFlags;
    }

    /**
     * Decides if the location's marker is to be made visible,
     * based on the tracked changes.
     *
     * @param visible can be used to enforce visibility on the object.
     */
    final void applyVisibility(boolean visible)
    {
        boolean isShown = isMarkerVisible();

        // No work is needed when the marker is already hidden and stays hidden, unless a queued
        // visibility (pending bit 1) is to be replaced.
        if (!isShown && !visible && (pendingFlags & 1) == 0)
        {
            return;
        }

        if (AsyncExecutor.isMainThread())
        {
            if (marker != null)
            {
                isShown = isMarkerVisible();

                // This is true whenever showing, and also when hiding a marker that is currently
                // visible.
                if (isShown == !visible || visible)
                {
                    // Showing is done by hiding first, then applying the new visibility
                    if (visible)
                    {
                        applyMarkerVisibility(false);
                    }
                    applyMarkerVisibility(visible);
                }

                removePendingFlags(1);
            }
            // Hold the value to be applied later, once a marker is assigned.
            else
            {
                setStateFlag(visible);
            }
        }
        else
        {
            setStateFlag(visible);
        }
    }

    /**
     * Reset the visibility on markers also adding a pending state for the marker visibility.
     * This is used from the Label management to ensure that visibility will be reset when needed.
     */
    final void resetVisibility()
    {
        if (marker != null)
        {
            if (AsyncExecutor.isMainThread())
            {
                marker.hideInfoWindow();
                removeDeferredFlags(32);
            }
            else
            {
                // A hide request from another thread is queued with pending bit 128.
                setDeferredStateFlag(false);
            }
        }
    }

    /**
     * Confirm the pending state of a marker operation
     *
     * @param newFlag deferred action to check
     * @return true if it is set
     */
    final boolean hasPendingFlag(@DeferredChangesFlags int newFlag)
    {
        return (newFlag & pendingFlags) != 0;
    }

    /**
     * Sets a visibility and association action to be considered for processing on the marker
     *
     * @return true if flags have been added.
     */
    final boolean setDeferredStateFlag(boolean isVisible)
    {
        int mask = isVisible ? 256 : 128;
        addPendingFlags(mask);
        return true;
    }

    /**
     * Set the flag from the State of the Google Map.
     * Mostly used when adding markers and re generating the view's state.
     *
     * @return true if the marker's info window is shown, false otherwise.
     */
    final boolean syncMarkerState()
    {
        if (marker != null)
        {
            if (AsyncExecutor.isMainThread())
            {
                if (marker.isInfoWindowShown())
                {
                    addDeferredFlags(32);
                    return true;
                }
                else
                {
                    removeDeferredFlags(32);
                }
            }
            else
            {
                // Reached off the UI thread; this check on the UI thread precedes the false
                // return.
                Preconditions.checkUiThread();
            }
        }
        return false;
    }

    /**
     * Return the best fit for the rule currently applied over the view
     *
     * @return rule that is effective for the view or default rule if no MI rule found.
     */
    final LocationDisplayRule getEffectiveRule()
    {
        // A rule applied through applyRule takes priority over the assigned displayRule; null
        // means neither is set.
        if (activeRule != null)
        {
            return activeRule;
        }
        else if (displayRule != null)
        {
            return displayRule;
        }
        return null;
    }

}
