package com.quadarix.mapssdk;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The clustering engine: groups markers that overlap on the screen. CppProxy is its Java
 * implementation.
 */
abstract class MILocationClusteringEngine
{
    abstract Collection<MILocationCluster> computeClusters(ArrayList<MILocationDisplayMetadata> items, MILocationClusteringEngineDelegate delegate);

    static final class CppProxy extends MILocationClusteringEngine
    {
        static MILocationClusteringEngine create()
        {
            return new CppProxy();
        }

        /**
         * Greedy grouping: the markers are taken in falling display rank (input order among equal
         * ranks); each marker not yet in a cluster gathers the later ones with the same cluster id
         * whose rectangles overlap its own. A group of two or more becomes a cluster at the place
         * of its first marker, centred there with the size the delegate gives for its count.
         * A cancelled run returns no clusters.
         */
        @Override
        Collection<MILocationCluster> computeClusters(ArrayList<MILocationDisplayMetadata> items, MILocationClusteringEngineDelegate delegate)
        {
            ArrayList<MILocationDisplayMetadata> ranked = new ArrayList<>(items);
            // Sorting a copy leaves the caller's list as it is. List.sort is stable, so equal
            // ranks keep their input order, and comparing b to a gives falling rank.
            ranked.sort((a, b) -> Integer.compare(b.displayRank, a.displayRank));

            ArrayList<MILocationCluster> clusters = new ArrayList<>();
            // Marks markers already taken into an earlier cluster; they neither lead nor join
            // again. Overlap is tested against the first marker only: if A overlaps B and B
            // overlaps C but not A, C stays out.
            boolean[] grouped = new boolean[ranked.size()];
            for (int i = 0; i < ranked.size(); i++)
            {
                // Checked once per marker, so a cancel takes effect before the next inner pass.
                if (delegate.clusteringIsCancelled())
                {
                    return new ArrayList<>(0);
                }
                if (grouped[i])
                {
                    continue;
                }
                MILocationDisplayMetadata first = ranked.get(i);
                ArrayList<Integer> members = new ArrayList<>();
                members.add(first.index);
                for (int j = i + 1; j < ranked.size(); j++)
                {
                    MILocationDisplayMetadata other = ranked.get(j);
                    // The leading marker's clusterId must not be null, or equals throws.
                    if (!grouped[j] && first.clusterId.equals(other.clusterId) && overlap(first.rect, other.rect))
                    {
                        grouped[j] = true;
                        members.add(other.index);
                    }
                }
                // A lone marker makes no cluster and is never marked as grouped.
                if (members.size() > 1)
                {
                    MISize size = delegate.sizeForClusterCount(members.size(), first.clusterId);
                    // Centred on the first marker: size 40x40 at screen (100,200) gives the rect
                    // (80,180,40,40).
                    MIRect rect = new MIRect(first.screenPosition.x - size.width / 2, first.screenPosition.y - size.height / 2, size.width, size.height);
                    clusters.add(new MILocationCluster(members, first.coordinate, rect));
                }
            }
            return clusters;
        }

        private static boolean overlap(MIRect a, MIRect b)
        {
            // Strict comparisons, so rectangles that only share an edge do not overlap.
            return a.x < b.x + b.width && b.x < a.x + a.width
                    && a.y < b.y + b.height && b.y < a.y + a.height;
        }
    }
}
