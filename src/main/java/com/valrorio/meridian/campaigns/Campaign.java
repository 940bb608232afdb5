package com.valrorio.meridian.campaigns;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.log.MeridianLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Campaign data for a campaign associated with an app.
 */
public class Campaign {
    private static final MeridianLogger logger = MeridianLogger.forTag("Campaign");

    private Date startDate;
    private Date endDate;
    private String ruleString;
    private String title;
    private String message;
    private String targetUrl;
    private String type;
    private boolean onEnter;

    private EditorKey key = null;
    private boolean alwaysBroadcast = false;
    private boolean active = false;
    private boolean allday = false;

    private ArrayList<String> enterBeacons = new ArrayList<String>();
    private ArrayList<String> exitBeacons = new ArrayList<String>();
    private Map<String, Integer> rssiThreshold = new HashMap<String, Integer>();

    /**
     * Package-private so callers outside the package build campaigns through fromJSON.
     */
    Campaign() {}

    /**
     * Create a new Campaign from a JSON object.
     *
     * @param json the campaign information.
     * @return a new Campaign object.
     */
    public static Campaign fromJSON(JSONObject json) {
        Campaign c = new Campaign();
        // optString gives "" for a missing "id", so a campaign without one still gets a key, which
        // equals and hashCode depend on.
        c.setKey(EditorKey.forApp(json.optString("id")));
        c.setTitle(json.optString("title"));
        c.setMessage(json.optString("message"));
        c.setTargetUrl(json.optString("target_url"));
        // A missing "type" becomes "passive"; the other text fields fall back to "".
        c.setType(json.optString("type", "passive"));
        c.setAlwaysBroadcast(json.optBoolean("always_broadcast", false));
        c.setActive(json.optBoolean("active", false));
        c.setAllday(json.optBoolean("allday", false));
        // All-day campaigns never read "rrule_text", so their rule string stays null.
        if (!c.getAllday()) {
            c.setRuleString(json.optString("rrule_text"));
        }

        // Only "on_enter" fills enterBeacons and only "on_exit" fills exitBeacons; any other or
        // missing beacon_type leaves both lists empty and onEnter false.
        if (json.optString("beacon_type").equals("on_enter")) {
            c.onEnter = true;
            // A "beacons" value that is null or not an array leaves the list empty.
            if (json.optJSONArray("beacons") != null) {
                JSONArray beacons = json.optJSONArray("beacons");
                for (int i = 0; i < beacons.length(); i++) {
                    // Non-string entries are converted by optString; a null entry becomes "".
                    c.enterBeacons.add(beacons.optString(i));
                }
            }
        } else if (json.optString("beacon_type").equals("on_exit")) {
            c.onEnter = false;
            if (json.optJSONArray("beacons") != null) {
                JSONArray beacons = json.optJSONArray("beacons");
                for (int i = 0; i < beacons.length(); i++) {
                    c.exitBeacons.add(beacons.optString(i));
                }
            }
        }


        // Thresholds are read whatever the beacon_type, so this map may name beacons in neither
        // list.
        if (json.has("beacons_rssi_trigger_level")){

            JSONObject rssiLevels = json.optJSONObject("beacons_rssi_trigger_level");

            // Skipped when the value is not a JSON object, leaving the map empty.
            if (rssiLevels != null) {
                Iterator<String> beacons = rssiLevels.keys();

                while(beacons.hasNext()) {
                    String beaconId = beacons.next();
                    // optInt yields 0 for a value that is not a number, so a bad entry stores a
                    // threshold of 0 rather than being dropped.
                    c.rssiThreshold.put(beaconId, rssiLevels.optInt(beaconId));
                }
            }

        }

        return c;
    }

    /**
     * Whether two Campaigns are the same Campaign.
     *
     * @param o Another Campaign
     * @return Whether the two Campaigns are the same Campaign.
     */
    @Override
    public boolean equals(Object o) {
        // The null check is redundant with instanceof but harmless; identity rests only on the
        // key.
        if (o == null || !(o instanceof Campaign)) {
            return false;
        }
        Campaign c = (Campaign) o;
        // Throws a NullPointerException if this campaign's key was never set, since only fromJSON
        // sets one.
        return this.getKey().equals(c.getKey());
    }

    /**
     * Whether this Campaign runs all day. When it does, {@link #fromJSON(JSONObject)} leaves the rule string unset.
     *
     * @return whether this Campaign runs all day.
     */
    public boolean getAllday() {
        return this.allday;
    }

    /**
     * The date on which this campaign will stop being broadcast.
     *
     * @return campaign's end date.
     */
    public Date getEndDate() {
        return this.endDate;
    }

    /**
     * a List of beaconIds that this campaign will take place at. Only set when {@link #getOnEnter()} is {@code true}.
     *
     * @return an ArrayList containing the beacon ids that this campaign can be seen at.
     */
    public ArrayList<String> getEnterBeacons() {
        return this.enterBeacons;
    }

