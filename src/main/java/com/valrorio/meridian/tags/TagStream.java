package com.valrorio.meridian.tags;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.TrackingGrpc;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.util.Sku;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.TagsRequest;
import com.valrorio.meridian.trackProto;
import com.valrorio.meridian.util.Strings;

import io.grpc.Context;
import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.Metadata;
import io.grpc.stub.MetadataUtils;
import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class gets a live stream of position updates for the tags you subscribe to.
 * <p>
 * Use {@code getAllAssetsAsync} to immediately get a snapshot of the tag positions in a location.
 * <p>
 * Use the {@link Builder} to build your {@link TagStream} instance.
 * Then call {@link #startUpdatingTags()} to start the stream.
 * <p>
 * Refer to {@link Listener} for callbacks to receive the tag data.
 */
public class TagStream {
    private static final MeridianLogger log = MeridianLogger.forTag("TagStream").andFeature(MeridianLogger.Feature.TAGS);

    /**
     * Non-null only while a stream is set up; dispose, stopUpdatingTags and a failed start set it
     * back to null, and every teardown path checks it first.
     */
    private ManagedChannel channel = null;
    private Context.CancellableContext context;
    /**
     * Set before each context cancel so that code watching the stream can tell a requested stop
     * from a failure; it is cleared only just before a new context is created.
     */
    private boolean stopping;

    private final List<TagBeacon> beacons = new ArrayList<>();

    private final EditorKey appKey;
    private final ArrayList<Subscription> subscriptions = new ArrayList<>();
    /**
     * Package-private because TagBeaconPageListener iterates this list directly; it is cleared by
     * dispose.
     */
    final ArrayList<Listener> listeners = new ArrayList<>();

    private static class Subscription {
    }

    private static class AppKeySubscription extends Subscription {
        final EditorKey appKey;

        AppKeySubscription(EditorKey appKey) {
            this.appKey = appKey;
        }
    }

    /**
     * A floor subscription needs the map key's parent, since the builder derives the location from
     * it.
     */
    private static class MapKeySubscription extends Subscription {
        final EditorKey mapKey;

        MapKeySubscription(EditorKey mapKey) {
            this.mapKey = mapKey;
            // Fails at construction so that a parentless map key never reaches startUpdatingTags.
            if (mapKey.getParent() == null) {
                throw new IllegalStateException("MapKey is required to have valid parent");
            }
        }
    }

    /**
     * The appKey argument is not stored; the stream's own appKey supplies the location id when the
     * request is built.
     */
    private static class TagLabelSubscription extends Subscription {
        final String label;

        TagLabelSubscription(EditorKey appKey, String label) {
            this.label = label;
        }
    }

    private static class TagMacSubscription extends Subscription {
        final String mac;

        TagMacSubscription(EditorKey appKey, String mac) {
            this.mac = mac;
        }
    }

    private static class ZoneSubscription extends Subscription {
        final String zoneId;
        final EditorKey zoneKey;

        ZoneSubscription(EditorKey zoneKey, String zoneId) {
            this.zoneId = zoneId;
            this.zoneKey = zoneKey;
        }
    }

    /**
     * Custom HTTP headers take precedence: when any are configured, the editor token header is
     * never added, even if a token is set. Entries with null or empty values are skipped.
     */
    private static Metadata buildHeaders() {
        Metadata headers = new Metadata();
        Map<String, String> customHttpHeaders = Meridian.getShared().getCustomHttpHeaders();
        if (customHttpHeaders != null && customHttpHeaders.size() > 0) {
            for (String name : customHttpHeaders.keySet()) {
                // The ASCII marshaller requires valid gRPC header names, so a malformed custom
                // header name makes this throw.
                Metadata.Key<String> key = Metadata.Key.of(name, Metadata.ASCII_STRING_MARSHALLER);
                String value = customHttpHeaders.get(name);
                if (!Strings.isNullOrEmpty(value)) {
                    headers.put(key, value);
                }
            }
        } else if (!Strings.isNullOrEmpty(Meridian.getShared().getEditorToken())) {
            headers.put(
                    Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER),
                    "Token " + Meridian.getShared().getEditorToken()
            );
        }
        return headers;
    }

    /**
     * A null subscription list or listener leaves the matching collection empty and does not
     * throw.
     */
    private TagStream(EditorKey appKey, ArrayList<Subscription> tagsToTrack, Listener listener) {
        this.appKey = appKey;
        if (tagsToTrack != null) {
            subscriptions.addAll(tagsToTrack);
        }
        if (listener != null) {
            listeners.add(listener);
        }
    }


    // public methods
    /**
     * Get all of the tag asset positions for a location.  Use this if you want a snapshot of
     * all current tag positions for a location at a given time.
     * <p/>
     * You should either set the Location id in your editor key or pass a valid map key to get the location id
     * @param appKey The EditorKey for the location you want asset locations for.
     * @param mapKey The map to get tag positions for. If null, positions will be for the whole location.
     * @param listener A listener to receive the tag results.
     * @param errorListener A listener to receive errors.
     */
    public static void getAllAssetsAsync(
            EditorKey appKey,
            EditorKey mapKey,
            final MeridianRequest.Listener<List<TagBeacon>> listener,
            final MeridianRequest.ErrorListener errorListener) {
        // Assets from every onNext batch are collected here and handed to the listener once, in
        // onCompleted.
        final List<TagBeacon> tags = new ArrayList<>();
        // A location id must come from somewhere: either appKey, or a mapKey that has a parent.
        // Otherwise the error is reported and nothing is sent.
        if (appKey == null && (mapKey == null || mapKey.getParent() == null)) {
            if (errorListener != null) {
                errorListener.onError(new IllegalArgumentException("The location id must be set in the appKey or the mapKey."));
            }
            return;
        }
        // A separate channel for this one call, shut down when the call ends or fails.
        ManagedChannel channel = null;
        String locationId;
        String floorId = null;
        try {
            // Uses only the host of the tags base URI; the port is always 50051, whatever port the
            // URI gives.
            channel = ManagedChannelBuilder.forAddress(
                    Meridian.getShared().getTagsBaseUri().getHost(),
                    50051
            ).build();
            final ManagedChannel callChannel = channel;
            TrackingGrpc.TrackingStub asyncStub = TrackingGrpc.newStub(channel);
            final StreamObserver<trackProto.AssetUpdateList> observer = new StreamObserver<trackProto.AssetUpdateList>() {
                @Override
                public void onNext(trackProto.AssetUpdateList value) {
                    for (trackProto.AssetUpdate asset : value.getAssetUpdatesList()) {
                        TagBeacon beacon;
                        try {
                            beacon = TagBeacon.parse(asset);
                        } catch (Exception e) {
                            log.e("Problem parsing beacon JSON", e);
                            if (errorListener != null) {
                                errorListener.onError(e);
                            }
                            // A parse failure reports the error and drops the rest of this batch.
                            // Later batches and onCompleted still run, so the listener can still
                            // get a partial list.
                            return;
                        }
                        tags.add(beacon);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    log.e("Got error: %s", t.toString());
                    callChannel.shutdown();
                    if (errorListener != null) {
                        errorListener.onError(t);
                    }
                }

                @Override
                public void onCompleted() {
                    callChannel.shutdown();
                    if (listener != null) {
                        listener.onResponse(tags);
                    }
                }
            };
            asyncStub = MetadataUtils.attachHeaders(asyncStub, buildHeaders());
            // appKey takes precedence over the map's parent for the location id; the earlier check
            // guarantees that one of them is non-null.
            locationId = appKey != null ? appKey.getId() : mapKey.getParent().getId();
            if (mapKey != null) {
                // enable listening to a specific floor.
                floorId = mapKey.getId();
            }
            trackProto.AllAssetRequest.Builder builder = trackProto.AllAssetRequest.newBuilder()
                    .setLocationId(locationId);
            if (floorId != null) {
                builder.setFloorId(floorId);
            }
            // here we set a single request to listen to updates coming from everywhere in the location or on floor
            asyncStub.getAllAssets(builder.build(), observer);
        } catch (Exception e) {
            log.e("Got error: %s", e.toString());
            if (errorListener != null) {
                errorListener.onError(e);
            }
            if (channel != null) {
                channel.shutdown();
            }
        }
    }

    /**
     * Disposes of the tag stream and removes all listeners.
     */
    public void dispose() {
        // When no channel exists, teardown is skipped, but listeners are still cleared.
        if (channel != null) {
            if (context != null) {
                stopping = true;
                context.cancel(null);
            }
            channel.shutdown();
            channel = null;
        }
        listeners.clear();
    }

    /**
     * Start tracking tags based on their TagBeacon, Maps and Locations.
     */
    public void startUpdatingTags() {
        // When the SKU does not enable tags, the method returns without creating a channel or
        // sending any request.
        if (!Sku.getShared().showTags()) {
            return;
        }
        trackProto.AssetRequestList.Builder builder;
        final StreamObserver<trackProto.AssetUpdateList> observer;
        try {
            // A repeated start first tears down the previous stream, so only one channel and one
            // context are ever live.
            if (channel != null) {
                stopping = true;
                if (context != null) {
                    context.cancel(null);
                }
                channel.shutdown();
                channel = null;
                context = null;
            }
            channel = ManagedChannelBuilder.forAddress(
                    Meridian.getShared().getTagsBaseUri().getHost(),
                    50051
            ).build();
            TrackingGrpc.TrackingStub asyncStub = TrackingGrpc.newStub(channel);
            observer = new AssetUpdateObserver(this);
            asyncStub = MetadataUtils.attachHeaders(asyncStub, buildHeaders());
            builder = trackProto.AssetRequestList.newBuilder();
            // One subscription can match only one branch. Each branch adds an entry to the single
            // trackAssets request, and some also make an immediate snapshot call.
            for (Subscription sub : subscriptions) {
                if (sub instanceof TagMacSubscription) {
                    // Tag MAC, label and map subscriptions use the stream's appKey for the
                    // location id. The builder ensures that all subscriptions share it.
                    builder.addAssetRequests(trackProto.AssetRequest.newBuilder()
                            .setLocationId(appKey.getId())
                            .setResourceTypeValue(trackProto.AssetRequest.ResourceType.TAG_VALUE)
                            .addResourceIds(((TagMacSubscription) sub).mac)
                            .build()
                    );
                    // get the initial tag info.
                    new TagsRequest.Builder()
                      .setAppKey(appKey)
                      .setTagMac(((TagMacSubscription) sub).mac)
                      .setListener(new TagBeaconPageListener(this))
                      .build()
                      .sendRequest();
                }
                if (sub instanceof TagLabelSubscription) {
                    builder.addAssetRequests(trackProto.AssetRequest.newBuilder()
                            .setLocationId(appKey.getId())
                            .setResourceTypeValue(trackProto.AssetRequest.ResourceType.LABEL_VALUE)
                            .addResourceIds(((TagLabelSubscription) sub).label)
                            .build()
                    );
                }
                if (sub instanceof MapKeySubscription) {
                    builder.addAssetRequests(trackProto.AssetRequest.newBuilder()
                            .setLocationId(appKey.getId())
                            .addResourceIds(((MapKeySubscription) sub).mapKey.getId())
                            .setResourceTypeValue(trackProto.AssetRequest.ResourceType.FLOOR_VALUE)
                            .build()
                    );
                    // A one-off snapshot for the floor, delivered to the same observer as the
                    // stream.
                    asyncStub.getAllAssets(trackProto.AllAssetRequest.newBuilder()
                            .setLocationId(appKey.getId())
                            .setFloorId(((MapKeySubscription) sub).mapKey.getId())
                            .build(), observer
                    );
                }
                if (sub instanceof ZoneSubscription) {
                    builder.addAssetRequests(trackProto.AssetRequest.newBuilder()
                            .setLocationId(((ZoneSubscription) sub).zoneKey.getId())
                            .addResourceIds(((ZoneSubscription) sub).zoneId)
                            .setResourceTypeValue(trackProto.AssetRequest.ResourceType.ZONE_VALUE)
                            .build()
                    );
                }
                if (sub instanceof AppKeySubscription) {
                    builder.addAssetRequests(trackProto.AssetRequest.newBuilder()
                            .setLocationId(((AppKeySubscription) sub).appKey.getId())
                            .addResourceIds(((AppKeySubscription) sub).appKey.getId())
                            .setResourceTypeValue(trackProto.AssetRequest.ResourceType.LOCATION_VALUE)
                            .build()
                    );
                    // get the location information.
                    asyncStub.getAllAssets(trackProto.AllAssetRequest.newBuilder()
                            .setLocationId(((AppKeySubscription) sub).appKey.getId())
                            .build(), observer
                    );
                }
            }
            // Must be reset before the new context is created, because the teardown above left it
            // set to true.
            stopping = false;
            // Running the call inside a cancellable context lets a later context.cancel end the
            // long-lived trackAssets stream.
            context = Context.current().withCancellation();
            try {
                context.run(new TrackAssetsRunnable(this, asyncStub, builder, observer));
            } catch (Exception e) {
                log.e("Exception occurred while configuring", e);
                // The context already exists here, so it is cancelled; the channel stays open
                // until stop, dispose or the next start.
                stopping = true;
                context.cancel(null);
            }
        } catch (Exception e) {
            log.e("Exception occurred while configuring", e);
            if (channel != null) {
                channel.shutdown();
                channel = null;
            }
        }
    }

    /**
     * Stops going after TagBeacon requests until startUpdatingTags is called again.
     */
    public void stopUpdatingTags() {
        if (channel != null) {
            stopping = true;
            // Assumes context is non-null whenever channel is non-null. A start that failed inside
            // context.run still leaves both set.
            context.cancel(null);
            channel.shutdown();
            channel = null;
        }
    }

    /**
     * This is a builder to create a TagStream instance.
     * <p/>
     * Use this builder to create a {@link TagStream} instance.
     */
    public static class Builder {
        private final ArrayList<Subscription> subscriptions = new ArrayList<>();
        private EditorKey appKey;
        private Listener listener;

        /**
         * The first non-null key becomes the stream's location; any later different key throws. A
         * null key neither sets nor conflicts with the stored key.
         */
        private void checkAppKey(EditorKey appKey) {
            if (this.appKey != null && !this.appKey.equals(appKey)) {
                throw new IllegalStateException("AppKeys do not match, an instance of TagStream can only target one Location");
            }
            if (this.appKey != null) {
                return;
            }
            this.appKey = appKey;
        }

        /**
         * Add a subscription to the location stream in Meridian
         *
         * @param appKey An appKey serialized from your Meridian location.
         * @return the builder
         */
        public Builder addAppKey(EditorKey appKey) {
            checkAppKey(appKey);
            this.subscriptions.add(new AppKeySubscription(appKey));
            return this;
        }

        /**
         * Add a subscription to a floor in Meridian
         *
         * @param mapKey An EditorKey for a floor from your Meridian location.
         * @return the builder
         */
        public Builder addMapKey(EditorKey mapKey) {
            // A map key's parent is treated as the location key; this throws a
            // NullPointerException if mapKey itself is null.
            checkAppKey(mapKey.getParent());
            this.subscriptions.add(new MapKeySubscription(mapKey));
            return this;
        }

        /**
         * Add a subscription to a specific tag text name in Meridian
         *
         * @param appKey The appKey serialized from your Meridian location.
         * @param label  A text name for the tag in your Meridian location.
         * @return the builder
         */
        public Builder addTagLabel(EditorKey appKey, String label) {
            checkAppKey(appKey);
            this.subscriptions.add(new TagLabelSubscription(appKey, label));
            return this;
        }

        /**
         * Add a subscription to a MAC / beaconID in Meridian
         *
         * @param appKey A EditorKey for your Meridian location.
         * @param tagMac The MAC address / beaconID for a tag in your Meridian location.
         * @return the builder
         */
        public Builder addTagMac(EditorKey appKey, String tagMac) {
            checkAppKey(appKey);
            this.subscriptions.add(new TagMacSubscription(appKey, tagMac));
            return this;
        }

        /**
         * Add a subscription to a Zone in Meridian
         *
         * @param zoneKey    A key for your Meridian zone
         * @param zoneNumber The Zone Number/ID for the zone
         * @return the builder
         */
        public Builder addZone(EditorKey zoneKey, String zoneNumber) {
            // The zone key itself is checked against the location key, so it must equal the appKey
            // used by the other subscriptions.
            checkAppKey(zoneKey);
            this.subscriptions.add(new ZoneSubscription(zoneKey, zoneNumber));
            return this;
        }

        /**
         * Build the tag stream object. Once finished, the stream can be
         * started using the {@link TagStream#startUpdatingTags} method.
         *
         * @return The built tag stream.
         */
        public TagStream build() {
            // Building with only a listener and no subscriptions is rejected.
            if (subscriptions.size() > 0) {
                return new TagStream(appKey, subscriptions, listener);
            }
            throw new IllegalStateException("No subscriptions specified.");
        }

        /**
         * Set the listener for the stream, in order to listen to an updated object.
         *
         * @param listener the listener.
         * @return the builder
         */
        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }
    }

    /**
     * Use this interface to implement the specific interactions that your application wants when
     * interacting with the Tags / AR
     * <p/>
     * Use an implementation of this listener to set a listener in the {@link TagStream.Builder} object.
     */
    public interface Listener {
        /**
         * Called when assets are removed.
         *
         * @param tags the removed assets.
         */
        void onTagsRemoved(List<TagBeacon> tags);

        /**
         * Listener for the tag updated event
         *
         * @param tags the tag that was updated
         */
        void onTagsUpdated(List<TagBeacon> tags);
    }
}
