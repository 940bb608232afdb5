package com.quadarix.mapssdk;

import androidx.annotation.Keep;

/**
 * A route node as the path optimisation sees it: its id, position, floor and whether a path may
 * leave it out.
 */
@Keep
final class MINode
{
    final int id;
    final MICoordinate coordinate;
    /**
     * The floor; path optimisation joins two edges only where all their ends share this floor.
     */
    final int zIndex;
    /**
     * Only a node with this set may be merged away between two edges.
     */
    final boolean optimizable;

    public MINode(int id, MICoordinate coordinate, int zIndex, boolean optimizable)
    {
        this.id = id;
        this.coordinate = coordinate;
        this.zIndex = zIndex;
        this.optimizable = optimizable;
    }

    @Override
    public String toString()
    {
        return "MINode{id=" + id +
                ",coordinate=" + coordinate +
                ",zIndex=" + zIndex +
                ",optimizable=" + optimizable +
                "}";
    }
}
