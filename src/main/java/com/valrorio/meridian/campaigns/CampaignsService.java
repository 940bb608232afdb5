package com.valrorio.meridian.campaigns;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The campaigns service of this device.
 */
public class CampaignsService {
    private static final String PREFERENCES = "com.valrorio.meridian.campaigns";
    private static final String DEVICE_ID = "deviceId";

    /**
     * @return an anonymous id of this install: made at random on the first call and kept in the app's preferences.
     */
    public static synchronized String getDeviceId(Context context) {
        // The method is synchronized, so two concurrent first calls cannot make and store two
        // different ids.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            // apply writes to disk later but updates the in-memory preferences at once, so the
            // next call already sees the id.
            preferences.edit().putString(DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }
}
