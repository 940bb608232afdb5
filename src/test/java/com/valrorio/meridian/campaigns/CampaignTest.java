/*
 * Checks how Campaign.fromJSON turns a campaign JSON object into getters. It covers the app key
 * built from the id, the schedule rule, and the beacon lists split by trigger type. It also covers
 * defaults for missing fields, beacon values that are not arrays, and equality between campaigns
 * that have no id.
 */
package com.valrorio.meridian.campaigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CampaignTest {

    @Test
    public void campaignsAreReadFromJson() throws Exception {
        // The "beacon_type" of "on_enter" sends the "beacons" array to the enter list and leaves
        // the exit list empty, and the RSSI levels come back as a map keyed by beacon id.
        Campaign timed = Campaign.fromJSON(new JSONObject("{\"id\":\"c1\",\"title\":\"Sale\",\"message\":\"20% off\","
                + "\"target_url\":\"https://example.com/sale\",\"type\":\"push\",\"active\":true,\"always_broadcast\":true,"
                + "\"allday\":false,\"rrule_text\":\"FREQ=DAILY;BYHOUR=9\",\"beacon_type\":\"on_enter\","
                + "\"beacons\":[\"b1\",\"b2\"],\"beacons_rssi_trigger_level\":{\"b1\":-70,\"b2\":-85}}"));
        assertEquals(EditorKey.forApp("c1"), timed.getKey());
        assertEquals("Sale", timed.getTitle());
        assertEquals("20% off", timed.getMessage());
        assertEquals("https://example.com/sale", timed.getTargetUrl());
        assertEquals("push", timed.getType());
        assertTrue(timed.isActive());
        assertTrue(timed.isAlwaysBroadcast());
        assertEquals("FREQ=DAILY;BYHOUR=9", timed.getRuleString());
        assertTrue(timed.getOnEnter());
        assertEquals(List.of("b1", "b2"), timed.getEnterBeacons());
        assertTrue(timed.getExitBeacons().isEmpty());
        assertEquals(Map.of("b1", -70, "b2", -85), timed.getRSSIThreshold());

        // Leaves out "type", "active" and "title" to show the defaults the parser applies when
        // they are absent.
        Campaign allDay = Campaign.fromJSON(new JSONObject("{\"id\":\"c2\",\"allday\":true,\"rrule_text\":\"FREQ=WEEKLY\","
                + "\"beacon_type\":\"on_exit\",\"beacons\":[\"b3\"]}"));
        assertTrue(allDay.getAllday());
        // With "allday" true the rule string is expected to be null, even though "rrule_text" is
        // present.
        assertNull(allDay.getRuleString());
        assertFalse(allDay.getOnEnter());
        assertEquals(List.of("b3"), allDay.getExitBeacons());
        assertTrue(allDay.getEnterBeacons().isEmpty());
        // A missing "type" reads as "passive", and a missing "active" reads as false.
        assertEquals("passive", allDay.getType());
        assertFalse(allDay.isActive());
    }

    @Test
    public void beaconsThatAreNullOrNotAnArrayLeaveTheListEmpty() throws Exception {
        // A JSON null for "beacons" still keeps the trigger direction but yields an empty,
        // non-null list.
        Campaign enter = Campaign.fromJSON(new JSONObject("{\"id\":\"c3\",\"beacon_type\":\"on_enter\",\"beacons\":null}"));
        assertTrue(enter.getOnEnter());
        assertTrue(enter.getEnterBeacons().isEmpty());

        // A plain string where an array is expected is treated like a missing array, not as a
        // one-beacon list.
        Campaign exit = Campaign.fromJSON(new JSONObject("{\"id\":\"c4\",\"beacon_type\":\"on_exit\",\"beacons\":\"b1\"}"));
        assertFalse(exit.getOnEnter());
        assertTrue(exit.getExitBeacons().isEmpty());
    }

    @Test
    public void campaignWithoutIdGetsAnEmptyIdKey() throws Exception {
        Campaign a = Campaign.fromJSON(new JSONObject("{\"title\":\"A\"}"));
        Campaign b = Campaign.fromJSON(new JSONObject("{\"title\":\"B\"}"));
        assertEquals("", a.getKey().getId());
        // The two campaigns have different titles yet compare equal and hash alike, so equality
        // here depends on the empty id key and not on the title.
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertTrue(a.toString().startsWith("Campaign{id=''"));
    }
}
