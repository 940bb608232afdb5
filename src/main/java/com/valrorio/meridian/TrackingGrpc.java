/*
 * Defines the gRPC binding for the "track.Tracking" service, which has two calls: TrackAssets,
 * where the server streams back many AssetUpdateList messages, and GetAllAssets, a single request
 * with a single reply. Method descriptors are built lazily, with protobuf-lite marshallers, and
 * cached in volatile static fields. Client stubs (async, blocking and future) open calls on a
 * Channel using those descriptors. On the server, TrackingImplBase.bindService pairs each
 * descriptor with a MethodHandlers instance that routes incoming calls by integer id. The service
 * descriptor is built lazily from both method descriptors, and all three caches share the
 * class-level lock.
 */
package com.valrorio.meridian;

import com.google.common.util.concurrent.ListenableFuture;

public final class TrackingGrpc {

    private TrackingGrpc() {
    }

    /**
     * Both method descriptors build their full method names from it.
     */
    public static final String SERVICE_NAME = "track.Tracking";

    /**
     * Stays null until the first getTrackAssetsMethod call. It is volatile so that other threads
     * see the descriptor only after it is fully built.
     */
    private static volatile io.grpc.MethodDescriptor<trackProto.AssetRequestList, trackProto.AssetUpdateList> trackAssetsMethod;

