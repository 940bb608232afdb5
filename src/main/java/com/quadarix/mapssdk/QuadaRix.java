package com.quadarix.mapssdk;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;
import com.quadarix.livesdk.LiveDataManager;
import com.quadarix.mapssdk.errors.APIKeyInvalidException;
import com.quadarix.mapssdk.errors.MIError;
import com.quadarix.mapssdk.errors.QuadaRixException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Cannot be constructed from outside; getInstance() creates the one instance lazily, and
 * onApplicationTerminate() sets the static field back to null so that a later initialize() starts
 * from a new object.
 */
public final class QuadaRix {

    static final String TAG = "QuadaRix";

    static {
        // Runs once when the class is initialized, so the native library is loaded before any
        // static method or the instance can be used.
        NativeLibraryLoader.loadLibrary("micommon");
    }

    /**
     * Before initialize() or after onApplicationTerminate().
     */
    static final int STATE_NOT_INITIALIZED = 0x0;

    /**
     * Set as initialize() starts.
     */
    static final int STATE_INITIALIZING = 0x1;

    /**
     * Set while initialize() fetches the solution data.
     */
    static final int STATE_INITIALIZING_RESOLVING_GATEWAY = 0x2;

    /**
     * Set when synchronizeContent() is called while the solution data is still being fetched.
     */
    static final int STATE_INITIALIZING_RESOLVING_GATEWAY_SYNCC = 0x3;

    /**
     * Initialization is done, but no data has been synchronized.
     */
    static final int STATE_NO_DATA_SYNCHRONIZED = 0x4;

    /**
     * synchronizeContent() is running.
     */
    static final int STATE_DATA_SYNCHRONIZING = 0x5;

    /**
     * synchronizeContent() has finished.
     */
    static final int STATE_READY = 0x6;

    static final String MISSING_API_KEY_MESSAGE = QuadaRix.class.getSimpleName() + " Error: QuadaRix API Key hasn't been set!";
    static final String MISSING_LANGUAGE_MESSAGE = QuadaRix.class.getSimpleName() + " Error: QuadaRix SDK language hasn't been set!";

    /**
     * Volatile so the double-checked creation in getInstance() publishes a fully built object to
     * other threads; methods such as getCurrentLanguage() and hasStarted() dereference it directly
     * and so need it to exist.
     */
    @SuppressLint("StaticFieldLeak")
    static volatile QuadaRix instance = null;

    static int initCount = 0;

    static int refCount = 0;

    /**
     * Held in lower case, since setApiKeyInternal lowercases with Locale.ROOT before storing.
     * Being static, it is not cleared by onApplicationTerminate() and carries over into the next
     * initialize().
     */
    private static String apiKey;

    private static int cacheDurationSeconds;

    /**
     * A language asked for before it could be checked against a solution.
     * resolveLanguageThenNotify and loadAllDataAsync consume it and set it to null once a solution
     * has decided, and onApplicationTerminate() clears it.
     */
    static String requestedLanguage;

    private static boolean sdkFlag = false;
    private String googleApiKey;

    /**
     * Static, so it guards state no matter which instance is current; it covers setState's
     * compare-and-write and the check-then-park steps in startContentSync and setLocationSources.
     */
    private static final Object stateLock = new Object();

    static long syncStartNanos = 0;

    /**
     * Listeners waiting for the sync that is running; postSyncReady copies and empties this list
     * after finishSync has set STATE_READY.
     */
    List<OnSyncDataReadyListener> syncReadyListeners;
    /**
     * Listeners waiting for initialize() to finish; completeSync calls each with a null error and
     * then drops the list. startSyncCycle puts a retry here when a sync is asked for while
     * initialize() is still fetching.
     */
    List<OnSyncDataReadyListener> pendingSyncReadyListeners;
    /**
     * Called once by notifyReadyListeners, which startSyncCycle posts through AppSettings, and
     * emptied after that call.
     */
    List<ReadyListener> readyListeners;
    /**
     * Set back to null by removeStateListener when it becomes empty, so every reader must handle
     * null.
     */
    List<OnInternalStateChangedListener> stateListeners;

    /**
     * Holds only the listener of the most recent setLocationSources call parked during
     * initialization; resumeSetLocationSources removes that listener and clears this field on the
     * first state change it hears.
     */
    static OnInternalStateChangedListener pendingStateListener;
    /**
     * The listener of a synchronizeContent() call parked while the gateway resolves; onSyncPending
     * takes and clears it on the next announced state change, and a second parked call replaces
     * it.
     */
    OnSyncDataReadyListener pendingSyncListener;
    /**
     * One-shot: notifySyncCallback calls it with a null error and clears it.
     */
    OnSyncDataReadyListener syncCallback;

    // Set under this instance's lock once the venue and building steps of a sync have reported
    // back, and cleared when the next sync starts loading; syncCallback is parked only before that.
    volatile boolean syncStepsDone;

    /**
     * Wraps the context given to initialize(); onConfigChanged refreshes its density and
     * resolveLanguageThenNotify reads the device locale from its context.
     */
    DensityHelper contextHolder;

    /**
     * Registered with the context in initialize() and unregistered in onApplicationTerminate().
     */
    private ConfigChangeListener configurationListener;
    /**
     * Read and written only through synchronized methods; once true, the load callbacks and the
     * read helpers return early without touching the caches.
     */
    private boolean terminated;
    /**
     * Set when the data set load reports back; getDataSet() only logs a warning while it is false.
     */
    private boolean dataSetReady;
    /**
     * Built once in the constructor, so startContentSync can remove and re-add the very same
     * object and keep it registered once; clearListeners sets it to null.
     */
    private OnInternalStateChangedListener internalStateListener;

    /**
     * Weak, so the SDK does not keep the context alive; get() yields null once the context has
     * been collected.
     */
    private WeakReference<Context> contextRef;

    /**
     * defaultQuery is reused by getLocationsInRect, which also replaces defaultFilter on every
     * call.
     */
    MPQuery defaultQuery;
    MPFilter defaultFilter;

    int retryLimit;    int maxRetries;
    /**
     * Volatile so unlocked readers such as isReady() see the latest value; writes go through
     * setState under stateLock, except in onApplicationTerminate(), which assigns it directly
     * without storing or notifying.
     */
    volatile int state = STATE_NOT_INITIALIZED;
    private String language;
    /**
     * Bit set kept by onLocationSourcesSet, recording which kinds of location source were
     * registered.
     */
    int sourceFlags;
    private final Lock syncLock;
    /**
     * Cached value of apiKey + "_" + language, built lazily by resolveDataKey and set to null on
     * each key or language change so the next read rebuilds it.
     */
    private String dataKey;
    private Locale locale;
    MPLocationsObserver locationsObserver;
    LocationRegistry locationService;
    PositionProvider positionProvider;
    /**
     * Fired once by setState on entering STATE_READY and then cleared; setOnQuadaRixReadyListener
     * can set it even before initialize().
     */
    private OnQuadaRixReadyListener onReadyListener = null;
    OnAPIKeyErrorListener apiKeyErrorListener;

    List<OnPositionUpdateListener> positionListeners;
    List<LocationsUpdatedListener> locationsListeners;
    private List<MPLocationSourceOnStatusChangedListener> statusChangedListeners;
    List<MapControl> mapControls;
    /**
     * Errors from the current sync's load steps; startLoading replaces it with a new list, the
     * step callbacks add to it, and finishSync folds them into one error.
     */
    List<MIError> initErrors;

    /**
     * Per-key caches created in initialize(). Solution, graph and data set entries use the API key
     * alone as key, the others the data key, so only the latter depend on the language; key and
     * language changes clear all of them.
     */
    private HashMap<String, SolutionInfoData> solutionsByKey;
    private HashMap<String, AppConfig> appConfigsByKey;
    private HashMap<String, VenueCollection> venueCollectionsByKey;
    private HashMap<String, BuildingCollection> buildingCollectionsByKey;
    private HashMap<String, CategoryCollection> categoryCollectionsByKey;
    private HashMap<String, List<UserRole>> userRolesByKey;
    private HashMap<String, GraphCollection> graphsByKey;
    private HashMap<String, DataSet> dataSetsByKey;

    /**
     * Each provider fetches and caches one collection; get() returns what it already holds, which
     * the on*Loaded callbacks fall back to when a fetch answers with null. solutionDataProvider is
     * created on first use by fetchSolutionData, the rest in initialize().
     */
    private MPDataProvider<SolutionResponse> solutionDataProvider;
    private MPDataProvider<SolutionInfoData> solutionInfoProvider;
    private MPDataProvider<AppConfig> appConfigProvider;
    private MPDataProvider<VenueCollection> venueProvider;
    private MPDataProvider<BuildingCollection> buildingProvider;
    private MPDataProvider<CategoryCollection> categoryProvider;
    private MPDataProvider<List<UserRole>> userRoleProvider;
    private MPDataProvider<GraphCollection> graphProvider;
    private MPDataProvider<DataSet> dataSetProvider;

    private ImageProvider imageProvider;
    /**
     * Set by setPositionProvider; startPositioning and stopPositioning do nothing while it is
     * false.
     */
    private boolean positioningEnabled;
    /**
     * False from the start of a sync until the posted notifyReadyListeners runs.
     */
    boolean readyFlag;
    private boolean customImageProvider;
    /**
     * True from initialize() until completeSync; startSyncCycle reads it to choose between loading
     * now and waiting for initialization to end.
     */
    volatile boolean synchronizing;

    /**
     * Private so that getInstance() is the only way to obtain an instance.
     */
    private QuadaRix() {

        syncLock = new ReentrantLock(true);

        retryLimit = 5;

        maxRetries = retryLimit;

        // Routes announced state changes to onSyncPending, which resumes a synchronizeContent()
        // call parked while the gateway resolved.
        internalStateListener = (state, previousState) -> onSyncPending(state, previousState);
    }

    /**
     * Returns the API key, which is also the cache key for solution, graph and data set. In
     * developer mode a null or empty key throws; otherwise the raw value, possibly null, is
     * returned and used as a map key.
     */
    private static String requireApiKey() {

        if (TextUtils.isEmpty(apiKey) && dbglog.isDeveloperMode()) {
            throw new APIKeyInvalidException(dbglog.GENERAL_TAG + "iResolveCurrentDataKeyNoLang(): The API Key hasn't been set yet!");
        }

        return apiKey;
    }

    /**
     * Synchronized to pair with isTerminated(), so a flag set here is seen by callbacks running on
     * other threads.
     */
    private synchronized void setTerminated() {
        this.terminated = true;
    }

    /**
     * Takes MPImageProvider.get() when no provider is set; setImageProvider(null) relies on this
     * to bring back the default provider.
     */
    private ImageProvider ensureImageProvider() {

        if (imageProvider == null) {
            imageProvider = MPImageProvider.get();
        }

        return imageProvider;
    }

    /**
     * Each provider is null-checked because this can run before initialize() has created them,
     * after onApplicationTerminate() has dropped some, or from setApiKeyInternal before the
     * providers exist.
     */
    private void clearDataProviderCaches() {

        if (solutionDataProvider != null) {
            solutionDataProvider.clearCache();
        }

        if (solutionInfoProvider != null) {
            solutionInfoProvider.clearCache();
        }

        if (appConfigProvider != null) {
            appConfigProvider.clearCache();
        }

        if (venueProvider != null) {
            venueProvider.clearCache();
        }

        if (buildingProvider != null) {
            buildingProvider.clearCache();
        }

        if (categoryProvider != null) {
            categoryProvider.clearCache();
        }

        if (graphProvider != null) {
            graphProvider.clearCache();
        }

        if (userRoleProvider != null) {
            userRoleProvider.clearCache();
        }

        if (dataSetProvider != null) {
            dataSetProvider.clearCache();
        }
    }

    /**
     * Empties the eight per-key maps; the null checks allow calls before initialize() has created
     * them.
     */
    private void clearMemoryCaches() {

        if (solutionsByKey != null) {
            solutionsByKey.clear();
        }

        if (appConfigsByKey != null) {
            appConfigsByKey.clear();
        }

        if (venueCollectionsByKey != null) {
            venueCollectionsByKey.clear();
        }

        if (buildingCollectionsByKey != null) {
            buildingCollectionsByKey.clear();
        }

        if (categoryCollectionsByKey != null) {
            categoryCollectionsByKey.clear();
        }

        if (graphsByKey != null) {
            graphsByKey.clear();
        }

        if (userRolesByKey != null) {
            userRolesByKey.clear();
        }

        if (dataSetsByKey != null) {
            dataSetsByKey.clear();
        }
    }

    /**
     * Example: key "abc" and language "en" give "abc_en". A null key or language turns into the
     * text "null" through string concatenation; the language is read through the static instance,
     * so the instance must exist.
     */
    private void buildDataKey() {
        dataKey = apiKey + "_" + instance.language;
    }

    /**
     * Called by finishSync after STATE_READY has been set, so each map control sees the new state
     * when it handles the finished sync.
     */
    private void refreshMapControls() {

        if (mapControls == null) {
            return;
        }

        for (MapControl mapControl : mapControls) {

            if (mapControl != null) {
                mapControl.onSyncFinished();
            }
        }
    }

    /**
     * These warn* helpers are handed to Preconditions.checkInitializedOrWarn; each logs only in
     * developer mode and names the public method that was called too early.
     */
    private static void warnIsApiKeyValidNotInitialized() {

        if (dbglog.isDeveloperMode()) {

            dbglog.LogW(TAG, "isAPIKeyValid: QuadaRix not initialized");
        }
    }

    private static void warnStopPositioningNotInitialized() {

        if (dbglog.isDeveloperMode()) {

            dbglog.LogW(TAG, "stopPositioning: QuadaRix not initialized");
        }
    }

    private static void warnStartPositioningNotInitialized() {

        if (dbglog.isDeveloperMode()) {

            dbglog.LogW(TAG, "startPositioning: QuadaRix not initialized");
        }
    }

    private static void warnSetPositionProviderNotInitialized() {

        if (dbglog.isDeveloperMode()) {

            dbglog.LogW(TAG, "setPositionProvider: QuadaRix not initialized");
        }
    }

    private static void warnIsOnlineNotInitialized() {

        if (dbglog.isDeveloperMode()) {

            dbglog.LogW(TAG, "isOnline: QuadaRix not initialized");
        }
    }

    private static void warnIsAllowedToDownloadNotInitialized() {

        if (dbglog.isDeveloperMode()) {

            dbglog.LogW(TAG, "isAllowedToDownloadData: QuadaRix not initialized");
        }
    }

    private static void warnOfflineAvailabilityNotInitialized() {

        if (dbglog.isDeveloperMode()) {

            dbglog.LogW(TAG, "checkOfflineDataAvailability: QuadaRix not initialized");
        }
    }

    private static void warnOfflineLocationsNotInitialized() {

        if (dbglog.isDeveloperMode()) {

            dbglog.LogW(TAG, "isOfflineLocationsEnabled: QuadaRix not initialized");
        }
    }

    private static void warnOfflineTilesNotInitialized() {

        if (dbglog.isDeveloperMode()) {

            dbglog.LogW(TAG, "isOfflineTilesEnabled: QuadaRix not initialized");
        }
    }

