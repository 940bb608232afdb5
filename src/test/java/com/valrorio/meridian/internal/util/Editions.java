package com.valrorio.meridian.internal.util;

/**
 * Lets a test run the features of the tags edition.
 */
public final class Editions {

    private Editions() {
    }

    /**
     * Forwards to Sku, so tests can switch the tags features on or off.
     */
    public static void setShowTags(boolean showTags) {
        Sku.setShowTags(showTags);
    }
}