    @io.grpc.stub.annotations.RpcMethod(
            fullMethodName = SERVICE_NAME + '/' + "TrackAssets",
            requestType = trackProto.AssetRequestList.class,
            responseType = trackProto.AssetUpdateList.class,
            methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
    public static io.grpc.MethodDescriptor<trackProto.AssetRequestList, trackProto.AssetUpdateList> getTrackAssetsMethod() {
        io.grpc.MethodDescriptor<trackProto.AssetRequestList, trackProto.AssetUpdateList> getTrackAssetsMethod;
        // Double-checked locking: the field is read once into a local, and only a null result
        // takes the class lock and checks again. Concurrent first callers therefore build one
        // descriptor, and later calls never lock.
        if ((getTrackAssetsMethod = TrackingGrpc.trackAssetsMethod) == null) {
            synchronized (TrackingGrpc.class) {
                if ((getTrackAssetsMethod = TrackingGrpc.trackAssetsMethod) == null) {
                    // The chained assignment fills both the field and the local, so the method
                    // returns the local without a second volatile read.
                    TrackingGrpc.trackAssetsMethod = getTrackAssetsMethod =
                            io.grpc.MethodDescriptor.<trackProto.AssetRequestList, trackProto.AssetUpdateList>newBuilder()
                                    .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
                                    .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(
                                            SERVICE_NAME, "TrackAssets"))
                                    .setSampledToLocalTracing(true)
                                    .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                                            trackProto.AssetRequestList.getDefaultInstance()))
                                    .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                                            trackProto.AssetUpdateList.getDefaultInstance()))
                                    .build();
                }
            }
        }
        return getTrackAssetsMethod;
    }

    /**
     * Cache for the GetAllAssets descriptor, published the same way as trackAssetsMethod.
     */
    private static volatile io.grpc.MethodDescriptor<trackProto.AllAssetRequest, trackProto.AssetUpdateList> getAllAssetsMethod;

    @io.grpc.stub.annotations.RpcMethod(
            fullMethodName = SERVICE_NAME + '/' + "GetAllAssets",
            requestType = trackProto.AllAssetRequest.class,
            responseType = trackProto.AssetUpdateList.class,
            methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
    public static io.grpc.MethodDescriptor<trackProto.AllAssetRequest, trackProto.AssetUpdateList> getGetAllAssetsMethod() {
        io.grpc.MethodDescriptor<trackProto.AllAssetRequest, trackProto.AssetUpdateList> getGetAllAssetsMethod;
        // Same double-checked pattern as getTrackAssetsMethod, but the descriptor is built as
        // UNARY.
        if ((getGetAllAssetsMethod = TrackingGrpc.getAllAssetsMethod) == null) {
            synchronized (TrackingGrpc.class) {
                if ((getGetAllAssetsMethod = TrackingGrpc.getAllAssetsMethod) == null) {
                    TrackingGrpc.getAllAssetsMethod = getGetAllAssetsMethod =
                            io.grpc.MethodDescriptor.<trackProto.AllAssetRequest, trackProto.AssetUpdateList>newBuilder()
                                    .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                                    .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(
                                            SERVICE_NAME, "GetAllAssets"))
                                    .setSampledToLocalTracing(true)
                                    .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                                            trackProto.AllAssetRequest.getDefaultInstance()))
                                    .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                                            trackProto.AssetUpdateList.getDefaultInstance()))
                                    .build();
                }
            }
        }
        return getGetAllAssetsMethod;
    }

    /**
     * Creates a new async stub that supports all call types for the service
     */
    public static TrackingStub newStub(io.grpc.Channel channel) {
        return new TrackingStub(channel);
    }

    /**
     * Creates a new blocking-style stub that supports unary and streaming output calls on the service
     */
    public static TrackingBlockingStub newBlockingStub(
            io.grpc.Channel channel) {
        return new TrackingBlockingStub(channel);
    }

    /**
     * Creates a new ListenableFuture-style stub that supports unary calls on the service
     */
    public static TrackingFutureStub newFutureStub(
            io.grpc.Channel channel) {
        return new TrackingFutureStub(channel);
    }

    /**
     * Server-side base class: a subclass overrides trackAssets and getAllAssets, and bindService
     * exposes them to a gRPC server.
     */
    public static abstract class TrackingImplBase implements io.grpc.BindableService {

        public void trackAssets(
                trackProto.AssetRequestList request,
                io.grpc.stub.StreamObserver<trackProto.AssetUpdateList> responseObserver) {
            // Unless overridden, the client gets an UNIMPLEMENTED error status on this observer.
            // The same default serves the streaming method as well.
            io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getTrackAssetsMethod(), responseObserver);
        }

        public void getAllAssets(
                trackProto.AllAssetRequest request,
                io.grpc.stub.StreamObserver<trackProto.AssetUpdateList> responseObserver) {
            io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetAllAssetsMethod(), responseObserver);
        }

        @java.lang.Override
        public final io.grpc.ServerServiceDefinition bindService() {
            return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
                    .addMethod(
                            getTrackAssetsMethod(),
                            io.grpc.stub.ServerCalls.asyncServerStreamingCall(
                                    new MethodHandlers<
                                            trackProto.AssetRequestList,
                                            trackProto.AssetUpdateList>(
                                            this, METHODID_TRACK_ASSETS)))
                    .addMethod(
                            getGetAllAssetsMethod(),
                            io.grpc.stub.ServerCalls.asyncUnaryCall(
                                    new MethodHandlers<
                                            trackProto.AllAssetRequest,
                                            trackProto.AssetUpdateList>(
                                            this, METHODID_GET_ALL_ASSETS)))
                    .build();
        }
    }

    /**
     * AbstractStub's with* methods call build to return a copy with changed CallOptions, so
     * configuring a stub leaves the original unchanged.
     */
    public static final class TrackingStub extends io.grpc.stub.AbstractStub<TrackingStub> {
        private TrackingStub(io.grpc.Channel channel) {
            super(channel);
        }

        private TrackingStub(io.grpc.Channel channel,
                             io.grpc.CallOptions callOptions) {
            super(channel, callOptions);
        }

        @java.lang.Override
        protected TrackingStub build(io.grpc.Channel channel,
                                     io.grpc.CallOptions callOptions) {
            return new TrackingStub(channel, callOptions);
        }

        public void trackAssets(
                trackProto.AssetRequestList request,
                io.grpc.stub.StreamObserver<trackProto.AssetUpdateList> responseObserver) {
            // Returns without waiting. Each server message arrives through
            // responseObserver.onNext, followed by onCompleted or onError.
            io.grpc.stub.ClientCalls.asyncServerStreamingCall(
                    getChannel().newCall(getTrackAssetsMethod(), getCallOptions()), request, responseObserver);
        }

        public void getAllAssets(
                trackProto.AllAssetRequest request,
                io.grpc.stub.StreamObserver<trackProto.AssetUpdateList> responseObserver) {
            // The observer gets one onNext with the reply, then onCompleted, or else onError.
            io.grpc.stub.ClientCalls.asyncUnaryCall(
                    getChannel().newCall(getGetAllAssetsMethod(), getCallOptions()), request, responseObserver);
        }
    }

    public static final class TrackingBlockingStub extends io.grpc.stub.AbstractStub<TrackingBlockingStub> {
        private TrackingBlockingStub(io.grpc.Channel channel) {
            super(channel);
        }

        private TrackingBlockingStub(io.grpc.Channel channel,
                                     io.grpc.CallOptions callOptions) {
            super(channel, callOptions);
        }

        @java.lang.Override
        protected TrackingBlockingStub build(io.grpc.Channel channel,
                                             io.grpc.CallOptions callOptions) {
            return new TrackingBlockingStub(channel, callOptions);
        }

        public java.util.Iterator<trackProto.AssetUpdateList> trackAssets(
                trackProto.AssetRequestList request) {
            // The returned iterator blocks in hasNext and next until the next message or the end
            // of the stream arrives. Call failures are thrown from the iterator.
            return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
                    getChannel(), getTrackAssetsMethod(), getCallOptions(), request);
        }

        public trackProto.AssetUpdateList getAllAssets(trackProto.AllAssetRequest request) {
            // Blocks the calling thread until the single reply arrives. A failed call is thrown as
            // a StatusRuntimeException.
            return io.grpc.stub.ClientCalls.blockingUnaryCall(
                    getChannel(), getGetAllAssetsMethod(), getCallOptions(), request);
        }
    }

    /**
     * Has only getAllAssets, because one future can carry one reply but not the stream that
     * TrackAssets returns.
     */
    public static final class TrackingFutureStub extends io.grpc.stub.AbstractStub<TrackingFutureStub> {
        private TrackingFutureStub(io.grpc.Channel channel) {
            super(channel);
        }

        private TrackingFutureStub(io.grpc.Channel channel,
                                   io.grpc.CallOptions callOptions) {
            super(channel, callOptions);
        }

        @java.lang.Override
        protected TrackingFutureStub build(io.grpc.Channel channel,
                                           io.grpc.CallOptions callOptions) {
            return new TrackingFutureStub(channel, callOptions);
        }

        public ListenableFuture<trackProto.AssetUpdateList> getAllAssets(
                trackProto.AllAssetRequest request) {
            // The future completes with the reply, or fails with the call's error status.
            return io.grpc.stub.ClientCalls.futureUnaryCall(
                    getChannel().newCall(getGetAllAssetsMethod(), getCallOptions()), request);
        }
    }

    /**
     * Ids that MethodHandlers.invoke switches on; they must be distinct and must match its case
     * labels.
     */
    private static final int METHODID_TRACK_ASSETS = 0;
    private static final int METHODID_GET_ALL_ASSETS = 1;

    /**
     * Implements all four handler interfaces so that one adapter class can serve any call shape.
     * Only the unary and server-streaming forms are reached, through bindService.
     */
    private static final class MethodHandlers<Req, Resp> implements
            io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
            io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
            io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
            io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
        private final TrackingImplBase serviceImpl;
        private final int methodId;

        MethodHandlers(TrackingImplBase serviceImpl, int methodId) {
            this.serviceImpl = serviceImpl;
            this.methodId = methodId;
        }

        @java.lang.Override
        @java.lang.SuppressWarnings("unchecked")
        public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
            // The unchecked casts hold only because bindService builds each handler with the id
            // whose descriptor has these request and response types.
            switch (methodId) {
                case METHODID_TRACK_ASSETS:
                    serviceImpl.trackAssets((trackProto.AssetRequestList) request,
                            (io.grpc.stub.StreamObserver<trackProto.AssetUpdateList>) responseObserver);
                    break;
                case METHODID_GET_ALL_ASSETS:
                    serviceImpl.getAllAssets((trackProto.AllAssetRequest) request,
                            (io.grpc.stub.StreamObserver<trackProto.AssetUpdateList>) responseObserver);
                    break;
                default:
                    // Reached only for an id with no case; bindService creates handlers with
                    // METHODID_TRACK_ASSETS and METHODID_GET_ALL_ASSETS only.
                    throw new AssertionError();
            }
        }

        @java.lang.Override
        @java.lang.SuppressWarnings("unchecked")
        public io.grpc.stub.StreamObserver<Req> invoke(
                io.grpc.stub.StreamObserver<Resp> responseObserver) {
            // This form is used for client-streaming and bidirectional calls, which this service
            // does not have, so every id ends in AssertionError.
            switch (methodId) {
                default:
                    throw new AssertionError();
            }
        }
    }

    /**
     * Cache for the service descriptor, filled by getServiceDescriptor and published through
     * volatile like the method caches.
     */
    private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

    /**
     * Called by bindService and usable by tools that list services. The result contains both
     * method descriptors.
     */
    public static io.grpc.ServiceDescriptor getServiceDescriptor() {
        io.grpc.ServiceDescriptor result = serviceDescriptor;
        if (result == null) {
            synchronized (TrackingGrpc.class) {
                result = serviceDescriptor;
                if (result == null) {
                    // The getters called here take the class lock again while it is already held.
                    // Java monitors are reentrant, so this does not deadlock.
                    serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
                            .addMethod(getTrackAssetsMethod())
                            .addMethod(getGetAllAssetsMethod())
                            .build();
                }
            }
        }
        return result;
    }
}
