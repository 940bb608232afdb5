package com.quadarix.mapssdk;

import java.io.InputStream;

/**
 * Resolves the solution of the API key at start: fetches and stores the solution document.
 */
final class SolutionProvider extends MPAsyncDataLoader<SolutionResponse> {

    SolutionProvider() {
        super("solution", false);
    }

    @Override
    protected SolutionResponse parse(InputStream input) {
        SolutionInfoData data = read(input, SolutionInfoData.class);
        // No document gives a null response.
        return data != null ? new SolutionResponse(data) : null;
    }

    /**
     * Stores the solution document itself, which is what the other solution readers parse.
     */
    @Override
    public void save(SolutionResponse response) {
        // The inner document is cached rather than the wrapper, so readers parse it as
        // SolutionInfoData.
        writeCache(gson.toJson(response.data));
    }
}
