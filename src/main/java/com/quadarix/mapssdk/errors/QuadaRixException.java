package com.quadarix.mapssdk.errors;

/**
 * Thrown when the SDK is used in a way it does not allow (mostly in developer mode).
 */
public class QuadaRixException extends RuntimeException {

    /**
     * Unchecked, so it passes up to the caller without throws clauses.
     */
    public QuadaRixException(String message) {
        super(message);
    }
}
