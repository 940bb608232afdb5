/*
 * Stand-in for the QuadaRix content server, for tests: an HTTP server on loopback (ephemeral
 * port) serving the solution data stored under /content/{apiKey}/ on the classpath.
 * GET /{apiKey}/{name} answers content/{apiKey}/{name}.json; GET /{apiKey}/{language}/{name}
 * answers content/{apiKey}/{language}/{name}.json. A key with no stored solution gets 403, a
 * missing document 404. Every answer carries Last-Modified (the time the data last changed); a
 * request whose If-Modified-Since is not older gets 304.
 */
package com.quadarix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public final class ContentServer {

    /** The system property the SDK reads its content server URL from. */
    public static final String API_URL_PROPERTY = "quadarix.apiURL";

    private static ContentServer shared;

    private final HttpServer server;
    private final List<String> log = new ArrayList<>();
    private volatile long lastModifiedSeconds = System.currentTimeMillis() / 1000 - 60;

    private ContentServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "content-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /**
     * The server of this test run, started on first use; points the SDK at it.
     */
    public static synchronized ContentServer start() throws IOException {
        if (shared == null) {
            shared = new ContentServer();
        }
        System.setProperty(API_URL_PROPERTY, shared.url());
        return shared;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The requests answered since the last call, as "path status".
     */
    public List<String> takeRequests() {
        synchronized (log) {
            List<String> taken = new ArrayList<>(log);
            log.clear();
            return taken;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.substring(1).split("/");
        int status;
        byte[] body = null;
        if (!"GET".equals(exchange.getRequestMethod())) {
            status = 405;
        } else if (resource("/content/" + parts[0] + "/solution.json") == null) {
            status = 403;
        } else {
            byte[] document = resource("/content/" + path.substring(1) + ".json");
            String ifModifiedSince = exchange.getRequestHeaders().getFirst("If-Modified-Since");
            if (document == null) {
                status = 404;
            } else if (ifModifiedSince != null && lastModifiedSeconds <= parseHttpDate(ifModifiedSince)) {
                status = 304;
            } else {
                status = 200;
                body = document;
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.getResponseHeaders().set("Last-Modified", formatHttpDate(lastModifiedSeconds));
            }
        }
        synchronized (log) {
            log.add(path + " " + status);
        }
        exchange.sendResponseHeaders(status, body != null ? body.length : -1);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = ContentServer.class.getResourceAsStream(name)) {
            return in != null ? in.readAllBytes() : null;
        }
    }

    private static String formatHttpDate(long seconds) {
        return DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.ofInstant(java.time.Instant.ofEpochSecond(seconds), ZoneOffset.UTC));
    }

    private static long parseHttpDate(String date) {
        return ZonedDateTime.parse(date, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond();
    }
}
