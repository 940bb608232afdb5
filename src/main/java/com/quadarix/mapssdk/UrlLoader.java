/*
 * Performs one blocking HTTP GET with gzip support and reports the status with the body as UTF-8
 * text, or streams the body into a file. The short readUrl forms report to onResult, which
 * subclasses override; the four-argument form takes any listener. The open connection sits in a
 * volatile field so cancelRequest can disconnect it from another thread, and once cancelled the
 * instance reports no further result.
 */
package com.quadarix.mapssdk;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * Reads a URL with a GET on the calling thread, optionally conditional (If-Modified-Since), and
 * reports the body (or writes it to a file) with the HTTP status; -1 when no response came.
 */
class UrlLoader {

    static final String TAG = "UrlLoader";

    /**
     * Gets the Last-Modified header of a 200 response, before the body is read.
     */
    interface LastModifiedListener {
        void onLastModifiedReady(String lastModified);
    }

    interface OnResultListener {
        void onResult(String result, int status);
    }

    private LastModifiedListener lastModifiedListener;
    private volatile HttpURLConnection connection;
    private volatile boolean cancelled;

    UrlLoader() {
    }

    /**
     * The base URL of the content server.
     */
    static String getApiBaseUrl() {
        return BuildConfig.apiURL;
    }

    /**
     * Receives the result of readUrl(url) and readUrl(url, ifModifiedSince).
     */
    public void onResult(String result, int status) {
    }

    void setLastModifiedListener(LastModifiedListener listener) {
        this.lastModifiedListener = listener;
    }

    void readUrl(String url) {
        readUrl(url, null);
    }

    void readUrl(String url, String ifModifiedSince) {
        readUrl(url, ifModifiedSince, null, this::onResult);
    }

    /**
     * With a target file the body is written there and the result string is null.
     */
    void readUrl(String url, String ifModifiedSince, File target, OnResultListener listener) {
        String result = null;
        // Stays -1 when no status arrives, such as on a connect timeout or an unknown host.
        int status = -1;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            connection = conn;
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Setting Accept-Encoding by hand turns off the connection's transparent
            // decompression, so gzip bodies are unwrapped below.
            conn.addRequestProperty("Accept-Encoding", "gzip");
            if (!TextUtils.isEmpty(ifModifiedSince)) {
                conn.addRequestProperty("If-Modified-Since", ifModifiedSince);
            }
            status = conn.getResponseCode();
            // Only a 200 has its body read; any other status, such as 304 after If-Modified-Since,
            // reports a null result with that status.
            if (status == HttpURLConnection.HTTP_OK) {
                String lastModified = conn.getHeaderField("Last-Modified");
                if (lastModified != null && lastModifiedListener != null) {
                    lastModifiedListener.onLastModifiedReady(lastModified);
                }
                InputStream in = conn.getInputStream();
                String encoding = conn.getHeaderField("Content-Encoding");
                if (encoding != null && encoding.toLowerCase(Locale.ROOT).contains("gzip")) {
                    in = new GZIPInputStream(in);
                }
                try (InputStream body = in; OutputStream out = target != null ? new FileOutputStream(target) : new ByteArrayOutputStream()) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = body.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                    if (target == null) {
                        result = new String(((ByteArrayOutputStream) out).toByteArray(), StandardCharsets.UTF_8);
                    }
                }
            }
        } catch (IOException e) {
            if (dbglog.isDeveloperMode()) {
                dbglog.LogW(TAG, "readUrl(" + url + "): " + e);
            }
            // A read that fails after a 200 is reported as -1 instead of as a success with a
            // partial body.
            if (status == HttpURLConnection.HTTP_OK) {
                status = -1;
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // Cleared so a later cancelRequest does not disconnect a finished connection.
            connection = null;
        }
        if (!cancelled && listener != null) {
            listener.onResult(result, status);
        }
    }

    /**
     * Stops a request in flight; its result is not reported.
     */
    void cancelRequest() {
        // The flag is set first so that a readUrl ended by this disconnect sees it and skips the
        // callback.
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }
}
