package com.quadarix.mapssdk.errors;

import java.util.List;

/**
 * An error reported by the SDK: a code, an optional message, the HTTP status of the request that
 * failed (0 when there was none) and, for aggregated errors (code 1000), the errors it holds.
 */
public class MIError {

    public int code;
    public String message;
    public int httpStatus;
    public List<MIError> errors;

    /**
     * Unless a constructor sets them, httpStatus stays 0 and message and errors stay null.
     */
    public MIError(int code) {
        this.code = code;
    }

    public MIError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public MIError(int code, int httpStatus) {
        this.code = code;
        this.httpStatus = httpStatus;
    }

    public MIError(int code, String message, int httpStatus) {
        this.code = code;
        this.message = message;
        this.httpStatus = httpStatus;
    }

    public MIError(int code, List<MIError> errors) {
        this.code = code;
        this.errors = errors;
    }

    /**
     * A shallow copy: the nested errors list is shared with other, so changing one changes both.
     */
    public MIError(MIError other) {
        this.code = other.code;
        this.message = other.message;
        this.httpStatus = other.httpStatus;
        this.errors = other.errors;
    }

    @Override
    public String toString() {
        // Nested errors appear through their own toString, so an aggregate prints every error it
        // holds.
        return "MIError{code=" + code + ",message=" + message + ",httpStatus=" + httpStatus + ",errors=" + errors + '}';
    }
}
