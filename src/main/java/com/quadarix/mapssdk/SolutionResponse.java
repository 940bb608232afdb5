package com.quadarix.mapssdk;

/**
 * The answer to resolving the solution at start: the solution document, or null.
 */
final class SolutionResponse {

    /**
     * May be null.
     */
    final SolutionInfoData data;

    SolutionResponse(SolutionInfoData data) {
        this.data = data;
    }
}
