/*
 * Keeps a local copy of the offline floor tiles. It asks the tile server for the current bundle
 * link, downloads the zip to a temp file, and stores each entry's bytes and time in a DataStore.
 * checkForTileUpdates or syncTilesAsync start a new thread running dispatchSync, which either
 * downloads a given link or runs checkOfflineTilesAvailability and passes its answer through
 * handleAvailability to downloadTiles. downloadTiles then runs downloadAndExtractTiles and
 * onTilesDownloaded on a fresh download thread. Requests are conditional on If-Modified-Since: the
 * response's Last-Modified waits in pendingLastModified and is saved to lastModified and shared
 * preferences only after a full extraction. All state is static and shared across calls.
 */
package com.quadarix.mapssdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quadarix.mapssdk.errors.MIError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@SuppressWarnings({"SameParameterValue", "unused"})
final public class FloorTileOfflineManager {

    // Gets a non-null tilesUrl with a null error when the server names a bundle. Otherwise
    // tilesUrl is null, and the error is null for 204 or 304 (nothing new) or set for any failure.
    interface OnCheckForOfflineTilesAvailabilityResult {
        void onOfflineTilesAvailable(String tilesUrl, MIError error);
    }

    // On success lastModified is the HTTP date of when extraction started. A null date with a null
    // error means there is nothing to update (offline, disabled, 204 or 304), and a null date with
    // an error means the sync failed.
    interface OnCheckForUpdatesResult {
        void onPreTilesUpdate(String lastModified, MIError error);
    }

    static final String TAG = FloorTileOfflineManager.class.getSimpleName();
    // In-memory copy of the stored Last-Modified; null means not loaded, so
    // checkOfflineTilesAvailability falls back to shared preferences. Written only by
    // storeLastModified and reset by clearStoredTimestamp.
    static String lastModified = null;
    // Rebuilt on each checkForTileUpdates call as the API key with "_tiles" appended.
    static String tilesKey = null;
    // The Last-Modified of the latest availability answer, kept until its tiles are stored
    private static String pendingLastModified = null;

    // Key value for the shared preference to store the LastModified time of latest update
    private static final String MI_OFFLINE_D_TILES_TIMESTAMP = "MIOfflineDTilesTimestamp";

    // The tile bundle server; the system property "quadarix.tilesApiURL" points it elsewhere
    private static final String TILES_API_URL = System.getProperty("quadarix.tilesApiURL", "https://api.tiles.example");

    static void init() {
    }

    // When false, syncTilesAsync and checkOfflineTilesAvailability return without calling their
    // listener, while checkForTileUpdates still answers with a null date and a null error.
    private static boolean enabled = true;

    /*
  Extract tiles.zip into the app's internal file storage
  Check if new content is available before downloading, using Last-Modified, If-Modified-Since headers
   */
    private static OnCheckForUpdatesResult updateResult;
    private static boolean downloading = false;
    // The latest extraction thread. downloadTiles interrupts it if it is still running before
    // starting another, and onTilesDownloaded checks the interrupt flag between zip entries.
    private static Thread downloadThread;
    // Applied to each download thread just before it starts.
    private static int threadPriority = Thread.NORM_PRIORITY;

    /*
    Starts a tile sync when online and enabled, otherwise reports that there is no update.
    */
    static void checkForTileUpdates(OnCheckForUpdatesResult updateResult) {
        tilesKey = QuadaRix.getAPIKey() + "_tiles";
        if (MPConnectivityUtils.isOnline() && enabled) {
            syncTilesAsync(null, updateResult);
        } else {
            // Being offline or disabled counts as no update rather than as an error.
            if (updateResult != null) {
                updateResult.onPreTilesUpdate(null, null);
            }
        }
    }

    /*
    Helper method to parse a TileSourceConfig from a json string.
    Returns null if the string has no contents.
     */
    static TileSourceConfig parseTilesInfo(String jsonResult) {
        TileSourceConfig config = null;
        // JSONUtil.isEmpty treats null and strings shorter than two characters as empty, so null,
        // "" or "{" return null without parsing and the caller reports error 2010.
        if (!JSONUtil.isEmpty(jsonResult)) {
            Gson gson = new GsonBuilder().create();
            // The TypeToken gives Gson the target type; for this non-generic class it matches
            // passing TileSourceConfig.class.
            Type tileSourcesType = new TypeToken<TileSourceConfig>() {
            }.getType();
            config = gson.fromJson(jsonResult, tileSourcesType);
        }
        return config;
    }

