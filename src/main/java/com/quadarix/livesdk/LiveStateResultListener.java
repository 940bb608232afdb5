/*
 * Receives the live updates of a state request, or null updates with an error.
 */
package com.quadarix.livesdk;

import com.quadarix.mapssdk.errors.MIError;

import java.util.List;

interface LiveStateResultListener {
    void onResult(List<LiveUpdate> result, MIError error);
}
