package com.valrorio.meridian.tags;

import com.valrorio.meridian.trackProto;

import io.grpc.stub.StreamObserver;

/**
 * Observer passed to the trackAssets stream and to the snapshot calls; every callback is currently
 * empty, so those responses and errors are dropped.
 */
class AssetUpdateObserver implements StreamObserver<trackProto.AssetUpdateList> {
    final TagStream tagStream;

    AssetUpdateObserver(TagStream tagStream) {
        this.tagStream = tagStream;
    }

    @Override
    public void onNext(trackProto.AssetUpdateList value) {
    }

    @Override
    public void onError(Throwable t) {
    }

    @Override
    public void onCompleted() {
    }
}
