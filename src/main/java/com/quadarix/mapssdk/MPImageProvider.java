/*
 * Loads bitmaps for image URLs in batches on a background executor, using a process-wide memory
 * map, a disk store and the network. A public call wraps the URLs in a BatchRequest, and
 * submitBatch queues it. fetchBatch then gives each URL its own thread running an ItemFetchTask,
 * joins them all and hands a url-keyed result map to the listener. Each task reads the caches
 * first. When online, it then asks the server with If-Modified-Since: a 304 falls back to the
 * cached bitmap, and a 200 refreshes both caches. The volatile terminated flag is checked between
 * steps, so terminate() can drop pending work and suppress callbacks.
 */
package com.quadarix.mapssdk;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.quadarix.mapssdk.errors.MIError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;

public class MPImageProvider implements ImageProvider {

    /**
     * Per-url state passed between the cache and remote steps. checkCacheFreshness sets the
     * freshness flags and dates, and loadFromCache turns them into ifModifiedSince. loadFromRemote
     * records httpStatus, which is 0 until a request is made and -1 when one fails before a
     * response.
     */
    final class CacheEntry {
        String  url;
        Bitmap  bitmap;
        String  cachedLastModified,
                localLastModified;
        String  ifModifiedSince;
        String  cacheKey;
        int     httpStatus;
        boolean fromDisk,
                needsFetch,
                staleLocal,
                useLocal,
                loaded;

        CacheEntry(String url) {
            this.url = url;
            bitmap = null;
            cachedLastModified = localLastModified = ifModifiedSince = cacheKey = null;
            httpStatus = 0;
            fromDisk = needsFetch = staleLocal = useLocal = loaded = false;
        }

        @Override
        protected final void finalize() throws Throwable {
            super.finalize();
        }
    }
    /**
     * Shared by every instance and accessed from many loader threads, through a synchronized map;
     * entries are keyed by the exact url string.
     */
    static final Map<String, CacheEntry> cache = Collections.synchronizedMap(new HashMap<>());

    /**
     * Loads one url of a batch and writes its MPImageBatchItem into the shared results array at
     * its own index, so parallel tasks never write the same slot.
     */
    final class ItemFetchTask implements Runnable {
        final MPImageBatchItem[]    results;
        final int                   index;
        final String                url;

        ItemFetchTask(int index, String url, MPImageBatchItem[] results) {
            this.index = index;
            // Blank or whitespace-only urls become null here, so run() reports them without
            // touching the caches.
            this.url = (url != null && url.trim().length() > 0) ? new String(url) : null;
            this.results = results;
        }

        @Override
        protected final void finalize() throws Throwable {
            super.finalize();
        }

        public void run() {
            int httpStatus;

            if (terminated) {
                return;
            }

            Bitmap bitmap;
            // A null url yields a 404 item with no bitmap rather than leaving the slot empty.
            if (url == null) {
                results[index] = new MPImageBatchItem(null, HttpURLConnection.HTTP_NOT_FOUND);
                return;
            }
            // Try the cache
            CacheEntry cacheEntry = cache.get(url);
            // A url seen for the first time gets a fresh entry, which only enters the shared map
            // once loadFromCache or loadFromRemote stores it through putCacheEntry.
            if (cacheEntry == null) {
                cacheEntry = new CacheEntry(url);
            }
            bitmap = loadFromCache(cacheEntry);
            if (terminated) {
                return;
            }
            // When online, also try remote; a remote bitmap replaces the cached one
            if (MPConnectivityUtils.isOnline()) {
                Bitmap remoteBitmap = loadFromRemote(cacheEntry);
                if (remoteBitmap != null)
                    bitmap = remoteBitmap;
            }
            if (terminated) {
                return;

            }
            // Any status of 0 or below (no request made, or it failed before a response) is
            // reported as 404. For example, offline with a fresh entry, httpStatus stays 0, so a
            // bitmap found on disk arrives with status 404.
            httpStatus = (cacheEntry.httpStatus > 0) ? cacheEntry.httpStatus : HttpURLConnection.HTTP_NOT_FOUND;
            results[index] = new MPImageBatchItem(bitmap, httpStatus);
        }
    }

    /**
     * Pairs the url list with its listener; the list is held as given, not copied.
     */
    final class BatchRequest {
        final List<String>                      urls;
        final OnMultipleImagesLoadedListener    listener;
        final long                              checksum;

