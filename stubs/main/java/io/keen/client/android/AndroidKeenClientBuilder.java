/*
 * Stand-in for Keen's Android client builder (io.keen:keen-client-api-android is not served): a KeenClient builder
 * over keen-client-api-java that uses its Jackson JSON handler and keeps queued events in files under the app's
 * cache directory.
 */
package io.keen.client.android;

import android.content.Context;

import io.keen.client.java.FileEventStore;
import io.keen.client.java.JacksonJsonHandler;
import io.keen.client.java.KeenClient;
import io.keen.client.java.KeenEventStore;
import io.keen.client.java.KeenJsonHandler;

import java.io.IOException;

public class AndroidKeenClientBuilder extends KeenClient.Builder {
    private final Context context;

    public AndroidKeenClientBuilder(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected KeenJsonHandler getDefaultJsonHandler() {
        return new JacksonJsonHandler();
    }

    @Override
    protected KeenEventStore getDefaultEventStore() throws IOException {
        return new FileEventStore(context.getCacheDir());
    }
}
