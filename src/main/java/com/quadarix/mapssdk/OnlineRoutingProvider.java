/*
 * The setters store the travel mode, restrictions, roles, time and listeners, and each request
 * reads that state when it builds its query string. Every request goes through get, which runs on
 * the background executor. Each answer callback reads its listener field only when the answer
 * arrives, so a listener set after the call still receives the answer, and a null listener drops
 * it.
 */
package com.quadarix.mapssdk;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.quadarix.mapssdk.errors.MIError;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The client of the content server's routing answers, computed there from the solution's route
 * graphs: GET {apiURL}/{appKey}/directions, /matrix and /contains. Points are sent as
 * "lat,lng,floor", several joined by '|'. Answers come on a background thread, through the
 * listeners; an answer that is not 200 gives error 100 with the HTTP status (-1: no response).
 */
final class OnlineRoutingProvider implements RoutingProviderInternal {

    /**
     * Sent only by getMatrixExternal, as the key parameter, and left out when null.
     */
    private final String serverKey;
    /**
     * Path segment of every service URL, placed between the API base URL and the service name.
     */
    private final String appKey;
    /**
     * Read by query and getMatrixExternal; the getMatrix overload that takes a mode ignores it.
     */
    private String travelMode = "WALKING";
    /**
     * Joined with '|' into the avoid parameter; a list, so duplicates are sent as they are.
     */
    private final List<String> routeRestrictions = new ArrayList<>();
    private List<UserRole> userRoles;
    /**
     * A value of zero or below means no time parameter is sent.
     */
    private int dateTime;
    /**
     * Chooses arrival_time over departure_time for the stored time.
     */
    private boolean arriveBy;
    private OnRouteResultListener routeResultListener;
    private OnDirectionContainsResultListener containsResultListener;
    private OnDirectionMatrixResultListener directionMatrixResultListener;

    OnlineRoutingProvider(String serverKey, String appKey) {
        this.serverKey = serverKey;
        this.appKey = appKey;
    }

    /**
     * Receives either a parsed JSON object with a null error, or a null object with error 100.
     */
    private interface OnAnswerListener {
        void onAnswer(JsonObject answer, MIError error);
    }

    /**
     * URLEncoder form encoding: spaces become '+', and the ',' and '|' separators become %2C and
     * %7C.
     */
    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * Example: (55.1, 10.2, floor 1) and (55.3, 10.4, 2D) give "55.1,10.2,1|55.3,10.4,0" before
     * encoding, because getZIndex is 0 for a 2D point; an empty list gives an empty string.
     */
    private static String points(List<Point> points) {
        StringBuilder text = new StringBuilder();
        for (Point point : points) {
            text.append(text.length() > 0 ? "|" : "").append(point.getLat()).append(',').append(point.getLng()).append(',').append(point.getZIndex());
        }
        return encode(text.toString());
    }

    private static void get(String service, String query, OnAnswerListener listener) {
        // The URL read and the listener call both happen on the background thread. The body is
        // parsed as a JSON object only for status 200 with a non-null result.
        AsyncExecutor.runInBackground(() -> new UrlLoader().readUrl(service + "?" + query, null, null, (result, status) -> {
            if (status == HttpURLConnection.HTTP_OK && result != null) {
                listener.onAnswer(JsonParser.parseString(result).getAsJsonObject(), null);
            } else {
                // Any other status, or a 200 response with a null body, becomes error 100 carrying
                // the status.
                listener.onAnswer(null, new MIError(100, status));
            }
        }));
    }

    private String serviceUrl(String name) {
        return UrlLoader.getApiBaseUrl() + "/" + appKey + "/" + name;
    }

    private static boolean isOk(JsonObject answer) {
        // Checks the answer's top-level status string against "OK".
        return "OK".equals(answer.get("status").getAsString());
    }

