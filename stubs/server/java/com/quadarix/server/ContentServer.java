/*
 * Stand-in for the QuadaRix content server, for tests: an HTTP server on loopback (ephemeral
 * port) serving the solution data stored under /content/{apiKey}/ on the classpath.
 * GET /{apiKey}/{name} answers content/{apiKey}/{name}.json; GET /{apiKey}/{language}/{name}
 * answers content/{apiKey}/{language}/{name}.json; a path whose last part has an extension (an
 * image) answers that file as stored. In the JSON documents "{contentServer}" stands for this
 * server's URL. Floor tiles: GET /{apiKey}/tiles/{style}/{floor}/{z}/{x}/{y}.png answers
 * content/{apiKey}/tiles/l{floor}_z{z}_x{x}_y{y}.png, one set of tiles for every style. The offline
 * tile bundle: GET /sync/tiles?solutionId={apiKey} answers {"tileURL": the bundle's URL}, and
 * GET /{apiKey}/tiles.zip a zip built from the stored tiles, one entry per tile under its file name
 * (GET /{apiKey}/tiles.zip?deflated the same zip with deflated entries).
 * A key with no stored solution gets 403, a missing document 404. Every answer carries
 * Last-Modified (the time the data last changed); a request whose If-Modified-Since is not older
 * gets 304. GET /{apiKey}/directions, /matrix and /contains answer from the stored route graph
 * (GraphRoutes).
 * It also runs the live data stand-ins: an MQTT broker and the live state endpoint (see there).
 * The broker is moquette 0.15, which handles a CONNECT on the connection's own event loop, so a
 * SUBSCRIBE sent at once on CONNACK is read after the connection is marked connected (0.16 and
 * 0.17 mark it later, from another thread, and drop a client whose SUBSCRIBE comes first).
 */
