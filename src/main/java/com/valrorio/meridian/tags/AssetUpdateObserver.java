package com.valrorio.meridian.tags;

import com.valrorio.meridian.trackProto;

import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Observer passed to the trackAssets stream and to the snapshot calls: each batch goes to the stream's listeners,
 * the deleted tags to onTagsRemoved and the others to onTagsUpdated.
 */
class AssetUpdateObserver implements StreamObserver<trackProto.AssetUpdateList> {
    final TagStream tagStream;

    AssetUpdateObserver(TagStream tagStream) {
        this.tagStream = tagStream;
    }

    @Override
    public void onNext(trackProto.AssetUpdateList value) {
        List<TagBeacon> updated = new ArrayList<>();
        List<TagBeacon> removed = new ArrayList<>();
        for (trackProto.AssetUpdate asset : value.getAssetUpdatesList()) {
            if (asset.getEventType() == trackProto.AssetUpdate.EventType.DELETE) {
                removed.add(TagBeacon.parse(asset));
            } else {
                updated.add(TagBeacon.parse(asset));
            }
        }
        for (TagStream.Listener listener : new ArrayList<>(tagStream.listeners)) {
            if (!removed.isEmpty()) {
                listener.onTagsRemoved(removed);
            }
            if (!updated.isEmpty()) {
                listener.onTagsUpdated(updated);
            }
        }
    }

    @Override
    public void onError(Throwable t) {
    }

    @Override
    public void onCompleted() {
    }
}