    private static void warnOfflineRoutingNotInitialized() {

        if (dbglog.isDeveloperMode()) {

            dbglog.LogW(TAG, "isOfflineRoutingEnabled: QuadaRix not initialized");
        }
    }

    private static void warnOfflineModeNotInitialized() {

        if (dbglog.isDeveloperMode()) {

            dbglog.LogW(TAG, "isOfflineModeEnabled: QuadaRix not initialized");
        }
    }

    /**
     * Posted in the background by loadAllDataAsync; clearing the field after the call keeps it to
     * one delivery.
     */
    private void notifySyncCallback() {

        syncCallback.onSyncReady(null);

        syncCallback = null;
    }

    /**
     * readyFlag is set before the calls so a listener already reads true. The loop bound is the
     * size taken at the start, so a listener added during the loop is cleared by the final clear()
     * without being called.
     */
    private void notifyReadyListeners() {

        readyFlag = true;

        if (readyListeners != null) {

            int count = readyListeners.size();

            for (int i = 0; i < count; ++i) {

                ReadyListener readyListener = readyListeners.get(i);

                if (readyListener != null) {

                    readyListener.onResult();
                }
            }

            readyListeners.clear();
        }
    }

    private static void warnIsReadyNotInitialized() {

        if (dbglog.isDeveloperMode()) {

            dbglog.LogW(TAG, "isReady: QuadaRix not initialized");
        }
    }

    private static void warnIsSynchronizingNotInitialized() {

        if (dbglog.isDeveloperMode()) {

            dbglog.LogW(TAG, "isSynchronizingContent: QuadaRix not initialized");
        }
    }

    private static void warnHasSyncCalledNotInitialized() {

        if (dbglog.isDeveloperMode()) {

            dbglog.LogW(TAG, "hasSynchronizeContentBeenCalled: QuadaRix not initialized");
        }
    }

    private static void warnIsInitializedNotInitialized() {

        if (dbglog.isDeveloperMode()) {

            dbglog.LogW(TAG, "isInitialized: QuadaRix not initialized");
        }
    }

    private static void warnSetApiKeyNotInitialized() {

        if (dbglog.isDeveloperMode()) {

            dbglog.LogW(TAG, "setAPIKey: QuadaRix not initialized");
        }
    }

    /**
     * Double-checked locking on the class; the volatile field lets the unlocked first check see
     * either null or a fully built object.
     */
    static QuadaRix getInstance() {

        if (instance == null) {

            synchronized (QuadaRix.class) {

                if (instance == null) {

                    instance = new QuadaRix();
                }
            }
        }

        return instance;
    }

    /**
     * Never creates an instance, so lifecycle callbacks can do nothing before initialize() instead
     * of building one.
     */
    static QuadaRix getInstanceOrNull() {
        return instance;
    }

    /**
     * Gives the constant's name only in developer mode; otherwise, and for any value outside 0 to
     * 6, the empty string.
     */
    static String getStateName(int state) {

        if (dbglog.isDeveloperMode()) {

            switch (state) {

                case STATE_NOT_INITIALIZED:

                    return "STATE_NOT_INITIALIZED";

                case STATE_INITIALIZING:

                    return "STATE_INITIALIZING";

                case STATE_INITIALIZING_RESOLVING_GATEWAY:

                    return "STATE_INITIALIZING_RESOLVING_GATEWAY";

                case STATE_INITIALIZING_RESOLVING_GATEWAY_SYNCC:

                    return "STATE_INITIALIZING_RESOLVING_GATEWAY_SYNCC";

                case STATE_NO_DATA_SYNCHRONIZED:

                    return "STATE_NO_DATA_SYNCHRONIZED";

                case STATE_DATA_SYNCHRONIZING:

                    return "STATE_DATA_SYNCHRONIZING";

                case STATE_READY:

                    return "STATE_READY";

                default:
                    break;
            }
        }

        return "";
    }

    /**
     * Runs inside setState while stateLock is held, so listeners are called under that lock; a
     * listener that calls back into startContentSync or setLocationSources takes the lock again,
     * which Java monitors allow for the same thread.
     */
    private void notifyStateChanged(int state, int previousState) {

        if (stateListeners != null) {

            // Iterates a copy because listeners such as resumeSetLocationSources remove themselves
            // from stateListeners while being called.
            List<OnInternalStateChangedListener> listeners = new ArrayList<>(stateListeners);

            int i = 0;

            for (int count = listeners.size(); i < count; ++i) {

                OnInternalStateChangedListener l = listeners.get(i);

                if (l != null) {

                    l.onStateChanged(state, previousState);
                }
            }
        }

        // Map controls hear every announced change too, after the internal state listeners.
        if (mapControls == null) {
            return;
        }

        for (MapControl mapControl : mapControls) {

            if (mapControl != null) {

                mapControl.onStateChanged(state, previousState);
            }
        }
    }

    /**
     * Nothing happens when the new state equals the current one, so repeated calls neither store
     * nor notify. With notify false the state is still stored and the ready listener still fires,
     * but state listeners and map controls are not told.
     */
    private void setState(int state, boolean notify) {

        synchronized (stateLock) {

            int previousState = this.state;
            boolean changed = previousState != state;

            if (changed) {

                Context context = getApplicationContextOrNull();

                // Stored only while a live context exists; after the context is collected the
                // change stays in memory only.
                if (context != null) {
                    PreferencesStore.storeState(context, state);
                }

                // Assigned before the listeners run, so a listener that reads state sees the new
                // value.
                this.state = state;

                if (notify) {
                    notifyStateChanged(state, previousState);
                }

                // Runs on every entry into STATE_READY, but the listener is cleared after its
                // first call, so it fires once until set again.
                if (state == STATE_READY && onReadyListener != null) {

                    onReadyListener.onQuadaRixReady();

                    onReadyListener = null;
                }
            }
        }
    }

    /**
     * Shared shape of the on*Loaded callbacks: on success a non-null answer replaces the cached
     * entry, while a null answer keeps an existing entry or, when there is none, takes whatever
     * the provider already holds. The listener gets the error in either case, except after
     * termination, when it is not called at all.
     */
    private void onAppConfigLoaded(long startTimeNano, OnResultReadyListener listener, AppConfig config, MIError err) {

        if (isTerminated()) {
            return;
        }

        if (err == null) {

            // App config is keyed by the data key, so each language has its own entry.
            String dataKey = QuadaRix.instance.resolveDataKey();

            if (config != null) {
                appConfigsByKey.put(dataKey, config);
            } else if (appConfigsByKey.get(dataKey) == null) {

                config = appConfigProvider.get();

                if (config != null) {
                    appConfigsByKey.put(dataKey, config);
                }
            }
        }

        listener.onResultReady(err);
    }

    /**
     * Same caching rule as onAppConfigLoaded, except that an answer whose buildings list is null
     * is treated like no answer and falls back to the cache.
     */
    private void onBuildingsLoaded(long startTimeNano, OnResultReadyListener listener, BuildingCollection buildings, MIError err) {

        if (isTerminated()) {
            return;
        }

        if (err == null) {

            String dataKey = QuadaRix.instance.resolveDataKey();

            if (buildings != null && buildings.buildings != null) {
                buildingCollectionsByKey.put(dataKey, buildings);
            } else if (buildingCollectionsByKey.get(dataKey) == null) {

                buildings = buildingProvider.get();

                if (buildings != null) {
                    buildingCollectionsByKey.put(dataKey, buildings);
                }
            }
        }

        listener.onResultReady(err);
    }

    /**
     * Same caching rule as onAppConfigLoaded, keyed by the data key.
     */
    private void onCategoriesLoaded(long startTimeNano, OnResultReadyListener listener, CategoryCollection categories, MIError err) {

        if (isTerminated()) {
            return;
        }

        if (err == null) {

            String dataKey = QuadaRix.instance.resolveDataKey();

            if (categories != null) {
                categoryCollectionsByKey.put(dataKey, categories);
            } else if (categoryCollectionsByKey.get(dataKey) == null) {

                categories = categoryProvider.get();

                if (categories != null) {
                    categoryCollectionsByKey.put(dataKey, categories);
                }
            }
        }

        listener.onResultReady(err);
    }

    /**
     * Same caching rule as onAppConfigLoaded, keyed by the data key.
     */
    private void onVenuesLoaded(long startTimeNano, OnResultReadyListener listener, VenueCollection venues, MIError err) {

        if (isTerminated()) {
            return;
        }

        if (err == null) {

            String dataKey = QuadaRix.instance.resolveDataKey();

            if (venues != null) {
                venueCollectionsByKey.put(dataKey, venues);
            } else if (venueCollectionsByKey.get(dataKey) == null) {

                venues = venueProvider.get();

                if (venues != null) {
                    venueCollectionsByKey.put(dataKey, venues);
                }
            }
        }

        listener.onResultReady(err);
    }

    /**
     * Solution info is keyed by the API key alone, so every language shares one entry; this
     * callback serves the sync path started by fetchSolutionAsync.
     */
    private void onSolutionLoaded(long startTimeNano, OnResultReadyListener listener, SolutionInfoData solutionInfo, MIError err) {

        if (isTerminated()) {
            return;
        }

        if (err == null) {

            String dataKey = requireApiKey();

            if (solutionInfo != null) {
                solutionsByKey.put(dataKey, solutionInfo);
            } else if (solutionsByKey.get(dataKey) == null) {

                solutionInfo = solutionInfoProvider.get();

                if (solutionInfo != null) {
                    solutionsByKey.put(dataKey, solutionInfo);
                }
            }
        }

        listener.onResultReady(err);
    }

    /**
     * Same rule as onSolutionLoaded; this one is reached from initialize() through
     * loadInitialData, and its listener goes on to pick the language.
     */
    private void onSolutionResolved(long startTimeNano, OnResultReadyListener listener, SolutionInfoData solutionInfo, MIError err) {

        if (isTerminated()) {
            return;
        }

        if (err == null) {

            String dataKey = requireApiKey();

            if (solutionInfo != null) {
                solutionsByKey.put(dataKey, solutionInfo);
            } else if (solutionsByKey.get(dataKey) == null) {

                solutionInfo = solutionInfoProvider.get();

                if (solutionInfo != null) {
                    solutionsByKey.put(dataKey, solutionInfo);
                }
            }
        }

        listener.onResultReady(err);
    }

    /**
     * didNotFetch is true when the answer was null. The routing graph is replaced when an answer
     * arrived, or when none arrived and routing has no graph yet; a null answer while a graph is
     * already set leaves routing alone. Example: answer null, cache empty, provider holds G,
     * routing empty, so G is cached and set.
     */
    private void onGraphLoaded(long startTimeNano, OnResultReadyListener listener, GraphCollection graphCollection, MIError err) {

        if (isTerminated()) {
            return;
        }

        if (err == null) {

            boolean didNotFetch = graphCollection == null;
            GraphCollection graphCollectionCached = null;

            String dataKey = requireApiKey();

            // A fetched collection whose graphs list is null is not cached and the cached one is
            // looked up instead.
            if (graphCollection != null && graphCollection.graphs != null) {
                graphsByKey.put(dataKey, graphCollection);
            } else {
                graphCollectionCached = graphsByKey.get(dataKey);
                if (graphCollectionCached == null) {
                    graphCollectionCached = graphProvider.get();
                    if (graphCollectionCached != null) {
                        graphsByKey.put(dataKey, graphCollectionCached);
                    }
                }
            }

            // Any non-null answer is chosen here, even one whose graphs list was null; only a null
            // answer falls back to the cached collection.
            GraphCollection graph = (graphCollection == null) ? graphCollectionCached : graphCollection;

            if (!didNotFetch || !MPRoutingProvider.hasGraph()) { // If there are cached Routing data --> bail
                if (graph != null) {
                    MPRoutingProvider.setGraph(graph);
                } else {
                    if (dbglog.isDeveloperMode()) {
                        dbglog.Assert(false, "loadGraphData() --> No graph to be set");
                    }
                }
            }
        }

        listener.onResultReady(err);
    }

    /**
     * Same caching rule as onAppConfigLoaded, keyed by the data key.
     */
    private void onUserRolesLoaded(long startTimeNano, OnResultReadyListener listener, List<UserRole> userRoles, MIError err) {

        if (isTerminated()) {
            return;
        }

        if (err == null) {

            String dataKey = QuadaRix.instance.resolveDataKey();

            if (userRoles != null) {
                userRolesByKey.put(dataKey, userRoles);
            } else if (userRolesByKey.get(dataKey) == null) {

                userRoles = userRoleProvider.get();

                if (userRoles != null) {
                    userRolesByKey.put(dataKey, userRoles);
                }
            }
        }

        listener.onResultReady(err);
    }

    /**
     * The fetchDataFromServer flag is passed on to resolveLanguageThenNotify, and from there decides
     * whether completeSync lands on STATE_NO_DATA_SYNCHRONIZED.
     */
    private void loadInitialData(Context applicationContext, boolean fetchDataFromServer, MIError err) {

        OnResultReadyListener listener = (result) -> {
            resolveLanguageThenNotify(applicationContext, fetchDataFromServer, result);
        };

        long startTimeNano = System.nanoTime();

        // The solution info answer goes through onSolutionResolved, which caches it before
        // resolveLanguageThenNotify reads it through getSolutionInfo().
        SolutionSyncRequest request = new SolutionSyncRequest();

        request.getMIDataSync((solutionInfo, result) -> {
            onSolutionResolved(startTimeNano, listener, solutionInfo, result);
        });
    }

    /**
     * Picks the language in this order: the requested one if the solution offers it, else the
     * solution's default; with no solution, the requested one; with neither, the device's first
     * locale; "en" when all of these give nothing. Example: requested "fr", solution offers "en"
     * and "de" with default "de", so "de" is chosen. The incoming error is not passed on:
     * completeSync always receives null.
     */
    private void resolveLanguageThenNotify(Context applicationContext, boolean fetchDataFromServer, MIError err) {

        OnResultReadyListener listener = (result) -> completeSync(fetchDataFromServer, result);

        // Cleared first, so setLanguageInternal below sees any chosen language as a change and
        // runs its notifications.
        language = null;
        locale = null;

        boolean hasRequestedLanguage = QuadaRix.requestedLanguage != null;

        SolutionInfo solutionInfo = getSolutionInfo();

        String newLanguage;

        if (solutionInfo != null) {

            if (hasRequestedLanguage && solutionInfo.hasLanguage(QuadaRix.requestedLanguage)) {
                newLanguage = QuadaRix.requestedLanguage;
            } else {
                newLanguage = null;
            }

            if (newLanguage == null) {
                newLanguage = solutionInfo.getDefaultLanguage();
            }

            // A solution has decided, so the request is consumed.
            QuadaRix.requestedLanguage = null;

        } else if (hasRequestedLanguage) {

            newLanguage = QuadaRix.requestedLanguage;

        } else {

            // Fall back to the device language
            Resources resources = contextHolder.context.getResources();

            int sdkInt = Build.VERSION.SDK_INT;

            Configuration configuration = resources.getConfiguration();

            // getLocales() exists from API level 24 (N); older releases only offer the deprecated
            // configuration.locale.
            newLanguage = (sdkInt >= Build.VERSION_CODES.N ? configuration.getLocales().get(0) : configuration.locale).getLanguage();

            if (TextUtils.isEmpty(newLanguage)) {
                newLanguage = null;
            }

            // Remembered as the requested language so a later load can check it against a
            // solution.
            QuadaRix.requestedLanguage = newLanguage;
        }

        if (newLanguage == null) {
            newLanguage = "en";
            QuadaRix.requestedLanguage = "en";
        }

        setLanguageInternal(newLanguage);

        listener.onResultReady(null);
    }

