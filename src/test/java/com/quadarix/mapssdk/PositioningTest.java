package com.quadarix.mapssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quadarix.server.ContentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PositioningTest {

    /**
     * An app's position provider, which reports what the test gives it.
     */
    private static final class AppProvider implements PositionProvider {
        final List<OnPositionUpdateListener> listeners = new ArrayList<>();
        String startedWith;
        boolean running;
        int terminations;

        @Override
        public boolean isRunning() {
            return running;
        }

        @Override
        public void startPositioning(String arg) {
            startedWith = arg;
            running = true;
        }

        @Override
        public void stopPositioning(String arg) {
            running = false;
        }

        @Override
        public void terminate() {
            terminations++;
        }

        @Override
        public void addOnPositionUpdateListener(OnPositionUpdateListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeOnPositionUpdateListener(OnPositionUpdateListener listener) {
            listeners.remove(listener);
        }

        void report(PositionResult position) {
            position.setProvider(this);
            for (OnPositionUpdateListener listener : listeners) {
                listener.onPositionUpdate(position);
            }
        }
    }

    @After
    public void tearDown() {
        QuadaRix.onApplicationTerminate();
    }

    @Test
    public void anAppsProviderIsStartedWithTheKeyAndItsPositionsReachTheListeners() throws IOException, InterruptedException {
        ContentServer.start();
        QuadaRixTest.initialize("demokey");
        List<PositionResult> received = new ArrayList<>();
        // As the map control listens
        QuadaRix.getInstance().addPositionListener(received::add);
        AppProvider provider = new AppProvider();
        QuadaRix.setPositionProvider(provider);
        QuadaRix.startPositioning();
        assertTrue(provider.running);
        assertEquals("demokey", provider.startedWith);

        MPPositionResult position = new MPPositionResult(new Point(55.7009, 12.501));
        position.setAccuracy(4);
        position.setFloor(1);
        provider.report(position);
        assertEquals(1, received.size());
        PositionResult result = received.get(0);
        assertSame(provider, result.getProvider());
        assertTrue(result.hasAccuracy());
        assertEquals(4, result.getAccuracy(), 0);
        assertEquals(1, result.getFloor());
        assertEquals(new Point(55.7009, 12.501, 1).toString(), result.getPoint().toString());

        QuadaRix.stopPositioning();
        assertFalse(provider.running);
        QuadaRix.setPositionProvider(null);
        assertEquals(1, provider.terminations);
        assertTrue(provider.listeners.isEmpty());
    }
}
