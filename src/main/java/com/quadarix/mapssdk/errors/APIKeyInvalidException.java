package com.quadarix.mapssdk.errors;

/**
 * Thrown in developer mode when the API key is missing or does not fit the bundled data.
 */
public class APIKeyInvalidException extends QuadaRixException {

    /**
     * Unchecked, because QuadaRixException extends RuntimeException; callers need not declare it.
     */
    public APIKeyInvalidException(String message) {
        super(message);
    }
}