    @Override
    public void query(Point startLatLng, Point endLatLng, String graphId) {
        // Each single point still goes through points, so it is sent as lat,lng,floor.
        StringBuilder query = new StringBuilder("origin=").append(points(List.of(startLatLng)))
                .append("&destination=").append(points(List.of(endLatLng)))
                .append("&mode=").append(encode(travelMode));
        if (graphId != null) {
            query.append("&graphId=").append(encode(graphId));
        }
        if (!routeRestrictions.isEmpty()) {
            query.append("&avoid=").append(encode(String.join("|", routeRestrictions)));
        }
        // Roles are sent by their keys joined with '|'; a null or empty list sends no roles
        // parameter.
        if (userRoles != null && !userRoles.isEmpty()) {
            List<String> keys = new ArrayList<>(userRoles.size());
            for (UserRole role : userRoles) {
                keys.add(role.getKey());
            }
            query.append("&roles=").append(encode(String.join("|", keys)));
        }
        // The time is appended as a raw number without encoding, and only when positive.
        if (dateTime > 0) {
            query.append(arriveBy ? "&arrival_time=" : "&departure_time=").append(dateTime);
        }
        get(serviceUrl("directions"), query.toString(), (answer, error) -> {
            // Read once, so the whole answer goes to one listener even if the field changes
            // meanwhile.
            OnRouteResultListener listener = routeResultListener;
            if (listener == null) {
                return;
            }
            // A 200 answer whose status is not OK becomes error 3006, while transport failures
            // keep error 100.
            if (error == null && !isOk(answer)) {
                error = new MIError(3006);
            }
            // Only the first element of the routes array becomes the Route.
            Route route = error == null ? MPAsyncDataLoader.gson.fromJson(answer.getAsJsonArray("routes").get(0), Route.class) : null;
            listener.onRouteResult(route, error);
        });
    }

    @Override
    public void getMatrix(String matrixId, List<Point> sourceLatLng, List<Point> targetLatLng, String mode) {
        // matrixId is sent as graphId, and the mode comes from the argument rather than the stored
        // travelMode.
        String query = "origins=" + points(sourceLatLng) + "&destinations=" + points(targetLatLng) + "&mode=" + encode(mode)
                + (matrixId != null ? "&graphId=" + encode(matrixId) : "");
        getMatrix(query);
    }

    @Override
    public void getMatrixExternal(List<Point> sourceLatLng, List<Point> targetLatLng) {
        // Uses the stored travelMode and adds the server key, but sends no graphId.
        getMatrix("origins=" + points(sourceLatLng) + "&destinations=" + points(targetLatLng) + "&mode=" + encode(travelMode)
                + (serverKey != null ? "&key=" + encode(serverKey) : ""));
    }

    /**
     * Shared by both matrix variants; the whole answer is mapped to DirectionMatrix without
     * checking its status field.
     */
    private void getMatrix(String query) {
        get(serviceUrl("matrix"), query, (answer, error) -> {
            OnDirectionMatrixResultListener listener = directionMatrixResultListener;
            if (listener != null) {
                listener.onOnDirectionMatrixResult(error == null ? MPAsyncDataLoader.gson.fromJson(answer, DirectionMatrix.class) : null, error);
            }
        });
    }

    @Override
    public void contains(List<Point> points) {
        get(serviceUrl("contains"), "points=" + points(points), (answer, error) -> {
            OnDirectionContainsResultListener listener = containsResultListener;
            if (listener != null) {
                List<String> graphIds = error == null
                        ? MPAsyncDataLoader.gson.fromJson(answer.get("graphIds"), new TypeToken<List<String>>() {}.getType())
                        : null;
                listener.onContainsResult(graphIds, error);
            }
        });
    }

    /**
     * The directions answer has one destination per query, so this asks for nothing.
     */
    @Override
    public void queryMultipleDestinations(Point startLatLng, List<Point> locations) {
    }

    @Override
    public void addRouteRestriction(String restriction) {
        // Restrictions build up across queries until clearRouteRestrictions empties the list.
        routeRestrictions.add(restriction);
    }

    @Override
    public void clearRouteRestrictions() {
        routeRestrictions.clear();
    }

    @Override
    public String getTravelMode() {
        return travelMode;
    }

    @Override
    public void setDateTime(int epochTime, boolean arrivalTime) {
        // Used only by query; the matrix and contains requests send no time.
        dateTime = epochTime;
        arriveBy = arrivalTime;
    }

    @Override
    public void setOnContainsResultListener(OnDirectionContainsResultListener listener) {
        containsResultListener = listener;
    }

    @Override
    public void setOnDirectionMatrixResultListener(OnDirectionMatrixResultListener listener) {
        directionMatrixResultListener = listener;
    }

    @Override
    public void setOnRouteResultListener(OnRouteResultListener listener) {
        routeResultListener = listener;
    }

    @Override
    public void setTravelMode(String travelMode) {
        this.travelMode = travelMode;
    }

    @Override
    public void setUserRoles(List<UserRole> userRoles) {
        // The list is stored by reference, so later changes to the caller's list show up in later
        // queries.
        this.userRoles = userRoles;
    }
}
