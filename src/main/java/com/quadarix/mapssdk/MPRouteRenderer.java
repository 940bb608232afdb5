package com.quadarix.mapssdk;

/**
 * The default route renderer in QuadaRix.
 */

//@cond INTERNAL

final class MPRouteRenderer
{
    /**
     * Contains the options for rendering the routes.
     */
    public final static class Options
    {
        /**
         * Holds only a tag; there are no rendering options yet.
         */
        static final String tag = "Options";
    }
}

//@endif
