package com.quadarix.livesdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import androidx.lifecycle.LifecycleObserver;

import com.quadarix.mapssdk.BuildConfig;
import com.quadarix.mapssdk.MPLocationSource;
import com.quadarix.mapssdk.QuadaRix;
import com.quadarix.mapssdk.URITemplate;
import com.quadarix.mapssdk.dbglog;
import com.quadarix.mapssdk.errors.MIError;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Provides methods for managing a LiveData Data client such as connectivity and subscriptions.
 */
public class LiveDataManager implements LifecycleObserver,
        ApplicationLifecycleListener.OnApplicationActiveListener,
        SubscriptionClientListener {

    private static final String logTag = "LiveDataManager";

    private static LiveDataManager instance;

    private static boolean initialized = false;

    /**
     * Client listener is wired in the constructor; fetchTopicState does nothing while the client
     * has no listener.
     */
    private SubscriptionClient client = new MqttSubscriptionClient();

    private boolean ready;
    private boolean active;

    /**
     * Formats local time with millisecond precision and no zone suffix; used for the
     * onlyModifiedSince query value.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ROOT);

    private final List<LiveTopicCriteria> subscribedTopics = new ArrayList<>();
    private final List<LiveTopicCriteria> pendingSubscriptions = new ArrayList<>();
    private final List<LiveTopicCriteria> pendingUnsubscriptions = new ArrayList<>();
    /**
     * Newest update per concrete topic, kept while state fetches are pending and replayed once
     * they all finish.
     */
    private final ConcurrentHashMap<LiveTopic, LiveUpdate> latestUpdates = new ConcurrentHashMap<>();
    /**
     * Criteria whose state fetch is still in flight; live updates are held back until this is
     * empty.
     */
    private final List<LiveTopicCriteria> pendingCriteria = Collections.synchronizedList(new ArrayList<LiveTopicCriteria>());

    private ApplicationLifecycleListener lifecycleListener = new ApplicationLifecycleListener(this);

    private OnErrorListener errorListener;
    private OnReceivedLiveUpdateListener liveUpdateListener;
    private OnLiveDataManagerStateChangedListener stateListener;
    private OnTopicSubscribeErrorListener topicSubscribeErrorListener;
    private OnTopicSubscribedListener topicSubscribedListener;
    private OnTopicUnsubscribeErrorListener topicUnsubscribeErrorListener;
    private OnTopicUnsubscribedListener topicUnsubscribedListener;

    private long lastModifiedTimestamp;

    /**
     * Sets the static initialized flag, so getInstance works only after initialize has built an
     * instance.
     */
    private LiveDataManager(Application application) {
        client.setSubscriptionListener(this);
        ready = true;
        initialized = true;
        application.registerActivityLifecycleCallbacks(lifecycleListener);
    }

    private static MPQuadaRixLiveLocationSource getLiveLocationSource() {
        MPLocationSource source = QuadaRix.getQuadaRixLocationSource();

        if (source instanceof MPQuadaRixLiveLocationSource) {
            return (MPQuadaRixLiveLocationSource) source;
        }

        return null;
    }

    /**
     * Keeps the timestamp monotonic: an older update never moves it back.
     */
    private void updateLastModifiedTimestamp(long lastModifiedTimestamp) {
        if (lastModifiedTimestamp > this.lastModifiedTimestamp) {
            this.lastModifiedTimestamp = lastModifiedTimestamp;
        }
    }

    private void notifyTopicSubscribed(LiveTopicCriteria topic) {
        // Reports a topic only when it is neither still awaiting its state fetch nor still awaiting
        // the client subscribe callback, so the later of the two reports it.
        if (!pendingCriteria.contains(topic) && !pendingSubscriptions.contains(topic) && topicSubscribedListener != null) {
            topicSubscribedListener.onTopicSubscribed(topic);
        }
    }

    private void handleSubscribeUpdates(LiveTopicCriteria topic, List<LiveUpdate> updates) {
        synchronized (pendingCriteria) {
            for (LiveUpdate update : updates) {
                LiveTopic generatedTopic = LiveTopicUtils.generateLiveUpdateTopicFromLiveUpdate(update);

                // Skips an update older than the one already stored for the same concrete topic;
                // equal timestamps replace it.
                if (latestUpdates.containsKey(generatedTopic) && latestUpdates.get(generatedTopic).getLastModifiedTimestamp() > update.getLastModifiedTimestamp()) {
                    continue;
                }

                latestUpdates.put(generatedTopic, update);
            }
            pendingCriteria.remove(topic);
        }

        notifyTopicSubscribed(topic);
        // Only the last finishing state fetch pushes the merged snapshot to the location source
        // and the listener.
        if (pendingCriteria.size() == 0) {
            List<LiveUpdate> allLatestUpdates = new ArrayList<>(latestUpdates.values());

            if (getLiveLocationSource() != null) {
                getLiveLocationSource().applyLiveUpdates(allLatestUpdates);
            }

            if (liveUpdateListener != null) {
                for (Map.Entry<LiveTopic, LiveUpdate> entry : latestUpdates.entrySet()) {
                    updateLastModifiedTimestamp(entry.getValue().getLastModifiedTimestamp());
                    liveUpdateListener.onLiveUpdateReceived(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * On error the topic leaves pendingCriteria first, so a failed fetch cannot hold back live
     * updates forever.
     */
    private void handleSubscribeResult(LiveTopicCriteria topic, List<LiveUpdate> updates, MIError error) {
        if (error != null) {
            synchronized (pendingCriteria) {
                pendingCriteria.remove(topic);
            }
            if (subscribedTopics.contains(topic)) {
                unsubscribeTopic(topic);
            }
            onTopicSubscribeError(new MIError(6002, "Failed to subscribe to topic"), topic);
        } else {
            handleSubscribeUpdates(topic, updates);
        }
    }

    /**
     * Only topics not yet subscribed become pending; a resubscribe of a known topic re-fetches
     * state and subscribes again.
     */
    private void requestSubscription(LiveTopicCriteria topic, boolean refreshState) {
        if (!subscribedTopics.contains(topic)) {
            pendingSubscriptions.add(topic);
        }

        try {
            fetchTopicState(topic, refreshState);

            client.subscribeTopic(topic);
        } catch (Exception e) {
            e.printStackTrace();

            if(topicSubscribeErrorListener != null){
                topicSubscribeErrorListener.onTopicSubscribeError(new MIError(6002, e.getMessage()), topic);
            }
        }
    }

    private void resubscribeAll() {
        for (LiveTopicCriteria liveDataTopic : subscribedTopics) {
            requestSubscription(liveDataTopic, false);
        }
    }

    private void fetchTopicState(final LiveTopicCriteria topic, boolean refreshState) {
        if (client.getSubscriptionListener() == null) {
            return;
        }

        synchronized (pendingCriteria) {
            if (!pendingCriteria.contains(topic)) {
                pendingCriteria.add(topic);
            }
        }

        String topicString = topic.topicString();
        String lastModified = null;

        // A full refresh, or no timestamp seen yet, omits onlyModifiedSince so the server returns
        // the whole state.
        if (!refreshState && lastModifiedTimestamp > 0) {
            lastModified = dateFormat.format(new Date(lastModifiedTimestamp));
        }

        final PendingStateRequest pendingStateRequest = new PendingStateRequest();
        final LiveStateResultListener resultListener = (result, error) -> handleSubscribeResult(topic, result, error);

        String url = BuildConfig.liveDataApi + "/api/state?topic={topic}";
        final HashMap<String, String> urlParams = new HashMap<>(2);
        URITemplate stateTemplate = new URITemplate();

        if (lastModified != null) {
            url += "&onlyModifiedSince={onlyModifiedSince}";
            urlParams.put("onlyModifiedSince", lastModified);
        }

        // If encoding fails the topic parameter is sent empty.
        String encodedTopic = "";
        try {
            encodedTopic = URLEncoder.encode(topicString, StandardCharsets.UTF_8.displayName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        urlParams.put("topic", encodedTopic);
        stateTemplate.setTemplate(url);

        url = stateTemplate.generate(urlParams);

        Request request = new Request.Builder().url(url).build();
        OkHttpClient stateClient = new OkHttpClient.Builder().build();
        Call call = stateClient.newCall(request);
        call.enqueue(new PendingStateRequestCallback(pendingStateRequest, resultListener, request));
    }

    /**
     * Compares lastModifiedTimestamp, in milliseconds like the query date, against now; older
     * than 600 s, e.g. 601 000 ms, needs a full refresh.
     */
    private boolean needsFullRefresh(){
        if(lastModifiedTimestamp <= 0){
            return true;
        }

        return (System.currentTimeMillis() - lastModifiedTimestamp) > (600 * 1000);
    }

    private void connect() {
        try {
            // Marked active before connecting, so scheduleDisconnect backs off even if the connect
            // then throws.
            active = true;

            if (!client.isConnected()) {
                boolean fullRefresh = needsFullRefresh();
                client.connect(fullRefresh);

                // After a full refresh connect, topics are not resubscribed here.
                if (!fullRefresh) {
                    resubscribeAll();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

            if (errorListener != null) {
                errorListener.onError(new MIError(6001, "Could not connect to Live Data"));
            }
        }
    }

    private void scheduleDisconnect() {
        // A pending disconnect is dropped when the app became active again in the meantime.
        if (active) {
            return;
        }

        // Posted to a Handler on the calling thread's looper; the caller needs a Looper.
        new Handler().post(this::disconnectClient);
    }

    private void disconnectClient() {
        if (active) {
            return;
        }

        try {
            client.disconnect();
        } catch (Exception e) {
            if (errorListener != null) {
                errorListener.onError(new MIError(10, "Could not disconnect to Live Data"));
            }
            e.printStackTrace();
        }
    }

    /**
     * LiveDataManager instance getter.
     *
     * @return the LiveDataManager instance
     */
    public static LiveDataManager getInstance() {
        if (!initialized) {
            throw new IllegalStateException("LiveDataManager hasn't been initialized yet");
        }

        return instance;
    }

    /**
     * LiveDataManager initialization.
     *
     * @param context - the application context
     */
    public static void initialize(Context context) {
        // Only an Application can register activity lifecycle callbacks, so other contexts are
        // rejected.
        if (context instanceof Application) {
            instance = new LiveDataManager((Application) context);
        } else {
            throw new IllegalArgumentException("Context must be Application");
        }
    }

    /**
     * LiveDataManager state getter.
     *
     * @return the current state
     */
    public LiveDataManagerState getLiveDataManagerState() {
        // CONNECTING is inferred from having subscribed topics while not connected, not from the
        // client state.
        if (client.isConnected()) {
            return LiveDataManagerState.CONNECTED;
        } else if (!client.isConnected() && !subscribedTopics.isEmpty()) {
            return LiveDataManagerState.CONNECTING;
        } else {
            return LiveDataManagerState.DISCONNECTED;
        }
    }

    /**
     * LiveDataManager subscribed topics getter.
     *
     * @return the list of successfully subscribed topics
     */
    public List<LiveTopicCriteria> getSubscribedTopics() {
        // Returns the live internal list; callers that change it change the manager's state.
        return subscribedTopics;
    }

    /**
     * Application state listener method invocation.
     *
     * @param active - current application state.
     */
    @Override
    public void onApplicationStateChanged(boolean active) {
        if(dbglog.isDeveloperMode()){
            dbglog.LogI(logTag, "ApplicationStateChanged active: " + active);
        }

        // Ignored until the client has an underlying client.
        if (client != null && client.hasClient()) {
            // Stays inactive until QuadaRix is initialized even when an activity is present.
            if (active && QuadaRix.isInitialized()) {
                this.active = true;
                connect();
                resubscribeAll();
                return;
            }
            this.active = false;
            scheduleDisconnect();
        }
    }

    /**
     * client error listener method invocation.
     *
     * @param error - the encountered error.
     */
    @Override
    public void onError(MIError error) {
        if (errorListener != null) {
            errorListener.onError(error);
        }

        // Codes 6000 and 6001 trigger a retry after 2 s, but only while active; the sleep blocks
        // the calling thread.
        if ((error.code == 6000 || error.code == 6001) && active) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            try {
                connect();
            } catch (Exception e) {
                e.printStackTrace();
                if (errorListener != null) {
                    errorListener.onError(new MIError(6001, "Could not connect to Live Data"));
                }
            }
        }
    }

    /**
     * client topic subscription update method invocation.
     *
     * @param topic  - the specific topic from the update message
     * @param update - the update object specific to given topic
     */
    @Override
    public void onLiveUpdateReceived(LiveTopic topic, LiveUpdate update) {
        synchronized (pendingCriteria) {
            // While state fetches are pending, updates are only stored (newest wins) and delivered
            // later as a batch.
            if (pendingCriteria.size() > 0) {
                if (latestUpdates.containsKey(topic) && latestUpdates.get(topic).getLastModifiedTimestamp() > update.getLastModifiedTimestamp()) {
                    return;
                }

                latestUpdates.put(topic, update);
                return;
            }
        }

        // A stored update is left to the batch of the last fetch; this one was not stored.
        if (pendingCriteria.size() == 0) {
            if (getLiveLocationSource() != null) {
                getLiveLocationSource().applyLiveUpdates(new ArrayList<>(Collections.singletonList(update)));
            }

            updateLastModifiedTimestamp(update.getLastModifiedTimestamp());
            if (liveUpdateListener != null) {
                liveUpdateListener.onLiveUpdateReceived(topic, update);
            }
        }
    }

    /**
     * client subscription state update method invocation.
     *
     * @param state - the client state update message.
     */
    @Override
    public void onSubscriptionClientStateChanged(SubscriptionClientState state) {
        if (stateListener == null) {
            return;
        }

        switch (state) {
            case CONNECTING:
                stateListener.onLiveDataManagerStateChanged(LiveDataManagerState.CONNECTING);
                break;
            case CONNECTED:
                stateListener.onLiveDataManagerStateChanged(LiveDataManagerState.CONNECTED);
                break;
            case DISCONNECTING:
                stateListener.onLiveDataManagerStateChanged(LiveDataManagerState.DISCONNECTING);
                break;
            case DISCONNECTED:
                stateListener.onLiveDataManagerStateChanged(LiveDataManagerState.DISCONNECTED);
                break;
        }
    }

    /**
     * client topic subscription error method invocation.
     *
     * @param error - the encountered error.
     * @param topic - the specific topic from the subscription request.
     */
    @Override
    public void onTopicSubscribeError(MIError error, LiveTopicCriteria topic) {
        pendingSubscriptions.remove(topic);
        if (topicSubscribeErrorListener != null) {
            topicSubscribeErrorListener.onTopicSubscribeError(error, topic);
        }
    }

    /**
     * client topic subscribed update method invocation.
     *
     * @param topic - the specific topic from the subscription request.
     */
    @Override
    public void onTopicSubscribed(LiveTopicCriteria topic) {
        // Only topics requested through requestSubscription move to subscribedTopics; a repeat
        // callback adds no duplicate.
        if (pendingSubscriptions.contains(topic)) {
            pendingSubscriptions.remove(topic);
            subscribedTopics.add(topic);
        }

        notifyTopicSubscribed(topic);
    }

    /**
     * client topic unsubscribe error method invocation.
     *
     * @param error - the encountered error.
     * @param topic - the specific topic from the unsubscribe request.
     */
    @Override
    public void onTopicUnsubscribeError(MIError error, LiveTopicCriteria topic) {
        // A failed unsubscribe adds the topic to pendingUnsubscriptions again.
        pendingUnsubscriptions.add(topic);
        if (topicUnsubscribeErrorListener != null) {
            topicUnsubscribeErrorListener.onTopicUnsubscribeError(error, topic);
        }
    }

    /**
     * client topic unsubscribed update method invocation.
     *
     * @param topic - the specific topic from the unsubscribe request.
     */
    @Override
    public void onTopicUnsubscribed(LiveTopicCriteria topic) {
        pendingUnsubscriptions.remove(topic);
        subscribedTopics.remove(topic);

        // Dropping the last topic schedules a disconnect, which still waits for the app to be
        // inactive.
        if (subscribedTopics.size() == 0) {
            scheduleDisconnect();
        }

        if (topicUnsubscribedListener != null) {
            topicUnsubscribedListener.onTopicUnsubscribed(topic);
        }
    }

    /**
     * Set the error listener.
     *
     * @param listener - the listener to handle the error.
     */
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Set the state listener.
     *
     * @param listener - the listener to handle the state update.
     */
    public void setOnLiveDataManagerStateChangedListener(OnLiveDataManagerStateChangedListener listener) {
        stateListener = listener;
    }

    /**
     * Set the liveUpdate message received listener.
     *
     * @param listener - the listener to handle topic subscription update.
     */
    public void setOnReceivedLiveUpdateListener(OnReceivedLiveUpdateListener listener) {
        liveUpdateListener = listener;
    }

    /**
     * Set the topic subscribe error listener.
     *
     * @param listener - the listener to handle the topic subscribe error.
     */
    public void setOnTopicSubscribeErrorListener(OnTopicSubscribeErrorListener listener) {
        topicSubscribeErrorListener = listener;
    }

    /**
     * Set the topic subscribed listener.
     *
     * @param listener - the listener to handle the successful topic subscription.
     */
    public void setOnTopicSubscribedListener(OnTopicSubscribedListener listener) {
        topicSubscribedListener = listener;
    }

    /**
     * Set the topic unsubscribe error listener.
     *
     * @param listener - the listener to handle the topic unsubscribe error.
     */
    public void setOnTopicUnsubscribeErrorListener(OnTopicUnsubscribeErrorListener listener) {
        topicUnsubscribeErrorListener = listener;
    }

    /**
     * Set the topic unsubscribed listener.
     *
     * @param listener - the listener to handle the successful topic unsubscribe.
     */
    public void setOnTopicUnsubscribedListener(OnTopicUnsubscribedListener listener) {
        topicUnsubscribedListener = listener;
    }

    /**
     * Subscribe to given topic.
     *
     * @param topic - the topic to subscribe to.
     */
    public void subscribeTopic(LiveTopicCriteria topic) {
        connect();
        requestSubscription(topic, true);
    }

    /**
     * Unsubscribe to given topic.
     *
     * @param topic - the topic to unsubscribe.
     */
    public void unsubscribeTopic(LiveTopicCriteria topic) {
        // Topics not yet confirmed as subscribed are ignored.
        if (subscribedTopics.contains(topic)) {
            pendingUnsubscriptions.add(topic);

            try {
                client.unsubscribeTopic(topic);
            } catch (Exception e) {
                e.printStackTrace();
                if(topicUnsubscribeErrorListener != null){
                    topicUnsubscribeErrorListener.onTopicUnsubscribeError(new MIError(6003, e.getMessage()), topic);
                }
            }
        }
    }
}
