package com.valrorio.meridian.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valrorio.meridian.trackProto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Meridian REST API on a free loopback port, under {@code /api}.
 * {@code GET /api/locations/<location id>/tags[?mac=<mac>][&page=<n>]} lists the tags that the tracking stand-in
 * keeps for the location (only the one with that MAC when given), {@value #PAGE_SIZE} to a page:
 * {@code {"results": [{mac, id, name, location_id, map_id, x, y}...], "next": <address of the next page or null>}}.
 * It keeps the headers of the last request.
 * <p>
 * Analytics: {@code GET /api/analytics/token[?location_id=<id>][&org_id=<id>]} hands out a new access token,
 * {@code {"access_token": "..."}}, or answers 409 for a location whose analytics are refused.
 * {@code POST /api/analytics/events} with {@code Authorization: Bearer <a token handed out>} takes Keen's bulk body
 * {@code {"<collection>": [event...]}}, keeps the events and answers in Keen's bulk shape
 * {@code {"<collection>": [{"success": true}...]}}; with another token it answers 401.
 */
public class MeridianApiServer {
    public static final int PAGE_SIZE = 2;

    private final HttpServer server;
    private final TrackingServer tracking;
    private Headers lastHeaders;
    private final List<String> tokens = new ArrayList<>();
    private final List<String> refusedLocations = new ArrayList<>();
    private final List<AnalyticsEvent> analyticsEvents = new ArrayList<>();

    /**
     * An analytics event as received: its collection and its properties.
     */
    public record AnalyticsEvent(String collection, JSONObject properties) {
    }

    public MeridianApiServer(TrackingServer tracking) throws IOException {
        this.tracking = tracking;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/locations/", this::tags);
        server.createContext("/api/analytics/token", this::analyticsToken);
        server.createContext("/api/analytics/events", this::analyticsEvents);
        server.start();
    }

    public String baseUri() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    public synchronized Headers lastHeaders() {
        return lastHeaders;
    }

    /**
     * Token requests for this location are answered with 409 from now on.
     */
    public synchronized void refuseAnalytics(String locationId) {
        refusedLocations.add(locationId);
    }

    /**
     * @return the access tokens handed out so far, oldest first.
     */
    public synchronized List<String> analyticsTokens() {
        return new ArrayList<>(tokens);
    }

    /**
     * Waits up to {@code timeoutMillis} until at least {@code count} analytics events have arrived.
     *
     * @return the events received so far, oldest first.
     */
    public synchronized List<AnalyticsEvent> awaitAnalyticsEvents(int count, long timeoutMillis)
            throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (analyticsEvents.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return new ArrayList<>(analyticsEvents);
    }

    public void stop() {
        server.stop(0);
    }

    private void tags(HttpExchange exchange) throws IOException {
        synchronized (this) {
            lastHeaders = exchange.getRequestHeaders();
        }
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (path.length != 5 || !"tags".equals(path[4])) {
            reply(exchange, 404, "{}");
            return;
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String mac = query.get("mac");
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 0;
        List<trackProto.AssetUpdate> found = new ArrayList<>();
        for (trackProto.AssetUpdate tag : tracking.tagsOf(path[3], null)) {
            if (mac == null || mac.equals(tag.getMac())) {
                found.add(tag);
            }
        }
        try {
            JSONArray results = new JSONArray();
            for (int i = page * PAGE_SIZE; i < Math.min(found.size(), (page + 1) * PAGE_SIZE); i++) {
                trackProto.AssetUpdate tag = found.get(i);
                results.put(new JSONObject().put("mac", tag.getMac()).put("id", tag.getId())
                        .put("name", tag.getName()).put("location_id", tag.getLocationId())
                        .put("map_id", tag.getMapId()).put("x", tag.getX()).put("y", tag.getY()));
            }
            Object next = JSONObject.NULL;
            if ((page + 1) * PAGE_SIZE < found.size()) {
                next = baseUri() + "/locations/" + path[3] + "/tags?"
                        + (mac == null ? "" : "mac=" + mac + "&") + "page=" + (page + 1);
            }
            reply(exchange, 200, new JSONObject().put("results", results).put("next", next).toString());
        } catch (JSONException e) {
            reply(exchange, 500, "{}");
        }
    }

    private void analyticsToken(HttpExchange exchange) throws IOException {
        String locationId = query(exchange.getRequestURI().getRawQuery()).get("location_id");
        String token;
        synchronized (this) {
            lastHeaders = exchange.getRequestHeaders();
            if (refusedLocations.contains(locationId)) {
                token = null;
            } else {
                token = "token-" + (tokens.size() + 1);
                tokens.add(token);
            }
        }
        try {
            if (token == null) {
                reply(exchange, 409, "{}");
            } else {
                reply(exchange, 200, new JSONObject().put("access_token", token).toString());
            }
        } catch (JSONException e) {
            reply(exchange, 500, "{}");
        }
    }

    private void analyticsEvents(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (this) {
            if (!"POST".equals(exchange.getRequestMethod()) || authorization == null
                    || !authorization.startsWith("Bearer ") || !tokens.contains(authorization.substring(7))) {
                reply(exchange, 401, "{}");
                return;
            }
        }
        try {
            JSONObject bulk = new JSONObject(body);
            JSONObject results = new JSONObject();
            List<AnalyticsEvent> received = new ArrayList<>();
            for (java.util.Iterator<String> collections = bulk.keys(); collections.hasNext(); ) {
                String collection = collections.next();
                JSONArray events = bulk.getJSONArray(collection);
                JSONArray answers = new JSONArray();
                for (int i = 0; i < events.length(); i++) {
                    received.add(new AnalyticsEvent(collection, events.getJSONObject(i)));
                    answers.put(new JSONObject().put("success", true));
                }
                results.put(collection, answers);
            }
            synchronized (this) {
                analyticsEvents.addAll(received);
                notifyAll();
            }
            reply(exchange, 200, results.toString());
        } catch (JSONException e) {
            reply(exchange, 400, "{}");
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(java.net.URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
