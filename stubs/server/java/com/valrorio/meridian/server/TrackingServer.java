package com.valrorio.meridian.server;

import com.valrorio.meridian.TrackingGrpc;
import com.valrorio.meridian.trackProto;

import io.grpc.Attributes;
import io.grpc.Metadata;
import io.grpc.Server;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.ServerInterceptors;
import io.grpc.ServerTransportFilter;
import io.grpc.netty.shaded.io.grpc.netty.GrpcSslContexts;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.netty.shaded.io.netty.handler.ssl.SslContextBuilder;
import io.grpc.netty.shaded.io.netty.handler.ssl.SslProvider;
import io.grpc.stub.ServerCallStreamObserver;
import io.grpc.stub.StreamObserver;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;

/**
 * Stand-in for the Meridian tag tracking server (service track.Tracking): TLS on port 50051 of the loopback
 * interface, with the self-signed certificate that the build makes and the test JVM takes as its trust store. It keeps the tags of each location by MAC, answers GetAllAssets with the tags of a location or
 * floor, and streams each change ({@link #put}, {@link #remove}) to the TrackAssets streams whose requests match it.
 */
public class TrackingServer extends TrackingGrpc.TrackingImplBase {
    private static TrackingServer running;

    private final Map<String, Map<String, trackProto.AssetUpdate>> tags = new LinkedHashMap<>();
    private final Map<ServerCallStreamObserver<trackProto.AssetUpdateList>, trackProto.AssetRequestList> streams =
            new LinkedHashMap<>();
    private Metadata lastHeaders;
    private int transports;
    private int snapshots;

    private TrackingServer() {
    }