        BatchRequest(List<String> imageUrls, OnMultipleImagesLoadedListener listener) {
            this.checksum = computeChecksum(imageUrls, ((listener != null) ? listener.toString() : null));
            this.urls = imageUrls;
            this.listener = listener;
        }
    }

    /* Static compute checksum over the list of imageUrls + extra object.
    */
    static long computeChecksum(List<String> imageUrls, String optStr) {
        // CRC32 over each non-null url's bytes in the platform default charset, then over the
        // optional string. Null urls and a null optStr add nothing, so a list with an extra null
        // gives the same value as the list without it.
        CRC32 crc = new CRC32();
        for (String url: imageUrls) {
            if (url != null) {
                crc.update(url.getBytes());
            }
        }
        if (optStr != null) {
            crc.update(optStr.getBytes());
        }
        return crc.getValue();
    }

    static final String LOG_TAG = MPImageProvider.class.getSimpleName();
    protected static final int RETRY_DELAY_IN_MS    = 1000;
    protected static final int RETRY_TIMES          = 2;
    static int batchCount;
    static int pendingLoads;
    static int retryCounter;

    // private data members
    private DataStore diskCache = new DataStore();

    @SuppressLint("StaticFieldLeak")
    private static volatile MPImageProvider instance  = null;
    /**
     * Set only by terminate(). Loader threads and callbacks check it between steps and stop
     * quietly once it is true.
     */
    volatile boolean terminated;

    private final ThreadPoolExecutor executor;
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();


    ///////////////////////////////////////////////////////////////////////////////////////////////


    private MPImageProvider() {
        terminated = false;
        // A core size of 0 with an unbounded queue means ThreadPoolExecutor starts a worker only
        // when none is running, so queued batches run one after another. The 10 ms keep-alive lets
        // that worker end soon after the queue drains.
        executor = new ThreadPoolExecutor( 0,
                ThreadPoolConfig.getMaxPoolSize(),
                10L,
                TimeUnit.MILLISECONDS,
                taskQueue);
    }

