/*
 * Keeps a list of topic criteria in step with an MQTT broker session and turns each incoming
 * message into a LiveUpdate for the listener. connect builds the Paho client once and registers
 * this object as its callback, so the broker's connectComplete, connectionLost and messageArrived
 * calls come back here. connectComplete reports CONNECTED and then subscribes every stored
 * criterion. The topics list is shared between callers and Paho's callback threads. The listener
 * must be set before connect, disconnect or any broker callback, since none of them checks it for
 * null.
 */
package com.quadarix.livesdk;

import com.google.gson.Gson;
import com.quadarix.mapssdk.BuildConfig;
import com.quadarix.mapssdk.errors.MIError;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The MQTT client of live data, on the broker that BuildConfig.liveDataMqtt names. The client is
 * made on the first connect. Topics asked for while it is not connected are subscribed once it
 * is, and again after each later connect; a topic whose subscribe fails leaves the list, as the
 * listener hears of it. Every outcome goes to the subscription listener.
 */
class MqttSubscriptionClient implements SubscriptionClient, MqttCallbackExtended {

    /**
     * MQTT quality of service 1: the broker delivers each message at least once, so the same
     * update may arrive twice.
     */
    private static final int QOS = 1;

    private final Gson gson = new Gson();
    /**
     * Criteria to subscribe on each connect; copy-on-write, so connectComplete iterates a snapshot
     * and removals by a failed subscribe during that loop do not throw.
     */
    private final List<LiveTopicCriteria> topics = new CopyOnWriteArrayList<>();

    private SubscriptionClientListener listener;
    private MqttAsyncClient client;
    /**
     * True from the start of a connect attempt until Paho reports its outcome; volatile because
     * the action listener runs on a Paho thread.
     */
    private volatile boolean connecting;

    @Override
    public void setSubscriptionListener(SubscriptionClientListener listener) {
        this.listener = listener;
    }

    @Override
    public SubscriptionClientListener getSubscriptionListener() {
        return listener;
    }

    @Override
    public boolean hasClient() {
        return client != null;
    }

    @Override
    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    /**
     * Starts connecting, unless a connect is already under way; a full refresh asks the broker
     * for a clean session.
     */
    @Override
    public synchronized void connect(boolean fullRefresh) throws MqttException {
        // A second connect during an attempt returns at once, so two connects never run side by
        // side.
        if (connecting) {
            return;
        }
        if (client == null) {
            // Built only once and reused by later connects; MemoryPersistence keeps in-flight QoS
            // 1 state in memory only.
            client = new MqttAsyncClient(BuildConfig.liveDataMqtt, MqttAsyncClient.generateClientId(), new MemoryPersistence());
            client.setCallback(this);
        }

        MqttConnectOptions options = new MqttConnectOptions();
        // With a clean session the broker drops the earlier session's subscriptions and queued
        // messages, which connectComplete then restores from the list.
        options.setCleanSession(fullRefresh);
        listener.onSubscriptionClientStateChanged(SubscriptionClientState.CONNECTING);
        connecting = true;
        try {
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    // Success only clears the flag; CONNECTED is reported by connectComplete.
                    connecting = false;
                }

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    connecting = false;
                    listener.onSubscriptionClientStateChanged(SubscriptionClientState.DISCONNECTED);
                    listener.onError(new MIError(6001, String.valueOf(exception)));
                }
            });
        } catch (MqttException e) {
            // Reset when connect throws at once, so a later connect is not turned away.
            connecting = false;
            throw e;
        }
    }

    @Override
    public void disconnect() throws MqttException {
        // Without a connected client nothing is sent and no state change is reported.
        if (client == null || !client.isConnected()) {
            return;
        }

        listener.onSubscriptionClientStateChanged(SubscriptionClientState.DISCONNECTING);
        client.disconnect(null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                listener.onSubscriptionClientStateChanged(SubscriptionClientState.DISCONNECTED);
            }

            @Override
            public void onFailure(IMqttToken token, Throwable exception) {
                // A failed disconnect reports only the error, so the last state the listener heard
                // stays DISCONNECTING.
                listener.onError(new MIError(10, String.valueOf(exception)));
            }
        });
    }

    @Override
    public void subscribeTopic(LiveTopicCriteria topic) throws MqttException {
        // A criterion asked for twice is stored once, going by its equals.
        if (!topics.contains(topic)) {
            topics.add(topic);
        }

        // While not connected the criterion only waits in the list until connectComplete
        // subscribes it.
        if (isConnected()) {
            subscribe(topic);
        }
    }

    @Override
    public void unsubscribeTopic(LiveTopicCriteria topic) throws MqttException {
        // The criterion leaves the list before the broker answers, so it is not subscribed again
        // on a later connect even if the unsubscribe fails; client must already exist.
        topics.remove(topic);
        client.unsubscribe(topic.topicString(), null, topicListener(topic, false));
    }

    private void subscribe(LiveTopicCriteria topic) throws MqttException {
        try {
            client.subscribe(topic.topicString(), QOS, null, topicListener(topic, true));
        } catch (MqttException e) {
            // A subscribe that cannot even be sent is dropped from the list, as an asynchronous
            // failure is in topicListener.
            topics.remove(topic);
            throw e;
        }
    }

    /**
     * Reports how a subscribe, or an unsubscribe, of the topic ended.
     */
    private IMqttActionListener topicListener(final LiveTopicCriteria topic, final boolean subscribe) {
        return new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                if (subscribe) {
                    listener.onTopicSubscribed(topic);
                } else {
                    listener.onTopicUnsubscribed(topic);
                }
            }

            @Override
            public void onFailure(IMqttToken token, Throwable exception) {
                if (subscribe) {
                    // Dropping the criterion means later connects do not retry it.
                    topics.remove(topic);
                    listener.onTopicSubscribeError(new MIError(6002, String.valueOf(exception)), topic);
                } else {
                    listener.onTopicUnsubscribeError(new MIError(6003, String.valueOf(exception)), topic);
                }
            }
        };
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        listener.onSubscriptionClientStateChanged(SubscriptionClientState.CONNECTED);
        // Example: with criteria A and B stored, a connect reports CONNECTED and sends two
        // subscribes; if sending A throws, A leaves the list and the listener gets error 6002 for
        // A, and B is still tried.
        for (LiveTopicCriteria topic : topics) {
            try {
                subscribe(topic);
            } catch (MqttException e) {
                listener.onTopicSubscribeError(new MIError(6002, e.getMessage()), topic);
            }
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        // DISCONNECTED comes before error 6000; the stored criteria stay for the next connect.
        listener.onSubscriptionClientStateChanged(SubscriptionClientState.DISCONNECTED);
        listener.onError(new MIError(6000, String.valueOf(cause)));
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // The payload is read as UTF-8 JSON, and the topic passed on is the one the broker
        // delivered on, not one built from the update's fields.
        LiveUpdate update = gson.fromJson(new String(message.getPayload(), StandardCharsets.UTF_8), LiveUpdate.class);
        listener.onLiveUpdateReceived(new LiveTopic(topic), update);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
