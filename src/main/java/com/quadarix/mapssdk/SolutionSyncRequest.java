package com.quadarix.mapssdk;

/**
 * Reads the stored solution document on the calling thread.
 */
final class SolutionSyncRequest extends SolutionInfoProvider {
}
