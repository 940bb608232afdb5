/*
 * Loader for the "dataset" data, read from the stream into one DataSet; unlike the collection
 * loaders it passes false to its base.
 */
package com.quadarix.mapssdk;

import java.io.InputStream;

final class DataSetProvider extends MPAsyncDataLoader<DataSet> {

    DataSetProvider() {
        super("dataset", false);
    }

    @Override
    protected DataSet parse(InputStream input) {
        return read(input, DataSet.class);
    }
}
