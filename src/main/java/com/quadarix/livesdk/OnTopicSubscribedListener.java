/*
 * Public callback for a topic criterion that has been subscribed.
 */
package com.quadarix.livesdk;

public interface OnTopicSubscribedListener {
    void onTopicSubscribed(LiveTopicCriteria topic);
}
