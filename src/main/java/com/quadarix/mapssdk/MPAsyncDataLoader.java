/*
 * getMIDataAsync starts a thread that runs fetch, and fetch hands the request to a UrlLoader whose
 * callback, onFetched, sorts the outcome by HTTP status. A successful body is parsed by the
 * subclass, written to the store and kept in memory. get serves the copy in memory, loading the
 * stored copy the first time. data, terminated and urlLoader are volatile because the fetch thread
 * writes them while other threads read them. terminate cancels the request in flight and stops
 * later fetches and loads.
 */
package com.quadarix.mapssdk;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;
import com.quadarix.mapssdk.errors.MIError;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Base of the providers that fetch one document of the current solution from the content server,
 * at {apiURL}/{apiKey}[/{language}]/{name}. A fetch asks with If-Modified-Since when a stored copy
 * exists: 200 stores and delivers the new data, 304 delivers null (the stored copy stands), 403
 * reports the API key as invalid. Errors carry code 100 and the HTTP status (-1: no response).
 */
abstract class MPAsyncDataLoader<T> extends MPSyncDataLoader<T> implements MPDataProvider<T> {

    /**
     * Reads and writes the fields named for JSON (@SerializedName) only; the others are runtime state.
     */
    static final Gson gson = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes field) {
                    // A field without the annotation is skipped on both reading and writing, so
                    // after parsing it keeps its default value.
                    return field.getAnnotation(SerializedName.class) == null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> type) {
                    // No class is skipped as a whole; the filter works field by field.
                    return false;
                }
            })
            .registerTypeAdapter(Geometry.class, new GeometryAdapter())
            .create();

    private final String name;
    private final boolean perLanguage;
    /**
     * Written by the fetch thread and by save, and read from any thread through get.
     */
    private volatile T data;
    /**
     * Only terminate sets this, and nothing here sets it back to false.
     */
    private volatile boolean terminated;
    /**
     * Holds the request in flight; fetch sets it before the request starts, onFetched clears it,
     * and terminate reads it to cancel.
     */
    volatile UrlLoader urlLoader;

    MPAsyncDataLoader(String name, boolean perLanguage) {
        this.name = name;
        this.perLanguage = perLanguage;
    }

    /**
     * Reads a GeoJSON geometry as the class its type names, and writes it with all its fields.
     */
    private static final class GeometryAdapter implements JsonSerializer<Geometry>, JsonDeserializer<Geometry> {

        @Override
        public Geometry deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            // The JSON must be an object with a string "type" member, which picks the concrete
            // class.
            return context.deserialize(json, geometryClass(json.getAsJsonObject().get("type").getAsString()));
        }

        @Override
        public JsonElement serialize(Geometry geometry, Type type, JsonSerializationContext context) {
            // Serializing with the runtime class writes the subclass's fields and does not come
            // back into this adapter, which is registered for Geometry itself.
            return context.serialize(geometry, geometry.getClass());
        }
    }

    private static Class<? extends Geometry> geometryClass(String type) {
        switch (type) {
            case Geometry.POINT:
                return Point.class;
            case Geometry.MULTIPOINT:
                return MultiPointGeometry.class;
            case Geometry.LINESTRING:
                return LineStringGeometry.class;
            case Geometry.MULTILINESTRING:
                return MultiLineStringGeometry.class;
            case Geometry.POLYGON:
                return PolygonGeometry.class;
            case Geometry.MULTIPOLYGON:
                return MultiPolygonGeometry.class;
            default:
                // An unknown type fails the parse; onFetched catches this and reports error 100.
                throw new JsonParseException("Unknown geometry type: " + type);
        }
    }

    static <X> X read(InputStream input, Type type) {
        // The bytes are decoded as UTF-8 whatever the platform default is.
        return gson.fromJson(new InputStreamReader(input, StandardCharsets.UTF_8), type);
    }

    @Override
    protected String getDataKey() {
        // Without a language the key is the API key and the name joined by "_", so each solution
        // keeps its own stored copy.
        return (perLanguage ? QuadaRix.getCurrentDataKey() : QuadaRix.getCurrentApiKey()) + "_" + name;
    }

    private String getUrl() {
        return UrlLoader.getApiBaseUrl() + "/" + QuadaRix.getApiKeyValue()
                + (perLanguage ? "/" + QuadaRix.getCurrentLanguage() : "") + "/" + name;
    }

    @Override
    public void getMIDataAsync(OnMPDataReadyListener<T> listener) {
        // fetch runs on a newly started thread, not on the caller's.
        new ImageLoaderThread(() -> fetch(listener)).start();
    }

    /**
     * Fetches on the calling thread and delivers the result there.
     */
    final void fetch(OnMPDataReadyListener<T> listener) {
        // After terminate the listener is never called.
        if (terminated) {
            return;
        }
        if (!AppSettings.isAllowedToDownloadData()) {
            // Download not allowed gets the same answer as 304: no data and no error.
            listener.onDataReady(null, null);
            return;
        }
        String dataKey = getDataKey();
        // Without a stored copy the header is left out, so the server sends the whole document.
        String ifModifiedSince = dataStore.isAvailable(dataKey, false) ? dataStore.getDate(dataKey) : null;
        UrlLoader loader = new UrlLoader();
        // Stored before readUrl so that a terminate during the request can cancel it.
        urlLoader = loader;
        loader.readUrl(getUrl(), ifModifiedSince, null, (body, status) -> onFetched(listener, body, status));
    }

    private void onFetched(OnMPDataReadyListener<T> listener, String body, int status) {
        // Cleared first so that terminate no longer tries to cancel a finished request.
        urlLoader = null;
        switch (status) {
            case HttpURLConnection.HTTP_OK: {
                T parsed = null;
                try {
                    // A null body throws inside the try as well, so it ends as a parse error with
                    // code 100.
                    parsed = parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
                } catch (Exception e) {
                    if (dbglog.isDeveloperMode()) {
                        dbglog.LogE(LOG_TAG, "Could not parse " + name + ": " + e);
                    }
                }
                // A parse that throws and one that returns null both give this error, and the
                // stored copy is left unchanged.
                if (parsed == null) {
                    listener.onDataReady(null, new MIError(100, "Could not parse " + name, status));
                    return;
                }
                // The raw body is stored only after it has parsed, so the store never holds a body
                // that fails to parse.
                writeCache(body);
                data = parsed;
                listener.onDataReady(parsed, null);
                return;
            }
            // 204 is treated like 304: the listener gets neither data nor error.
            case HttpURLConnection.HTTP_NO_CONTENT:
            case HttpURLConnection.HTTP_NOT_MODIFIED:
                listener.onDataReady(null, null);
                return;
            case HttpURLConnection.HTTP_FORBIDDEN:
                // The key error is raised before the listener hears of the failure.
                QuadaRix.notifyApiKeyError();
                listener.onDataReady(null, new MIError(100, status));
                return;
            default:
                // Any other status, -1 included, gives code 100 with that status.
                listener.onDataReady(null, new MIError(100, status));
        }
    }

    /**
     * The data last fetched, else the stored copy.
     */
    @Override
    public T get() {
        // Reading the volatile field once keeps the check and the return consistent.
        T current = data;
        // After terminate nothing is loaded from storage, and since terminate also cleared data,
        // this returns null.
        if (current == null && !terminated) {
            current = load();
            data = current;
        }
        return current;
    }

    @Override
    public void getMIDataSync(OnMPDataReadyListener<T> readyListener) {
        // Called at once on this thread with a null error, even when get returns null.
        readyListener.onDataReady(get(), null);
    }

    @Override
    public void save(T data) {
        this.data = data;
        // The same gson writes it, so only annotated fields reach the store.
        writeCache(gson.toJson(data));
    }

    /**
     * Drops the data held in memory; the stored copy stays for the next If-Modified-Since.
     */
    @Override
    public void clearCachedData() {
        data = null;
    }

    @Override
    public void clearCache() {
        // Only the copy in memory goes; the stored copy stays.
        clearCachedData();
    }

    @Override
    public void terminate() {
        // Set first so that a fetch starting after this returns at once.
        terminated = true;
        // Copied to a local because onFetched may clear the field between the null check and the
        // cancel.
        UrlLoader loader = urlLoader;
        if (loader != null) {
            loader.cancelRequest();
        }
        // Cleared after the flag is set, so get cannot fill it again from storage.
        data = null;
    }
}
