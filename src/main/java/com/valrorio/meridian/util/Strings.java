/*
 * A non-instantiable holder of one static check, true for null or zero-length strings.
 */
package com.valrorio.meridian.util;

public final class Strings {

    private Strings() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
