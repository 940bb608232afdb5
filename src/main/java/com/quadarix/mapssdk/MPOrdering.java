package com.quadarix.mapssdk;

/**
 * Sort order for a single named property.
 */
public class MPOrdering
{
    String property;
    boolean ascending;

    public MPOrdering(String property, boolean ascending)
    {
        this.property = property;
        this.ascending = ascending;
    }

    /**
     * Method that returns the ascending flag associated with this MPOrdering
     * @return The ascending flag
     */
    public boolean getAscending()  { return ascending; }

    /**
     * Method that returns the property associated with this MPOrdering
     * @return The property
     */
    public String getProperty()  { return property; }

    /**
     * String representation of this MPOrdering
     *
     * @return The string representing this instance
     */
    @Override
    public String toString()
    {
        return "MIOrdering{"
                + "property=" + property
                + ",ascending=" + ascending
                + "}";
    }
}
