/*
 * Tests MPRoutingProvider and the graph search behind it on the demo solution's stored graph.
 * Routes are computed both offline, with Robolectric reporting no active network, and online,
 * where the content server answers from the same graph. setUp initializes and syncs the demo key
 * and creates a fresh provider. The first time only, it also loads the raw node list from
 * graph.json, so that nodesOnRoute can map route coordinates back to node indexes. route blocks
 * until the result listener fires and keeps the route and error in fields the tests read
 * afterwards. Other tests build small graphs or paths in code to check the search and the path
 * optimization directly.
 */
package com.quadarix.mapssdk;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.quadarix.mapssdk.errors.MIError;
import com.quadarix.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

/**
 * Routing on the stored graph (content/demokey/graph.json): floor 0 has the entrance (node 0), a
 * corridor forking at node 1 to the stairs (2, 4) and the elevator (3, 5); floor 1 has a ring
 * 6/8-10-9/7, with the edge 8-11 for staff only and a dead end 11-12; 13-14 lies apart.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest {

    /**
     * The third argument is the z index, which nodesOnRoute matches against each node's third
     * value.
     */
    private static final Point START = new Point(55.70055, 12.50101, 0);
    private static final Point BY_THE_STAIRS_ABOVE = new Point(55.7011, 12.50075, 1);
    private static final Point AT_THE_DEAD_END = new Point(55.70122, 12.50101, 1);
    private static final Point APART = new Point(55.7007, 12.50058, 0);
    /**
     * Lies far enough from every node that routing falls back to a straight line, as the last part
     * of noPathGives3006AndNoGraphAStraightLine shows.
     */
    private static final Point OUTSIDE_THE_GRAPH = new Point(55.7008, 12.5027, 0);

    /**
     * From node 0 to node 1 straight on is 50 m, over nodes 2 and 3 it is 10 + 1 + 1 m; node 3 waits
     * in the queue at 100 m until node 2 offers 11.
     */
    private static final String SMALL_GRAPH = "{\"graphs\": [{\"graphId\": \"small\","
            + " \"nodeMapping\": {\"properties\": [\"boundary\", \"waittime\", \"barrier\"], \"values\": [[\"A0\"], [], []]},"
            + " \"edgeMapping\": {\"properties\": [\"flags\", \"distance\", \"waittime\", \"context\", \"highway\"], \"values\": [[], [], [], [\"indoor\"], [\"footway\"]]},"
            + " \"nodeData\": [[557000000, 125000000, 0, 0, 0, 0], [557001000, 125000000, 0, 0, 0, 0], [557000000, 125001000, 0, 0, 0, 0], [557001000, 125001000, 0, 0, 0, 0]],"
            + " \"edgeData\": [[[0, 1], [0, 50000, 0, 0, 0]], [[0, 2], [0, 10000, 0, 0, 0]], [[0, 3], [0, 100000, 0, 0, 0]], [[2, 3], [0, 1000, 0, 0, 0]], [[3, 1], [0, 1000, 0, 0, 0]]]}]}";

    /**
     * Static, so graph.json is parsed only for the first test; each entry starts with latitude
     * times 1e7, longitude times 1e7 and the z index.
     */
    private static JsonArray graphNodes;

    private MPRoutingProvider routing;
    private Route route;
    private MIError error;

    @Before
    public void setUp() throws IOException, InterruptedException {
        ContentServer.start();
        QuadaRixTest.initialize("demokey");
        QuadaRixTest.synchronize();
        routing = new MPRoutingProvider();
        if (graphNodes == null) {
            graphNodes = JsonParser.parseReader(new InputStreamReader(ContentServer.class.getResourceAsStream("/content/demokey/graph.json")))
                    .getAsJsonObject().getAsJsonArray("graphs").get(0).getAsJsonObject().getAsJsonArray("nodeData");
        }
    }

    @After
    public void tearDown() {
        QuadaRix.onApplicationTerminate();
    }

    private static void goOffline() {
        // With no active network the provider routes offline on the stored graph.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private void route(Point from, Point to) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The listener is replaced for each query, so a result from an earlier query cannot reach
        // this latch.
        routing.setOnRouteResultListener((r, e) -> {
            route = r;
            error = e;
            done.countDown();
        });
        routing.query(from, to);
        assertTrue(done.await(10, SECONDS));
    }

    /**
     * The graph nodes that the route's geometry passes, in order.
     */
    private List<Integer> nodesOnRoute() {
        // Fails first when the query reported an error, since route is null then.
        assertNull(error);
        List<Integer> passed = new ArrayList<>();
        for (RouteLeg leg : route.getLegs()) {
            for (RouteStep step : leg.getSteps()) {
                for (RouteCoordinate c : step.getGeometry()) {
                    // A coordinate counts as a node when latitude and longitude match to 1e-9
                    // degrees and the z index is equal. A node repeated right after itself is
                    // skipped, because each step begins where the last one ended.
                    for (int i = 0; i < graphNodes.size(); i++) {
                        JsonArray node = graphNodes.get(i).getAsJsonArray();
                        if (Math.abs(node.get(0).getAsInt() * 1e-7 - c.getLatLng().latitude) < 1e-9
                                && Math.abs(node.get(1).getAsInt() * 1e-7 - c.getLatLng().longitude) < 1e-9
                                && node.get(2).getAsInt() == c.getZIndex() && (passed.isEmpty() || passed.get(passed.size() - 1) != i)) {
                            passed.add(i);
                        }
                    }
                }
            }
        }
        return passed;
    }

    private static List<String> maneuvers(RouteLeg leg) {
        List<String> maneuvers = new ArrayList<>();
        for (RouteStep step : leg.getSteps()) {
            maneuvers.add(step.getManeuver());
        }
        return maneuvers;
    }

    @Test
    public void offlineRouteFollowsTheGraphUpTheStairs() throws InterruptedException {
        goOffline();
        route(START, BY_THE_STAIRS_ABOVE);

        // The offline path starts at node 1, and the route splits into two legs where the floor
        // changes.
        assertEquals(List.of(1, 2, 4, 6), nodesOnRoute());
        assertEquals(2, route.getLegs().size());
        RouteLeg ground = route.getLegs().get(0);
        RouteLeg above = route.getLegs().get(1);
        // Onto the corridor, slightly left at the fork, slightly right towards the stairs
        assertEquals(List.of("turn-right", "turn-slight-left", "turn-slight-right", "straight"), maneuvers(ground));
        assertEquals(0, ground.getSteps().get(3).getEndPoint().getZIndex());
        RouteStep stairs = above.getSteps().get(0);
        assertEquals("steps", stairs.getHighway());
        assertEquals(0, stairs.getStartPoint().getZIndex());
        assertEquals(1, stairs.getEndPoint().getZIndex());
        // subList(1, 3) skips the stairs step and checks the two maneuvers that follow it on floor
        // 1.
        assertEquals(List.of("turn-left", "straight"), maneuvers(above).subList(1, 3));
        // For every leg, the leg's distance and duration are the sums over its steps, rounded to
        // whole numbers.
        for (RouteLeg leg : route.getLegs()) {
            float distance = 0;
            float duration = 0;
            for (RouteStep step : leg.getSteps()) {
                distance += step.getDistance();
                duration += step.getDuration();
            }
            assertEquals(Math.round(distance), leg.getDistance(), 0);
            assertEquals(Math.round(duration), leg.getDuration(), 0);
        }
        assertEquals(80, ground.getDistance(), 0);
        // 80 divided by the 1.4 speed used in noPathGives3006AndNoGraphAStraightLine is 57.1,
        // which matches the rounded 57.
        assertEquals(57, ground.getDuration(), 0);
    }

    @Test
    public void deviceSearchFindsTheCheapestPathAndAOneNodePathWhenStartIsGoal() {
        OfflineGraphImpl offline = new OfflineGraphImpl();
        offline.setGraph(MPAsyncDataLoader.read(new ByteArrayInputStream(SMALL_GRAPH.getBytes(StandardCharsets.UTF_8)), GraphCollection.class));
        // The search reads the edges registered for the graph; there are none here
        RouteGraphBuilder.registerEdges("small", new ArrayList<>());

        // The search has to return the 12 m path over 2 and 3 rather than the direct 50 m edge, so
        // node 3 must be improved from 100 to 11 before node 1 is settled.
        List<NodeData> path = offline.findShortestPathNodesFromNodes(0, 1, "small", new ArrayList<>(), null);
        assertEquals(List.of(0, 2, 3, 1), path.stream().map(node -> node.nodeId).collect(Collectors.toList()));

        // Both points are nearest to node 0
        path = offline.findShortestPathNodesFromPoints(new Point(55.70001, 12.50001, 0), new Point(55.69999, 12.49999, 0), "small", new ArrayList<>(), null);
        assertEquals(List.of(0), path.stream().map(node -> node.nodeId).collect(Collectors.toList()));
        // A one-node path has no edges to convert.
        assertTrue(offline.convertPathNodesToEdges(path).isEmpty());
    }

    @Test
    public void restrictionsAndRolesChangeTheOfflinePath() throws InterruptedException {
        goOffline();
        // Ruling out steps forces the path onto the elevator branch.
        routing.addRouteRestriction("steps");
        route(START, BY_THE_STAIRS_ABOVE);
        // The elevator, then around the ring: 10 to 8 runs against the stored edge 8-10
        assertEquals(List.of(1, 3, 5, 7, 9, 10, 8), nodesOnRoute());

        routing.clearRouteRestrictions();
        route(START, AT_THE_DEAD_END);
        // With the restriction cleared but no roles, the staff-only edge 8-11 stays closed, so the
        // path reaches 11 around the ring from 9.
        assertEquals(List.of(1, 3, 5, 7, 9, 11), nodesOnRoute());

        // The demo user roles open 8-11, which makes the cheaper way over the stairs and node 8
        // possible.
        routing.setUserRoles(QuadaRix.getUserRoles());
        route(START, AT_THE_DEAD_END);
        assertEquals(List.of(1, 2, 4, 6, 8, 11), nodesOnRoute());
    }

    @Test
    public void noPathGives3006AndNoGraphAStraightLine() throws InterruptedException {
        goOffline();
        route(START, APART);
        assertNull(route);
        // The part 13-14 is not joined to the rest of the graph, so the answer is error 3006 and
        // no route.
        assertEquals(3006, error.code);

        route(OUTSIDE_THE_GRAPH, START);
        assertNull(error);
        RouteLeg leg = route.getLegs().get(0);
        assertEquals(1, leg.getSteps().size());
        double distance = OUTSIDE_THE_GRAPH.distanceTo(START);
        // The single straight step's distance is the direct distance between the points, and its
        // duration is that distance at 1.4 per second: 100 would take about 71.4.
        assertEquals(distance, leg.getDistance(), 0.01);
        assertEquals(distance / 1.4, leg.getDuration(), 0.01);
    }

    @Test
    public void onlineRouteIsTheServersAnswerFromTheStoredGraph() throws InterruptedException {
        route(START, BY_THE_STAIRS_ABOVE);
        // The online answer also passes node 0 and runs on to node 8.
        assertEquals(List.of(0, 1, 2, 4, 6, 8), nodesOnRoute());
        assertEquals(2, route.getLegs().size());
        assertEquals("steps", route.getLegs().get(1).getSteps().get(0).getHighway());
        assertEquals(84.717, route.getLegs().get(0).getDistance(), 0.001);

        routing.addRouteRestriction("steps");
        routing.setUserRoles(QuadaRix.getUserRoles());
        route(START, AT_THE_DEAD_END);
        // With steps ruled out and the staff roles set, the online route takes the elevator and
        // the ring and continues past 11 to the dead end at 12.
        assertEquals(List.of(0, 1, 3, 5, 7, 9, 11, 12), nodesOnRoute());
    }

    @Test
    public void matrixAndContainsAreAnsweredOnlineOnly() throws InterruptedException {
        DirectionMatrix[] matrix = new DirectionMatrix[1];
        List<List<String>> contained = new ArrayList<>();
        MIError[] errors = new MIError[2];
        // Counts the two online answers; both listeners have to fire before the assertions run.
        CountDownLatch online = new CountDownLatch(2);
        routing.setOnDirectionMatrixResultListener((m, e) -> {
            matrix[0] = m;
            errors[0] = e;
            online.countDown();
        });
        routing.setOnContainsResultListener((graphIds, e) -> {
            contained.add(graphIds);
            errors[1] = e;
            online.countDown();
        });
        routing.getMatrix(List.of(START), List.of(BY_THE_STAIRS_ABOVE, APART));
        routing.contains(List.of(START, OUTSIDE_THE_GRAPH));
        assertTrue(online.await(10, SECONDS));

        List<DirectionMatrix.Element> elements = matrix[0].getRows().get(0).getElements();
        assertEquals("OK", elements.get(0).getStatus());
        assertEquals(110.956, elements.get(0).getDistance().getValue(), 0.001);
        // The second destination, APART, lies on the separate part 13-14, so its element has no
        // result.
        assertEquals("ZERO_RESULTS", elements.get(1).getStatus());
        // contains gives one graph id for each point, with null for the point outside every graph.
        assertEquals(java.util.Arrays.asList("demograph", null), contained.get(0));

        goOffline();
        routing.getMatrix(List.of(START), List.of(BY_THE_STAIRS_ABOVE));
        routing.contains(List.of(START));
        // Offline, both answers arrive before these unwaited assertions: the matrix listener gets
        // null with error 3003, and the contains listener gets null with no error.
        assertNull(matrix[0]);
        assertEquals(3003, errors[0].code);
        assertNull(contained.get(1));
        assertNull(errors[1]);
    }

    @Test
    public void entryPointsServeTheirTravelModeFirst() {
        // Each travel mode gets its own single entry point from the demo graph.
        List<EntryPoint> walking = routing.findEntryPoints("demograph", TravelMode.WALKING);
        assertEquals(1, walking.size());
        assertEquals("Main entrance", walking.get(0).getName());
        assertEquals(55.7005, walking.get(0).getPosition().getLat(), 1e-9);
        List<EntryPoint> driving = routing.findEntryPoints("demograph", TravelMode.DRIVING);
        assertEquals(1, driving.size());
        assertEquals("Goods lift", driving.get(0).getName());
    }

    @Test
    public void pathOptimizationJoinsOnlyStraightRunsOfOptimizableNodes() {
        // The boolean marks a node as optimizable: b, c, d and f are, and a and e are not.
        MINode a = new MINode(0, new MICoordinate(55.7000, 12.5), 0, false);
        MINode b = new MINode(1, new MICoordinate(55.7001, 12.5), 0, true);
        MINode c = new MINode(2, new MICoordinate(55.7002, 12.5), 0, true);
        MINode d = new MINode(3, new MICoordinate(55.7002, 12.5002), 0, true);
        MINode e = new MINode(4, new MICoordinate(55.7002, 12.5004), 0, false);
        MINode f = new MINode(5, new MICoordinate(55.7002, 12.5006), 0, true);
        ArrayList<MIEdge> path = new ArrayList<>();
        // Chains a to f with edges of 1000 and wait time 1 each: a to c runs north, then c to f
        // runs east.
        for (MINode[] ends : new MINode[][]{{a, b}, {b, c}, {c, d}, {d, e}, {e, f}}) {
            path.add(new MIEdge(ends[0], ends[1], MIHighwayType.FOOTWAY, 1000, "indoor", 1));
        }
        List<MIEdge> optimized = PathOptimizationFactory.create().optimize(path);
        // b and d go (straight on); c stays (a turn), e stays (not optimizable)
        assertEquals(3, optimized.size());
        assertEquals(List.of(a, c, e), List.of(optimized.get(0).getU(), optimized.get(1).getU(), optimized.get(2).getU()));
        // The merged edge a-c adds a-b and b-c: 1000 + 1000 gives a distance of 2000, and 1 + 1
        // gives a wait time of 2.
        assertEquals(2000, optimized.get(0).getDistance());
        assertEquals(2, optimized.get(0).getWaittime());
    }
}
