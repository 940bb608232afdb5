package com.quadarix.livesdk;

/**
 * Topic helpers: MQTT matching of topics against criteria.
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
        String[] filter = criteria.topicString().split("/");
        String[] levels = topic.topicString().split("/");
        for (int i = 0; i < filter.length; i++) {
            if (topicPartIsMultiLevelWildCard(filter[i])) {
                return true;
            }
            if (i >= levels.length || !("+".equals(filter[i]) || filter[i].equals(levels[i]))) {
                return false;
            }
        }
        return filter.length == levels.length;
    }

    static LiveTopic generateLiveUpdateTopicFromLiveUpdate(LiveUpdate update) {
        throw new UnsupportedOperationException("A live update does not carry its topic");
    }
}
