/*
 * Package-internal connection states that a subscription client reports to its listener.
 */
package com.quadarix.livesdk;

enum SubscriptionClientState {
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    DISCONNECTED
}