    /**
     * @return the server of this process, started on first use; its tags are cleared on each call.
     */
    public static synchronized TrackingServer start() throws Exception {
        if (running == null) {
            // The build makes the certificate, and the test JVM trusts it as it trusts any other: through its trust
            // store, set from the start so that no earlier TLS use of the process can miss it.
            String password = System.getProperty("javax.net.ssl.trustStorePassword");
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                store.load(in, password.toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password.toCharArray());
            TrackingServer server = new TrackingServer();
            Server grpc = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", 50051))
                    .sslContext(GrpcSslContexts.configure(SslContextBuilder.forServer(keys), SslProvider.JDK).build())
                    .addService(ServerInterceptors.intercept(server, server.headerRecorder()))
                    .addTransportFilter(server.transportCounter())
                    .build()
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(grpc::shutdownNow));
            running = server;
        }
        synchronized (running) {
            running.tags.clear();
            running.lastHeaders = null;
            running.snapshots = 0;
        }
        return running;
    }

    public synchronized Metadata lastHeaders() {
        return lastHeaders;
    }

    public synchronized int snapshots() {
        return snapshots;
    }

    /**
     * Stores the tag (by location and MAC) and streams it as an UPDATE.
     */
    public synchronized void put(trackProto.AssetUpdate tag) {
        trackProto.AssetUpdate update = tag.toBuilder().setEventType(trackProto.AssetUpdate.EventType.UPDATE).build();
        tagsOf(tag.getLocationId()).put(tag.getMac(), update);
        publish(update);
    }

    /**
     * Drops the tag and streams it as a DELETE.
     */
    public synchronized void remove(String locationId, String mac) {
        trackProto.AssetUpdate tag = tagsOf(locationId).remove(mac);
        if (tag != null) {
            publish(tag.toBuilder().setEventType(trackProto.AssetUpdate.EventType.DELETE).build());
        }
    }

    /**
     * @return the tags of a location in the order they were first stored.
     */
    public synchronized List<trackProto.AssetUpdate> tagsOf(String locationId, String mapId) {
        List<trackProto.AssetUpdate> result = new ArrayList<>();
        for (trackProto.AssetUpdate tag : tagsOf(locationId).values()) {
            if (mapId == null || mapId.isEmpty() || mapId.equals(tag.getMapId())) {
                result.add(tag);
            }
        }
        return result;
    }

    /**
     * Waits until the given number of TrackAssets streams are open, at most the given time.
     */
    public synchronized boolean awaitStreams(int count, long millis) throws InterruptedException {
        return await(() -> streams.size() == count, millis);
    }

    /**
     * Waits until the given number of client connections are open, at most the given time.
     */
    public synchronized boolean awaitConnections(int count, long millis) throws InterruptedException {
        return await(() -> transports == count, millis);
    }

    @Override
    public void getAllAssets(trackProto.AllAssetRequest request,
                             StreamObserver<trackProto.AssetUpdateList> responseObserver) {
        trackProto.AssetUpdateList.Builder list = trackProto.AssetUpdateList.newBuilder();
        synchronized (this) {
            snapshots++;
            list.addAllAssetUpdates(tagsOf(request.getLocationId(), request.getFloorId()));
        }
        responseObserver.onNext(list.build());
        responseObserver.onCompleted();
    }

    @Override
    public void trackAssets(trackProto.AssetRequestList request,
                            StreamObserver<trackProto.AssetUpdateList> responseObserver) {
        ServerCallStreamObserver<trackProto.AssetUpdateList> stream =
                (ServerCallStreamObserver<trackProto.AssetUpdateList>) responseObserver;
        stream.setOnCancelHandler(() -> {
            synchronized (this) {
                streams.remove(stream);
                notifyAll();
            }
        });
        synchronized (this) {
            streams.put(stream, request);
            notifyAll();
        }
    }

    private Map<String, trackProto.AssetUpdate> tagsOf(String locationId) {
        return tags.computeIfAbsent(locationId, id -> new LinkedHashMap<>());
    }

    private void publish(trackProto.AssetUpdate update) {
        trackProto.AssetUpdateList list = trackProto.AssetUpdateList.newBuilder().addAssetUpdates(update).build();
        for (Map.Entry<ServerCallStreamObserver<trackProto.AssetUpdateList>, trackProto.AssetRequestList> stream
                : streams.entrySet()) {
            for (trackProto.AssetRequest request : stream.getValue().getAssetRequestsList()) {
                if (matches(request, update)) {
                    stream.getKey().onNext(list);
                    break;
                }
            }
        }
    }

    private static boolean matches(trackProto.AssetRequest request, trackProto.AssetUpdate tag) {
        if (!request.getLocationId().equals(tag.getLocationId())) {
            return false;
        }
        List<String> ids = request.getResourceIdsList();
        switch (request.getResourceType()) {
            case LOCATION:
                return true;
            case TAG:
                return ids.contains(tag.getMac());
            case FLOOR:
                return ids.contains(tag.getMapId());
            case LABEL:
                return ids.contains(tag.getName());
            case ZONE:
                return ids.contains(String.valueOf(tag.getCurrentZoneId()));
            default:
                return false;
        }
    }

    private boolean await(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    private ServerInterceptor headerRecorder() {
        return new ServerInterceptor() {
            @Override
            public <Q, R> ServerCall.Listener<Q> interceptCall(ServerCall<Q, R> call, Metadata headers,
                                                               ServerCallHandler<Q, R> next) {
                synchronized (TrackingServer.this) {
                    lastHeaders = headers;
                }
                return next.startCall(call, headers);
            }
        };
    }

    private ServerTransportFilter transportCounter() {
        return new ServerTransportFilter() {
            @Override
            public Attributes transportReady(Attributes attributes) {
                synchronized (TrackingServer.this) {
                    transports++;
                    TrackingServer.this.notifyAll();
                }
                return attributes;
            }

            @Override
            public void transportTerminated(Attributes attributes) {
                synchronized (TrackingServer.this) {
                    transports--;
                    TrackingServer.this.notifyAll();
                }
            }
        };
    }
}
