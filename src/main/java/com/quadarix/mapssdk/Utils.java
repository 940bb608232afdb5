/*
 * Small static helpers that make fresh ArrayList copies of a list, which callers can change
 * freely, and random UUID strings used as ids.
 */
package com.quadarix.mapssdk;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class Utils {

    private Utils() {
    }

    static <T> List<T> copyOf(List<T> list) {
        return new ArrayList<>(list);
    }

    static <T> List<T> toList(List<T> list) {
        return new ArrayList<>(list);
    }

    static String generateId() {
        return UUID.randomUUID().toString();
    }
}
