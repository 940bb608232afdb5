/*
 * Reports debugging as off; isDebugEnabled() always returns false.
 */
package com.quadarix.mapssdk;

final class DebugFlags {

    private static boolean debugEnabled = false;

    static boolean isDebugEnabled() {
        return false;
    }
}
