/*
 * Tests the image provider against the local server. A single image is loaded from the network,
 * then from memory, then from disk, each time revalidated with the server. A batch load must give
 * each URL its status, including a URL the server lacks and a null URL. An app's own provider can
 * be swapped in, and passing null brings the built-in one back. Native graphics mode is used so
 * that decoded bitmaps have real pixels.
 */
package com.quadarix.mapssdk;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.quadarix.mapssdk.errors.MIError;
import com.quadarix.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MPImageProviderTest {

    private static final String LOGO = "/demokey/images/logo.png";

    private ContentServer server;

    @Before
    public void setUp() throws IOException, InterruptedException {
        server = ContentServer.start();
        QuadaRixTest.initialize("demokey");
        // Requests made during initialize are drained here, so each test's takeRequests sees only
        // its own requests.
        server.takeRequests();
    }

    @After
    public void tearDown() {
        QuadaRix.onApplicationTerminate();
    }

    /**
     * Returns the bitmap and the error as a pair and waits up to 10 seconds without driving the
     * main looper.
     */
    private static Object[] load(String url) throws InterruptedException {
        CountDownLatch loaded = new CountDownLatch(1);
        Object[] result = new Object[2];
        QuadaRix.getImageProvider().loadImageAsync(url, (bitmap, error) -> {
            result[0] = bitmap;
            result[1] = error;
            loaded.countDown();
        });
        assertTrue(loaded.await(10, SECONDS));
        return result;
    }

    @Test
    public void loadImageAsyncLoadsFromTheServerThenFromMemoryThenFromDiskWithRevalidation() throws InterruptedException {
        String url = server.url() + LOGO;
        Bitmap first = (Bitmap) load(url)[0];
        assertEquals(16, first.getWidth());
        // Reading a pixel proves that the bytes were decoded, not just fetched.
        assertEquals(Color.rgb(220, 30, 30), first.getPixel(3, 5));
        // The server records each request as its path followed by the status it returned.
        assertEquals(List.of(LOGO + " 200"), server.takeRequests());

        // The second load returns the same object from memory, but the server still receives a
        // request and answers 304.
        assertSame(first, load(url)[0]);
        assertEquals(List.of(LOGO + " 304"), server.takeRequests());

        // Clearing the cache drops the memory copy. The next load decodes a new bitmap with the
        // same pixels from disk and still revalidates with a 304.
        QuadaRix.getImageProvider().clearCache();
        Bitmap fromDisk = (Bitmap) load(url)[0];
        assertNotSame(first, fromDisk);
        assertEquals(Color.rgb(220, 30, 30), fromDisk.getPixel(3, 5));
        assertEquals(List.of(LOGO + " 304"), server.takeRequests());
    }

    @Test
    public void loadImagesAsyncGivesEachUrlItsStatusAndNoBitmapForOneTheServerLacksOrANullUrl() throws InterruptedException {
        String publicHostUrl = "https://api.quadarix.com" + LOGO;
        String missing = server.url() + "/demokey/images/none.png";
        CountDownLatch loaded = new CountDownLatch(1);
        HashMap<String, MPImageBatchItem> items = new HashMap<>();
        // Arrays.asList is used because List.of rejects a null element.
        QuadaRix.getImageProvider().loadImagesAsync(Arrays.asList(publicHostUrl, missing, null), (results, error) -> {
            items.putAll(results);
            loaded.countDown();
        });
        assertTrue(loaded.await(10, SECONDS));

        // All three URLs have entries, including the null key, which a HashMap allows.
        assertEquals(3, items.size());
        assertEquals(200, items.get(publicHostUrl).httpStatus);
        assertEquals(16, items.get(publicHostUrl).bitmap.getHeight());
        assertEquals(404, items.get(missing).httpStatus);
        assertNull(items.get(missing).bitmap);
        // The null URL is reported with 404, the same status as the missing file.
        assertEquals(404, items.get(null).httpStatus);

        // Loading the missing file alone gives no bitmap and an error with code 4000 that carries
        // the 404.
        Object[] single = load(missing);
        assertNull(single[0]);
        assertEquals(4000, ((MIError) single[1]).code);
        assertEquals(404, ((MIError) single[1]).httpStatus);
    }

    @Test
    public void anAppsProviderIsUsedFromTheFirstCallAndNullBringsBackTheSdksOwn() throws InterruptedException {
        String url = server.url() + LOGO;
        Bitmap own = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        ImageProvider app = new ImageProvider() {
            @Override
            public void loadImageAsync(String url, OnSingleImageLoadedListener listener) {
                listener.onResult(own, null);
            }

            @Override
            public void loadImagesAsync(List<String> urls, OnMultipleImagesLoadedListener listener) {
            }

            @Override
            public void clearCache() {
            }

            @Override
            public void terminate() {
            }
        };
        QuadaRix.setImageProvider(app);
        assertSame(app, QuadaRix.getImageProvider());
        // The app's provider answers without any request reaching the server.
        assertSame(own, load(url)[0]);
        assertEquals(List.of(), server.takeRequests());

        QuadaRix.setImageProvider(null);
        // After null is passed, the built-in provider fetches from the server again and receives a
        // full 200.
        assertEquals(16, ((Bitmap) load(url)[0]).getWidth());
        assertEquals(List.of(LOGO + " 200"), server.takeRequests());
    }
}