package com.quadarix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ContentServer {

    /** The system property the SDK reads its content server URL from. */
    public static final String API_URL_PROPERTY = "quadarix.apiURL";

    /** The system property the SDK reads its offline tile bundle server URL from. */
    public static final String TILES_API_URL_PROPERTY = "quadarix.tilesApiURL";

    /** The routing answers, computed from the stored graph (see GraphRoutes). */
    private static final List<String> ROUTING_SERVICES = List.of("directions", "matrix", "contains");

    private static ContentServer shared;

    private final HttpServer server;
    private final List<String> log = new ArrayList<>();
    private final long lastModifiedSeconds = System.currentTimeMillis() / 1000 - 60;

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
            shared.startLive();
        }
        System.setProperty(API_URL_PROPERTY, shared.url());
        System.setProperty(TILES_API_URL_PROPERTY, shared.url());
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
        String key = parts[0];
        if (path.equals("/sync/tiles")) {
            key = GraphRoutes.params(exchange.getRequestURI().getRawQuery()).getOrDefault("solutionId", "");
        }
        int status;
        byte[] body = null;
        if (!"GET".equals(exchange.getRequestMethod())) {
            status = 405;
        } else if (ContentServer.class.getResource("/content/" + key + "/solution.json") == null) {
            status = 403;
        } else {
            byte[] document = document(key, path, parts, exchange.getRequestURI().getRawQuery());
            String ifModifiedSince = exchange.getRequestHeaders().getFirst("If-Modified-Since");
            if (document == null) {
                status = 404;
            } else if (ifModifiedSince != null && lastModifiedSeconds <= parseHttpDate(ifModifiedSince)) {
                status = 304;
            } else {
                status = 200;
                body = document;
                exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png"
                        : path.endsWith(".zip") ? "application/zip" : "application/json; charset=utf-8");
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

    private byte[] document(String key, String path, String[] parts, String query) throws IOException {
        String tiles = "/content/" + key + "/tiles";
        if (path.equals("/sync/tiles")) {
            return ("{\"tileURL\": \"" + url() + "/" + key + "/tiles.zip\"}").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/" + key + "/tiles.zip")) {
            return bundle(tiles, "deflated".equals(query));
        } else if (parts.length == 7 && parts[1].equals("tiles")) {
            return resource(tiles + "/l" + parts[3] + "_z" + parts[4] + "_x" + parts[5] + "_y" + parts[6]);
        } else if (parts.length == 2 && ROUTING_SERVICES.contains(parts[1])) {
            return new GraphRoutes(resource("/content/" + key + "/graph.json")).answer(parts[1], query).toString().getBytes(StandardCharsets.UTF_8);
        } else if (parts[parts.length - 1].contains(".")) {
            return resource("/content" + path);
        }
        byte[] json = resource("/content" + path + ".json");
        return json != null ? new String(json, StandardCharsets.UTF_8).replace("{contentServer}", url()).getBytes(StandardCharsets.UTF_8) : null;
    }

    /**
     * A zip of the stored tiles; the entries are stored (not deflated) with their sizes in their headers,
     * or deflated, as ZipOutputStream writes them, with their sizes after their data.
     */
    private byte[] bundle(String tiles, boolean deflated) throws IOException {
        URL dir = ContentServer.class.getResource(tiles);
        File[] files;
        try {
            files = dir != null ? new File(dir.toURI()).listFiles() : null;
        } catch (URISyntaxException e) {
            return null;
        }
        if (files == null) {
            return null;
        }
        Arrays.sort(files);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (File file : files) {
                byte[] data = Files.readAllBytes(file.toPath());
                CRC32 crc = new CRC32();
                crc.update(data);
                ZipEntry entry = new ZipEntry(file.getName());
                if (!deflated) {
                    entry.setMethod(ZipEntry.STORED);
                    entry.setSize(data.length);
                    entry.setCrc(crc.getValue());
                }
                entry.setTime(lastModifiedSeconds * 1000);
                out.putNextEntry(entry);
                out.write(data);
                out.closeEntry();
            }
        }
        return zip.toByteArray();
    }

    // Live data: an MQTT broker (moquette 0.15) on loopback, and the live state endpoint
    // GET /api/state?topic={filter}, which answers, as a JSON list, the latest update published with
    // publishLive on each topic that matches the filter (MQTT's + and #). The SDK reads the two URLs
    // from the system properties quadarix.liveDataMqtt and quadarix.liveDataApi.

    private final java.util.Properties brokerConfig = new java.util.Properties();
    private final java.util.Map<String, String> liveState = new java.util.HashMap<>();
    private io.moquette.broker.Server broker;

    private void startLive() throws IOException {
        int port;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        brokerConfig.setProperty("host", "127.0.0.1");
        brokerConfig.setProperty("port", String.valueOf(port));
        brokerConfig.setProperty("allow_anonymous", "true");
        startBroker();
        server.createContext("/api/state", this::handleLiveState);

        String mqttUrl = "tcp://127.0.0.1:" + port;
        System.setProperty("quadarix.liveDataMqtt", mqttUrl);
        System.setProperty("quadarix.liveDataApi", url());
    }

    /**
     * Starts the broker, on the same port each time.
     */
    public void startBroker() throws IOException {
        broker = new io.moquette.broker.Server();
        broker.startServer(brokerConfig);
    }

    /**
     * Stops the broker, so that it cannot be reached until startBroker.
     */
    public void stopBroker() {
        broker.stopServer();
    }

    /**
     * Keeps a live update (JSON) for the state and publishes it on the topic; the broker publishes it itself.
     */
    public void publishLive(String topic, String update) {
        synchronized (liveState) {
            liveState.put(topic, update);
        }
        broker.internalPublish(io.netty.handler.codec.mqtt.MqttMessageBuilders.publish().topicName(topic)
                .qos(io.netty.handler.codec.mqtt.MqttQoS.AT_LEAST_ONCE)
                .payload(io.netty.buffer.Unpooled.copiedBuffer(update, java.nio.charset.StandardCharsets.UTF_8))
                .build(), "content-server");
    }

    private void handleLiveState(HttpExchange exchange) throws IOException {
        String filter = GraphRoutes.params(exchange.getRequestURI().getRawQuery()).get("topic");
        List<String> updates = new ArrayList<>();
        if (filter != null) {
            io.moquette.broker.subscriptions.Topic subscription = io.moquette.broker.subscriptions.Topic.asTopic(filter);
            synchronized (liveState) {
                for (java.util.Map.Entry<String, String> entry : liveState.entrySet()) {
                    if (io.moquette.broker.subscriptions.Topic.asTopic(entry.getKey()).match(subscription)) {
                        updates.add(entry.getValue());
                    }
                }
            }
        }
        byte[] body = ("[" + String.join(",", updates) + "]").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(filter != null ? 200 : 400, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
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