    /**
     * Double-checked locking on the volatile field, so only one provider is built even when
     * several threads call get() at once.
     */
    public static MPImageProvider get() {
        if (instance == null) {
            synchronized(MPImageProvider.class) {
                if (instance == null) {
                    instance = new MPImageProvider();
                }
            }
        }
        return instance;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void terminate() {
        // The flag is set first, so running tasks and pending callbacks stop before the queue is
        // cleared and workers are interrupted.
        terminated = true;
        try {
            taskQueue.clear();
        } catch (UnsupportedOperationException ignored){}
        executor.shutdownNow();
        // Clears the static map, which every instance shares.
        clearCache();
        // A later get() builds a new provider with its own executor, since this one cannot accept
        // work again.
        instance = null;
    }

    @Override
    public void loadImageAsync(String imageUrl, OnSingleImageLoadedListener listener) {
        // Blank urls are rejected on the caller's thread with error 4000 before any batch is
        // queued.
        if (TextUtils.isEmpty(imageUrl) || (imageUrl.trim().length() == 0)) {
            if (listener != null) {
                listener.onResult(null, new MIError(4000, "loadImageAsync - Empty or null imageUrl"));
            }
            else {
                if (dbglog.isDeveloperMode())
                    dbglog.LogW(LOG_TAG, "loadImageAsync - Empty imageUrl");
            }
            return;
        }

        if (terminated)
            return;

        // With no listener the batch still runs, so the image is only loaded into the caches.
        OnMultipleImagesLoadedListener onMultipleImages = null;
        if (listener != null) {
            onMultipleImages = new OnMultipleImagesLoadedListener() {
                String imgUrl;
                OnSingleImageLoadedListener target;
                {
                    this.imgUrl = new String("" + imageUrl);
                    this.target = listener;
                }
                public void onResult(HashMap<String, MPImageBatchItem> results, MIError error) {
                    if (target != null) {
                        if (terminated)
                            return;

                        Bitmap bitmapResult = null;
                        if (results != null) {
                            // Looked up by the same url string the batch used as its map key.
                            MPImageBatchItem batchItem = results.get(imgUrl);
                            if (batchItem != null) {
                                bitmapResult = batchItem.bitmap;
                                // A missing bitmap without a batch error becomes error 4000
                                // carrying the item's http status, such as 404 for an offline miss
                                // or the server's own code.
                                if (error == null && bitmapResult == null) {
                                    error = new MIError(4000, "loadImageAsync()", batchItem.httpStatus);
                                }
                            }
                        }
                        target.onResult(bitmapResult, error);
                    }
                }
            };
        }

        //Send to fetch
        submitBatch(new BatchRequest(Collections.singletonList(imageUrl),
                onMultipleImages));
    }

    @Override
    public void loadImagesAsync(List<String> imageUrlList, OnMultipleImagesLoadedListener listener) {
        // A null or empty list is reported synchronously with error 4000. A blank url inside a
        // non-empty list is handled later by ItemFetchTask as a 404 item.
        if (imageUrlList == null || imageUrlList.isEmpty()) {
            if (listener != null) {
                listener.onResult(null, new MIError(4000, "loadImagesAsync - Empty imageUrlList"));
            }
            else {
                if (dbglog.isDeveloperMode())
                    dbglog.LogW(LOG_TAG, "loadImagesAsync - Empty or null imageUrlList");
            }
            return;
        }

        if (terminated)
            return;

        // Send to fetch
        submitBatch(new BatchRequest(imageUrlList, listener));
    }

    @Override
    public void clearCache() {
        // Empties only the memory map; files already in the disk store stay.
        cache.clear();
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////


    ////////////////////////
    //
    //  fetchBatch()
    //
    //  Loads every image url of this batch request on its own thread, waits for all of them
    //  to finish and then reports the results (keyed by url) to the listener.
    //
    private void fetchBatch(BatchRequest batch) {

        List<String> urls = batch.urls;
        OnMultipleImagesLoadedListener listener = batch.listener;

        int urlsCount = urls.size();

        // Copied to an array so the tasks and the result map share one index-to-url pairing.
        String[] requestUrls = urls.toArray(new String[urlsCount]);
        MPImageBatchItem[] loadedItems = new MPImageBatchItem[urlsCount];
        ImageLoaderThread[] fetchTasks = new ImageLoaderThread[urlsCount];

        if (terminated)
            return;

        // Start individual fetch tasks.
        for (int idx = 0; idx < urlsCount; idx++) {
            // Each url gets its own thread, so a batch of n urls runs up to n loaders in parallel.
            fetchTasks[idx] = new ImageLoaderThread( new ItemFetchTask(idx, requestUrls[idx], loadedItems));
            (fetchTasks[idx]).start();
        }
        // Wait for all to finish
        for (int idx = 0; idx < urlsCount; idx++) {
            // An interrupted join returns only when there is a listener and the provider is
            // terminated. Otherwise the loop moves on to the next thread without waiting further
            // for this one.
            try {
                (fetchTasks[idx]).join();
            } catch (InterruptedException ignored) {
                if (listener != null && terminated) return;
            }
        }

        if (terminated)
            return;

        if (listener != null) {
            HashMap<String, MPImageBatchItem> batchResults = new HashMap<>(requestUrls.length);
            // Duplicate urls collapse to one key, keeping the item from the last index with that
            // url.
            for (int idx = 0; idx < requestUrls.length; idx++) {
                batchResults.put(requestUrls[idx], loadedItems[idx]);
            }

            // Logging only: lists urls whose slot stayed null, because a task returned early, or
            // whose bitmap is missing.
            if (dbglog.isDeveloperMode()) {
                StringBuilder errors = new StringBuilder();

                for (Map.Entry<String, MPImageBatchItem> entry: batchResults.entrySet()) {
                    String key = entry.getKey();
                    MPImageBatchItem item = entry.getValue();
                    if (item == null) {
                        errors.append('\n').append(key).append(": " + "Empty (null) value?");
                    }
                    else if (item.bitmap == null) {
                        errors.append('\n').append(key).append(": " + "Null bitmap, http status: " + item.httpStatus);
                    }
                }
                if (errors.length() > 0) {
                    dbglog.LogE(LOG_TAG, "getImageFetchTask errors: " + errors);
                }
            }

            if (terminated) {
                return;
            }

            // The error argument is null here; per-url failures are carried by each item's bitmap
            // and httpStatus.
            listener.onResult(batchResults, null);
        }
    }

    /**
     * For local, returns the disk file's date for this key. For remote, returns the app-wide
     * last-modified value from AppSettings, but only when the remote copy of this key exists, and
     * an empty value becomes null. A null result makes checkCacheFreshness treat that source as
     * absent.
     */
    private String resolveLastModified(String cacheKey, boolean remote) {
        String lastModified = null;
        boolean cacheExists;
        cacheExists = diskCache.isAvailable(cacheKey, remote);
        if (!remote) {
            if (cacheExists) {
                lastModified = diskCache.getDate(cacheKey);
            }
        }
        else {
            if (cacheExists) {
                lastModified = AppSettings.getLastModified();
                if (TextUtils.isEmpty(lastModified))
                    lastModified = null;
            }
        }
        return lastModified;
    }

    /**
     * Requests arriving after shutdown or termination are dropped without calling the listener.
     */
    private void submitBatch(BatchRequest batchRequest) {
        // Check Executor status prior to execute the new Thread
        if (!executor.isShutdown()
                && !executor.isTerminated()
                && !executor.isTerminating()) {
            if (terminated)
                return;
            executor.execute(newBatchThread(batchRequest));
        }
    }

    /**
     * The same CacheEntry object is stored, replacing any earlier entry for the url, so later
     * changes to it are visible through the map.
     */
    private static void putCacheEntry(String url, CacheEntry newEntry) {
        newEntry.loaded = true;
        cache.put(url, newEntry);
    }

    /**
     * The executor calls this Thread's run() on one of its own workers; the returned thread itself
     * is never started.
     */
    private Thread newBatchThread(BatchRequest batchRequest) {
        return  executor.getThreadFactory().newThread(() ->
                                    fetchBatch(batchRequest));
    }

    /**
     * Each branch sets at most one of useLocal, staleLocal or needsFetch. For example, a local
     * file dated earlier than the remote date marks staleLocal and deletes the local file, while
     * an equal or later local date marks useLocal. If both dates exist but a parse returns null
     * outside developer mode, no flag is set.
     */
    private void checkCacheFreshness(CacheEntry cacheEntry) {
        String  cacheKey;
        boolean localExists,
                remoteExists;
        String  localLastModified,
                remoteLastModified;

        cacheKey = cacheEntry.cacheKey;
        localLastModified = resolveLastModified(cacheKey, false);
        cacheEntry.localLastModified = localLastModified;
        remoteLastModified = resolveLastModified(cacheKey, true);
        cacheEntry.cachedLastModified = remoteLastModified;

        localExists = localLastModified != null;
        remoteExists = remoteLastModified != null;

        if (localExists && remoteExists) {
            boolean decided = false;
            try {
                Date localCacheDate = DateUtils.parseDate(localLastModified);
                Date remoteCacheDate = DateUtils.parseDate(remoteLastModified);
                if (dbglog.isDeveloperMode()) {
                    if (localCacheDate == null)
                        throw new ParseException("DateUtils.parseDate( arg: " + localLastModified + " ) returned a NULL date!", 0);
                    else if (remoteCacheDate == null)
                        throw new ParseException("DateUtils.parseDate( arg: " + remoteLastModified + " ) returned a NULL date!", 0);
                }
                if (localCacheDate != null && remoteCacheDate != null) {
                    if (localCacheDate.before(remoteCacheDate)) {
                        cacheEntry.staleLocal = true;
                        // The outdated local file is removed, so loadFromCache reads the remote
                        // copy instead.
                        diskCache.delete(cacheKey);
                    }
                    else {
                        cacheEntry.useLocal = true;
                    }
                }
                decided = true;
            } catch (ParseException ignored) {}
            // A parse failure leaves the choice undecided, so the entry falls back to needsFetch.
            if (!decided) {
                cacheEntry.needsFetch = true;
            }
        }
        else if (localExists) {
            cacheEntry.useLocal = true;
        }
        else if (remoteExists) {
            cacheEntry.staleLocal = true;
        }
        else {
            cacheEntry.needsFetch = true;
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////


    final Bitmap loadFromCache(CacheEntry cacheEntry) {
        byte[] data = null;
        String cacheKey, url;

        url = cacheEntry.url;
        if (TextUtils.isEmpty(url))
            return null;

        // A memory hit re-runs the freshness check only to choose the If-Modified-Since date for
        // the remote step, reusing the cacheKey set on the first load.
        if (cacheEntry.bitmap != null) {
            cacheEntry.loaded = true;
            checkCacheFreshness(cacheEntry);
            if (cacheEntry.useLocal)
                cacheEntry.ifModifiedSince = cacheEntry.localLastModified;
            else if (cacheEntry.staleLocal)
                cacheEntry.ifModifiedSince = cacheEntry.cachedLastModified;
            return cacheEntry.bitmap;
        }
        else {
            cacheKey = diskCache.getCacheKey(url);
            cacheEntry.cacheKey = cacheKey;
        }

        checkCacheFreshness(cacheEntry);

        url = cacheEntry.url;
        cacheKey = cacheEntry.cacheKey;

        // useLocal reads the local copy and staleLocal reads the remote copy. When the chosen read
        // returns nothing, an empty ifModifiedSince makes loadFromRemote send no conditional
        // header. With needsFetch neither read runs and null is returned.
        if (cacheEntry.useLocal) {
            data = diskCache.read(cacheKey, false);
            cacheEntry.ifModifiedSince = (data != null) ? cacheEntry.localLastModified : "";
        }
        else
        if (cacheEntry.staleLocal) {
            data = diskCache.read(cacheKey, true);
            if (data != null) {
                cacheEntry.ifModifiedSince = cacheEntry.cachedLastModified;
                cacheEntry.fromDisk = true;
            }
            else {
                cacheEntry.ifModifiedSince = "";
                cacheEntry.fromDisk = false;
            }
        }
        Bitmap bitmap = null;
        if (data != null) {
            // An entry is put in the memory map only after a successful disk read; if decoding
            // fails, it is stored with a null bitmap.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            cacheEntry.bitmap = bitmap;
            putCacheEntry(url, cacheEntry);
        }
        return bitmap;
    }

    final Bitmap loadFromRemote(CacheEntry cacheEntry) {
        HttpURLConnection connection=null;
        Bitmap bitmap = null;
        String imageUrl;
        URL url = null;
        String apiBaseUrl = UrlLoader.getApiBaseUrl();

        imageUrl = cacheEntry.url;
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }

        // -1 marks a request that failed before any response code arrived; ItemFetchTask reports
        // it as 404.
        cacheEntry.httpStatus = -1;

        try {
            // The fixed API host prefix is replaced by the configured base URL before connecting.
            url = new URL(imageUrl.replaceAll("https://api.quadarix.com", apiBaseUrl));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.addRequestProperty("Accept-Encoding", "gzip");

            // Sending the date makes the request conditional, so the server can answer 304 when
            // the cached copy is current.
            if (!TextUtils.isEmpty(cacheEntry.ifModifiedSince))
                connection.addRequestProperty("If-Modified-Since", cacheEntry.ifModifiedSince);

            final int response = connection.getResponseCode();
            cacheEntry.httpStatus = response;
            if (terminated) {
                return null;
            }

            switch (response) {
                case HttpURLConnection.HTTP_OK: {
                    // Unwrap gzip-encoded responses
                    String contentEncoding = connection.getHeaderField("Content-Encoding");

                    InputStream inputStream = connection.getInputStream();
                    // The stream is unwrapped only when the response's Content-Encoding names
                    // gzip.
                    if (contentEncoding != null && contentEncoding.toLowerCase(Locale.ROOT).contains("gzip")) {
                        inputStream = new GZIPInputStream(inputStream);
                    }

                    bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();

                    // Update the memory cache
                    putCacheEntry(imageUrl, cacheEntry);

                    if (bitmap != null) {
                        // The decoded bitmap is re-encoded as lossless PNG for the disk store,
                        // whatever format the server sent.
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                        cacheEntry.bitmap = bitmap;
                        // Put bitmap to the disk cache
                        diskCache.write(diskCache.getCacheKey(imageUrl), stream.toByteArray());
                    }
                    break;
                }
                case HttpURLConnection.HTTP_NOT_MODIFIED: {
                    // On 304 the bitmap comes from the caches again; a memory hit returns the same
                    // bitmap with no new disk read.
                    bitmap = loadFromCache(cacheEntry);
                    break;
                }
                default: {
                    if (dbglog.isDeveloperMode()) {
                        dbglog.LogE(LOG_TAG, "getFromRemoteSource(" + imageUrl + ") -> Got resp code: " + response);
                    }
                    break;
                }
            }
        } catch (IOException e) {
            if (dbglog.isDeveloperMode()) {
                String msg;
                if (url != null)
                    msg = "Failed to read from " + url.toString() + "\n" + e.toString() + "\n" + "Current timeout: 10000";
                else
                    msg = "Failed to parse url: " + url + "\n" + e.toString();
                dbglog.LogW(LOG_TAG, msg);
            }
        } finally {
            // Disconnect
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (terminated) {
            return null;
        }
        return bitmap;
    }
}
