/*
 * Loader for the "appconfig" data, read from the stream into one AppConfig.
 */
package com.quadarix.mapssdk;

import java.io.InputStream;

final class AppConfigProvider extends MPAsyncDataLoader<AppConfig> {

    AppConfigProvider() {
        super("appconfig", true);
    }

    @Override
    protected AppConfig parse(InputStream input) {
        return read(input, AppConfig.class);
    }
}
