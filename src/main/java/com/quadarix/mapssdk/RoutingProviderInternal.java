/*
 * Interface that routing back ends implement: setters choose travel mode, time, user roles and
 * restrictions, and each query method returns void, so results arrive only through the listeners.
 */
package com.quadarix.mapssdk;

import java.util.List;

/**
 * A routing provider: routes, distance matrices and contains checks, with their options.
 */
interface RoutingProviderInternal {

    void addRouteRestriction(String restriction);

    void clearRouteRestrictions();

    void contains(List<Point> points);

    void getMatrix(String matrixId, List<Point> sourceLatLng, List<Point> targetLatLng, String mode);

    void getMatrixExternal(List<Point> sourceLatLng, List<Point> targetLatLng);

    String getTravelMode();

    void query(Point startLatLng, Point endLatLng, String graphId);

    void queryMultipleDestinations(Point startLatLng, List<Point> locations);

    void setDateTime(int epochTime, boolean arrivalTime);

    /**
     * Set the listeners before querying, since the query methods have no other way to hand back a
     * result.
     */
    void setOnContainsResultListener(OnDirectionContainsResultListener listener);

    void setOnDirectionMatrixResultListener(OnDirectionMatrixResultListener listener);

    void setOnRouteResultListener(OnRouteResultListener listener);

    void setTravelMode(String travelMode);

    void setUserRoles(List<UserRole> userRoles);
}
