/*
 * Loads the graph data set by reading its input stream into a GraphCollection through the base
 * loader's read.
 */
package com.quadarix.mapssdk;

import java.io.InputStream;

final class GraphProvider extends MPAsyncDataLoader<GraphCollection> {

    GraphProvider() {
        super("graph", false);
    }

    @Override
    protected GraphCollection parse(InputStream input) {
        return read(input, GraphCollection.class);
    }
}
