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
 */
public class MeridianApiServer {
    public static final int PAGE_SIZE = 2;

    private final HttpServer server;
    private final TrackingServer tracking;
    private Headers lastHeaders;

    public MeridianApiServer(TrackingServer tracking) throws IOException {
        this.tracking = tracking;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/locations/", this::tags);
        server.start();
    }

    public String baseUri() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    public synchronized Headers lastHeaders() {
        return lastHeaders;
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
