package com.quadarix.livesdk;

/**
 * A client of the live data broker: connects, subscribes to topic criteria and reports to its
 * listener.
 */
interface SubscriptionClient {
    void setSubscriptionListener(SubscriptionClientListener listener);

    SubscriptionClientListener getSubscriptionListener();

    /**
     * True once a client object exists, whether connected or not.
     */
    boolean hasClient();

    boolean isConnected();

    /**
     * fullRefresh asks for a clean session, so the broker drops earlier subscriptions.
     */
    void connect(boolean fullRefresh) throws Exception;

    void disconnect() throws Exception;

    void subscribeTopic(LiveTopicCriteria topic) throws Exception;

    void unsubscribeTopic(LiveTopicCriteria topic) throws Exception;
}
