/*
 * Loads one dataset of type T by picking between the data store's local copy and its remote copy,
 * whichever has the newer date, then parsing it with the subclass's parse. setupDataSource runs at
 * the start of both load and isOfflineDataAvailable. It fills the shared localDate, remoteDate and
 * use flags that the rest of each call reads, so it must run first on every call. Status fields
 * such as setupFailed and parseFailed are only ever set to true here, never cleared, so once set
 * they stay set for the object's life.
 */
package com.quadarix.mapssdk;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Date;

abstract class MPSyncDataLoader<T> implements MPSyncDataProvider<T> {

    protected final DataStore dataStore = new DataStore();
    /**
     * Set when both dates exist but one cannot be parsed, or when neither copy exists.
     */
    protected boolean       setupFailed  = false;
    /**
     * True only while the remote copy was chosen and its stream opened; load reads it to skip
     * deleting the stored data after a failed parse.
     */
    protected boolean       usingFallback = false;
    protected boolean       parseFailed  = false;
    protected boolean       forceReload  = false;
    /**
     * Date string of the copy opened last, or empty when nothing opened; getDataSource returns it.
     */
    protected String        dataSource   = "";

    abstract protected T parse(InputStream input) throws IOException, JsonIOException, JsonSyntaxException;

    /**
     * A null content is ignored; getBytes with no argument encodes with the platform default
     * charset.
     */
    protected final void writeCache( String content ) {
        if (content != null) {
            dataStore.write( getDataKey(), content.getBytes() );
        }
    }

    abstract protected String getDataKey();

    /**
     * Returns the parsed data, or null when no copy is chosen, the chosen stream does not open, or
     * parsing fails or yields nothing.
     */
    protected final T load() {

        T data = null;
        InputStream input = null;
        final String dataKey = getDataKey();

        // Refreshes localDate, remoteDate and the use flags that the branches below depend on.
        setupDataSource( dataKey );

        if ( useLocalData ) {
            input = dataStore.openStream( dataKey, false );
            dataSource = (input != null) ? localDate : "";
        } else if ( useRemoteData ) {
            input = dataStore.openStream( dataKey, true );
            if (input != null) {
                dataSource = remoteDate;    // every time data is loaded from the remote datastore, its becomes the dataSource
                usingFallback = true;
            } else {
                dataSource = "";
                usingFallback = false;
            }
        } else {
            dataSource = "";
        }

        if (input != null) {
            try {
                // Any of the three caught exceptions leaves data null and marks parseFailed.
                data = parse( input );
            } catch (IOException | JsonIOException | JsonSyntaxException e) {
                parseFailed = true;
            }

            // The stream is closed whether or not parsing succeeded; close errors are dropped.
            try {
                input.close();
            } catch (IOException e) {}

            // A copy that produced no data is deleted from the store unless it was the remote
            // fallback; a null result without an exception counts too.
            if (data == null && !usingFallback) {
                dataStore.delete( dataKey );
            }

            if(dbglog.isDeveloperMode() && parseFailed) {
                dbglog.Assert( false, LOG_TAG + ".load: ERROR WHILE PARSING \"" + dataKey + "\"" );
            }
        }

        return data;
    }

    /**
     * Runs the same source choice as load without parsing, refreshing dataSource and usingFallback
     * as a side effect. It returns true whenever either date resolved, even if the stream then
     * fails to open.
     */
    public final boolean isOfflineDataAvailable() {
        final String dataKey = getDataKey();
        setupDataSource( dataKey );
        InputStream stream = null;
        if ( useLocalData ) {
            stream = dataStore.openStream( dataKey, false );
            dataSource = stream != null ? localDate : "";
        } else if ( useRemoteData ) {
            stream = dataStore.openStream( dataKey, true );
            if (stream != null) {
                dataSource = remoteDate;
                usingFallback = true;
            } else {
                dataSource = "";
                usingFallback = false;
            }
        } else {
            dataSource = "";
        }
        if (stream != null) {
            try { stream.close(); } catch (IOException e) {}
        }
        return (localDate != null || remoteDate != null);
    }

    protected final String getDataSource() {
        DebugUtils.check();
        return dataSource;
    }

    /**
     * Both dates present: remote wins only when strictly newer, and ties go local. One date
     * present: that side is used. No date: setupFailed is set.
     */
    private void setupDataSource( final String dataKey ) {

        localDate  = resolveDate( dataKey, false );
        remoteDate = resolveDate( dataKey, true );

        final boolean localDataAvailable  = (localDate != null);
        final boolean remoteDataAvailable = (remoteDate != null);

        // Cleared first so a choice from an earlier call cannot carry over when the branches below
        // select nothing.
        useRemoteData = false;
        useLocalData = false;
        usingFallback = false;
        if (localDataAvailable && remoteDataAvailable) {
            // Data is available locally and in the MI data store

            try {
                // Example: local earlier than remote makes before() true, so the remote copy is
                // used and the local entry deleted.
                final Date localDateParsed  = DateUtils.parseDate( localDate );
                final Date remoteDateParsed = DateUtils.parseDate( remoteDate );

                // Only in developer mode is a null date turned into a ParseException for logging;
                // otherwise both flags stay false and nothing is opened.
                if (dbglog.isDeveloperMode()) {
                    if (localDateParsed == null) {
                        throw new ParseException(dbglog.GENERAL_TAG + "DateUtils.parseDate( arg: " + localDate + " ) returned a NULL date!", 0 );
                    }
                    if (remoteDateParsed == null) {
                        throw new ParseException(dbglog.GENERAL_TAG + "DateUtils.parseDate( arg: " + remoteDate + " ) returned a NULL date!", 0 );
                    }
                }

                if (localDateParsed != null && remoteDateParsed != null) {
                    if (localDateParsed.before( remoteDateParsed )) {
                        useRemoteData = true;

                        // Remove the data from the MPDataStore if the remote datastore is considered newer
                        dataStore.delete( dataKey );

                    } else {
                        useLocalData = true;
                    }
                }

            } catch (ParseException exp) {
                // After a date parse failure both use flags stay false, so callers open nothing
                // and dataSource becomes empty.
                setupFailed = true;
                if (dbglog.isDeveloperMode()) {
                    dbglog.LogE( LOG_TAG, "setupDataSource: " + exp.getMessage() );
                }
            }

        } else if (localDataAvailable) {
            useLocalData = true;    // Data is ONLY available locally
        } else if (remoteDataAvailable) {
            useRemoteData = true;   // Data is ONLY available in MI data store
        } else {
            setupFailed = true;
        }
    }

    /**
     * The local date is the store's date for this key. The remote date is the single app-wide
     * last-modified setting, taken for every key, and used only when the store reports a remote
     * copy. An empty setting maps to null.
     */
    private String resolveDate( final String key, boolean getRemoteDate ) {
        String date = null;
        final boolean dataAvailable = dataStore.isAvailable( key, getRemoteDate );
        if ( !getRemoteDate ) {
            if ( dataAvailable )
                date = dataStore.getDate( key );
        } else {
            if ( dataAvailable ) {
                date = AppSettings.getLastModified();
                if (TextUtils.isEmpty( date ))
                    date = null;
            }
        }
        return date;
    }

    /**
     * Rewritten by setupDataSource on each call; null means that side has no usable copy.
     */
    private String localDate;
    private String remoteDate;
    private boolean useRemoteData;
    private boolean useLocalData;

    static final String LOG_TAG = MPSyncDataLoader.class.getSimpleName();


    interface MPDataLoaderAsyncResult<T> {
        void onDataLoaderFinished( T data );
    }
}
