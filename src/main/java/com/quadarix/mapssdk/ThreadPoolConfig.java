/*
 * Gives a thread pool size: the processor count, never below two.
 */
package com.quadarix.mapssdk;

final class ThreadPoolConfig {

    private ThreadPoolConfig() {
    }

    static int getMaxPoolSize() {
        return Math.max(2, Runtime.getRuntime().availableProcessors());
    }
}
