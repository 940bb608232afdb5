/*
 * Covers LiveTopicCriteria and LiveTopic: the MQTT filter string a criteria builds, how a
 * seven-segment topic string splits into fields, and matching in both directions. It also checks
 * equality between a topic generated from a stored LiveUpdate and one parsed from a string, which
 * lets either serve as the same map key.
 */
package com.quadarix.livesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LiveTopicTest {

    private static final String TOPIC = "ds/v1/bA/fA1/_/loc7/position";

    @Test
    public void theBuilderGivesTheMqttFilterAndMatchingFollowsItsWildcards() {
        LiveTopicCriteria positions = LiveTopicCriteria.getBuilder("ds").setVenueId("v1")
                .anyBuilding().anyFloor().anyRoom().anyLocation().setDomainType("position").build();
        // Each "any" segment becomes a single-level "+" wildcard while a fixed segment still
        // follows it.
        assertEquals("ds/v1/+/+/+/+/position", positions.topicString());
        // Trailing single-level wildcards fold into one multi-level wildcard
        LiveTopicCriteria venue = LiveTopicCriteria.getBuilder("ds").setVenueId("v1")
                .anyBuilding().anyFloor().anyRoom().anyLocation().anyDomainType().build();
        assertEquals("ds/v1/#", venue.topicString());
        assertTrue(venue.isMultiLevelWildcard());
        // setMultiLevelWildcard ends the filter with "#" right after the last segment that was
        // set.
        assertEquals("ds/v1/bA/#", LiveTopicCriteria.getBuilder("ds").setVenueId("v1").setBuildingId("bA")
                .setMultiLevelWildcard().build().topicString());

        LiveTopic topic = new LiveTopic(TOPIC);
        assertEquals("v1", topic.getVenue());
        // The room segment "_" is kept as the literal string.
        assertEquals("_", topic.getRoom());
        assertEquals("loc7", topic.getLocation());
        assertEquals("position", topic.getDomainType());
        assertEquals(TOPIC, topic.topicString());

        assertTrue(positions.matchesCriteria(topic));
        assertTrue(topic.matchesCriteria(venue));
        // Matching goes segment by segment: occupancy fails on the domain type, v2 on the venue,
        // and room r1 against the topic's "_".
        assertFalse(positions.matchesCriteria(new LiveTopic("ds/v1/bA/fA1/_/loc7/occupancy")));
        assertFalse(venue.matchesCriteria(new LiveTopic("ds/v2/bA/fA1/_/loc7/position")));
        assertFalse(LiveTopicCriteria.getBuilder("ds").setVenueId("v1").setBuildingId("bA").setFloorId("fA1")
                .setRoomId("r1").anyLocation().anyDomainType().build().matchesCriteria(topic));
    }

    @Test
    public void theTopicOfAStoredUpdateAndTheSameTopicFromTheBrokerAreOneKey() {
        LiveUpdate update = new Gson().fromJson("{\"datasetId\":\"ds\",\"venueId\":\"v1\",\"buildingId\":\"bA\","
                + "\"floorId\":\"fA1\",\"locationId\":\"loc7\",\"domainType\":\"position\"}", LiveUpdate.class);
        Map<LiveTopic, String> latest = new HashMap<>();
        // The JSON has no roomId, yet the generated topic equals the parsed one with room "_". So
        // the second put replaces the first, and one entry remains.
        latest.put(LiveTopicUtils.generateLiveUpdateTopicFromLiveUpdate(update), "stored");
        latest.put(new LiveTopic(TOPIC), "newer");
        assertEquals(Map.of(new LiveTopic(TOPIC), "newer"), latest);
    }
}
