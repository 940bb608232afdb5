/*
 * Public callback for a topic criterion whose subscribe failed, with the error.
 */
package com.quadarix.livesdk;

import com.quadarix.mapssdk.errors.MIError;

public interface OnTopicSubscribeErrorListener {
    void onTopicSubscribeError(MIError error, LiveTopicCriteria topic);
}
