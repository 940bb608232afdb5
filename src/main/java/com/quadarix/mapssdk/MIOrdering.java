/*
 * A sort order for query results, made of the property to sort on and whether it runs ascending,
 * with a toString that prints both fields.
 */
package com.quadarix.mapssdk;

import androidx.annotation.Keep;

@Keep
final class MIOrdering
{
    final String property;
    final boolean ascending;

    public MIOrdering(String property, boolean ascending)
    {
        this.property = property;
        this.ascending = ascending;
    }

    @Override
    public String toString()
    {
        return "MIOrdering{" +
                "property=" + property +
                ",ascending=" + ascending +
                '}';
    }
}
