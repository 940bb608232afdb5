package com.quadarix.mapssdk;

import java.util.List;

/**
 * The routing entry: routes between points, distance matrices, which route graph contains
 * points, and a graph's entrances. It routes on the solution's route graphs that the content
 * sync delivers, on the device when offline and through the content server when online. Results
 * come through the listeners, on a background thread (a route without a graph at once).
 */
public class MPRoutingProvider {

    /**
     * Shared by all providers and set from the content sync; while it is null every route is a
     * straight line.
     */
    private static volatile GraphCollection graph;

    private final OnlineOfflineRoutingProvider provider;

    static boolean hasGraph() {
        return graph != null;
    }

    static void setGraph(GraphCollection graphCollection) {
        graph = graphCollection;
    }

    public MPRoutingProvider() {
        // The keys are read once here; a provider made before a key change keeps the old ones.
        provider = new OnlineOfflineRoutingProvider(QuadaRix.getGoogleAPIKey(), QuadaRix.getAPIKey());
    }

    /**
     * The id of the route graph whose area contains the point, or null.
     */
    private String findGraphId(Point point) {
        // Read once, so a graph set meanwhile doesn't mix two collections in one lookup.
        GraphCollection graphs = graph;
        if (graphs != null) {
            // Passed on each lookup, as the collection can be replaced between calls.
            provider.initGraph(graphs);
            for (RouteGraph routeGraph : graphs.graphs) {
                // Where graph areas overlap, the first graph that contains the point wins.
                if (routeGraph.containsPoint(point)) {
                    return routeGraph.graphId;
                }
            }
        }
        return null;
    }

    public void setOnRouteResultListener(OnRouteResultListener listener) {
        provider.setOnRouteResultListener(listener);
    }

    public void setOnDirectionMatrixResultListener(OnDirectionMatrixResultListener listener) {
        provider.setOnDirectionMatrixResultListener(listener);
    }

    public void setOnContainsResultListener(OnDirectionContainsResultListener listener) {
        provider.setOnContainsResultListener(listener);
    }

    /**
     * One of the {@link TravelMode} values; WALKING unless set.
     */
    public void setTravelMode(String travelMode) {
        provider.setTravelMode(travelMode);
    }

    /**
     * A kind of way to keep away from, e.g. "steps".
     */
    public void addRouteRestriction(String restriction) {
        provider.addRouteRestriction(restriction);
    }

    public void clearRouteRestrictions() {
        provider.clearRouteRestrictions();
    }

    /**
     * The user's roles, which open the ways the graph keeps for them.
     */
    public void setUserRoles(List<UserRole> userRoles) {
        provider.setUserRoles(userRoles);
    }

    /**
     * Finds a route on the route graph that contains the origin; where no graph does, the route
     * is the straight line between the points.
     */
    public void query(Point origin, Point destination) {
        // Only the origin picks the graph; the destination is not checked against it here.
        provider.query(origin, destination, findGraphId(origin));
    }

    /**
     * Asks for the distances and durations from each origin to each destination.
     */
    public void getMatrix(List<Point> origins, List<Point> destinations) {
        // The graph is picked by the first origin only; an empty origins list throws.
        provider.getMatrix(findGraphId(origins.get(0)), origins, destinations, provider.getTravelMode());
    }

    /**
     * Asks which route graph contains each point.
     */
    public void contains(List<Point> points) {
        provider.contains(points);
    }

    /**
     * The entrances of the graph for the travel mode: those that serve it first, or else those
     * that serve any mode; null when the graph is not known.
     */
    public List<EntryPoint> findEntryPoints(String graphId, String travelMode) {
        GraphCollection graphs = graph;
        if (graphs == null) {
            // No graph yet gives null rather than an empty list.
            return null;
        }
        provider.initGraph(graphs);
        return provider.findEntryPoints(graphId, travelMode);
    }
}
