package com.quadarix.livesdk;

/**
 * Topic helpers: MQTT matching of topics against criteria, and the topic of an update.
 */
final class LiveTopicUtils {

    private LiveTopicUtils() {
    }

    static boolean topicPartIsMultiLevelWildCard(String topicPart) {
        return "#".equals(topicPart);
    }

    /**
     * MQTT matching: "+" matches one level, a trailing "#" any number of levels.
     */
    static boolean isMatchingCriteria(LiveTopicCriteria criteria, LiveTopic topic) {
        // String.split drops trailing empty parts, so "a/b/" compares as "a/b".
        String[] filter = criteria.topicString().split("/");
        String[] levels = topic.topicString().split("/");
        for (int i = 0; i < filter.length; i++) {
            // A "#" ends matching at once, so it matches the rest of the topic, even zero further
            // levels: "a/#" matches "a".
            if (topicPartIsMultiLevelWildCard(filter[i])) {
                return true;
            }
            // A topic shorter than the filter fails. "+" accepts any single level.
            if (i >= levels.length || !("+".equals(filter[i]) || filter[i].equals(levels[i]))) {
                return false;
            }
        }
        // Without "#" the lengths must match: "a/+" matches "a/b" but not "a/b/c".
        return filter.length == levels.length;
    }

    /**
     * The concrete topic an update belongs to, in the form a topic received from the broker has
     * ("_" for an empty part).
     */
    static LiveTopic generateLiveUpdateTopicFromLiveUpdate(LiveUpdate update) {
        LiveTopic topic = new LiveTopic();
        topic.setDataset(update.datasetId);
        topic.setVenue(update.venueId);
        topic.setBuilding(update.buildingId);
        topic.setFloor(update.floorId);
        topic.setRoom(update.roomId);
        topic.setLocation(update.locationId);
        topic.setDomainType(update.domainType);
        // Parsed back from its string, so empty parts take the form a received topic has.
        return new LiveTopic(topic.topicString());
    }
}