    /**
     * a List of beaconIds that this campaign will take place at. Only set when {@link #getOnEnter()} is {@code false}.
     *
     * @return an ArrayList containing the beacon ids that this campaign can be seen at.
     */
    public ArrayList<String> getExitBeacons() {
        return this.exitBeacons;
    }

    /**
     * the unique ID of this campaign
     *
     * @return this campaign's ID.
     */
    public EditorKey getKey() {
        return this.key;
    }

    /**
     * the message associated with this campaign.
     *
     * @return the message associated with this campaign.
     */
    public String getMessage() {
        return this.message;
    }

    /**
     * if this campaign is triggered on device entry or exit. Returns {@code true} when triggered on entry, or
     * {@code false} when triggered on device exit.
     *
     * @return the trigger.
     */
    public boolean getOnEnter() {
        return this.onEnter;
    }

    /**
     * The RSSI threshold that this campaign is allowed to take place at, per beacon id.
     *
     * @return the RSSI Threshold for the associated beacons
     */
    public Map<String, Integer> getRSSIThreshold() {
        return this.rssiThreshold;
    }

    /**
     * the String used to specify when the campaign should occur on due to recurrence. The format this string is
     * encoded in is RRULE, or Recurrence Rule. You can read about this standard: <a href="https://www.ietf.org/rfc/rfc2445.txt">here</a>
     *
     * @return the recurrence rule string.
     */
    public String getRuleString() {
        return this.ruleString;
    }

    /**
     * the date this campaign will begin to be broadcast.
     *
     * @return Campaign's start date.
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * the URL that this campaign references as a call to action to click on.
     *
     * @return the target url.
     */
    public String getTargetUrl() {
        return this.targetUrl;
    }

    /**
     * The name associated with this campaign.
     *
     * @return the associated title of this campaign.
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * The type of campaign this is; {@link #fromJSON(JSONObject)} defaults it to "passive".
     *
     * @return the campaign type.
     */
    public String getType() {
        return type;
    }

    /**
     * Hash of campaign's ID.
     *
     * @return hash of campaign's ID.
     */
    @Override
    public int hashCode() {
        // Kept in step with equals: both use only the key, so campaigns with the same key collide
        // in hash sets and maps.
        return getKey().hashCode();
    }

    /**
     * if this campaign is currently active.
     *
     * @return Whether this campaign is active.
     */
    public boolean isActive() {
        return this.active;
    }

    /**
     * if this campaign is always broadcast.
     *
     * @return Whether this campaign should always be broadcast.
     */
    public boolean isAlwaysBroadcast() {
        return this.alwaysBroadcast;
    }

    /**
     * if this campaign is currently active.
     *
     * @param active Whether this campaign should be active.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Whether this campaign runs all day.
     *
     * @param allday whether this campaign runs all day.
     */
    public void setAllday(boolean allday) {
        this.allday = allday;
    }

    /**
     * If this campaign is always broadcast.
     *
     * @param always whether to always broadcast.
     */
    public void setAlwaysBroadcast(boolean always) {
        this.alwaysBroadcast = always;
    }

    /**
     * the date this campaign will stop being broadcast.
     *
     * @param date the end date.
     */
    public void setEndDate(Date date) {
        this.endDate = date;
    }

    /**
     * The unique ID of this campaign.
     *
     * @param key the campaign's id.
     */
    public void setKey(EditorKey key) {
        this.key = key;
    }

    /**
     * the message associated with this campaign.
     *
     * @param message the message to be displayed or sent to the device.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * the String used to specify when the campaign should occur on due to recurrence. The format this string is
     * encoded in is RRULE, or Recurrence Rule. You can read about this standard: <a href="https://www.ietf.org/rfc/rfc2445.txt">here</a>
     *
     * @param text the rule.
     */
    public void setRuleString(String text) {
        this.ruleString = text;
    }

    /**
     * the date this campaign will start being broadcast.
     *
     * @param date Campaign's start date.
     */
    public void setStartDate(Date date) {
        this.startDate = date;
    }

    /**
     * the URL that this campaign references as a call to action to click on.
     *
     * @param targetUrl the URL.
     */
    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /**
     * The name associated with this campaign.
     *
     * @param title the title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The type of campaign this is.
     *
     * @param type the campaign type.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * String representation of this campaign, for debugging purposes.
     *
     * @return a string representing this campaign, fit only for debugging purposes.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("Campaign{");
        b.append("id='");
        // Throws a NullPointerException when no key has been set.
        b.append(key.getId());
        b.append("'");
        b.append(", title=");
        b.append(title);
        b.append(", message='");
        b.append(message);
        b.append("'");
        b.append(", targetUrl='");
        b.append(targetUrl);
        b.append("'");
        b.append(", type='");
        b.append(type);
        b.append("'");
        b.append(", alwaysBroadcast='");
        b.append(alwaysBroadcast);
        b.append("'");
        b.append(", active='");
        b.append(active);
        b.append("'");
        // Start and end dates and the beacon data are left out of this text.
        b.append(", allday='");
        b.append(allday);
        b.append("}");
        return b.toString();
    }
}