    /**
     * Runs on the first announced state change after setLocationSources was parked and unregisters
     * itself straight away, so it runs once. Only a change to STATE_NO_DATA_SYNCHRONIZED or later
     * goes on to set the sources; for an earlier state it returns with the listener already
     * removed.
     */
    private static void resumeSetLocationSources(QuadaRix instance, boolean fromMainThread, MPLocationSource locationSources[], OnResultReadyListener listener, int state, int previousState) {

        instance.removeStateListener(pendingStateListener);

        pendingStateListener = null;

        if (state < STATE_NO_DATA_SYNCHRONIZED) {
            return;
        }

        instance.setLocationSourcesAsync(fromMainThread, locationSources, listener);
    }

    /**
     * Synchronized on the instance; remove-then-add keeps each listener listed once and moves it
     * to the end of the list.
     */
    private synchronized void addStateListener(OnInternalStateChangedListener l) {

        if (l == null) {
            return;
        }

        if (stateListeners == null) {
            stateListeners = new ArrayList<>(2);
        }

        stateListeners.remove(l);
        stateListeners.add(l);
    }

    /**
     * Only the error travels on, posted in the background; the response itself stays in the
     * provider, where loadSolutionData reads it back with get().
     */
    private void fetchSolutionData(OnResultReadyListener callback) {

        if (solutionDataProvider == null) {
            solutionDataProvider = new SolutionProvider();
        }

        solutionDataProvider.getMIDataAsync((solutionResponse, err) -> {
            postSolutionResult(callback, solutionResponse, err);
        });
    }

    /**
     * Drops the list once it is empty, which is why notifyStateChanged and addStateListener check
     * for null.
     */
    private synchronized void removeStateListener(OnInternalStateChangedListener l) {

        if (l == null) {
            return;
        }

        List<OnInternalStateChangedListener> listeners = stateListeners;

        if (listeners == null) {
            return;
        }

        listeners.remove(l);

        if (stateListeners.isEmpty()) {

            stateListeners = null;
        }
    }

    /**
     * The parked listener is taken and cleared on every announced change, and a sync starts only
     * at STATE_NO_DATA_SYNCHRONIZED or later. The internal listener stays registered, so
     * finishSync's move to STATE_READY calls this again with a null listener; startSyncCycle sees
     * READY with resolvingState 1 and does nothing, so a finished sync does not start another.
     */
    private void onSyncPending(int state, int previousState) {

        OnSyncDataReadyListener listener = pendingSyncListener;

        pendingSyncListener = null;

        if (state >= STATE_NO_DATA_SYNCHRONIZED) {
            startSyncCycle(state, 1, listener);
        }
    }

    /**
     * Starts a sync's data load: onSolutionLoaded caches the solution info before the listener,
     * which runs loadAllDataAsync.
     */
    private void fetchSolutionAsync(OnResultReadyListener listener) {

        long startTimeNano = System.nanoTime();

        solutionInfoProvider.getMIDataAsync((solutionInfo, err) -> {
            onSolutionLoaded(startTimeNano, listener, solutionInfo, err);
        });
    }

    /**
     * Calls the listener on the current thread and tolerates a null listener.
     */
    private static void notifyResult(OnResultReadyListener listener, MIError result) {

        if (listener != null) {

            listener.onResultReady(result);
        }
    }

    /**
     * fromMainThread marks a call that began on the main thread; the result then goes back to the
     * main thread, otherwise to the background executor.
     */
    private static void notifyResultOnThread(OnResultReadyListener listener, boolean fromMainThread, MIError err) {

        if (listener != null) {

            if (fromMainThread) {

                AsyncExecutor.runOnMainThread(() -> dispatchResult(listener, err));

                return;
            }

            AsyncExecutor.runInBackground(() -> invokeResult(listener, err));
        }
    }

    /**
     * Notification runs in the background, and only when sync listeners exist at the time of
     * posting. The listeners are taken off the list when posting, so one added later, or from a
     * callback, waits for the sync it started.
     */
    private synchronized void postSyncReady(MIError err) {

        if (syncReadyListeners != null) {

            List<OnSyncDataReadyListener> listeners = new ArrayList<>(syncReadyListeners);

            syncReadyListeners.clear();

            AsyncExecutor.runInBackground(() -> notifySyncListeners(listeners, err));
        }
    }

    /**
     * Same caching rule as the other callbacks, keyed by the API key. Its listener, markDataReady,
     * ignores the error, so dataSetReady becomes true even after a failed load.
     */
    private void onDataSetLoaded(OnResultReadyListener listener, DataSet dataSet, MIError error) {
        if (error == null) {

            String dataKey = requireApiKey();

            if (dataSet != null) {
                dataSetsByKey.put(dataKey, dataSet);
            } else if (dataSetsByKey.get(dataKey) == null) {

                dataSet = dataSetProvider.get();

                if (dataSet != null) {
                    dataSetsByKey.put(dataKey, dataSet);
                }
            }
        }

        if (listener != null) {
            listener.onResultReady(error);
        }
    }

    /**
     * The response argument is not used; only the error is delivered, on the background executor.
     */
    private static void postSolutionResult(final OnResultReadyListener callback,
                                           final SolutionResponse solutionResponse,
                                           final MIError err) {

        AsyncExecutor.runInBackground(() -> notifyIfNotNull(callback, err));
    }

    /**
     * Map controls hear the change first; then the location service is reset and every cache is
     * emptied, since the cached entries were loaded for the previous key.
     */
    private void notifyApiKeyChanged(String apiKey, String previousApiKey) {

        List<MapControl> mapControlList = mapControls;

        if (mapControlList != null) {

            for (MapControl mapControl : mapControlList) {

                if (mapControl != null) {

                    mapControl.onApiKeyChanged(apiKey, previousApiKey);
                }
            }
        }

        LocationRegistry locationService = this.locationService;

        if (locationService != null) {
            locationService.reset();
        }

        clearDataProviderCaches();
        clearMemoryCaches();
    }

    /**
     * Merges the load-step errors with the location sync's error: none gives null; step errors
     * alone give error 1000 wrapping them; both give error 1000 wrapping the step errors followed
     * by the sync error; a sync error alone passes through unwrapped. Example: two step errors and
     * a null sync error give error 1000 holding those two.
     */
    private void finishSync(List<MIError> errors, MIError err) {

        if (errors.isEmpty() && err == null) {

            err = null;

        } else if (!errors.isEmpty()) {

            if (err == null) {

                err = new MIError(1000, errors);

            } else {

                List<MIError> allErrors = new ArrayList<>(errors);

                allErrors.add(err);

                err = new MIError(1000, allErrors);
            }
        }

        // STATE_READY is reached whether or not errors occurred, and it is announced, so state
        // listeners and map controls hear it.
        setState(STATE_READY, true);

        refreshMapControls();

        // Sync listeners run last, after the state change and the map control refresh.
        postSyncReady(err);
    }

    /**
     * Loads every per-solution collection in parallel and blocks the calling thread until six of
     * them, or seven while offline tiles are enabled, report back. The data set is fetched too but
     * is not counted on the latch, so the wait can end before the data set is stored; getDataSet()
     * logs a warning in that case.
     */
    private void loadAllDataAsync(MIError err) {

        // A failed solution fetch is recorded but does not stop the remaining loads.
        if (err != null) {

            initErrors.add(err);
        }

        // A language requested since the last load is applied now: kept if the freshly loaded
        // solution offers it, else the solution's default, else "en" when there is no solution.
        if (requestedLanguage != null) {

            SolutionInfo solutionInfo = getSolutionInfo();

            boolean languageIsValid;

            if (solutionInfo != null) {

                languageIsValid = isLanguageAvailable(requestedLanguage);

            } else {

                languageIsValid = false;
            }

            // Done before the loads start, because setLanguageInternal empties every cache and
            // would wipe results that the loads had already stored.
            setLanguageInternal(
                    languageIsValid ? requestedLanguage : solutionInfo != null ? solutionInfo.getDefaultLanguage()
                            : QuadaRix.getFallbackLanguage()
            );

            requestedLanguage = null;
        }

        // Must equal the number of callbacks that reach onLoadStepDone below (app config, venues,
        // buildings, categories, user roles, graph, and the offline tiles check while enabled). If
        // this count were higher, await would never return; if lower, the wait would end while
        // loads are still running.
        boolean checkTiles = AppSettings.isOfflineTilesEnabled();

        int totalSteps = checkTiles ? 7 : 6;

        CountDownLatch countDownLatch = new CountDownLatch(totalSteps);

        OnResultReadyListener appConfigListener = (result) -> onAppConfigStepDone(countDownLatch, result);

        long appConfigStartTime = System.nanoTime();

        // Each load runs independently; its on*Loaded callback caches the result, then the step
        // listener records any error and counts the latch down.
        appConfigProvider.getMIDataAsync((appConfig, result) -> {
            onAppConfigLoaded(appConfigStartTime, appConfigListener, appConfig, result);
        });

        OnResultReadyListener venuesListener = (result) -> onVenuesStepDone(countDownLatch, result);

        long venuesStartTime = System.nanoTime();

        venueProvider.getMIDataAsync((venues, result) -> {
            onVenuesLoaded(venuesStartTime, venuesListener, venues, result);
        });

        OnResultReadyListener buildingsListener = (result) -> onBuildingsStepDone(countDownLatch, result);

        long buildingsStartTime = System.nanoTime();

        buildingProvider.getMIDataAsync((buildings, result) -> {
            onBuildingsLoaded(buildingsStartTime, buildingsListener, buildings, result);
        });

        OnResultReadyListener categoriesListener = (result) -> onCategoriesStepDone(countDownLatch, result);

        long categoriesStartTime = System.nanoTime();

        categoryProvider.getMIDataAsync((categoryCollection, result) -> {
            onCategoriesLoaded(categoriesStartTime, categoriesListener, categoryCollection, result);
        });

        OnResultReadyListener userRolesListener = (result) -> onUserRolesStepDone(countDownLatch, result);

        long userRolesStartTime = System.nanoTime();

        userRoleProvider.getMIDataAsync((userRoles, result) -> {
            onUserRolesLoaded(userRolesStartTime, userRolesListener, userRoles, result);
        });

        OnResultReadyListener graphListener = (result) -> onGraphStepDone(countDownLatch, result);

        long graphStartTime = System.nanoTime();

        graphProvider.getMIDataAsync((graph, result) -> {
            onGraphLoaded(graphStartTime, graphListener, graph, result);
        });

        if (checkTiles) {
            // The tile check has no caching step and counts the latch down straight through
            // onLoadStepDone.
            FloorTileOfflineManager.checkForTileUpdates((lastModified, result) -> onLoadStepDone(countDownLatch, result));
        }

        OnResultReadyListener dataSetListener = (result) -> markDataReady(result);

        dataSetProvider.getMIDataAsync((dataSet, result) -> {
            onDataSetLoaded(dataSetListener, dataSet, result);
        });

        // Blocks this thread until every counted step has reported; each step adds its error
        // before counting down, so initErrors is complete here.
        AsyncExecutor.await(countDownLatch);

        // Captured now because the next sync's startLoading replaces the field with a new list;
        // finishSync gets this sync's list.
        List<MIError> errors = initErrors;

        // The sync callback is called with a null error whatever initErrors holds, and it is
        // cleared after that one call. A source that finds no venues or buildings after this point
        // does not park on it, but answers at once.
        synchronized (this) {
            syncStepsDone = true;
            if (syncCallback != null) {
                AsyncExecutor.runInBackground(this::notifySyncCallback);
            }
        }

        // Marks the sync as completed and stamps the time; startSyncCycle stores false again at
        // the start of the next sync.
        Context context = getApplicationContextOrNull();

        if (context != null) {

            PreferencesStore.storeSyncCompleted(context, true);
            PreferencesStore.storeLastSyncTime(context, System.currentTimeMillis());
        }

        // Read after the wait, so these are this sync's cached results; groups are built only when
        // venues, buildings, categories and the location service are all present.
        VenueCollection venueCollection = readVenuesForSync();

        BuildingCollection buildingCollection = readBuildingsForSync();

        CategoryCollection categoryCollection = null;

        if (!isTerminated()) {

            String key = resolveDataKey();

            categoryCollection = categoryCollectionsByKey.get(key);
        }

        if (venueCollection != null && buildingCollection != null && categoryCollection != null && locationService != null) {

            List<Venue> venues = venueCollection.venues;

            List<Building> buildings = buildingCollection.buildings;

            List<Category> categories = categoryCollection.categories;

            AsyncExecutor.runOnLocationsThread(() -> buildLocationGroups(venues, buildings, categories));
        }

        // Every path below that reaches this listener ends in finishSync, which sets STATE_READY.
        OnResultReadyListener locationServiceListener = (result) -> finishSync(errors, result);

        // With no context or after termination the method returns here, and finishSync is not
        // called for this sync.
        if (getApplicationContextOrNull() == null) {
            return;
        }

        if (isTerminated()) {
            return;
        }

        if (locationService != null) {

            // When no sources have been registered yet, the default QuadaRix source is
            // registered (null array) and then synchronized; otherwise the existing sources are
            // synchronized with a full refresh.
            if (!locationService.hasLocationSources()) {

                startLocationSourceSetup(null, (result) -> postResult(locationServiceListener, result));

            } else {

                AsyncExecutor.runOnLocationsThread(() -> startLocationSync(locationServiceListener));
            }

        } else {
            // Without a location service the sync still finishes, with error 1040 from
            // notifyNotInitialized passed to finishSync.
            AsyncExecutor.runInBackground(() -> notifyNotInitialized(locationServiceListener));
        }
    }

    /**
     * The comparison ignores case, so "EN" after "en" changes nothing. A real change resets
     * dataKey so resolveDataKey rebuilds it, builds a new locale and clears every cache through
     * notifyLanguageChanged; language must not be null.
     */
    private void setLanguageInternal(String language) {

        String previousLanguage = this.language;

        if (!language.equalsIgnoreCase(previousLanguage)) {

            this.language = language;
            dataKey = null;

            createLocale(language);
            notifyLanguageChanged(language, previousLanguage);
        }
    }

    /**
     * Same steps as notifyApiKeyChanged: map controls first, then the location service reset, then
     * both cache layers emptied, since cached entries belong to the old language.
     */
    private void notifyLanguageChanged(String language, String previousLanguage) {

        List<MapControl> mapControlList = mapControls;

        if (mapControlList != null) {

            for (MapControl mapControl : mapControlList) {

                if (mapControl != null) {

                    mapControl.onLanguageChanged(language, previousLanguage);
                }
            }
        }

        if (locationService != null) {
            locationService.reset();
        }

        clearDataProviderCaches();
        clearMemoryCaches();
    }

