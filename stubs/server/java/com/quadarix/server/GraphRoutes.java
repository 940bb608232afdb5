/*
 * Stand-in for the content server's routing answers, for tests, computed from the route graphs
 * stored for the API key (graph.json). Points are "lat,lng,floor", several joined by '|'.
 * directions (origin, destination, graphId, avoid, roles): the quickest path between the graph
 * nodes nearest to the two points on their floors, where time is distance / speed of the way
 * plus wait times; ways named in avoid are left out, and so are nodes and edges whose access rule
 * names none of the roles. One step per edge; a change of floor starts a new leg.
 * matrix (origins, destinations, graphId): distance and duration of each such path.
 * contains (points): the id of the graph whose area holds each point.
 * Without a graphId the graph holding the (first) origin is used.
 */
package com.quadarix.server;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.maps.android.SphericalUtil;
import com.quadarix.mapssdk.Maneuver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

final class GraphRoutes {

    private static final Map<String, Double> SPEEDS = Map.of("steps", 0.7, "ramp", 1.0, "escalator", 1.5,
            "travelator", 2.0, "wheelchairramp", 0.5, "wheelchairlift", 0.5);

    private final List<Graph> graphs = new ArrayList<>();

    GraphRoutes(byte[] graphJson) {
        for (JsonElement graph : JsonParser.parseString(new String(graphJson, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("graphs")) {
            graphs.add(new Graph(graph.getAsJsonObject()));
        }
    }

    /**
     * The decoded parameters of a raw query string; of a repeated name the last value.
     */
    static Map<String, String> params(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        for (String pair : rawQuery != null ? rawQuery.split("&") : new String[0]) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    /**
     * The answer of a routing service ("directions", "matrix" or "contains") to a raw query string.
     */
    JsonObject answer(String service, String rawQuery) {
        Map<String, String> params = params(rawQuery);
        JsonObject answer = new JsonObject();
        if (service.equals("contains")) {
            JsonArray ids = new JsonArray();
            for (double[] point : points(params.get("points"))) {
                Graph graph = find(null, point);
                ids.add(graph != null ? graph.id : null);
            }
            answer.add("graphIds", ids);
            answer.addProperty("status", "OK");
            return answer;
        }
        List<double[]> origins = points(params.getOrDefault("origin", params.get("origins")));
        List<double[]> destinations = points(params.getOrDefault("destination", params.get("destinations")));
        Graph graph = find(params.get("graphId"), origins.get(0));
        if (graph == null) {
            answer.addProperty("status", "NOT_FOUND");
            return answer;
        }
        Set<String> avoid = set(params.get("avoid"));
        Set<String> roles = set(params.get("roles"));
        String mode = params.getOrDefault("mode", "WALKING");
        if (service.equals("directions")) {
            List<Integer> path = graph.path(origins.get(0), destinations.get(0), avoid, roles);
            if (path == null) {
                answer.addProperty("status", "ZERO_RESULTS");
            } else {
                JsonObject route = new JsonObject();
                route.add("legs", graph.legs(path, mode));
                JsonArray routes = new JsonArray();
                routes.add(route);
                answer.add("routes", routes);
                answer.addProperty("status", "OK");
            }
            return answer;
        }
        JsonArray rows = new JsonArray();
        for (double[] origin : origins) {
            JsonArray elements = new JsonArray();
            for (double[] destination : destinations) {
                List<Integer> path = graph.path(origin, destination, avoid, roles);
                JsonObject element = new JsonObject();
                element.addProperty("status", path != null ? "OK" : "ZERO_RESULTS");
                if (path != null) {
                    double distance = 0;
                    double duration = 0;
                    for (int i = 0; i + 1 < path.size(); i += 2) {
                        distance += graph.distance[path.get(i + 1)];
                        duration += graph.time(path.get(i + 1), path.get(i + 2));
                    }
                    element.add("distance", property(distance, "m"));
                    element.add("duration", property(duration, "s"));
                }
                elements.add(element);
            }
            JsonObject row = new JsonObject();
            row.add("elements", elements);
            rows.add(row);
        }
        answer.add("rows", rows);
        answer.addProperty("status", "OK");
        return answer;
    }

    private Graph find(String graphId, double[] point) {
        for (Graph graph : graphs) {
            if (graphId != null ? graph.id.equalsIgnoreCase(graphId) : graph.contains(point)) {
                return graph;
            }
        }
        return null;
    }

    private static List<double[]> points(String text) {
        List<double[]> points = new ArrayList<>();
        for (String point : text.split("\\|")) {
            points.add(Arrays.stream(point.split(",")).mapToDouble(Double::parseDouble).toArray());
        }
        return points;
    }

    private static Set<String> set(String text) {
        return text == null || text.isEmpty() ? Set.of() : new HashSet<>(Arrays.asList(text.split("\\|")));
    }

    private static JsonObject property(double value, String unit) {
        JsonObject property = new JsonObject();
        property.addProperty("value", value);
        property.addProperty("text", Math.round(value) + " " + unit);
        return property;
    }

    private static final class Graph {
        final String id;
        final double[][] area;
        final double[][] nodes;
        final int[] nodeWait;
        final int[][] edges;
        final double[] distance;
        final String[] highway;
        final String[] context;
        final int[] edgeWait;
        final Map<Integer, List<String>> nodeRules = new HashMap<>();
        final Map<Integer, List<String>> edgeRules = new HashMap<>();

        Graph(JsonObject json) {
            id = json.get("graphId").getAsString();
            JsonArray ring = json.getAsJsonObject("graphArea").getAsJsonArray("coordinates").get(0).getAsJsonArray();
            area = new double[ring.size()][];
            for (int i = 0; i < area.length; i++) {
                area[i] = new double[]{ring.get(i).getAsJsonArray().get(0).getAsDouble(), ring.get(i).getAsJsonArray().get(1).getAsDouble()};
            }
            List<String> nodeProperties = strings(json.getAsJsonObject("nodeMapping").getAsJsonArray("properties"));
            JsonArray nodeData = json.getAsJsonArray("nodeData");
            nodes = new double[nodeData.size()][];
            nodeWait = new int[nodes.length];
            for (int i = 0; i < nodes.length; i++) {
                JsonArray node = nodeData.get(i).getAsJsonArray();
                nodes[i] = new double[]{node.get(0).getAsInt() * 1e-7, node.get(1).getAsInt() * 1e-7, node.get(2).getAsInt()};
                nodeWait[i] = node.get(3 + nodeProperties.indexOf("waittime")).getAsInt();
            }
            JsonObject edgeMapping = json.getAsJsonObject("edgeMapping");
            List<String> edgeProperties = strings(edgeMapping.getAsJsonArray("properties"));
            JsonArray values = edgeMapping.getAsJsonArray("values");
            JsonArray edgeData = json.getAsJsonArray("edgeData");
            edges = new int[edgeData.size()][];
            distance = new double[edges.length];
            highway = new String[edges.length];
            context = new String[edges.length];
            edgeWait = new int[edges.length];
            for (int i = 0; i < edges.length; i++) {
                JsonArray ends = edgeData.get(i).getAsJsonArray().get(0).getAsJsonArray();
                JsonArray attributes = edgeData.get(i).getAsJsonArray().get(1).getAsJsonArray();
                edges[i] = new int[]{ends.get(0).getAsInt(), ends.get(ends.size() - 1).getAsInt()};
                distance[i] = attributes.get(edgeProperties.indexOf("distance")).getAsInt() / 1000.0;
                edgeWait[i] = attributes.get(edgeProperties.indexOf("waittime")).getAsInt();
                int h = edgeProperties.indexOf("highway");
                highway[i] = values.get(h).getAsJsonArray().get(attributes.get(h).getAsInt()).getAsString();
                int c = edgeProperties.indexOf("context");
                context[i] = values.get(c).getAsJsonArray().get(attributes.get(c).getAsInt()).getAsString();
            }
            rules(json.getAsJsonArray("nodeAccess"), nodeRules);
            rules(json.getAsJsonArray("edgeAccess"), edgeRules);
        }

        private static List<String> strings(JsonArray array) {
            List<String> strings = new ArrayList<>();
            for (JsonElement element : array) {
                strings.add(element.getAsString());
            }
            return strings;
        }

        private static void rules(JsonArray access, Map<Integer, List<String>> rules) {
            for (JsonElement rule : access != null ? access : new JsonArray()) {
                rules.put(rule.getAsJsonObject().get("index").getAsInt(), strings(rule.getAsJsonObject().getAsJsonArray("restrictions")));
            }
        }

        boolean contains(double[] point) {
            boolean inside = false;
            for (int i = 0, j = area.length - 1; i < area.length; j = i++) {
                if ((area[i][1] > point[0]) != (area[j][1] > point[0])
                        && point[1] < (area[j][0] - area[i][0]) * (point[0] - area[i][1]) / (area[j][1] - area[i][1]) + area[i][0]) {
                    inside = !inside;
                }
            }
            return inside;
        }

        private static boolean open(Map<Integer, List<String>> rules, int index, Set<String> roles) {
            List<String> allowed = rules.get(index);
            return allowed == null || allowed.stream().anyMatch(roles::contains);
        }

        double time(int edge, int to) {
            return distance[edge] / SPEEDS.getOrDefault(highway[edge], 1.3) + edgeWait[edge] + nodeWait[to];
        }

        private int nearest(double[] point) {
            int nearest = -1;
            double best = Double.MAX_VALUE;
            double scale = Math.cos(Math.toRadians(point[0]));
            for (int i = 0; i < nodes.length; i++) {
                double dy = nodes[i][0] - point[0];
                double dx = (nodes[i][1] - point[1]) * scale;
                if (nodes[i][2] == point[2] && dx * dx + dy * dy < best) {
                    best = dx * dx + dy * dy;
                    nearest = i;
                }
            }
            return nearest;
        }

        /**
         * The quickest path as node, edge, node, ..., node; null when there is none.
         */
        List<Integer> path(double[] origin, double[] destination, Set<String> avoid, Set<String> roles) {
            int from = nearest(origin);
            int to = nearest(destination);
            if (from < 0 || to < 0) {
                return null;
            }
            double[] cost = new double[nodes.length];
            int[] via = new int[nodes.length];
            Arrays.fill(cost, Double.MAX_VALUE);
            Arrays.fill(via, -1);
            cost[from] = 0;
            PriorityQueue<double[]> queue = new PriorityQueue<>((a, b) -> Double.compare(a[0], b[0]));
            queue.add(new double[]{0, from});
            while (!queue.isEmpty()) {
                double[] head = queue.poll();
                int node = (int) head[1];
                if (head[0] > cost[node]) {
                    continue;
                }
                for (int e = 0; e < edges.length; e++) {
                    int next = edges[e][0] == node ? edges[e][1] : edges[e][1] == node ? edges[e][0] : -1;
                    if (next < 0 || avoid.contains(highway[e]) || !open(edgeRules, e, roles) || !open(nodeRules, next, roles)) {
                        continue;
                    }
                    double nextCost = cost[node] + time(e, next);
                    if (nextCost < cost[next]) {
                        cost[next] = nextCost;
                        via[next] = e;
                        queue.add(new double[]{nextCost, next});
                    }
                }
            }
            if (cost[to] == Double.MAX_VALUE) {
                return null;
            }
            List<Integer> path = new ArrayList<>(List.of(to));
            for (int node = to; node != from; ) {
                int e = via[node];
                node = edges[e][0] == node ? edges[e][1] : edges[e][0];
                path.add(0, e);
                path.add(0, node);
            }
            return path;
        }

        private JsonObject location(int node) {
            JsonObject location = new JsonObject();
            location.addProperty("lat", nodes[node][0]);
            location.addProperty("lng", nodes[node][1]);
            location.addProperty("zLevel", (int) nodes[node][2]);
            return location;
        }

        JsonArray legs(List<Integer> path, String mode) {
            JsonArray legs = new JsonArray();
            JsonArray steps = new JsonArray();
            double legDistance = 0;
            double legDuration = 0;
            for (int i = 0; i + 1 < path.size(); i += 2) {
                int from = path.get(i);
                int edge = path.get(i + 1);
                int to = path.get(i + 2);
                if (nodes[from][2] != nodes[to][2] && steps.size() > 0) {
                    legs.add(leg(steps, legDistance, legDuration));
                    steps = new JsonArray();
                    legDistance = 0;
                    legDuration = 0;
                }
                double time = time(edge, to);
                JsonObject step = new JsonObject();
                step.add("distance", property(distance[edge], "m"));
                step.add("duration", property(time, "s"));
                step.add("start_location", location(from));
                step.add("end_location", location(to));
                JsonArray geometry = new JsonArray();
                geometry.add(location(from));
                geometry.add(location(to));
                step.add("geometry", geometry);
                step.addProperty("highway", highway[edge]);
                step.addProperty("abutters", context[edge]);
                step.addProperty("travel_mode", mode);
                step.addProperty("maneuver", i + 3 < path.size() ? turn(from, to, path.get(i + 4)) : "straight");
                steps.add(step);
                legDistance += distance[edge];
                legDuration += time;
            }
            if (steps.size() > 0) {
                legs.add(leg(steps, legDistance, legDuration));
            }
            return legs;
        }

        /** The maneuver at the end of a step from a to b, turning towards c. */
        private String turn(int a, int b, int c) {
            double angle = bearing(b, c) - bearing(a, b);
            return Maneuver.getManeuver((float) (angle < 0 ? angle + 360 : angle));
        }

        private double bearing(int a, int b) {
            return SphericalUtil.computeHeading(new LatLng(nodes[a][0], nodes[a][1]), new LatLng(nodes[b][0], nodes[b][1]));
        }

        private static JsonObject leg(JsonArray steps, double distance, double duration) {
            JsonObject leg = new JsonObject();
            leg.add("distance", property(distance, "m"));
            leg.add("duration", property(duration, "s"));
            leg.add("start_location", steps.get(0).getAsJsonObject().get("start_location"));
            leg.add("end_location", steps.get(steps.size() - 1).getAsJsonObject().get("end_location"));
            leg.add("steps", steps);
            return leg;
        }
    }
}
