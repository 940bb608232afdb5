package com.quadarix.mapssdk;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadarix.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class QuadaRixTest {

    private static final String KEY = "demokey";

    private ContentServer server;

    @Before
    public void setUp() throws IOException {
        server = ContentServer.start();
        server.takeRequests();
    }

    @After
    public void tearDown() {
        QuadaRix.onApplicationTerminate();
    }

    /**
     * Initializes and waits until the solution is resolved (STATE_NO_DATA_SYNCHRONIZED).
     */
    private static void initialize(String apiKey) throws InterruptedException {
        CountDownLatch resolved = new CountDownLatch(1);
        QuadaRix.getInstance().stateListeners = new ArrayList<>(List.of((state, previousState) -> {
            if (state == QuadaRix.STATE_NO_DATA_SYNCHRONIZED) {
                resolved.countDown();
            }
        }));
        assertTrue(QuadaRix.initialize(RuntimeEnvironment.getApplication(), apiKey));
        assertTrue(resolved.await(10, SECONDS));
    }

    @Test
    public void initializeResolvesTheSolutionAndTerminateAllowsAnotherStart() throws InterruptedException {
        initialize(KEY);

        assertTrue(QuadaRix.isInitialized());
        assertFalse(QuadaRix.hasSynchronizeContentBeenCalled());
        assertFalse(QuadaRix.isReady());
        assertEquals("en", QuadaRix.getLanguage());
        assertTrue(QuadaRix.isAPIKeyValid());
        assertEquals(List.of("/demokey/solution 200"), server.takeRequests());

        QuadaRix.onApplicationTerminate();
        assertFalse(QuadaRix.isInitialized());
        assertNull(QuadaRix.getSolutionInfo());

        initialize(KEY);
        assertTrue(QuadaRix.isInitialized());
        // The stored solution is revalidated, not downloaded again
        assertEquals(List.of("/demokey/solution 304"), server.takeRequests());
    }

    @Test
    public void aKeyTheServerRefusesIsReportedInvalid() throws InterruptedException {
        initialize("unknownkey");
        assertFalse(QuadaRix.isAPIKeyValid());
        assertNull(QuadaRix.getSolutionInfo());

        CountDownLatch keyError = new CountDownLatch(1);
        QuadaRix.setAPIKeyValidityListener(keyError::countDown);
        CountDownLatch synced = new CountDownLatch(1);
        assertTrue(QuadaRix.synchronizeContent(error -> synced.countDown()));
        assertTrue(keyError.await(10, SECONDS));
        assertTrue(synced.await(10, SECONDS));
    }
}