    private void onGraphStepDone(CountDownLatch progress, MIError err) {
        onLoadStepDone(progress, err);
    }

    /**
     * Calls Preconditions.checkWorkerThread() first. Detaches and forgets the previously
     * registered sources, installs the given ones or the built-in QuadaRix source for null or
     * empty input, attaches the app observer and the registry's internal observer to each,
     * registers the registry's engine-side source and synchronizes without a full refresh;
     * onLocationSourcesSet then records the kinds.
     */
    private void registerLocationSources(MPLocationSource[] locationSources, OnResultReadyListener completionHandler) {

        LocationRegistry locationService = this.locationService;

        MPLocationsObserver observer = locationsObserver;

        OnResultReadyListener onSourceRegistered = (err) -> onLocationSourcesSet(locationSources, completionHandler, err);

        Preconditions.checkWorkerThread();

        // The observer is created once in startLocationSourceSetup, so the one removed from old
        // sources below is the object that was added to them earlier.
        locationService.locationsObserver = observer;

        if (!locationService.locationSources.isEmpty()) {

            for (MPLocationSource source : locationService.locationSources) {

                source.removeLocationsObserver(locationService.locationsObserver);
            }

            locationService.locationSources.clear();
        }

        if (locationSources != null && locationSources.length > 0) {

            // Ids are validated only in developer mode: each must be positive and unique. Example:
            // ids 2, 5, 2 fail on the second 2, the handler receives error 5001, and the given
            // sources are not added.
            if (dbglog.isDeveloperMode()) {

                try {

                    Set<Integer> sourceIds = new HashSet<>(locationSources.length);

                    for (int i = locationSources.length; --i >= 0; ) {

                        int sourceId = locationSources[i].getSourceId();

                        if (sourceId <= 0) {
                            throw new IllegalArgumentException(dbglog.GENERAL_TAG
                                    + "Location source validation error: Found a negative or zero source id value: "
                                    + sourceId);
                        }

                        if (!sourceIds.add(sourceId)) {
                            throw new IllegalArgumentException(dbglog.GENERAL_TAG
                                    + "Location source validation error: Found a duplicated Location Source Id: "
                                    + sourceId);
                        }
                    }

                } catch (Exception e) {

                    onSourceRegistered.onResultReady(new MIError(5001, e.getMessage()));

                    return;
                }
            }

            locationService.locationSources.addAll(Arrays.asList(locationSources));

        } else {

            // With no sources given, the built-in QuadaRix source is used; removing it before
            // adding keeps it listed once.
            MPLocationSource defaultSource = locationService.getQuadaRixLocationSource();

            locationService.locationSources.remove(defaultSource);
            locationService.locationSources.add(defaultSource);
        }

        // Remove before add keeps each observer attached once, even when a source already had it.
        for (int i = 0, count = locationService.locationSources.size(); i < count; i++) {

            MPLocationSource source = locationService.locationSources.get(i);

            source.removeLocationsObserver(locationService.locationsObserver);
            source.addLocationsObserver(locationService.locationsObserver);
            source.removeLocationsObserver(locationService.internalObserver);
            source.addLocationsObserver(locationService.internalObserver);
        }

        // The engine receives a one-item list holding the registry's miLocationSource, whatever
        // sources were installed above.
        ArrayList<MILocationSource> miLocationSources = new ArrayList<>(1);

        miLocationSources.add(locationService.miLocationSource);

        locationService.locationEngine.registerLocationSources(miLocationSources);

        // false asks for a sync without full refresh; startLocationSync passes true.
        locationService.synchronize(false, onSourceRegistered);
    }

    /**
     * Never null: an unset key comes back as the empty string, unlike getCurrentApiKey(), which
     * can throw in developer mode.
     */
    static String getApiKeyValue() {
        return currentApiKey();
    }

    private static void notifyNotInitialized(OnResultReadyListener listener) {

        listener.onResultReady(new MIError(1040));
    }

    private static void invokeResult(OnResultReadyListener listener, MIError err) {

        listener.onResultReady(err);
    }

    private static void dispatchResult(OnResultReadyListener listener, MIError err) {

        listener.onResultReady(err);
    }

    /**
     * Same remove-then-add rule as the other listener lists; a null listener is ignored.
     */
    private void addSyncReadyListener(OnSyncDataReadyListener l) {

        if (l == null) {
            return;
        }

        if (pendingSyncReadyListeners == null) {
            pendingSyncReadyListeners = new ArrayList<>(2);
        }

        pendingSyncReadyListeners.remove(l);
        pendingSyncReadyListeners.add(l);
    }

    private void markDataReady(MIError err) {
        dataSetReady = true;
    }

    /**
     * The Locale constructor accepts any string; the catch covers a null language, which throws
     * NullPointerException, and leaves the previous locale in place.
     */
    private void createLocale(String language) {

        try {

            locale = new Locale(language);

        } catch (Exception e) {

            if (dbglog.isDeveloperMode()) {

                dbglog.LogE(TAG, "iSetLocale ERROR: could not create a locale with the given language code -> " + language);
            }
        }
    }

    private void onUserRolesStepDone(CountDownLatch progress, MIError err) {
        onLoadStepDone(progress, err);
    }

    /**
     * Remove-then-add keeps a single entry per listener, and a null listener is never stored,
     * which lets notifyLocationStatusChanged call entries without a null check.
     */
    public static void addLocationSourceOnStatusChangedListener(MPLocationSourceOnStatusChangedListener listener) {

        if (listener == null) {
            return;
        }

        if (!Preconditions.checkInitialized()) {
            return;
        }

        QuadaRix instance = QuadaRix.instance;

        if (instance.statusChangedListeners == null) {
            instance.statusChangedListeners = new ArrayList<>(2);
        }

        instance.statusChangedListeners.remove(listener);
        instance.statusChangedListeners.add(listener);
    }

    /**
     * The listener hears the locations that the registered sources update and delete, and their
     * status changes, with the source's id.
     */
    public static void addLocationsUpdatedListener(LocationsUpdatedListener listener) {

        if (listener == null || !Preconditions.checkInitialized()) {
            return;
        }

        QuadaRix instance = QuadaRix.instance;

        // Locks the instance, the same monitor that the synchronized notify methods hold, so the
        // list never changes while a notification iterates over it.
        synchronized (instance) {

            if (instance.locationsListeners == null) {
                instance.locationsListeners = new ArrayList<>(2);
            }

            instance.locationsListeners.remove(listener);
            instance.locationsListeners.add(listener);
        }
    }

    /**
     * Needs no initialization check and does nothing when no instance exists.
     */
    public static void removeLocationsUpdatedListener(LocationsUpdatedListener listener) {

        QuadaRix instance = QuadaRix.instance;

        if (instance != null) {

            synchronized (instance) {

                if (instance.locationsListeners != null) {
                    instance.locationsListeners.remove(listener);
                }
            }
        }
    }

    public static void allowToDownloadData(boolean allow) {

        if (!Preconditions.checkInitialized()) {
            return;
        }

        AppSettings.setAllowedToDownloadData(allow);
    }

    /**
     * Each flag requires the one before it, so the result is true only when the solution info, app
     * config, categories, venues and buildings providers all report offline data, checked in that
     * order and stopping at the first miss. Graph, user roles and data set are not checked.
     */
    public static boolean checkOfflineDataAvailability() {

        if (!Preconditions.checkInitializedOrWarn(QuadaRix::warnOfflineAvailabilityNotInitialized)) {
            return false;
        }

        QuadaRix instance = QuadaRix.instance;

        boolean solutionDataAvailable = instance.solutionInfoProvider != null && instance.solutionInfoProvider.isOfflineDataAvailable();

        boolean appConfigAvailable = solutionDataAvailable && instance.appConfigProvider != null && instance.appConfigProvider.isOfflineDataAvailable();
        boolean categoriesAvailable = appConfigAvailable && instance.categoryProvider != null && instance.categoryProvider.isOfflineDataAvailable();
        boolean venuesAvailable = categoriesAvailable && instance.venueProvider != null && instance.venueProvider.isOfflineDataAvailable();
        boolean buildingsAvailable = venuesAvailable && instance.buildingProvider != null && instance.buildingProvider.isOfflineDataAvailable();

        return solutionDataAvailable && appConfigAvailable && categoriesAvailable && venuesAvailable && buildingsAvailable;
    }

    /**
     * Without force it refuses while initializing or synchronizing, asserting in developer mode,
     * and proceeds in states 0, 4 and 6. Afterwards the state is STATE_NO_DATA_SYNCHRONIZED
     * without an announcement, so hasSynchronizeContentBeenCalled() returns false again.
     */
    public static void clearCachedData(boolean forceClear) {

        if (!Preconditions.checkInitialized()) {
            return;
        }

        QuadaRix instance = QuadaRix.instance;

        if (!forceClear) {

            String warning = null;

            switch (instance.state) {

                case STATE_NOT_INITIALIZED:
                case STATE_NO_DATA_SYNCHRONIZED:
                case STATE_READY:
                    break;

                case STATE_INITIALIZING_RESOLVING_GATEWAY:
                case STATE_INITIALIZING_RESOLVING_GATEWAY_SYNCC:
                case STATE_INITIALIZING:
                    warning = "clearCachedData: QuadaRix's is still initializing";
                    break;

                case STATE_DATA_SYNCHRONIZING:
                    warning = "clearCachedData: QuadaRix is still synchronizing";
                    break;
            }

            if (warning != null) {

                if (dbglog.isDeveloperMode()) {

                    dbglog.LogW(TAG, warning);

                    dbglog.Assert(false, warning);
                }

                return;
            }
        }

        instance.ensureImageProvider().clearCache();

        instance.clearMemoryCaches();

        instance.clearDataProviderCaches();

        // Dropped here; the next startLoading creates a new list before any step can add to it.
        instance.initErrors = null;

        instance.setState(STATE_NO_DATA_SYNCHRONIZED, false);
    }

    /**
     * Needs the instance to exist; it reads the field without a null check.
     */
    static String getCurrentLanguage() {
        return instance.language;
    }

    /**
     * true requests a full refresh of the already registered sources.
     */
    private void startLocationSync(OnResultReadyListener completionHandler) {

        LocationRegistry locationService = this.locationService;

        OnResultReadyListener onDone = (err) -> notifyLocationReady(completionHandler, err);

        locationService.synchronize(true, onDone);
    }

    /**
     * After termination the handler is dropped, so finishSync does not run; otherwise it is called
     * in the background.
     */
    private void notifyLocationReady(OnResultReadyListener completionHandler, MIError err) {

        if (isTerminated()) {
            return;
        }

        AsyncExecutor.runInBackground(() -> deliverResult(completionHandler, err));
    }

    private void onCategoriesStepDone(CountDownLatch progress, MIError err) {
        onLoadStepDone(progress, err);
    }

    /**
     * The error is ignored: loading restarts whether the solution fetch failed or not.
     */
    private void restartLoading(MIError result) {
        startLoading();
    }

    /**
     * A key that differs from the one stored at the last change makes the on-disk store and the
     * tile timestamp invalid, so both are cleared before the new key is stored. The stored key is
     * read, not the one in memory, which a new process starts without.
     */
    private void setSolutionKey(String solutionKey) {

        if (solutionKey == null) {
            return;
        }

        Context context = contextRef.get();

        SharedPreferences settings = context.getSharedPreferences("com.quadarix.mapssdk.SettingsSharedPreferences", Context.MODE_PRIVATE);

        final boolean keyChanged = !solutionKey.equals(settings.getString("MISolutionKey", null));

        if (keyChanged) {

            DataStore store = new DataStore(context, "");

            store.clear();

            FloorTileOfflineManager.clearStoredTimestamp();

            PreferencesStore.storeSolutionKey(context, solutionKey);
        }

        if (locationService != null) {

            // The location service receives the key on every call, changed or not.
            locationService.setApiKey(solutionKey);
        }
    }

    /**
     * The error is added before countDown, so when await() returns every counted error is already
     * in initErrors.
     */
    private void onLoadStepDone(final CountDownLatch progress, final MIError error) {
        if (error != null) initErrors.add(error);
        progress.countDown();
    }

    /**
     * Also the last resort of resolveLanguageThenNotify, which uses the same "en" literal.
     */
    static String getFallbackLanguage() {
        return "en";
    }

    private static void deliverResult(OnResultReadyListener listener, MIError err) {

        listener.onResultReady(err);
    }

    private void onBuildingsStepDone(CountDownLatch progress, MIError err) {
        onLoadStepDone(progress, err);
    }

    /**
     * Each listener is called once, as postSyncReady has taken it off the list, so a listener must
     * register again for the next sync.
     */
    private void notifySyncListeners(List<OnSyncDataReadyListener> listeners, MIError err) {

        int i = 0;

        for (int count = listeners.size(); i < count; ++i) {

            OnSyncDataReadyListener syncReadyListener = listeners.get(i);

            if (syncReadyListener != null) {

                syncReadyListener.onSyncReady(err);
            }
        }
    }

    private void onVenuesStepDone(CountDownLatch progress, MIError err) {
        onLoadStepDone(progress, err);
    }

