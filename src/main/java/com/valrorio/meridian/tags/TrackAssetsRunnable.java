/*
 * Starts the trackAssets stream from the request list that startUpdatingTags assembled, sending
 * updates to the given observer; TagStream runs it inside a cancellable gRPC context, so
 * cancelling that context ends the call.
 */
package com.valrorio.meridian.tags;

import com.valrorio.meridian.TrackingGrpc;
import com.valrorio.meridian.trackProto;

import io.grpc.stub.StreamObserver;

class TrackAssetsRunnable implements Runnable {
    final TrackingGrpc.TrackingStub stub;
    final trackProto.AssetRequestList.Builder requestBuilder;
    final StreamObserver observer;

    TrackAssetsRunnable(
            TagStream tagStream,
            TrackingGrpc.TrackingStub stub,
            trackProto.AssetRequestList.Builder requestBuilder,
            StreamObserver observer
    ) {
        this.stub = stub;
        this.requestBuilder = requestBuilder;
        this.observer = observer;
    }

    @Override
    public void run() {
        // The request list is built from the builder only when run is called.
        stub.trackAssets(requestBuilder.build(), observer);
    }
}
