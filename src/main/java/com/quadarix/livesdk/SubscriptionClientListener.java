/*
 * Receives every outcome of a subscription client, from state changes and errors to received
 * updates and the result of each topic subscribe or unsubscribe.
 */
package com.quadarix.livesdk;

import com.quadarix.mapssdk.errors.MIError;

interface SubscriptionClientListener {
    void onError(MIError error);

    void onLiveUpdateReceived(LiveTopic topic, LiveUpdate update);

    void onSubscriptionClientStateChanged(SubscriptionClientState state);

    void onTopicSubscribeError(MIError error, LiveTopicCriteria topic);

    void onTopicSubscribed(LiveTopicCriteria topic);

    void onTopicUnsubscribeError(MIError error, LiveTopicCriteria topic);

    void onTopicUnsubscribed(LiveTopicCriteria topic);
}