    /**
     * Case-insensitive, so "EN" matches "en"; false when there is no solution info.
     */
    private static boolean isLanguageAvailable(String language) {

        SolutionInfo solutionInfo = getSolutionInfo();

        if (solutionInfo != null) {

            List<String> availableLanguages = solutionInfo.getAvailableLanguages();

            for (String lang : availableLanguages) {

                if (language.equalsIgnoreCase(lang)) {

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Has no initialization check, unlike most setters here.
     */
    public static void enableOfflineTilesUpdates(boolean enabled) {

        FloorTileOfflineManager.setEnabled(enabled);

        AppSettings.setOfflineTilesUpdatesEnabled(enabled);
    }

    /**
     * Calls the listener on the background executor; the listener must not be null.
     */
    private static void postResult(OnResultReadyListener listener, MIError err) {

        AsyncExecutor.runInBackground(() -> runResultListener(listener, err));
    }

    /**
     * Queued by startSyncCycle while initialize() still runs; completeSync calls it, and the error
     * argument is ignored.
     */
    private void retrySync(MIError err) {

        loadSolutionData();
    }

    private void onAppConfigStepDone(CountDownLatch progress, MIError err) {
        onLoadStepDone(progress, err);
    }

    /**
     * Reads the instance without a null check; true for every state from STATE_INITIALIZING (1)
     * upward.
     */
    static boolean hasStarted() {
        return instance.state > STATE_NOT_INITIALIZED;
    }

    private static void runResultListener(OnResultReadyListener listener, MIError err) {

        listener.onResultReady(err);
    }

    /**
     * True only while the gateway resolves (states 2 and 3); STATE_INITIALIZING (1) does not
     * count.
     */
    static boolean isInitializingState() {

        if (!Preconditions.checkInitialized()) {
            return false;
        }

        int state = QuadaRix.instance.state;

        return state == STATE_INITIALIZING_RESOLVING_GATEWAY || state == STATE_INITIALIZING_RESOLVING_GATEWAY_SYNCC;
    }

    /**
     * Never null: an unset key gives the empty string, with an assertion in developer mode.
     */
    public static String getAPIKey() {

        if (!Preconditions.checkInitialized()) {
            return "";
        }

        String apiKey = QuadaRix.apiKey;

        if (dbglog.isDeveloperMode()) {
            dbglog.Assert(!TextUtils.isEmpty(apiKey), MISSING_API_KEY_MESSAGE);
        }

        return !TextUtils.isEmpty(apiKey) ? apiKey : "";
    }

    /**
     * Keyed by the data key, so the result is null until a sync has loaded the config for the
     * current language.
     */
    public static AppConfig getAppConfig() {

        if (!Preconditions.checkInitialized()) {
            return null;
        }

        QuadaRix instance = QuadaRix.instance;

        if (instance.isTerminated()) {

            return null;
        }

        String dataKey = instance.resolveDataKey();

        return instance.appConfigsByKey.get(dataKey);
    }

    public static Context getApplicationContext() {

        if (!Preconditions.checkInitialized()) {
            return null;
        }

        WeakReference<Context> contextRef = QuadaRix.instance.contextRef;

        Context context = null;

        if (contextRef != null) {
            context = contextRef.get();
        }

        return context;
    }

    /**
     * Returns a copy made by Utils.copyOf, or null when no solution info is cached.
     */
    public static List<String> getAvailableLanguages() {

        if (!Preconditions.checkInitialized()) {
            return null;
        }

        SolutionInfo solutionInfo = getSolutionInfo();

        return solutionInfo != null ? Utils.copyOf(solutionInfo.getAvailableLanguages()) : null;
    }

    public static BuildingCollection getBuildings() {

        if (!Preconditions.checkInitialized()) {
            return null;
        }

        return QuadaRix.instance.readBuildings();
    }

    public static CategoryCollection getCategories() {

        if (!Preconditions.checkInitialized()) {
            return null;
        }

        QuadaRix instance = QuadaRix.instance;

        if (instance.isTerminated()) {
            return null;
        }

        String dataKey = instance.resolveDataKey();

        return instance.categoryCollectionsByKey.get(dataKey);
    }

    public static DataSet getDataSet() {

        if (!Preconditions.checkInitialized()) {
            return null;
        }

        QuadaRix instance = QuadaRix.instance;

        if (instance.isTerminated()) {
            return null;
        }

        if (!instance.dataSetReady && dbglog.isDeveloperMode()) {
            dbglog.LogW(TAG, "DataSet is not ready yet");
        }

        // The data set is keyed by the API key alone, so a language change does not change which
        // entry is read.
        String dataKey = requireApiKey();

        return instance.dataSetsByKey.get(dataKey);
    }

    public static String getDefaultLanguage() {

        if (!Preconditions.checkInitialized()) {
            return null;
        }

        SolutionInfo solutionInfo = getSolutionInfo();

        return solutionInfo != null ? solutionInfo.getDefaultLanguage() : null;
    }

    /**
     * Returns whatever setGoogleAPIKey stored, which is null until it has been called.
     */
    public static String getGoogleAPIKey() {

        if (!Preconditions.checkInitialized()) {
            return "";
        }

        return QuadaRix.instance.googleApiKey;
    }

    /**
     * Before initialize() callers get a new provider whose methods do nothing, so they need no
     * null check; afterwards the shared, lazily created provider.
     */
    public static ImageProvider getImageProvider() {

        if (!Preconditions.checkInitialized()) {

            return new ImageProvider() {
                @Override
                public final void loadImageAsync(String url, OnSingleImageLoadedListener listener) {

                }

                @Override
                public final void loadImagesAsync(List<String> urls, OnMultipleImagesLoadedListener listener) {

                }

                @Override
                public final void clearCache() {

                }

                @Override
                public final void terminate() {

                }
            };
        }

        return QuadaRix.instance.ensureImageProvider();
    }

    public static String getLanguage() {

        if (!Preconditions.checkInitialized()) {
            return null;
        }

        return QuadaRix.instance.language;
    }

    /**
     * The locale is built lazily from the language; when no language is set, developer mode throws
     * and otherwise null is returned.
     */
    public static Locale getLocale() {

        if (!Preconditions.checkInitialized()) {
            return null;
        }

        QuadaRix instance = QuadaRix.instance;

        if (instance.locale == null) {

            String language = QuadaRix.instance.language;

            if (language != null) {
                instance.createLocale(language);
            } else {
                if (dbglog.isDeveloperMode()) {
                    throw new QuadaRixException(dbglog.GENERAL_TAG + "getLocale(): the SDK language hasn't been set yet");
                }
            }
        }

        return instance.locale;
    }

    public static MPLocation getLocationById(String locationId) {

        if (!Preconditions.checkInitialized()) {
            return null;
        }

        if (TextUtils.isEmpty(locationId)) {
            return null;
        }

        // Lookup goes to the location service; an empty id returns null without querying it.
        LocationRegistry service = QuadaRix.instance.locationService;

        if (service != null) {

            return service.getLocationById(locationId);
        }

        if (dbglog.isDeveloperMode()) {

            throw new QuadaRixException(dbglog.GENERAL_TAG + TAG + ".getLocationById() - [internal] locationService is null");
        }

        return null;
    }

    /**
     * Never null: a missing list becomes an empty one, and the result is a copy either way.
     */
    public static List<MPLocation> getLocations() {

        if (!Preconditions.checkInitialized()) {
            return new ArrayList<>(1);
        }

        List<MPLocation> locations = QuadaRix.instance.readLocations();

        locations = locations != null ? locations : new ArrayList<>(1);

        return Utils.copyOf(locations);
    }

    /**
     * Null query or filter become defaults. The query runs through runWithCallback, whose
     * completion callback is empty; the result goes to the main thread when the call came from it,
     * else to the background. A null listener means nothing is queried at all.
     */
    public static void getLocationsAsync(MPQuery query, MPFilter filter, OnLocationsReadyListener listener) {

        if (!Preconditions.checkInitialized()) {
            return;
        }

        QuadaRix instance = QuadaRix.instance;

        LocationRegistry locationService = instance.locationService;

        if (locationService == null) {

            if (listener != null) {
                listener.onLocationsReady(null, new MIError(1040));
            }

            return;
        }

        if (listener != null) {

            final boolean fromMainThread = AsyncExecutor.isMainThread();

            MPQuery finalQuery = query == null ? new MPQuery() : query;
            MPFilter finalFilter = filter == null ? new MPFilter() : filter;

            AsyncExecutor.runWithCallback(
                    () -> {
                        List<MPLocation> locations = locationService.queryLocations(finalQuery, finalFilter);

                        if (fromMainThread) {
                            AsyncExecutor.runOnMainThread(() -> listener.onLocationsReady(locations, null));
                        } else {
                            AsyncExecutor.runInBackground(() -> listener.onLocationsReady(locations, null));
                        }
                    },
                    (result) -> {
                    }
            );
        }
    }

    public static MPLocationSource getQuadaRixLocationSource() {

        if (!Preconditions.checkInitialized()) {
            return null;
        }

        QuadaRix instance = QuadaRix.instance;

        // Developer mode throws when called before initialize(); otherwise the registry's built-in
        // source, or null without a registry.
        if (dbglog.isDeveloperMode()) {

            if (instance.state == STATE_NOT_INITIALIZED) {

                throw new QuadaRixException(dbglog.GENERAL_TAG + TAG + ".getQuadaRixLocationSource(): Must be called AFTER calling QuadaRix.initialize()");
            }
        }

        LocationRegistry locationService = instance.locationService;

        return locationService != null ? locationService.getQuadaRixLocationSource() : null;
    }

    public static PositionProvider getPositionProvider() {

        if (!Preconditions.checkInitialized()) {
            return null;
        }

        return QuadaRix.instance.positionProvider;
    }

    public static String getSDKVersion() {

        return "3.6.1";
    }

    public static int getSDKVersionCode() {

        return 381;
    }

    /**
     * Builds a new Solution on each call; its list fields are assigned from the cached data, so
     * they are the same objects as in the cache.
     */
    public static Solution getSolution() {

        if (!Preconditions.checkInitialized()) {

            return null;
        }

        QuadaRix instance = QuadaRix.instance;

        if (instance.isTerminated()) {

            return null;
        }

        String dataKey = requireApiKey();

        Solution solution = null;

        SolutionInfoData data = instance.solutionsByKey.get(dataKey);

        if (data != null) {

            solution = new Solution();

            solution.id = data.id;
            solution.name = data.name;
            solution.defaultLanguage = data.defaultLanguage;
            solution.mapClientUrl = data.mapClientUrl;
            solution.availableLanguages = data.availableLanguages;
            solution.types = data.types;
            solution.mPositionProviderConfigs = data.positionProviderConfigs;
        }

        return solution;
    }

    /**
     * A new SolutionInfo on each call, built from the cached data found through readSolution(),
     * which returns null after termination.
     */
    public static SolutionInfo getSolutionInfo() {

        if (!Preconditions.checkInitialized()) {
            return null;
        }

        SolutionInfo solutionInfo = null;

        SolutionInfoData data = QuadaRix.instance.readSolution();

        if (data != null) {

            solutionInfo = new SolutionInfo(data.name, data.defaultLanguage, data.availableLanguages);
        }

        return solutionInfo;
    }

    public static List<UserRole> getUserRoles() {

        if (!Preconditions.checkInitialized()) {
            return null;
        }

        QuadaRix instance = QuadaRix.instance;

        if (instance.isTerminated()) {

            return null;
        }

        String dataKey = instance.resolveDataKey();

        List<UserRole> userRoles = instance.userRolesByKey.get(dataKey);

        // Returns a copy, so callers can change the list without touching the cache.
        return userRoles != null ? Utils.copyOf(userRoles) : null;
    }

    public static VenueCollection getVenues() {

        if (!Preconditions.checkInitialized()) {
            return null;
        }

        return QuadaRix.instance.readVenues();
    }

    private static void notifyIfNotNull(OnResultReadyListener resultReadyListener, MIError err) {

        if (resultReadyListener != null) {

            resultReadyListener.onResultReady(err);
        }
    }

    static boolean isResolvingGatewaySync() {

        if (!Preconditions.checkInitialized()) {
            return false;
        }

        return QuadaRix.instance.state == STATE_INITIALIZING_RESOLVING_GATEWAY_SYNCC;
    }

    /**
     * True only in STATE_DATA_SYNCHRONIZING and STATE_READY; clearCachedData moves back to
     * STATE_NO_DATA_SYNCHRONIZED and makes this false again.
     */
    public static boolean hasSynchronizeContentBeenCalled() {

        if (!Preconditions.checkInitializedOrWarn(QuadaRix::warnHasSyncCalledNotInitialized)) {
            return false;
        }

        int state = QuadaRix.instance.state;

        return state != STATE_NOT_INITIALIZED && state != STATE_INITIALIZING &&
                state != STATE_INITIALIZING_RESOLVING_GATEWAY && state != STATE_INITIALIZING_RESOLVING_GATEWAY_SYNCC &&
                state != STATE_NO_DATA_SYNCHRONIZED;
    }

    /**
     * A second call while started returns true and does nothing. Order matters: the version check
     * may wipe the on-disk store before anything reads it, the context is set before the first
     * setState so the state can be stored, and the per-key maps exist before the API key is set
     * and before the solution fetch whose callbacks store into them.
     */
    public static boolean initialize(Context context, String apiKey) {

        QuadaRix instance = QuadaRix.getInstance();

        if (hasStarted()) {

            if (dbglog.isDeveloperMode()) {

                dbglog.LogW(TAG, "initialize(): Already called!");
            }

            return true;
        }

        // The Application-context check is made only in developer mode.
        if (!(context instanceof Application) && dbglog.isDeveloperMode()) {

            if (!(context.getApplicationContext() instanceof Application)) {

                throw new QuadaRixException(dbglog.GENERAL_TAG + "initialize(): appContext is not an Application context");
            }
        }

        boolean needCacheReset = false;

        String sdkVersion = getSDKVersion();
        int sdkVersionCode = getSDKVersionCode();

        SharedPreferences store = context.getSharedPreferences("com.quadarix.mapssdk.SettingsSharedPreferences", Context.MODE_PRIVATE);

        String oldVersionString = store.getString("MISDKVersion", null);
        int storedVersionCode = store.getInt("MISDKVersionCode", 0);

        // The store is wiped only when a stored name and code both exist, the name differs, and
        // the current code is higher. Example: stored code 370 with a different name and current
        // code 381 gives a reset; a first install or a lower current code keeps the store.
        if (oldVersionString != null && storedVersionCode != 0) {

            if (!oldVersionString.contentEquals(sdkVersion)) {

                if (sdkVersionCode > storedVersionCode) {

                    needCacheReset = true;
                }
            }
        }

        if (needCacheReset) {
            DataStore ds = new DataStore(context, "");
            ds.clear(); // Clear cache on updates
        }

        // Save the current MI version to be able to check whether a new version was installed in case the app is updated.
        PreferencesStore.storeSdkVersion(context, getSDKVersion(), getSDKVersionCode());

        instance.contextRef = new WeakReference<>(context);

        instance.contextHolder = new DensityHelper(context);

        instance.configurationListener = new ConfigChangeListener();

        instance.contextRef.get().registerComponentCallbacks(instance.configurationListener);

        AsyncExecutor.getInstance();

        // Announced, so listeners registered on the instance before initialize() hear the start.
        instance.setState(STATE_INITIALIZING, true);

        instance.solutionsByKey = new HashMap<>(1);
        instance.appConfigsByKey = new HashMap<>(1);
        instance.venueCollectionsByKey = new HashMap<>(1);
        instance.buildingCollectionsByKey = new HashMap<>(1);
        instance.categoryCollectionsByKey = new HashMap<>(1);
        instance.userRolesByKey = new HashMap<>(1);
        instance.graphsByKey = new HashMap<>(1);
        instance.dataSetsByKey = new HashMap<>(1);

        instance.customImageProvider = false;
        instance.positioningEnabled = false;
        instance.readyFlag = false;
        instance.terminated = false;

        instance.defaultQuery = new MPQuery.Builder().build();
        instance.defaultFilter = new MPFilter.Builder()
                .setMapExtend(new MapExtend(new LatLng(0, 0), new LatLng(0, 0)))
                .setFloorIndex(0).build();

        cacheDurationSeconds = 900;

        // Drops listeners attached before initialize(), since getInstance() can create the
        // instance earlier; the state listeners and onReadyListener are kept.
        if (instance.syncReadyListeners != null) {
            instance.syncReadyListeners.clear();
            instance.syncReadyListeners = null;
        }

        if (instance.locationsListeners != null) {
            instance.locationsListeners.clear();
            instance.locationsListeners = null;
        }

        if (instance.readyListeners != null) {
            instance.readyListeners.clear();
            instance.readyListeners = null;
        }

        if (instance.positionListeners != null) {
            instance.positionListeners.clear();
            instance.positionListeners = null;
        }

        if (instance.apiKeyErrorListener != null) {
            instance.apiKeyErrorListener = null;
        }

        // setApiKeyInternal lowercases the key itself, so initialize() can pass it as given.
        instance.setApiKeyInternal(apiKey);

        AppSettings.init();

        instance.solutionInfoProvider = new SolutionInfoProvider();

        instance.appConfigProvider = new AppConfigProvider();

        instance.venueProvider = new VenueCollectionProvider();

        instance.buildingProvider = new BuildingCollectionProvider();

        instance.categoryProvider = new CategoryCollectionProvider();

        instance.userRoleProvider = new UserRoleProvider();

        instance.graphProvider = new GraphProvider();

        instance.dataSetProvider = new DataSetProvider();

        instance.locationService = LocationRegistry.getInstance();

        // Stays true until completeSync, so a sync asked for in the meantime waits for
        // initialization through the pending list.
        instance.synchronizing = true;
        instance.setState(STATE_INITIALIZING_RESOLVING_GATEWAY, true);

        // The solution fetch always leads to loadInitialData with fetchDataFromServer true, so a
        // finished initialization lands on STATE_NO_DATA_SYNCHRONIZED whatever the fetch returned.
        instance.fetchSolutionData((err) -> {
            instance.loadInitialData(context, true, err);
        });

        LiveDataManager.initialize(context);

        return true;
    }

    /**
     * Reads a flag stored per key under "APIKeyValidity_" plus the key, defaulting to true when
     * nothing is stored; true also when no context is available.
     */
    public static boolean isAPIKeyValid() {

        if (!Preconditions.checkInitializedOrWarn(QuadaRix::warnIsApiKeyValidNotInitialized)) {
            return false;
        }

        Context appContext = getApplicationContextOrNull();

        if (appContext != null) {

            String apiKey = QuadaRix.currentApiKey();

            SharedPreferences settings = appContext.getSharedPreferences("com.quadarix.mapssdk.SettingsSharedPreferences", Context.MODE_PRIVATE);

            return settings.getBoolean("APIKeyValidity_" + apiKey, true);
        }

        return true;
    }

    /**
     * Returns true before initialize(), unlike the offline checks, which return false.
     */
    public static boolean isAllowedToDownloadData() {

        if (!Preconditions.checkInitializedOrWarn(QuadaRix::warnIsAllowedToDownloadNotInitialized)) {
            return true;
        }

        return AppSettings.isAllowedToDownloadData();
    }

    public static boolean isInitialized() {

        return Preconditions.checkInitializedOrWarn(QuadaRix::warnIsInitializedNotInitialized);
    }

    public static boolean isOfflineLocationsEnabled() {

        if (!Preconditions.checkInitializedOrWarn(QuadaRix::warnOfflineLocationsNotInitialized)) {
            return false;
        }

        return AppSettings.isOfflineLocationsEnabled();
    }

    public static boolean isOfflineModeEnabled() {

        if (!Preconditions.checkInitializedOrWarn(QuadaRix::warnOfflineModeNotInitialized)) {
            return false;
        }

        return AppSettings.isOfflineModeEnabled();
    }

    public static boolean isOfflineRoutingEnabled() {

        if (!Preconditions.checkInitializedOrWarn(QuadaRix::warnOfflineRoutingNotInitialized)) {
            return false;
        }

        return AppSettings.isOfflineRoutingEnabled();
    }

    public static boolean isOfflineTilesEnabled() {

        if (!Preconditions.checkInitializedOrWarn(QuadaRix::warnOfflineTilesNotInitialized)) {
            return false;
        }

        return AppSettings.isOfflineTilesEnabled();
    }

    /**
     * Returns true before initialize() without checking connectivity.
     */
    public static boolean isOnline() {

        if (!Preconditions.checkInitializedOrWarn(QuadaRix::warnIsOnlineNotInitialized)) {
            return true;
        }

        return MPConnectivityUtils.isOnline();
    }

    public static boolean isReady() {

        if (!Preconditions.checkInitializedOrWarn(QuadaRix::warnIsReadyNotInitialized)) {
            return false;
        }

        return QuadaRix.instance.state == STATE_READY;
    }

    public static boolean isSynchronizingContent() {

        if (!Preconditions.checkInitializedOrWarn(QuadaRix::warnIsSynchronizingNotInitialized)) {
            return false;
        }

        return QuadaRix.instance.state == STATE_DATA_SYNCHRONIZING;
    }

    /**
     * Never throws: returns null when there is no instance, no reference or a collected context.
     */
    static Context getApplicationContextOrNull() {

        QuadaRix instance = QuadaRix.instance;

        if (instance == null) {

            return null;
        }

        WeakReference<Context> contextRef = instance.contextRef;

        Context context = null;

        if (contextRef != null) {
            context = contextRef.get();
        }

        return context;
    }

    static String getCurrentDataKey() {
        return instance.resolveDataKey();
    }

    /**
     * Ignored before initialize(); otherwise forwarded to onConfigChanged.
     */
    public static void onApplicationConfigurationChanged(Configuration newConfig) {

        if (QuadaRix.getInstanceOrNull() == null) {
            return;
        }

        if (!QuadaRix.hasStarted()) {
            return;
        }

        QuadaRix.instance.onConfigChanged(newConfig);
    }

    @Deprecated
    public static void onApplicationLowMemory() {
    }

    /**
     * Before initialize() it only destroys the first map control and drops the instance. Otherwise
     * it marks the instance terminated first, so load callbacks still in flight return without
     * touching caches, then removes the position provider, destroys unreferenced map controls,
     * stops settings, images and executor threads, force-clears caches, terminates providers and
     * location sources, and drops the instance.
     */
    public static void onApplicationTerminate() {

        if (QuadaRix.getInstanceOrNull() == null) {

            return;
        }

        if (!QuadaRix.hasStarted()) {

            if (QuadaRix.getInstanceOrNull() != null) {

                if (QuadaRix.instance.firstMapControl() != null) {
                    QuadaRix.instance.firstMapControl().onDestroy();
                }

                QuadaRix.instance = null;
            }

            return;
        }

        QuadaRix instance = QuadaRix.instance;

        if (dbglog.isDeveloperMode()) {

            dbglog.LogI(TAG, "EXTERNAL EVENT - iOnApplicationTerminate - ( BEGIN )");
        }

        List<MapControl> mapControls;

        // First step, so any load callback that arrives during the teardown returns early.
        instance.setTerminated();

        requestedLanguage = null;

        // Goes through the null path of setPositionProvider, which stops a running provider,
        // detaches listeners and terminates it.
        setPositionProvider(null);

        mapControls = instance.mapControls;

        if (mapControls != null) {

            for (MapControl mapControl : mapControls) {

                if (mapControl != null) {

                    // Map controls that still report references are left alone.
                    if (mapControl.getReferenceCount() <= 0) {
                        mapControl.onDestroy();
                    }
                }
            }
        }

        AppSettings.terminate();

        {
            ImageProvider imageProvider = instance.ensureImageProvider();

            imageProvider.terminate();
        }

        {
            AsyncExecutor asyncExecutor = AsyncExecutor.getInstance();

            // Each worker thread and its looper are quit and the fields nulled, and the executor's
            // static instance is dropped.
            asyncExecutor.terminated = true;

            if (asyncExecutor.workerThread != null) {

                asyncExecutor.workerThread.quit();
                asyncExecutor.workerThread = null;

                if (asyncExecutor.workerLooper != null) {
                    asyncExecutor.workerLooper.quit();
                }
            }

            if (asyncExecutor.secondaryThread != null) {

                asyncExecutor.secondaryThread.quit();
                asyncExecutor.secondaryThread = null;

                if (asyncExecutor.secondaryLooper != null) {
                    asyncExecutor.secondaryLooper.quit();
                }
            }

            if (asyncExecutor.mainHandler != null) {
                asyncExecutor.mainHandler = null;
            }

            if (asyncExecutor.scheduledThread != null) {
                asyncExecutor.scheduledTask = null;
                asyncExecutor.scheduledTaskTime = -1;
                asyncExecutor.scheduledThread.quit();
                asyncExecutor.scheduledThread = null;

                if (asyncExecutor.scheduledLooper != null) {
                    asyncExecutor.scheduledLooper.quit();
                }
            }

            AsyncExecutor.initialized = false;
            AsyncExecutor.instance = null;
        }

        // Forced, because the state may still be initializing or synchronizing; it also sets
        // STATE_NO_DATA_SYNCHRONIZED, which is overwritten below.
        QuadaRix.clearCachedData(true);

        if (instance.solutionDataProvider != null) {

            instance.solutionDataProvider.terminate();
            instance.solutionDataProvider = null;
        }

        if (instance.solutionInfoProvider != null) {

            instance.solutionInfoProvider.terminate();
            instance.solutionInfoProvider = null;
        }

        if (instance.appConfigProvider != null) {

            instance.appConfigProvider.terminate();
            instance.appConfigProvider = null;
        }

        if (instance.venueProvider != null) {

            instance.venueProvider.terminate();
            instance.venueProvider = null;
        }

        if (instance.buildingProvider != null) {

            instance.buildingProvider.terminate();
            instance.buildingProvider = null;
        }

        if (instance.categoryProvider != null) {

            instance.categoryProvider.terminate();
            instance.categoryProvider = null;
        }

        if (instance.graphProvider != null) {

            instance.graphProvider.terminate();
            instance.graphProvider = null;
        }

        if (instance.userRoleProvider != null) {

            instance.userRoleProvider.terminate();
            instance.userRoleProvider = null;
        }

        // The data set provider is kept: a data set answer arriving after this reads it with no
        // termination check.
        if (instance.dataSetProvider != null) {

            instance.dataSetProvider.terminate();
        }

        LocationRegistry locationService = instance.locationService;

        if (locationService != null) {

            // Set before the sources are terminated, so buildLocationGroups stops at its next
            // check.
            locationService.terminated.set(true);

            List<MPLocationSource> locationSources = locationService.locationSources;

            if (locationSources != null) {

                for (MPLocationSource source : locationSources) {

                    source.terminate();

                    // Terminates the registry's QuadaRix source once when one is in the list;
                    // the check after the loop covers the case where it was not in the list.
                    if (source instanceof MPQuadaRixLocationSource) {

                        MPLocationSource quadaRixSource = locationService.quadaRixLocationSource;

                        if (quadaRixSource != null) {
                            quadaRixSource.terminate();
                            locationService.quadaRixLocationSource = null;
                        }
                    }
                }

                locationService.locationSources.clear();
                locationService.locationSources = null;
            }

            MPLocationSource quadaRixSource = locationService.quadaRixLocationSource;

            if (quadaRixSource != null) {
                quadaRixSource.terminate();
                locationService.quadaRixLocationSource = null;
            }

            LocationRegistry.instance = null;
        }

        instance.locationService = null;
        instance.locationsObserver = null;

        instance.dataKey = null;
        instance.googleApiKey = null;
        instance.language = null;
        instance.locale = null;

        // Assigned directly: the value is neither stored nor announced.
        instance.state = STATE_NOT_INITIALIZED;

        instance.contextRef.get().unregisterComponentCallbacks(instance.configurationListener);

        if (QuadaRix.instance.firstMapControl() != null) {
            QuadaRix.instance.firstMapControl().onDestroy();
        }

        // The next getInstance() builds a new object with empty lists and default fields.
        QuadaRix.instance = null;

        if (dbglog.isDeveloperMode()) {

            dbglog.LogI(TAG, "EXTERNAL EVENT - iOnApplicationTerminate - ( END )");
        }
    }

    public static void onApplicationTrimMemory(int level) {
    }

    /**
     * Unlike getApiKeyValue(), this goes through requireApiKey and can throw in developer mode.
     */
    static String getCurrentApiKey() {

        return requireApiKey();
    }

    static DensityHelper getContextHolder() {
        return instance.contextHolder;
    }

    public static void removeLocationSourceOnStatusChangedListener(MPLocationSourceOnStatusChangedListener listener) {

        if (listener == null) {
            return;
        }

        QuadaRix instance = QuadaRix.instance;

        if (instance != null) {

            List<MPLocationSourceOnStatusChangedListener> listeners = instance.statusChangedListeners;

            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Stores the current key as invalid, which isAPIKeyValid() reads back, then informs the app's
     * listener; does nothing without an instance.
     */
    static void notifyApiKeyError() {

        QuadaRix instance = QuadaRix.instance;

        if (instance == null) {

            return;
        }

        Context context = getApplicationContextOrNull();

        if (context != null) {

            PreferencesStore.storeInvalidApiKey(context, currentApiKey());
        }

        OnAPIKeyErrorListener listener = instance.apiKeyErrorListener;

        if (listener != null) {

            listener.onAPIKeyError();
        }
    }

    /**
     * Refused while synchronizing. Otherwise it returns true even when nothing changes; a null key
     * throws on toLowerCase.
     */
    public static boolean setAPIKey(String apiKey) {

        if (!Preconditions.checkInitializedOrWarn(QuadaRix::warnSetApiKeyNotInitialized)) {
            return false;
        }

        if (isSynchronizingContent()) {

            if (dbglog.isDeveloperMode()) {

                dbglog.LogW(TAG, "setAPIKey(): Can't set the API key while synchronizing data");
            }

            return false;
        }

        return QuadaRix.instance.setApiKeyInternal(apiKey.toLowerCase(Locale.ROOT));
    }

    public static void setAPIKeyValidityListener(OnAPIKeyErrorListener listener) {

        if (!Preconditions.checkInitialized()) {
            return;
        }

        QuadaRix.instance.apiKeyErrorListener = listener;
    }

    public static void setGoogleAPIKey(String key) {

        if (!Preconditions.checkInitialized()) {
            return;
        }

        QuadaRix.instance.googleApiKey = key;
    }

    /**
     * An app's provider is used from this call on; null brings back the SDK's own.
     */
    public static void setImageProvider(ImageProvider imageProvider) {

        if (!Preconditions.checkInitialized()) {
            return;
        }

        QuadaRix instance = QuadaRix.instance;

        instance.customImageProvider = imageProvider != null;

        if (instance.customImageProvider) {
            instance.imageProvider = imageProvider;
        } else {

            // Cleared so that ensureImageProvider() takes the default provider again.
            if (instance.imageProvider != null) {
                instance.imageProvider = null;
            }

            instance.imageProvider = instance.ensureImageProvider();
        }
    }

    /**
     * Outcome depends on the instance: without one, the first request is stored in
     * requestedLanguage and false is returned, and a later request is refused. With an instance
     * but no solution, any language is applied and also stored as requested. With a solution, the
     * language must be one it offers. Example: setLanguage("DE") before initialize() stores "de"
     * and returns false.
     */
    public static boolean setLanguage(String language) {

        boolean valid = Preconditions.checkArgument(!TextUtils.isEmpty(language),
                "Given value cannot be null or an empty string");

        if (!valid) {
            return false;
        }

        QuadaRix instance = QuadaRix.instance;

        boolean instanceAvailable = instance != null;

        String currentLanguage = instanceAvailable ? instance.language : null;

        // Preserve requested language for use after initialization.
        if (!instanceAvailable) {

            if (requestedLanguage != null) {

                if (dbglog.isDeveloperMode()) {

                    dbglog.LogW(TAG, "setLanguage(): Language '" + requestedLanguage + "' has been already requested");
                }

                return false;
            }

            requestedLanguage = language;
        }

        if (isSynchronizingContent()) {

            if (dbglog.isDeveloperMode()) {

                dbglog.LogW(TAG, "setLanguage(): Can't set the language while synchronizing data");
            }

            return false;
        }

        // Lowercased with Locale.ROOT so the result does not depend on the device locale;
        // one-letter codes are then rejected.
        language = language.toLowerCase(Locale.ROOT);

        if (language.length() < 2) {

            if (dbglog.isDeveloperMode()) {

                dbglog.LogW(TAG, "setLanguage(): language string not valid: " + language);
            }

            return false;
        }

        // Case-insensitive, so asking for "en" while "en" is active returns true without any work.
        if (language.equalsIgnoreCase(currentLanguage)) {
            return true;
        }

        SolutionInfo solutionInfo = null;

        if (instanceAvailable && QuadaRix.hasStarted()) {
            solutionInfo = getSolutionInfo();
        }

        // Starts true with an instance: without a solution to check against, any language is
        // accepted.
        boolean languageIsValid = instanceAvailable;

        if (solutionInfo != null) {

            languageIsValid = QuadaRix.isLanguageAvailable(language);

            if (!languageIsValid && dbglog.isDeveloperMode()) {

                dbglog.LogW(TAG, "setLanguage(): given language \"" + language + "\" is not available for this solution");
            }

            requestedLanguage = null;

        } else {

            requestedLanguage = language;
        }

        if (languageIsValid) {

            instance.setLanguageInternal(language);

            return true;
        }

        return false;
    }

    /**
     * Allowed only before the first sync and while no sources are registered; otherwise developer
     * mode throws and release builds report error 20. During initialization the call is parked on
     * a state listener and resumed by resumeSetLocationSources; later it runs at once, and the
     * handler is answered on the same kind of thread as the caller.
     */
    public static void setLocationSources(MPLocationSource[] locationSources, OnResultReadyListener completionHandler) {

        if (!Preconditions.checkInitialized()) {
            return;
        }

        if (QuadaRix.hasSynchronizeContentBeenCalled()) {

            if (dbglog.isDeveloperMode()) {

                throw new QuadaRixException(dbglog.GENERAL_TAG + TAG + ".setLocationSources(): Can't set the providers once the first sync has run");

            } else if (completionHandler != null) {

                String description = TAG + ".setLocationSources(): Can't set location sources once the first sync has run";

                completionHandler.onResultReady(new MIError(20, description));
            }

            return;
        }

        QuadaRix instance = QuadaRix.instance;

        if (instance.locationService.hasLocationSources()) {

            if (dbglog.isDeveloperMode()) {

                throw new QuadaRixException(dbglog.GENERAL_TAG + TAG + ".setLocationSources(): Location sources have already been added");

            } else if (completionHandler != null) {

                String description = TAG + ".setLocationSources(): Location sources have already been added";

                completionHandler.onResultReady(new MIError(20, description));
            }

            return;
        }

        boolean fromMainThread = AsyncExecutor.isMainThread();

        boolean stillInitializing;

        // Read and parked under stateLock, so that a state change comes either before the read, or
        // after the park and is heard.
        synchronized (stateLock) {

            int state = instance.state;
            stillInitializing = state == STATE_NOT_INITIALIZED ||
                    state == STATE_INITIALIZING ||
                    state == STATE_INITIALIZING_RESOLVING_GATEWAY ||
                    state == STATE_INITIALIZING_RESOLVING_GATEWAY_SYNCC;

            if (stillInitializing) {

                OnInternalStateChangedListener internalStateListener = (sdkState, sdkPrevState) -> {
                    resumeSetLocationSources(instance, fromMainThread, locationSources, completionHandler, sdkState, sdkPrevState);
                };

                pendingStateListener = internalStateListener;

                instance.addStateListener(internalStateListener);
            }
        }

        if (!stillInitializing) {

            instance.setLocationSourcesAsync(fromMainThread, locationSources, completionHandler);
        }
    }

    /**
     * Creates the instance if needed, so the listener can be set before initialize().
     */
    public static void setOnQuadaRixReadyListener(OnQuadaRixReadyListener l) {

        QuadaRix.getInstance().onReadyListener = l;
    }

    /**
     * Null stops a running provider, detaches the listeners and terminates it; a non-null provider
     * does the same to a previous one, then only gets the listeners attached and is not started.
     */
    public static void setPositionProvider(PositionProvider pProvider) {

        if (!Preconditions.checkInitializedOrWarn(QuadaRix::warnSetPositionProviderNotInitialized)) {
            return;
        }

        QuadaRix instance = QuadaRix.instance;

        if (pProvider != null) {

            // A different provider is first torn down through the null path; setting the same
            // provider again only reattaches the listeners.
            if (instance.positionProvider != null && instance.positionProvider != pProvider) {
                setPositionProvider(null);
            }

            instance.positionProvider = pProvider;

            instance.updatePositionListeners(true);

            instance.positioningEnabled = true;

        } else {

            PositionProvider positionProvider = instance.positionProvider;

            if (positionProvider != null) {

                if (positionProvider.isRunning()) {

                    instance.positionProvider.stopPositioning(null);
                }

                instance.updatePositionListeners(false);

                instance.positionProvider.terminate();
            }

            instance.positionProvider = null;

            instance.positioningEnabled = false;
        }
    }

    /**
     * Attaches the listeners before starting, and passes the API key or the empty string when none
     * is set.
     */
    public static void startPositioning() {

        if (!Preconditions.checkInitializedOrWarn(QuadaRix::warnStartPositioningNotInitialized)) {
            return;
        }

        QuadaRix instance = QuadaRix.instance;

        if (instance.positioningEnabled) {

            PositionProvider positionProvider = instance.positionProvider;

            if (positionProvider != null) {

                if (!positionProvider.isRunning()) {

                    instance.updatePositionListeners(true);

                    instance.positionProvider.startPositioning(currentApiKey());
                }
            }
        }
    }

    public static void stopPositioning() {

        if (!Preconditions.checkInitializedOrWarn(QuadaRix::warnStopPositioningNotInitialized)) {
            return;
        }

        QuadaRix instance = QuadaRix.instance;

        if (instance.positioningEnabled) {

            PositionProvider positionProvider = instance.positionProvider;

            if (positionProvider != null) {

                if (positionProvider.isRunning()) {

                    instance.updatePositionListeners(true);

                    instance.positionProvider.stopPositioning(null);
                }
            }
        }
    }

    /**
     * Returns false only when the sync is refused with error 20; a started or parked sync returns
     * true.
     */
    public static boolean synchronizeContent(OnSyncDataReadyListener listener) {

        // Before initialize() the state is STATE_NOT_INITIALIZED, which startContentSync refuses
        // with error 20.
        if (!Preconditions.checkInitialized()) {
            return QuadaRix.getInstance().startContentSync(listener);
        }

        if (dbglog.isDeveloperMode()) {

            dbglog.LogW(TAG, "synchronizeContent()");
        }

        return QuadaRix.instance.startContentSync(listener);
    }

    /**
     * Null when there are no map controls; entries themselves may be null.
     */
    private MapControl firstMapControl() {
        return mapControls != null && !mapControls.isEmpty() ? mapControls.get(0) : null;
    }

    /**
     * Never null, so callers can pass it to settings keys and providers directly.
     */
    private static String currentApiKey() {

        return apiKey != null ? apiKey : "";
    }

    /**
     * When the solution provider already holds a response with data, loading starts at once;
     * otherwise the solution is fetched again and loading restarts whatever that fetch returned.
     */
    private void loadSolutionData() {
        SolutionResponse solutionResponse = solutionDataProvider.get();
        if (solutionResponse != null && solutionResponse.data != null) {
            // Call startLoading to continue the fetching of required data such as appData and all other data.
            startLoading();
        } else {
            fetchSolutionData((err) -> {
                restartLoading(err);
            });
        }
    }

    /**
     * Each sync's load starts here: a new error list, syncStepsDone cleared, then the solution
     * info fetch, whose callback runs loadAllDataAsync.
     */
    private void startLoading() {
        if (isTerminated()) {
            return;
        }
        initErrors = new ArrayList<>(2);
        syncStepsDone = false;
        syncStartNanos = System.nanoTime();
        fetchSolutionAsync((err) -> {
            loadAllDataAsync(err);
        });
    }

    /**
     * In developer mode it throws naming which of key and language is missing; otherwise the key
     * is built lazily and kept until a key or language change resets it.
     */
    private String resolveDataKey() {

        if (dbglog.isDeveloperMode()) {
            boolean keyEmpty = TextUtils.isEmpty(apiKey),
                    langEmpty = TextUtils.isEmpty(language);
            if (keyEmpty && langEmpty) {
                throw new APIKeyInvalidException(dbglog.GENERAL_TAG + "iResolveCurrentDataKey(): API Key and language haven't been set yet!");
            } else if (keyEmpty) {
                throw new APIKeyInvalidException(dbglog.GENERAL_TAG + "iResolveCurrentDataKey(): The API Key hasn't been set yet!");
            } else if (langEmpty) {
                throw new APIKeyInvalidException(dbglog.GENERAL_TAG + "iResolveCurrentDataKey(): The language hasn't been set yet!");
            }
        }

        if (dataKey == null) {

            buildDataKey();
        }

        return dataKey;
    }

    /**
     * Replaces defaultFilter on every call with the given extent and floor and ignores the
     * searchable status, so locations excluded from search are also returned; without a location
     * service developer mode throws and release builds get an empty list.
     */
    final List<MPLocation> getLocationsInRect(MapExtend rect, int floorIndex) {

        LocationRegistry service = locationService;

        if (service == null) {

            if (dbglog.isDeveloperMode()) {
                throw new QuadaRixException(dbglog.GENERAL_TAG + TAG + ".getLocationsOverlappingRect() - locationService hasn't been setup yet");
            }

            return new ArrayList<>(0);
        }

        defaultFilter = new MPFilter.Builder()
                .setMapExtend(rect)
                .setFloorIndex(floorIndex)
                .setIgnoreLocationSearchableStatus(true).build();

        return service.queryLocations(defaultQuery, defaultFilter);
    }

    /**
     * Ignores a null configuration; otherwise refreshes the density held for the context.
     */
    final void onConfigChanged(Configuration newConfig) {

        if (dbglog.isDeveloperMode()) {

            dbglog.LogI(TAG, "EXTERNAL EVENT - onApplicationConfigurationChanged: " + newConfig);
        }

        if (newConfig == null) {
            return;
        }

        QuadaRix.instance.contextHolder.refreshDensity();
    }

    /**
     * Synchronized on the instance like the locations listener add and remove, so the list is
     * stable during the loop.
     */
    final synchronized void notifyLocationStatusChanged(MPLocationSourceStatus newStatus, int locationSourceId) {

        List<LocationsUpdatedListener> listeners = locationsListeners;

        if (locationsListeners != null) {

            for (LocationsUpdatedListener listener : listeners) {

                if (listener != null) {

                    listener.onStatusChanged(newStatus, locationSourceId);
                }
            }
        }

        List<MPLocationSourceOnStatusChangedListener> statusListeners = statusChangedListeners;

        if (statusListeners != null) {

            for (MPLocationSourceOnStatusChangedListener listener : statusListeners) {

                listener.onStatusChanged(newStatus, locationSourceId);
            }
        }
    }

    /**
     * Every listener is reattached to the current provider, not only the new one.
     */
    final void addPositionListener(OnPositionUpdateListener listener) {

        if (listener == null) {
            return;
        }

        if (positionListeners == null) {
            positionListeners = new ArrayList<>();
        }

        positionListeners.remove(listener);
        positionListeners.add(listener);

        updatePositionListeners(true);
    }

    /**
     * Each listener is removed first and, with register true, added back, so it is attached at
     * most once however often this runs; with false the listeners are only detached.
     */
    private void updatePositionListeners(boolean register) {

        if (positionProvider != null) {

            List<OnPositionUpdateListener> listeners = positionListeners;

            if (listeners != null) {

                for (OnPositionUpdateListener listener : listeners) {

                    positionProvider.removeOnPositionUpdateListener(listener);

                    if (register) {
                        positionProvider.addOnPositionUpdateListener(listener);
                    }
                }
            }
        }
    }

    final void addReadyListener(ReadyListener listener) {

        if (listener == null) {
            return;
        }

        if (readyListeners == null) {
            readyListeners = new ArrayList<>(1);
        }

        readyListeners.remove(listener);
        readyListeners.add(listener);
    }

    final synchronized void notifyLocationsUpdated(List<MPLocation> modifiedLocations, int locationSourceId) {

        List<LocationsUpdatedListener> listeners = locationsListeners;

        if (listeners != null) {

            for (LocationsUpdatedListener listener : listeners) {

                if (listener != null) {

                    listener.onLocationsUpdated(modifiedLocations, locationSourceId);
                }
            }
        }
    }

    /**
     * By state: during gateway resolution the call is parked; STATE_NOT_INITIALIZED and
     * STATE_DATA_SYNCHRONIZING refuse with error 20 to the listener; STATE_INITIALIZING,
     * STATE_NO_DATA_SYNCHRONIZED and STATE_READY start a sync cycle at once.
     */
    final boolean startContentSync(OnSyncDataReadyListener listener) {

        int state;

        // The state is read, and a sync asked for while the gateway resolves is parked, under
        // stateLock: a state change comes either before the read, or after the park and is heard.
        synchronized (stateLock) {

            state = this.state;

            if (state == STATE_INITIALIZING_RESOLVING_GATEWAY || state == STATE_INITIALIZING_RESOLVING_GATEWAY_SYNCC) {

                // Not announced, so going from 2 to 3 does not wake a parked setLocationSources
                // listener.
                setState(STATE_INITIALIZING_RESOLVING_GATEWAY_SYNCC, false);

                pendingSyncListener = listener;

                // Remove then add keeps the shared listener registered once across repeated parked
                // calls; a second parked call replaces the first call's listener.
                removeStateListener(internalStateListener);

                addStateListener(internalStateListener);

                return true;
            }
        }

        String warning = null;
        MIError err = null;

        switch (state) {

            case STATE_NOT_INITIALIZED:

                warning = TAG + ".synchronizeContent() was called before calling QuadaRix.initialize() or after QuadaRix.onApplicationTerminate() was called";

                err = new MIError(20, warning);

                warning = "synchronizeContent: QuadaRix hasn't been initialized yet (state = STATE_NOT_INITIALIZED)";
                break;

            case STATE_DATA_SYNCHRONIZING:

                warning = TAG + ".synchronizeContent() called while the previous call to synchronizeContent() didn't finish";

                err = new MIError(20, warning);

                warning = "synchronizeContent: QuadaRix is still synchronizing (state = STATE_DATA_SYNCHRONIZING)";
                break;

            case STATE_INITIALIZING:

            case STATE_INITIALIZING_RESOLVING_GATEWAY:

            case STATE_INITIALIZING_RESOLVING_GATEWAY_SYNCC:

                warning = "synchronizeContent: QuadaRix is still initializing, setting up a listener for when it's done...";
                break;

            case STATE_NO_DATA_SYNCHRONIZED:

            case STATE_READY:
                break;
        }

        // Only a refusal carries an error; the initializing warning alone lets the sync proceed.
        if (warning != null && err != null) {

            if (dbglog.isDeveloperMode()) {

                dbglog.LogW(TAG, warning);
            }

            if (listener != null) {

                listener.onSyncReady(err);
            }

            return false;
        }

        // STATE_INITIALIZING (0x1) is not parked above, so a call made in that short window goes
        // straight to startSyncCycle with the current state.
        startSyncCycle(state, 0, listener);

        return true;
    }

    /**
     * Synchronized on the instance, like postSyncReady, so a listener is either taken by the
     * current posting or waits for the next sync.
     */
    final synchronized void addSyncListener(OnSyncDataReadyListener listener) {

        if (listener == null) {
            return;
        }

        if (syncReadyListeners == null) {
            syncReadyListeners = new ArrayList<>(2);
        }

        syncReadyListeners.remove(listener);
        syncReadyListeners.add(listener);
    }

    final synchronized void notifyLocationsDeleted(List<MPLocation> deletedLocations, int locationSourceId) {

        List<LocationsUpdatedListener> listeners = locationsListeners;

        if (listeners != null) {

            for (LocationsUpdatedListener listener : listeners) {

                if (listener != null) {

                    listener.onLocationsDeleted(deletedLocations, locationSourceId);
                }
            }
        }
    }

    @Override
    protected final void finalize() throws Throwable {

        super.finalize();
    }

    final BuildingCollection readBuildings() {

        if (isTerminated()) {

            return null;
        }

        String dataKey = resolveDataKey();

        return buildingCollectionsByKey.get(dataKey);
    }

    final VenueCollection readVenues() {

        if (isTerminated()) {

            return null;
        }

        String key = resolveDataKey();

        return venueCollectionsByKey.get(key);
    }

    /**
     * Solution info is read by the API key alone, so it is found whatever the language.
     */
    final SolutionInfoData readSolution() {

        if (isTerminated()) {
            return null;
        }

        String dataKey = requireApiKey();

        return solutionsByKey.get(dataKey);
    }

    final BuildingCollection readBuildingsForSync() {

        if (isTerminated()) {

            return null;
        }

        String dataKey = resolveDataKey();

        return buildingCollectionsByKey.get(dataKey);
    }

    final VenueCollection readVenuesForSync() {

        if (isTerminated()) {

            return null;
        }

        String dataKey = resolveDataKey();

        return venueCollectionsByKey.get(dataKey);
    }

    final synchronized boolean isTerminated() {
        return terminated;
    }

    /**
     * After this, onSyncPending can no longer be reached: startContentSync passes a null listener,
     * which removeStateListener and addStateListener ignore.
     */
    final synchronized void clearListeners() {
        stateListeners = null;
        internalStateListener = null;
    }

    final List<MPLocation> readLocations() {

        LocationRegistry locationService = this.locationService;

        return locationService != null ? locationService.getLocations() : null;
    }

    /**
     * Gives every venue, building and category a group id from one running counter in that order,
     * records names by id, builds one active group per item and hands all groups to the location
     * engine. Example: 2 venues, 3 buildings and 4 categories give ids 0 to 1, 2 to 4 and 5 to 8,
     * and venueAndBuildingNames holds ids 0 to 4 only.
     */
    private void buildLocationGroups(final List<Venue> venues, final List<Building> buildings,
                                     final List<Category> categories) {

        LocationRegistry service = locationService;

        Preconditions.checkWorkerThread();

        if (service.terminated.get()) {

            return;
        }

        int venuesCount = venues.size();
        int buildingsCount = buildings.size();
        int categoriesCount = categories.size();
        int venuesAndBuildingsCount = venuesCount + buildingsCount;
        int itemsCount = venuesAndBuildingsCount + categoriesCount;

        // Both name tables are reused and emptied when they exist, so ids from a previous sync do
        // not remain.
        if (service.groupNames == null) {

            service.groupNames = new SparseArray<>(itemsCount);
            service.venueAndBuildingNames = new SparseArray<>(venuesAndBuildingsCount);

        } else {

            service.groupNames.clear();
            service.venueAndBuildingNames.clear();
        }

        if (service.groups == null) {
            service.groups = new ArrayList<>(itemsCount);
        } else {
            service.groups.clear();
        }

        int groupNextId = 0;

        // The group text properties are tagged with the language active when the groups are built.
        String language = QuadaRix.instance.language;

        for (Venue venue : venues) {

            final String venueName = venue.getName();

            service.groupNames.put(groupNextId, venueName);
            service.venueAndBuildingNames.put(groupNextId, venueName);

            venue.internalId = groupNextId++;

            // Aliases are copied last to first, so the group's alias list is in reverse order.
            String aliases[] = venue.getVenueInfo().getAliases();

            ArrayList<String> groupAliases;

            if (aliases != null) {

                int aliasesCount = aliases.length;

                groupAliases = new ArrayList<>(aliasesCount);

                for (int i = aliasesCount; --i >= 0; ) {

                    groupAliases.add(aliases[i]);
                }

            } else {
                groupAliases = new ArrayList<>(0);
            }

            ArrayList<MITextProperty> groupTextProperties = new ArrayList<>(1);

            MITextProperty textProperty = new MITextProperty(language, "name", venueName);

            groupTextProperties.add(textProperty);

            EnumSet<MILocationStatus> groupStatus = EnumSet.of(MILocationStatus.ACTIVE);

            MIGroup group = new MIGroup(venue.internalId, groupAliases, groupTextProperties, groupStatus);

            service.groups.add(group);
        }

        // Termination is checked between phases, so a teardown stops the build before the engine
        // is touched.
        if (service.terminated.get()) {

            return;
        }

        for (Building building : buildings) {

            String aliases[] = building.getAliases();

            ArrayList<String> groupAliases;

            if (aliases != null) {

                int aliasesCount = aliases.length;

                groupAliases = new ArrayList<>(aliasesCount);

                for (int i = aliasesCount; --i >= 0; ) {

                    groupAliases.add(aliases[i]);
                }

            } else {
                groupAliases = new ArrayList<>(0);
            }

            // Buildings are named by their administrative id rather than a display name.
            final String buildingName = building.getAdministrativeId();

            service.groupNames.put(groupNextId, buildingName);
            service.venueAndBuildingNames.put(groupNextId, buildingName);

            building.internalId = groupNextId++;

            ArrayList<MITextProperty> groupTextProperties = new ArrayList<>();

            MITextProperty textProperty = new MITextProperty(language, "name", buildingName);

            groupTextProperties.add(textProperty);

            EnumSet<MILocationStatus> groupStatus = EnumSet.of(MILocationStatus.ACTIVE);

            MIGroup group = new MIGroup(building.internalId, groupAliases, groupTextProperties, groupStatus);

            service.groups.add(group);
        }

        if (service.terminated.get()) {

            return;
        }

        for (int i = 0, ii = categories.size(); i < ii; i++) {

            Category category = categories.get(i);
            // A category's group name is its key, while its text property carries its value.
            String categoryKey = category.getKey();

            service.groupNames.put(groupNextId, categoryKey);

            category.internalId = groupNextId++;

            ArrayList<MITextProperty> groupTextProperties = new ArrayList<>();

            MITextProperty textProperty = new MITextProperty(language, "name", category.getValue());

            groupTextProperties.add(textProperty);

            EnumSet<MILocationStatus> groupStatus = EnumSet.of(MILocationStatus.ACTIVE);

            MIGroup group = new MIGroup(category.internalId, new ArrayList<>(0), groupTextProperties, groupStatus);

            service.groups.add(group);
        }

        if (service.terminated.get()) {

            return;
        }

        service.locationEngine.setGroups(service.groups);
    }

    /**
     * true lands on STATE_NO_DATA_SYNCHRONIZED and false back on STATE_NOT_INITIALIZED. The change
     * is announced before the pending listeners run, so a sync parked during gateway resolution
     * starts through onSyncPending first.
     */
    private void completeSync(boolean fetchDataFromServer, MIError err) {

        int state = fetchDataFromServer ? STATE_NO_DATA_SYNCHRONIZED : STATE_NOT_INITIALIZED;

        setState(state, true);

        synchronizing = false;

        if (pendingSyncReadyListeners != null) {

            int i = 0, ii = pendingSyncReadyListeners.size();

            for (; i < ii; ++i) {

                OnSyncDataReadyListener l = pendingSyncReadyListeners.get(i);

                if (l != null) {

                    l.onSyncReady(null);
                }
            }

            pendingSyncReadyListeners.clear();
            pendingSyncReadyListeners = null;
        }
    }

    /**
     * Wraps the handler so its result is posted to the main thread or the background, matching
     * where the call began.
     */
    private void setLocationSourcesAsync(boolean fromMainThread, MPLocationSource[] locationSources, OnResultReadyListener completionHandler) {

        OnResultReadyListener onPosted = (err) -> {
            notifyResultOnThread(completionHandler, fromMainThread, err);
        };

        startLocationSourceSetup(locationSources, onPosted);
    }

    /**
     * Creates the observer once; it forwards updates and deletions on the calling thread with the
     * sender's id and moves status changes to the background. Registration runs on the locations
     * thread; without a location service the handler gets error 1040 on the current thread.
     */
    private void startLocationSourceSetup(MPLocationSource[] locationSources, OnResultReadyListener completionHandler) {

        if (locationService != null) {

            if (locationsObserver == null) {

                locationsObserver = new MPLocationsObserver() {
                    @Override
                    public final void onLocationsUpdated(final List<MPLocation> locations, final
                    MPLocationSource sender) {

                        if (locations != null) {

                            QuadaRix.this.notifyLocationsUpdated(locations, sender.getSourceId());
                        }
                    }

                    @Override
                    public final void onLocationsDeleted(final List<MPLocation> deletedLocations, final MPLocationSource sender) {

                        if (deletedLocations != null) {

                            QuadaRix.this.notifyLocationsDeleted(deletedLocations, sender.getSourceId());
                        }
                    }

                    @Override
                    public final void onStatusChanged(final MPLocationSourceStatus newStatus, final MPLocationSource
                            sourceObject) {

                        AsyncExecutor.runInBackground(() -> forwardStatus(newStatus, sourceObject));
                    }

                    private void forwardStatus(final MPLocationSourceStatus newStatus, final MPLocationSource sourceObject) {
                        QuadaRix.this.notifyLocationStatusChanged(newStatus, sourceObject.getSourceId());
                    }
                };
            }

            AsyncExecutor.runOnLocationsThread(() -> registerLocationSources(locationSources, completionHandler));

        } else {
            notifyResult(completionHandler, new MIError(1040));
        }
    }

    /**
     * Bit 1 means a QuadaRix source was set and bit 2 means another kind was set. Both bits are
     * cleared first; a null array means the default source, so only bit 1 is set. Example: one
     * QuadaRix source plus one custom source gives flags 3.
     */
    private void onLocationSourcesSet(MPLocationSource[] locationSources, OnResultReadyListener completionHandler, MIError err) {

        if (err != null) {
            notifyResult(completionHandler, err);
        } else {

            // Bit 1: a QuadaRix location source is set, bit 2: another location source is set
            int clearedFlags = sourceFlags &= ~3;

            // Bits above the low two are kept. Example: flags 7 with only custom sources: 7 & ~3
            // gives 4, then | 2 gives 6.
            if (locationSources != null) {

                for (int i = 0, len = locationSources.length; i < len; ++i) {

                    sourceFlags = locationSources[i] instanceof MPQuadaRixLocationSource ? sourceFlags | 1 : sourceFlags | 2;
                }

            } else {

                sourceFlags = clearedFlags | 1;
            }

            notifyResult(completionHandler, null);
        }
    }

    /**
     * Skips only when the state is READY and the call came from onSyncPending (resolvingState 1);
     * a direct synchronizeContent() passes 0 and always runs, even when READY. Example: READY with
     * 1 returns false; READY with 0, or NO_DATA_SYNCHRONIZED with 1, starts a sync.
     */
    private boolean startSyncCycle(int currentState, int resolvingState, OnSyncDataReadyListener listener) {

        if (currentState != STATE_READY || resolvingState != 1) {

            // Not announced: state listeners and map controls hear only the later STATE_READY from
            // finishSync.
            setState(STATE_DATA_SYNCHRONIZING, false);

            Context context = getApplicationContextOrNull();

            if (context != null) {
                PreferencesStore.storeSyncCompleted(context, false);
            }

            // Registered before the load starts, so postSyncReady at the end of this sync finds
            // the listener.
            addSyncListener(listener);

            // set ready flag to false -> it will be asynchronously turned
            // to TRUE by the point the sync here is considered complete

            readyFlag = false;
            AppSettings.post(this::notifyReadyListeners);

            if (isTerminated()) {
                return false;
            }

            // While initialize() still runs, loading waits: retrySync goes onto the pending list,
            // and completeSync starts it.
            if (!synchronizing) {

                loadSolutionData();

            } else {

                addSyncReadyListener((err) -> retrySync(err));
            }

            return true;
        }

        return false;
    }

    /**
     * In developer mode a key that differs from the bundled offline data's key throws. Always
     * returns true.
     */
    private boolean setApiKeyInternal(String apiKey) {

        String newApiKey = apiKey.toLowerCase(Locale.ROOT);

        String storedApiKey = AppSettings.getBundledApiKey();

        if (!TextUtils.isEmpty(storedApiKey) && !newApiKey.equalsIgnoreCase(storedApiKey) && dbglog.isDeveloperMode()) {
            throw new APIKeyInvalidException(dbglog.GENERAL_TAG + "setAPIKey(): QuadaRix was initialised with a API Key that does not correspond to the bundled offline data");
        }

        String oldApiKey = QuadaRix.apiKey;

        // The key is replaced only when none was set yet (null) or when a non-empty old key
        // differs ignoring case; with an empty old key nothing changes. Example: old "abc", new
        // "ABC" lowercases to "abc", so nothing changes.
        if (oldApiKey == null || !TextUtils.isEmpty(oldApiKey) && !newApiKey.equalsIgnoreCase(oldApiKey)) {

            // Runs before the field is updated; it compares against the key saved in preferences
            // and clears the on-disk store on a change.
            setSolutionKey(newApiKey);

            QuadaRix.apiKey = newApiKey;

            dataKey = null;

            // Runs after the new key is stored, so map controls and the cache clearing see the new
            // key.
            notifyApiKeyChanged(newApiKey, oldApiKey);
        }

        return true;
    }

    public interface OnAPIKeyErrorListener {
        void onAPIKeyError();
    }

    /**
     * Source retention only: these annotations are gone after compilation and have no runtime
     * effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface InternalFlags {}

    @Retention(RetentionPolicy.SOURCE)
    @interface QuadaRixStates {}
}
