package com.quadarix.livesdk;

/**
 * A handle of one state request in flight.
 */
final class PendingStateRequest {
}