    /*
    This method queries the tile server for availability of the offline tiles.
     */
    static void checkOfflineTilesAvailability(final OnCheckForOfflineTilesAvailabilityResult listener) {
        if (enabled) {
            // The API key value fills solutionId; v=5 is sent unchanged on every request.
            URITemplate template = new URITemplate(TILES_API_URL + "/sync/tiles?solutionId={solutionId}&v=5");
            HashMap<String, String> map = new HashMap<>(1);
            map.put("solutionId", QuadaRix.getApiKeyValue());

            String url = template.generate(map);

            UrlLoader urlloader = new UrlLoader() {
                @Override
                public void onResult(String res, int status) {
                    //Normal request
                    if (status == HttpURLConnection.HTTP_OK) {
                        TileSourceConfig config = parseTilesInfo(res);
                        // A 200 answer still fails with 2010 when the body is empty or the parsed
                        // config has no tileUrl.
                        if (config != null && !TextUtils.isEmpty(config.tileUrl)) {
                            if (listener != null) {
                                listener.onOfflineTilesAvailable(config.tileUrl, null);
                                dbglog.LogW(UrlLoader.TAG, "offline tiles are available on the link " + config.tileUrl);
                            }
                        } else {
                            if (listener != null) {
                                listener.onOfflineTilesAvailable(null, new MIError(2010));
                            }
                        }
                        // Returning here leaves the block below to handle non-200 statuses only.
                        return;
                    }
                    //Request was actually made, but we got back an error
                    if (listener != null) {
                        MIError error = null;
                        if (status == HttpURLConnection.HTTP_OK) {
                            // No-op
                        } else if (status == HttpURLConnection.HTTP_NO_CONTENT || status == HttpURLConnection.HTTP_NOT_MODIFIED) {
                            //Server says there is no new data to download
                            error = null;
                        } else if (status == HttpURLConnection.HTTP_FORBIDDEN) {
                            // A 403 is also reported to the SDK's key handling before error 100
                            // with the status is returned.
                            QuadaRix.notifyApiKeyError();  //Let the SDK handle this
                            error = new MIError(100, HttpURLConnection.HTTP_FORBIDDEN);
                        } else {
                            // Every other status, such as 500, becomes 2009 carrying that status.
                            error = new MIError(2009, status);
                        }
                        listener.onOfflineTilesAvailable(null, error);
                    }
                }
            };

            // The If-Modified-Since value comes first from memory, then from the saved preference,
            // then "" when there is no context; "" makes the request unconditional.
            String lastMod = lastModified;
            if (lastMod == null) {
                Context context = QuadaRix.getApplicationContextOrNull();

                if (context != null) {
                    SharedPreferences preferences = context.getSharedPreferences("com.quadarix.mapssdk.SettingsSharedPreferences", Context.MODE_PRIVATE);
                    lastMod = preferences.getString(MI_OFFLINE_D_TILES_TIMESTAMP, "");
                } else {
                    lastMod = "";
                }
            }

            // The response's Last-Modified is only parked in pendingLastModified.
            // storeLastModified commits it after a complete extraction, so a failed or interrupted
            // download is fetched again on the next check instead of being skipped by a 304.
            urlloader.setLastModifiedListener(new UrlLoader.LastModifiedListener() {
                @Override
                public void onLastModifiedReady(String lastModifiedVal) {
                    pendingLastModified = lastModifiedVal;
                }
            });

            if (!lastMod.equals("")) {
                urlloader.readUrl(url, lastMod);
            } else {
                urlloader.readUrl(url);
            }
        }
    }

