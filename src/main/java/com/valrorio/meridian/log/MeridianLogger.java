/*
 * Wraps android.util.Log with a fixed tag; andFeature derives a new logger whose tag carries a
 * feature prefix.
 */
package com.valrorio.meridian.log;

import android.util.Log;

/**
 * Logging for the Meridian classes: a tag, optionally narrowed to one feature, over android.util.Log.
 */
public class MeridianLogger {

    public enum Feature {
        MAPS,
        TAGS,
        ANALYTICS,
        CAMPAIGNS
    }

    private final String tag;

    private MeridianLogger(String tag) {
        this.tag = tag;
    }

    public static MeridianLogger forTag(String tag) {
        return new MeridianLogger(tag);
    }

    public MeridianLogger andFeature(Feature feature) {
        // Example: forTag("Net").andFeature(Feature.ANALYTICS) logs under "ANALYTICS:Net", while
        // the original logger keeps its own tag.
        return new MeridianLogger(feature + ":" + tag);
    }

    public void d(String format, Object... args) {
        // Formats only when arguments are given, so a message with a literal % and no arguments is
        // logged unchanged.
        Log.d(tag, args.length == 0 ? format : String.format(format, args));
    }

    public void e(String format, Object... args) {
        Log.e(tag, args.length == 0 ? format : String.format(format, args));
    }

    public void e(String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
