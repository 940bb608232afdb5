package com.quadarix.mapssdk;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

//=============================================================================================================================
//
// AppConfig class
//
//
/**
 * The AppConfig object holds various types of information related to your QuadaRix Solution.<br>
 * It contains values for:
 * <ul>
 * <li>Application specific settings</li>
 * <li>Translations</li>
 * <li>Venue images</li>
 * <li>Menu info</li>
 * </ul>
 */
public class AppConfig implements MPModelBase {

    /**
     * AppSetting key for specifying the title used to display app labels.
     */
    public static final String APP_SETTING_TITLE = "title";

    /**
     * AppSetting key for specifying whether poi hide on overlap functionality is enabled.
     */
    public static final String APP_SETTING_POI_HIDE_ON_OVERLAP = "poiHideOnOverlap";

    /**
     * AppSetting key for specifying the marker grouping functionality.
     */
    public static final String APP_SETTING_POI_GROUPING = "poiGrouping";

    /**
     * AppSetting key for specifying the default venue.
     */
    public static final String APP_SETTING_DEFAULT_VENUE = "defaultVenue";

    public static final String APP_SETTING_POSITIONING_DISABLED = "positioningDisabled";

    public static final String APP_SETTING_FEED_BACK_URL = "feedbackUrl";

    public static final String APP_SETTING_HIDE_TRAVEL_MODE_SELECTOR = "hideTravelModeSelector";

    public static final String APP_SETTING_COUNTRY_CODE = "countryCode";

    public static final String APP_SETTING_HIDE_FAB_BUTTON = "hideFabMenu";

    @SerializedName("appSettings")
    private HashMap<String, String> appSettings;

    @SerializedName("menuInfo")
    private HashMap<String, ArrayList<MenuInfo>> menuInfo;

    @SerializedName("translations")
    private HashMap<String, String> translations;

    @SerializedName("venueImages")
    private HashMap<String, String> venueImages;


    /**
     * Returns null for an empty key or an empty value. "true" and "false" (in any case) come back
     * as a Boolean, a number as a Float and any other value as the String. For example, "1.5"
     * comes back as 1.5f. Throws if appSettings was not present in the JSON.
     */
    @Deprecated
    public Object getAppSetting(String key) {
        Object res = null;
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String strRes = appSettings.get(key);
        if (TextUtils.isEmpty(strRes)) {
            return null;
        }
        try { // boolean ?
            if ("true".equalsIgnoreCase(strRes) || "false".equalsIgnoreCase(strRes)) {
                res = Boolean.parseBoolean(strRes);
            }
        } catch (Exception ignored) {
        }

        try {
            if (null == res) { // float ?
                res = Float.parseFloat(strRes);
            }
        } catch (Exception ignored) {
        }

        // Falls back to the raw string only when both parses left res null.
        return (null != res) ? res : strRes;
    }

    /**
     * Get the App Settings for this AppConfig
     *
     * @return a HashMap containing settingName and settingValue.
     */
    public HashMap<String, String> getAppSettings () {
        return appSettings;
    }


    /**
     * Get the menu information for a specific path.
     *
     * @param path the path of the menu information to retrieve
     * @return List of MenuInfo objects in an ArrayList
     */
    public ArrayList<MenuInfo> getMenuInfo(String path) {
        // A null path returns null without touching the map. An unknown path also returns null,
        // and a missing menuInfo object throws.
        return (path != null) ? menuInfo.get(path) : null;
    }

    /**
     * Get the translations.
     *
     * @return the HashMap of translation definitions
     */
    public HashMap<String, String> getTranslations() {
        return translations;
    }

    /**
     * Get the venue images.
     *
     * @return venue images as a HashMap
     */
    public HashMap<String, String> getVenueImages () {
        return venueImages;
    }

}
