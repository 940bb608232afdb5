/*
 * Stand-in for the QuadaRix content server, for tests: an HTTP server on loopback (ephemeral
 * port) serving the solution data stored under /content/{apiKey}/ on the classpath.
 * GET /{apiKey}/{name} answers content/{apiKey}/{name}.json; GET /{apiKey}/{language}/{name}
 * answers content/{apiKey}/{language}/{name}.json; a path whose last part has an extension (an
 * image) answers that file as stored. In the JSON documents "{contentServer}" stands for this
 * server's URL. Floor tiles: GET /{apiKey}/tiles/{style}/{floor}/{z}/{x}/{y}.png answers
 * content/{apiKey}/tiles/l{floor}_z{z}_x{x}_y{y}.png, one set of tiles for every style. The offline
 * tile bundle: GET /sync/tiles?solutionId={apiKey} answers {"tileURL": the bundle's URL}, and
 * GET /{apiKey}/tiles.zip a zip built from the stored tiles, one entry per tile under its file name.
 * A key with no stored solution gets 403, a missing document 404. Every answer carries
 * Last-Modified (the time the data last changed); a request whose If-Modified-Since is not older
 * gets 304. GET /{apiKey}/directions, /matrix and /contains answer from the stored route graph
 * (GraphRoutes).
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
            String query = exchange.getRequestURI().getQuery();
            key = query != null ? query.replaceAll("(^|.*&)solutionId=([^&]*).*", "$2") : "";
        }
        int status;
        byte[] body = null;
        if (!"GET".equals(exchange.getRequestMethod())) {
            status = 405;
        } else if (resource("/content/" + key + "/solution.json") == null) {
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
            return bundle(tiles);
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
     * A zip of the stored tiles; the entries are stored (not deflated) with their sizes in their headers.
     */
    private byte[] bundle(String tiles) throws IOException {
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
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                entry.setCrc(crc.getValue());
                entry.setTime(lastModifiedSeconds * 1000);
                out.putNextEntry(entry);
                out.write(data);
                out.closeEntry();
            }
        }
        return zip.toByteArray();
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
