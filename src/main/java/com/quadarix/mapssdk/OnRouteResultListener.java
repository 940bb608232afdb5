package com.quadarix.mapssdk;

import com.quadarix.mapssdk.errors.MIError;

/**
 * Receives a route, or the error that kept one from being found (3006: no route).
 */
public interface OnRouteResultListener {
    /**
     * OnlineRoutingProvider passes a null route whenever it sets an error, including 3006 when the
     * answer's status is not "OK".
     */
    void onRouteResult(Route route, MIError error);
}
