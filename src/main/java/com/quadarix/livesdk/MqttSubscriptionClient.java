package com.quadarix.livesdk;

/**
 * The MQTT client of live data. It holds its listener; it has no broker connection yet, so
 * connecting and subscribing are refused.
 */
class MqttSubscriptionClient implements SubscriptionClient {

    private SubscriptionClientListener listener;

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
        return false;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void connect(boolean fullRefresh) {
        throw new UnsupportedOperationException("No MQTT broker connection");
    }

    @Override
    public void disconnect() {
        throw new UnsupportedOperationException("No MQTT broker connection");
    }

    @Override
    public void subscribeTopic(LiveTopicCriteria topic) {
        throw new UnsupportedOperationException("No MQTT broker connection");
    }

    @Override
    public void unsubscribeTopic(LiveTopicCriteria topic) {
        throw new UnsupportedOperationException("No MQTT broker connection");
    }
}
