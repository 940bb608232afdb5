package com.valrorio.meridian.internal.util;

import androidx.annotation.VisibleForTesting;

/**
 * The features of the licensed edition. Tag tracking is not part of the default edition.
 */
public class Sku {

    private static final Sku shared = new Sku();

    private boolean tags;

    public static Sku getShared() {
        return shared;
    }

    public boolean showTags() {
        return tags;
    }

    @VisibleForTesting
    static void setShowTags(boolean showTags) {
        // Changes the one shared instance, so the switch applies to every caller in the process.
        shared.tags = showTags;
    }
}