    // Makes the Last-Modified of the stored tiles the If-Modified-Since of later checks
    private static void storeLastModified() {
        // pendingLastModified is copied even when null, in which case the next check reloads the
        // preference; the preference itself is only written for a non-empty value.
        lastModified = pendingLastModified;

        Context context = QuadaRix.getApplicationContextOrNull();

        if (context != null && !TextUtils.isEmpty(lastModified)) {
            SharedPreferences preferences = context.getSharedPreferences("com.quadarix.mapssdk.SettingsSharedPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor settings = preferences.edit();
            settings.putString(MI_OFFLINE_D_TILES_TIMESTAMP, lastModified);

            // apply() writes to disk in the background, while the in-memory lastModified is
            // already current.
            settings.apply();
        }
    }

    // A null link with a null error (204 or 304) reaches the listener as no update; only a link
    // with no error starts a download.
    private static void handleAvailability(OnCheckForUpdatesResult listener, String downloadLink, MIError remoteError) {
        if (remoteError != null || downloadLink == null) {
            if (listener != null) {
                listener.onPreTilesUpdate(null, remoteError);
            }
        } else {
            downloadTiles(downloadLink, listener);
        }
    }

    // On 200, unzips the temp file into dataStore, storing each non-empty file entry's bytes and
    // time under its entry name. It then reports success, interruption (2006), IO failure (2001)
    // or temp-file deletion failure (2002). Each entry is buffered whole in memory before it is
    // stored.
    private static void onTilesDownloaded(OnCheckForUpdatesResult listener, File tempFile, DataStore dataStore, String res, int status) {
        if (status == HttpURLConnection.HTTP_OK) {
            boolean errorEvent = false;
            // Taken before extraction; it becomes the reported date and the start of the duration
            // log.
            long time = System.currentTimeMillis();

            if (dbglog.isDeveloperMode()) {
                dbglog.Log(TAG, "downloadAndExtractTiles - Downloaded new tile data: " + tempFile.length() + " bytes");
            }
            ZipInputStream zis = null;
            try {
                //File is downloaded, now extract to internal storage
                boolean interrupted = Thread.currentThread().isInterrupted();
                InputStream is;
                is = new FileInputStream(tempFile);
                zis = new ZipInputStream(is);
                ZipEntry entry;
                while ((entry = zis.getNextEntry()) != null) {
                    // Checked before each entry, so an interrupt from a newer downloadTiles stops
                    // at an entry boundary; entries stored so far remain in dataStore.
                    interrupted = Thread.currentThread().isInterrupted();
                    if (interrupted) {
                        break;
                    }
                    long entrySize = entry.getSize();
                    // -1: the size is not in the entry's header (it follows the data)
                    if (entrySize != 0 && !entry.isDirectory()) {
                        // The bytes end up in one array, whose length is an int.
                        if (entrySize > Integer.MAX_VALUE) {
                            throw new IOException("Zip entry too large: " + entry.getName());
                        }
                        // Initial capacity is the entry size capped at 8192: a 500-byte entry
                        // starts at 500, a 100000-byte or unknown-size entry at 8192, and the
                        // stream grows as needed.
                        ByteArrayOutputStream out = new ByteArrayOutputStream(entrySize > 0 ? (int) Math.min(entrySize, 8192) : 8192);
                        byte[] buffer = new byte[8192];
                        int count;
                        // read returns -1 at the end of the current entry, not of the archive, so
                        // this loop copies exactly one entry.
                        while ((count = zis.read(buffer, 0, buffer.length)) != -1) {
                            out.write(buffer, 0, count);
                        }
                        byte[] data = out.toByteArray();
                        dataStore.putData(entry.getName(), data);
                        dataStore.putTimestamp(entry.getName(), entry.getTime());
                    }
                }
                // Setting errorEvent keeps the success branch below from running; without a
                // listener nothing is reported either way.
                if (interrupted && listener != null) {
                    errorEvent = true;
                    listener.onPreTilesUpdate(null, new MIError(2006));
                }
            } catch (IOException e) {
                if (dbglog.isDeveloperMode()) {
                    dbglog.LogI(TAG, "downloadAndExtractTiles - Offline data extraction IOException: " + e + "ms");
                }
                //Use 2001 as UPDATE_FAILURE_DOWNLOAD_INTERRUPTED error
                if (listener != null) {
                    errorEvent = true;
                    listener.onPreTilesUpdate(null, new MIError(2001));
                }

            } finally {
                // Closing the zip stream also closes the FileInputStream beneath it.
                try {
                    if (zis != null) {
                        zis.close();
                    }
                } catch (IOException ignored) {
                }
                try {
                    tempFile.delete(); //Delete successfully extracted file, or the file may be incomplete. Make sure the temp file is deleted always
                } catch (SecurityException e) {
                    if (dbglog.isDeveloperMode()) {
                        dbglog.LogI(TAG, "downloadAndExtractTiles - Offline data extraction SecurityException: " + e + "ms");
                    }
                    // Reported only if nothing failed earlier, so the listener receives at most
                    // one error per download.
                    if (!errorEvent && listener != null) {
                        errorEvent = true;
                        MIError error = new MIError(2002);
                        listener.onPreTilesUpdate(null, error);
                    }
                }
            }
            // Last-Modified is committed only on this path, which needs no error and a listener
            // present.
            if (!errorEvent && listener != null) {
                //The tiles are stored, send the result to the listener
                storeLastModified();
                // Milliseconds are cut to whole seconds before formatting, e.g. 5123 becomes 5.
                String date = DateUtils.formatHttpDate(time / 1000);
                dbglog.LogW(TAG, "offline tiles have been downloaded");
                listener.onPreTilesUpdate(date, null);
            }
            if (dbglog.isDeveloperMode()) {
                dbglog.LogI(TAG, "downloadAndExtractTiles - Offline data extraction done. Took: " + (System.currentTimeMillis() - time) + "ms");
            }
        } else {
            if (listener != null) {
                // A 304 means the bundle did not change, so no error is sent; any other non-200
                // status becomes 2004.
                listener.onPreTilesUpdate(null, status == HttpURLConnection.HTTP_NOT_MODIFIED ? null : new MIError(2004));
            }
        }
    }

    // Queries availability and hands the answer to handleAvailability, which may start a download.
    private static void syncTiles(final OnCheckForUpdatesResult listener) {
        checkOfflineTilesAvailability(new OnCheckForOfflineTilesAvailabilityResult() {
            // URL to the file to download.
            public void onOfflineTilesAvailable(String downloadLink, MIError remoteError) {
                handleAvailability(listener, downloadLink, remoteError);
            }
        });
    }

    // Each call starts a new thread even if an earlier sync is still running; when disabled
    // nothing starts and the listener is never called.
    static void syncTilesAsync(final String downloadLink, final OnCheckForUpdatesResult listener) {
        if (enabled) {
            (new Thread(()-> dispatchSync(downloadLink, listener))).start();
        }
    }

    // Downloads into a fresh temp file and hands the status to onTilesDownloaded, which deletes
    // the file; if the temp file cannot be created the listener gets 2005.
    private static void downloadAndExtractTiles(final String downloadLink, final OnCheckForUpdatesResult listener, final DataStore dataStore) {
        UrlLoader urlloader = new UrlLoader();
        File tempFile;
        try {
            tempFile = File.createTempFile("newtiles", "zip");
            urlloader.readUrl(downloadLink, null, tempFile, (res, status) -> onTilesDownloaded(listener, tempFile, dataStore, res, status));
        } catch (IOException e) {
            if (dbglog.isDeveloperMode()) {
                dbglog.LogE(TAG, "downloadAndExtractTiles: " + e.getMessage());
            }
            if (listener != null) {
                listener.onPreTilesUpdate(null, new MIError(2005));
            }
        }
    }

    // Read at the start of the entry methods, so it does not stop a download already running.
    static void setEnabled(boolean enabled) {
        FloorTileOfflineManager.enabled = enabled;
    }

    // Clears the stored Last-Modified value and all values in the settings SharedPreferences.
    static void clearStoredTimestamp() {
        // Resetting lastModified makes the next check read the now-empty preference and send an
        // unconditional request.
        lastModified = null;
        Context context = QuadaRix.getApplicationContextOrNull();
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("com.quadarix.mapssdk.SettingsSharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.clear();
        prefEditor.apply();
    }

    // Without a context the listener gets 2007 and no thread starts.
    private static void downloadTiles(final String downloadLink, final OnCheckForUpdatesResult listener) {
        downloading = false;
        Context context = QuadaRix.getApplicationContextOrNull();

        if (context == null) {
            if (listener != null) {
                listener.onPreTilesUpdate(null, new MIError(2007));
            }
            return;
        }

        // Created on the calling thread and handed to the download thread.
        final DataStore dataStore = new DataStore(context);

        // An older extraction that is still running is interrupted; it then reports 2006 to its
        // own listener.
        if (downloadThread != null && downloadThread.isAlive() && !downloadThread.isInterrupted()) {
            downloadThread.interrupt();
        }
        downloadThread = new ImageLoaderThread(() -> {
            downloadAndExtractTiles(downloadLink, listener, dataStore);
        });

        downloadThread.setPriority(threadPriority);
        downloadThread.start();
    }

    // A given link skips the availability query and is downloaded directly; null goes through
    // syncTiles.
    private static void dispatchSync(String downloadLink, OnCheckForUpdatesResult listener) {
        if (downloadLink != null) {
            downloadTiles(downloadLink, listener);
        } else {
            syncTiles(listener);
        }
    }
}
