/*
 * Public callback for a topic criterion that has been unsubscribed.
 */
package com.quadarix.livesdk;

public interface OnTopicUnsubscribedListener {
    void onTopicUnsubscribed(LiveTopicCriteria topic);
}
