/*
 * Drives an app-supplied PositionProvider through QuadaRix and checks what MapControl draws on a
 * GoogleMap. The test's AppProvider records how QuadaRix starts, stops, terminates and subscribes
 * to it, and its report method pushes a position to whichever listeners QuadaRix registered. After
 * each report the test runs the main looper, so the queued map work is applied before the markers
 * are checked. The content server must be started and the key initialized before positioning
 * starts. tearDown terminates QuadaRix so the next test starts from scratch.
 */
package com.quadarix.mapssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.quadarix.server.ContentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PositioningTest {

    /**
     * An app's position provider, which reports what the test gives it.
     */
    private static final class AppProvider implements PositionProvider {
        /**
         * Holds the listeners QuadaRix added; report walks this list, and once the provider is
         * replaced the test expects it to be empty.
         */
        final List<OnPositionUpdateListener> listeners = new ArrayList<>();
        String startedWith;
        boolean running;
        /**
         * Counts terminate calls, so the test can check that replacing the provider terminates
         * this one once.
         */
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
            // Tags the result with this provider before any listener sees it.
            position.setProvider(this);
            for (OnPositionUpdateListener listener : listeners) {
                listener.onPositionUpdate(position);
            }
        }
    }

    @After
    public void tearDown() {
        // Resets QuadaRix's static state, so the provider and key set here don't carry over into
        // other tests.
        QuadaRix.onApplicationTerminate();
    }

    @Test
    public void anAppsProviderIsStartedWithTheKeyAndItsPositionsShowOnTheMap() throws IOException, InterruptedException {
        ContentServer.start();
        QuadaRixTest.initialize("demokey");
        GoogleMap map = new GoogleMap();
        MapControl control = new MapControl(RuntimeEnvironment.getApplication(), map);
        AppProvider provider = new AppProvider();
        // startPositioning passes the API key given to initialize on to the provider, as the two
        // assertions below check.
        QuadaRix.setPositionProvider(provider);
        QuadaRix.startPositioning();
        assertTrue(provider.running);
        assertEquals("demokey", provider.startedWith);

        // The latest position is one marker with the default marker icon, on the floor shown or
        // with no floor
        MPPositionResult position = new MPPositionResult(new Point(55.7009, 12.501));
        position.setFloor(0);
        provider.report(position);
        // The marker assertions rely on the work queued by report having run on the main looper.
        idle();
        Marker marker = map.getMarkers().get(0);
        assertEquals(new LatLng(55.7009, 12.501), marker.getPosition());
        // The icon is compared pixel by pixel with a location bitmap built from a fresh registry's
        // default rule, so changing that default rule changes what this test expects.
        assertTrue(marker.getIcon().getBitmap().sameAs(
                MarkerIconFactory.createLocationBitmap(new DisplayRuleRegistry().defaultRule, null, false)));
        provider.report(new MPPositionResult(new Point(55.701, 12.5012)));
        idle();
        // The map still holds the same single marker instance: a later position moves it rather
        // than replacing it.
        assertEquals(List.of(marker), map.getMarkers());
        assertEquals(new LatLng(55.701, 12.5012), marker.getPosition());

        MPPositionResult upstairs = new MPPositionResult(new Point(55.7011, 12.5013));
        upstairs.setFloor(1);
        provider.report(upstairs);
        idle();
        // Floor 0 is the one shown, so a position on floor 1 leaves no marker until that floor is
        // selected.
        assertTrue(map.getMarkers().isEmpty());
        control.selectFloor(1);
        idle();
        assertEquals(new LatLng(55.7011, 12.5013), map.getMarkers().get(0).getPosition());

        QuadaRix.stopPositioning();
        assertFalse(provider.running);
        // Setting a null provider terminates the old one and removes the listener QuadaRix had
        // added to it.
        QuadaRix.setPositionProvider(null);
        assertEquals(1, provider.terminations);
        assertTrue(provider.listeners.isEmpty());
        // Destroying the control takes its marker off the map once the looper has run.
        control.onDestroy();
        idle();
        assertTrue(map.getMarkers().isEmpty());
    }

    private static void idle() {
        // Robolectric's shadow runs every task queued on the main looper that is due, on this
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
