/*
 * Public callback for a topic criterion whose unsubscribe failed, with the error.
 */
package com.quadarix.livesdk;

import com.quadarix.mapssdk.errors.MIError;

public interface OnTopicUnsubscribeErrorListener {
    void onTopicUnsubscribeError(MIError error, LiveTopicCriteria topic);
}
