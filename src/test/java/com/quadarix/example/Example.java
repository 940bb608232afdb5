/*
 * Runs the SDK end to end under Robolectric against a local content server. It initializes with a
 * key, synchronizes content and searches locations for "Reception". It then routes from the first
 * hit to a location fetched by id and prints the legs and steps. Each asynchronous call counts
 * down a CountDownLatch from its callback, and await pumps the main looper until that latch opens,
 * so every step waits for the one before.
 */
package com.quadarix.example;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.quadarix.mapssdk.MPLocation;
import com.quadarix.mapssdk.MPQuery;
import com.quadarix.mapssdk.MPRoutingProvider;
import com.quadarix.mapssdk.QuadaRix;
import com.quadarix.mapssdk.Route;
import com.quadarix.mapssdk.RouteLeg;
import com.quadarix.mapssdk.RouteStep;
import com.quadarix.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The SDK as an app uses it: start, synchronize, search a location by name, route between two.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void searchAndRoute() throws Exception {
        // The content server stand-in on loopback; the SDK reads its URL from quadarix.apiURL
        // (start() sets it as well)
        ContentServer server = ContentServer.start();
        System.setProperty("quadarix.apiURL", server.url());

        QuadaRix.initialize(RuntimeEnvironment.getApplication(), "demokey");
        CountDownLatch synced = new CountDownLatch(1);
        // The callback counts down whatever error it gets, so a failed sync does not stop the run
        // here; only a timeout does.
        QuadaRix.synchronizeContent(error -> synced.countDown());
        await(synced);

        List<MPLocation> found = new ArrayList<>();
        CountDownLatch searched = new CountDownLatch(1);
        MPQuery query = new MPQuery.Builder().setQuery("Reception").build();
        QuadaRix.getLocationsAsync(query, null, (locations, error) -> {
            found.addAll(locations);
            searched.countDown();
        });
        await(searched);
        for (MPLocation location : found) {
            System.out.printf("Found %s (%s) on floor %d at %.5f, %.5f%n", location.getName(), location.getId(),
                    location.getFloor(), location.getPoint().getLat(), location.getPoint().getLng());
        }

        // get(0) throws if the search found nothing, so the query must match at least one
        // location.
        MPLocation from = found.get(0);
        MPLocation to = QuadaRix.getLocationById("room-a1-1");
        // A one-element array lets the listener lambda hand the route back, since a lambda cannot
        // assign a local variable.
        Route[] route = new Route[1];
        CountDownLatch routed = new CountDownLatch(1);
        MPRoutingProvider routing = new MPRoutingProvider();
        routing.setOnRouteResultListener((result, error) -> {
            route[0] = result;
            routed.countDown();
        });
        routing.query(from.getPoint(), to.getPoint());
        await(routed);
        System.out.println("Route from " + from.getName() + " to " + to.getName() + ":");
        for (RouteLeg leg : route[0].getLegs()) {
            System.out.printf("  leg: %.1f m, %.0f s%n", leg.getDistance(), leg.getDuration());
            for (RouteStep step : leg.getSteps()) {
                // The z-index of a step's start and end points is printed as floor numbers, so a
                // step that changes floor shows two different values.
                System.out.printf("    %s %.1f m, floor %d to %d, then %s%n", step.getHighway(), step.getDistance(),
                        step.getStartPoint().getZIndex(), step.getEndPoint().getZIndex(), step.getManeuver());
            }
        }
        QuadaRix.onApplicationTerminate();
    }

    /** Waits up to ten seconds, running what the SDK posts to the main thread meanwhile. */
    private static void await(CountDownLatch latch) throws InterruptedException {
        // 1000 rounds of a 10 ms await give the ten-second bound. The idle between rounds is what
        // lets callbacks posted to the main looper reach the latch.
        for (int i = 0; i < 1000 && !latch.await(10, MILLISECONDS); i++) {
            shadowOf(getMainLooper()).idle();
        }
        // Fails with "timed out" when the rounds run out before the latch reached zero.
        assertTrue("timed out", latch.getCount() == 0);
    }
}
