/*
 * Loads the document named "solution" through MPAsyncDataLoader and parses the stream into
 * SolutionInfoData with the loader's read.
 */
package com.quadarix.mapssdk;

import java.io.InputStream;

/**
 * The solution document, at {apiURL}/{apiKey}/solution.
 */
class SolutionInfoProvider extends MPAsyncDataLoader<SolutionInfoData> {

    SolutionInfoProvider() {
        super("solution", false);
    }

    @Override
    protected SolutionInfoData parse(InputStream input) {
        return read(input, SolutionInfoData.class);
    }
}
