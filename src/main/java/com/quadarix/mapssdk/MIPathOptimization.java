package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Path optimisation: takes a contiguous path of edges in travel order and returns it with the
 * nodes that may be left out merged away. CppProxy is its Java implementation.
 */
abstract class MIPathOptimization
{
    abstract ArrayList<MIEdge> optimize(ArrayList<MIEdge> path);

    static final class CppProxy extends MIPathOptimization
    {
        static MIPathOptimization create()
        {
            return new CppProxy();
        }

        /**
         * Joins two consecutive edges into one where the node between them is optimisable, both
         * edges are of the same kind and context on that node's floor, and the path goes
         * straight on there, so that no step or maneuver is lost. Distances and wait times add up.
         */
        @Override
        ArrayList<MIEdge> optimize(ArrayList<MIEdge> path)
        {
            // Sized for the case where nothing joins; an empty path gives an empty list.
            ArrayList<MIEdge> result = new ArrayList<>(path.size());
            for (MIEdge edge : path) {
                MIEdge last = result.isEmpty() ? null : result.get(result.size() - 1);
                if (last != null && canJoin(last, edge)) {
                    // The joined edge keeps the first edge's start, kind and context and takes the
                    // second's end; it can join again with the next edge, so a straight run
                    // collapses into one edge.
                    result.set(result.size() - 1, new MIEdge(last.u, edge.v, last.highwayType,
                            last.distance + edge.distance, last.context, last.waittime + edge.waittime));
                } else {
                    result.add(edge);
                }
            }
            return result;
        }

        private static boolean canJoin(MIEdge in, MIEdge out)
        {
            // Taken as the node where the second edge starts, so the path must be contiguous.
            MINode node = in.v;
            return node.optimizable
                    && in.highwayType == out.highwayType
                    && Objects.equals(in.context, out.context)
                    && in.u.zIndex == node.zIndex && out.v.zIndex == node.zIndex
                    && Maneuver.STRAIGHT_AHEAD.equals(Maneuver.getManeuver((float)turn(in.u, node, out.v)));
        }

        /**
         * The change of heading at b, 0 to 360 degrees; 0 where a leg has no length.
         */
        private static double turn(MINode a, MINode b, MINode c)
        {
            LatLng pa = new LatLng(a.coordinate.lat, a.coordinate.lng);
            LatLng pb = new LatLng(b.coordinate.lat, b.coordinate.lng);
            LatLng pc = new LatLng(c.coordinate.lat, c.coordinate.lng);
            // A zero-length leg has no heading, so the turn is taken as 0.
            if (pa.equals(pb) || pb.equals(pc)) {
                return 0;
            }
            double turn = com.google.maps.android.SphericalUtil.computeHeading(pb, pc)
                    - com.google.maps.android.SphericalUtil.computeHeading(pa, pb);
            // Brings the difference into 0..360: headings 350 then 10 give -340, and (-340 + 360)
            // % 360 = 20.
            return (turn + 360) % 360;
        }
    }
}
