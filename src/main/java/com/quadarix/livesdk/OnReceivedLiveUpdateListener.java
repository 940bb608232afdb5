/*
 * Public callback for a live update with the topic it arrived on.
 */
package com.quadarix.livesdk;

public interface OnReceivedLiveUpdateListener {
    void onLiveUpdateReceived(LiveTopic topic, LiveUpdate update);
}
