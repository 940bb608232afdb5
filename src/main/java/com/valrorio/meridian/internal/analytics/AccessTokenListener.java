/*
 * On a successful access-token response, stores the token, logs a session start and sends the
 * queued events. The handler's shared retryCount caps this: once the count has passed 3, the
 * counter resets and the queue is dropped instead.
 */
package com.valrorio.meridian.internal.analytics;

import com.valrorio.meridian.requests.MeridianRequest;

class AccessTokenListener implements MeridianRequest.Listener {
    final KeenHttpHandler handler;
    AccessTokenListener(KeenHttpHandler handler) {
        this.handler = handler;
    }
    @Override
    public void onResponse(Object response) {
        AnalyticsAccessToken accessToken = (AnalyticsAccessToken)response;
        // A null response returns before anything is stored, logged or sent.
        if (accessToken == null) { return; }
        MeridianAnalytics.setAccessToken(accessToken.getAccessToken());
        MeridianAnalytics.logLifeCycleEvent("session_start", "Session Start");
        // Counts 0 through 3 each send and then increment, so four responses send. The fifth sees
        // 4, resets to 0 and clears the queue.
        if(this.handler.retryCount <= 3) {
            this.handler.retryCount++;
            new MeridianAnalytics.sendQueueEvents().execute();
        } else {
            this.handler.retryCount = 0;
            MeridianAnalytics.clearQueuedEvents();
        }
    }
}
