package com.quadarix.mapssdk;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * A search of the engine: the text (already normalised, "" for none) matched against the given
 * text properties, ordered by distance from near unless that is (0,0), else by the orderings.
 */
@Keep
final class MIQuery
{
    final List<String> properties;
    /**
     * Expected already normalised; "" means no text.
     */
    final String query;
    /**
     * A point at exactly (0,0) counts as none; the orderings then decide the order instead of
     * distance.
     */
    final MICoordinate near;
    final ArrayList<MIOrdering> orderings;

    public MIQuery(List<String> properties, String query, MICoordinate near, ArrayList<MIOrdering> orderings)
    {
        this.properties = properties;
        this.query = query;
        this.near = near;
        this.orderings = orderings;
    }

    @Override
    public String toString()
    {
        return "MIQuery{" +
                "properties=" + properties +
                ",query=" + query +
                ",near=" + near +
                ",orderings=" + orderings +
                '}';
    }
}
