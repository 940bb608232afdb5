package com.valrorio.meridian.internal.util;

import android.content.Context;

/**
 * Reads the host app's build settings: the static fields of its {@code BuildConfig} class.
 */
public final class ConfigReader {

    private ConfigReader() {
    }

    /**
     * @return the String field {@code field} of {@code <app package>.BuildConfig}, or {@code def} when the class or
     * the field is missing or not a String.
     */
    public static String getStringBuildConfig(Context context, String field, String def) {
        try {
            // The field must be public and static. getField finds only public fields, and for an
            // instance field get(null) throws NullPointerException, which is not caught here.
            Object value = Class.forName(context.getPackageName() + ".BuildConfig").getField(field).get(null);
            return value instanceof String ? (String) value : def;
        } catch (ReflectiveOperationException e) {
            return def;
        }
    }
}
