package com.valrorio.meridian.maprender;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.valrorio.meridian.log.MeridianLogger;

import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A class for tracking touch gestures on a 2D planar map. It provides callbacks for when various
 * gesture events occur, as well as a way to programmatically move the map. Clients of this class
 * provide a {@link com.valrorio.meridian.maprender.TransformGestureDetector.TransformGestureListener} and {@link TransformGestureOptions}
 * instances for this class to use.
 *
 * <h4>Terminology</h4>
 * In reading the source code, note some quick definitions of terms as used in this class:
 *
 * <h5>Pinch Center</h5>
 * The midpoint between two simultaneous points are referred to as the center pinch
 * between the points. Pinch center coordinates are stored as a PointF instance.
 *
 * <h5>Position Relative to Screen at State</h5>
 * Rectangles {@link #screenRect} and {@link #viewRect} are both used to compute relative positions
 * on the map for a given center.
 *
 * <h5>Offset</h5>
 * The x and y translation of the map on the screen. The offset is accumulated
 * during map panning and zooming.
 *
 * <h5>Velocity</h5>
 * Momentum of gestures is accumulated from the recent touch events. This allows for
 * much smoother animations afterwards.
 * For example:
 * {@link #velocityX}, {@link #velocityY}, {@link #angleVelocity}, {@link #scaleVelocity}.
 * <h5>Scale</h5>
 * Note that when discussing scale in this context, the scale is the amount of zoom relative to
 * the current state, not with respect to the base image size.
 * Multiplying the scale by two means that, at that zoom level, the size is now twice as large.
 */
public class TransformGestureDetector {
    /**
     * Logger.
     */
    private static final MeridianLogger logger = MeridianLogger.forTag("TransformGestureDetector").andFeature(MeridianLogger.Feature.MAPS);
    /**
     * The client-provided listener.
     */
    private TransformGestureListener listener;
    /**
     * The map-to-screen coordinate transformation matrix.
     * To transform a point from map coordinates to the coords of the device
     * screen, use this matrix. The inverse transformation can be obtained from
     * getInverseMatrix.
     */
    private Matrix matrix;
    /**
     * The device's screen rect.
     */
    private RectF screenRect;
    /**
     * The view rect.
     */
    private RectF viewRect;
    /**
     * The lock used when updating state data.
     * This is because the gesture detection and animating methods are called
     * from different threads.
     */
    private final Lock lock;
    /**
     * The screen offset.
     */
    private PointF offset;
    /**
     * The screen scale.
     */
    private float scale;
    /**
     * The screen rotation.
     */
    private float rotation;
    /**
     * The options used to manage this gesture detector.
     */
    private TransformGestureOptions options;
    /**
     * The currently saved rotation.
     */
    private float savedRotation;
    /**
     * The currently saved scale.
     */
    private float savedScale;
    /**
     * The currently saved center coordinate.
     */
    private PointF savedCenter;
    /**
     * For scheduling long taps and deferred first tap detection.
     */
    private Handler handler;
    /**
     * The current scale animation target.
     */
    private float animScaleTarget;
    /**
     * The current scale animation start.
     */
    private float animScaleStart;
    /**
     * The time the current scale animation started.
     */
    private long animScaleStartTime;
    /**
     * The time the current scale animation is scheduled to end.
     */
    private long animScaleEndTime;
    /**
     * The current center animation target.
     */
    private PointF animCenterTarget;
    /**
     * The current center animation start.
     */
    private PointF animCenterStart;
    /**
     * The time the current center animation started.
     */
    private long animCenterStartTime;
    /**
     * The time the current center animation is scheduled to end.
     */
    private long animCenterEndTime;
    /**
     * The current rotation animation target.
     */
    private float animRotationTarget;
    /**
     * The current rotation animation start.
     */
    private float animRotationStart;
    /**
     * The time the current rotation animation started.
     */
    private long animRotationStartTime;
    /**
     * The time the current rotation animation is scheduled to end.
     */
    private long animRotationEndTime;
    /**
     * The current touch mode.
     */
    private TouchMode touchMode;
    // Gesture bookkeeping
    /**
     * The time the last two-finger gesture was lifted to one finger.
     */
    private long pointerDownTime;
    /**
     * The reference point of the current gesture: the pinch center or the single finger position.
     */
    private PointF pinchCenter;
    /**
     * The pinch center at the start of the current two-finger gesture.
     */
    private PointF previousPinchCenter;
    /**
     * The physical distance between two pinching points when the pinching began.
     */
    private float initialPinchDistance;
    /**
     * The angle formed between two pinching points when the pinching began.
     */
    private float initialPinchAngle;
    /**
     * The id of the first moving pointer.
     */
    private int primaryPointerId;
    /**
     * The id of the second moving pointer.
     */
    private int secondaryPointerId;
    /**
     * The first moving pointer from a MotionEvent.
     */
    private PointF primaryPoint;

    /**
     * The second moving pointer from a MotionEvent.
     */
    private PointF secondaryPoint;
    /**
     * The current horizontal velocity.
     */
    private volatile float velocityX;
    /**
     * The current vertical velocity.
     */
    private volatile float velocityY;
    /**
     * The current edge bounce velocity X.
     */
    private float edgeVelocityX;
    /**
     * The current edge bounce velocity Y.
     */
    private float edgeVelocityY;
    /**
     * The current edge bounce active status.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private boolean edgeBounceActive;
    /**
     * The current scale velocity.
     */
    private volatile float scaleVelocity;
    /**
     * The current rotation velocity.
     */
    private volatile float angleVelocity;
    /**
     * The current gesture start time.
     */
    private volatile long gestureStartTime;
    /**
     * Whether the accumulated pinch angle has crossed the rotation threshold.
     */
    private boolean angleDelayPassed;
    /**
     * Whether the accumulated pinch scale has crossed the threshold that suppresses rotation.
     */
    private boolean scaleDelayPassed;
    /**
     * The pinch angle accumulated while rotation is delayed.
     */
    private float accumulatedAngleDelta;
    /**
     * The pinch scale change accumulated while rotation is delayed.
     */
    private float accumulatedScaleDelta;
    /**
     * Touch momentum memory.
     */
    private MomentumMemory momentumMemory;
    /**
     * The last event time of a qualifying single tap.
     */
    private long lastTapEventTime;
    /**
     * The time of the last double tap.
     */
    private long lastTapTime;
    /**
     * The position of the last tap.
     */
    private PointF tapPoint;
    /**
     * Two points which represent the first down position, and second down position,
     * of a multi-touch sequence. Gets used for querying the tap position.
     */
    private PointF firstDownPoint, secondDownPoint;
    /**
     * The center coordinate of where the pinching started.
     */
    private PointF initialPinchCenter;
    /**
     * Used to track how much movement occurred between two fingers.
     */
    private double tapDrift;
    /**
     * A tap is "pending" if it was completed, but enough time has not yet passed for it to qualify
     * as a single-tap.
     */
    private volatile boolean tapPending;
    /**
     * Whether the current touch follows a recent tap closely enough to form a double-tap.
     */
    private volatile boolean isDoubleTap;
    /*
     * Runnables.
     */
    /**
     * Runnable for firing off a double tap-hold event.
     */
    private Runnable doubleLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            tapDrift = Math.sqrt(Math.pow(initialPinchCenter.x - previousPinchCenter.x, 2.0) + Math.pow(initialPinchCenter.y - previousPinchCenter.y, 2.0));

            if (tapDrift < 20) {
                float[] point = new float[]{previousPinchCenter.x, previousPinchCenter.y};
                getInverseMatrix().mapPoints(point);

                fireDoubleLongPressOnTiledImageAt(point[0], point[1]);

                logger.d("Firing for multitouch long press");
            }
        }
    };
    /**
     * Runnable for firing off a triple finger tap-hold event.
     */
    private Runnable tripleLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            tapDrift = Math.sqrt(Math.pow(initialPinchCenter.x - previousPinchCenter.x, 2.0) + Math.pow(initialPinchCenter.y - previousPinchCenter.y, 2.0));

            if (tapDrift < 20) {
                float[] point = new float[]{previousPinchCenter.x, previousPinchCenter.y};
                getInverseMatrix().mapPoints(point);

                fireTripleLongPressOnTiledImageAt(point[0], point[1]);

                logger.d("Firing for multitouch long press");
            }
        }
    };
    /**
     * The current down position.
     */
    private PointF downPoint;
    /**
     * Runnable for when we get a single long press.
     */
    private Runnable singleLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            logger.d("Firing for singletouch long press at position (%f, %f)", downPoint.x, downPoint.y);
            fireSingleLongPressOnTiledImageAt(downPoint.x, downPoint.y);
        }
    };
    /**
     * The time at which the last update was performed in milliseconds since system boot.
     */
    private long lastUpdateTime = 0;
    /**
     * The transform we last notified the listener about.
     */
    private Matrix lastNotifiedMatrix;

    /**
     * Constructor. Makes a TransformGestureDetector with a default options instance.
     *
     * @param listener the listener to notify about changes.
     */
    @SuppressWarnings("unused")
    public TransformGestureDetector(TransformGestureListener listener) {
        this(listener, null);
    }

    /**
     * Constructor. Makes a TransformGestureDetector with the specified options instance.
     *
     * @param listener the listener to notify about changes to the matrix.
     * @param options  the configuration desires of the client.
     */
    public TransformGestureDetector(TransformGestureListener listener, TransformGestureOptions options) {
        this.offset = new PointF(0f, 0f);
        this.scale = 1f;
        this.rotation = 0f;
        this.matrix = new Matrix();
        this.screenRect = new RectF();
        this.viewRect = new RectF();
        this.lock = new ReentrantLock();
        this.savedRotation = 0f;
        this.savedScale = -1f;
        this.savedCenter = new PointF();
        this.animScaleTarget = 0f;
        this.animScaleStart = 0f;
        this.animScaleStartTime = 0;
        this.animScaleEndTime = 0;
        this.animCenterTarget = new PointF();
        this.animCenterStart = new PointF();
        this.animCenterStartTime = 0;
        this.animCenterEndTime = 0;
        this.animRotationTarget = 0f;
        this.animRotationStart = 0f;
        this.animRotationStartTime = 0;
        this.animRotationEndTime = 0;
        this.touchMode = TouchMode.NONE;
        this.pointerDownTime = 0;
        this.pinchCenter = new PointF();
        this.previousPinchCenter = new PointF();
        this.initialPinchDistance = 0f;
        this.initialPinchAngle = 0f;
        this.primaryPointerId = 0;
        this.secondaryPointerId = 0;
        this.primaryPoint = new PointF();
        this.secondaryPoint = new PointF();
        this.velocityX = 0f;
        this.velocityY = 0f;
        this.edgeVelocityX = 0f;
        this.edgeVelocityY = 0f;
        this.edgeBounceActive = false;
        this.scaleVelocity = 0f;
        this.angleVelocity = 0f;
        this.gestureStartTime = 0;
        this.lastTapEventTime = 0;
        this.lastTapTime = 0;
        this.tapPoint = new PointF();
        this.firstDownPoint = new PointF();
        this.secondDownPoint = new PointF();
        this.initialPinchCenter = new PointF();
        this.tapDrift = 0;
        this.tapPending = false;
        this.isDoubleTap = false;
        this.downPoint = new PointF();
        this.lastUpdateTime = 0;
        this.lastNotifiedMatrix = new Matrix();
        setOptions(options);
        this.listener = listener;
        this.handler = new Handler();
        this.momentumMemory = new MomentumMemory(4);
    }

    /**
     * Quadratic easing function.
     *
     * @param currentTime The current iteration of the timer.
     * @param startValue  The property's start value.
     * @param totalChange change in value from the beginning of the time interval to the end.
     * @param duration    duration of the time interval.
     * @return the computed value for time t.
     */
    private float easeOut(long currentTime, float startValue, float totalChange, long duration) {
        float time = (float) currentTime / (float) duration;
        return -totalChange * time * (time - 2) + startValue;
    }

    /**
     * Handles touch move gestures for one or more fingers and adjusts velocity. If
     * velocity updates are being wrapped up by a gesture end, then also compiles the gesture into
     * a single value usable for generating momentum.
     *
     * @param event        The MotionEvent to handle.
     * @param ignoringDown True at gesture end: the remembered momentum is collected into the
     *                     velocities instead of applying the movement.
     */
    private void handleMove(MotionEvent event, boolean ignoringDown) {
        // Seconds since the current anchor; since moves re-anchor, this is roughly the time since
        // the previous event. When no gesture has started it stays 0 and nothing is recorded,
        // which also avoids dividing by zero.
        float timeSec = gestureStartTime > 0 ? (float) (event.getEventTime() - gestureStartTime) / 1000f : 0;

        if (timeSec > 0) {
            // Accumulate movements from the event so we can add up to final values:
            int pi1 = event.findPointerIndex(primaryPointerId);
            int pi2 = event.findPointerIndex(secondaryPointerId);

            if (pi1 != -1 && pi2 != -1) {
                PointF p1point = new PointF(event.getX(pi1), event.getY(pi1));
                PointF p2point = new PointF(event.getX(pi2), event.getY(pi2));
                PointF center = new PointF((p1point.x + p2point.x) / 2f, (p1point.y + p2point.y) / 2f);
                PointF translation = new PointF();
                // Velocity is anchor minus current position, so it points opposite to finger
                // travel; dampenAndApplyMotion subtracts it from the offset, which moves the map
                // with the finger.
                translation.set(
                        (pinchCenter.x - center.x) / timeSec,
                        (pinchCenter.y - center.y) / timeSec
                );
                float distance = (float) Math.sqrt(Math.pow(p2point.x - p1point.x, 2.0) + Math.pow(p2point.y - p1point.y, 2.0));
                float angle = (float) Math.atan2(p2point.y - p1point.y, p2point.x - p1point.x);
                // Across atan2's seam at plus or minus pi the step is taken the short way round.
                if (angle - initialPinchAngle > Math.PI) angle -= 2 * Math.PI;
                else if (angle - initialPinchAngle < -Math.PI) angle += 2 * Math.PI;

                momentumMemory.rememberEvent(new MomentumMemory.TouchMomentum(
                        translation,
                        (distance - initialPinchDistance) / timeSec,
                        (angle - initialPinchAngle) / timeSec,
                        touchMode, event.getEventTime()
                ));
            } else if (pi1 != -1) {
                PointF point = new PointF(event.getX(pi1), event.getY(pi1));
                PointF translation = new PointF();
                translation.set(
                        (pinchCenter.x - point.x) / timeSec,
                        (pinchCenter.y - point.y) / timeSec
                );

                momentumMemory.rememberEvent(new MomentumMemory.TouchMomentum(
                        translation, 0f, 0f, touchMode, event.getEventTime()
                ));
            }
        }

        switch (touchMode) {
            case MULTI_FINGER: {
                // If a tracked pointer is missing from the event, just bail.
                int pi1 = event.findPointerIndex(primaryPointerId);
                int pi2 = event.findPointerIndex(secondaryPointerId);

                if (pi1 < 0 || pi2 < 0) return;

                primaryPoint.set(event.getX(pi1), event.getY(pi1));
                secondaryPoint.set(event.getX(pi2), event.getY(pi2));

                // During an ordinary move all velocities are cleared so momentum only comes from
                // the memory collected when the fingers lift.
                if (!ignoringDown) {
                    velocityX = 0;
                    velocityY = 0;
                    angleVelocity = 0;
                    scaleVelocity = 0;

                    float pMidX = (secondaryPoint.x + primaryPoint.x) / 2f;
                    float pMidY = (secondaryPoint.y + primaryPoint.y) / 2f;
                    float dx = pMidX - pinchCenter.x;
                    float dy = pMidY - pinchCenter.y;
                    float scaleValue = (float) Math.sqrt(Math.pow(secondaryPoint.x - primaryPoint.x, 2.0) + Math.pow(secondaryPoint.y - primaryPoint.y, 2.0));
                    // Ratio to the previous event's finger distance, since startGesture re-anchors
                    // initialPinchDistance on every move; 200 px apart after 180 px gives 1.111, a
                    // scale step of 0.111.
                    float lastScale = scaleValue / initialPinchDistance;
                    float dScale = lastScale - 1;

                    if (Math.abs(dScale) > options.zoomSlop) {
                        handler.removeCallbacks(doubleLongPressRunnable);
                        handler.removeCallbacks(tripleLongPressRunnable);
                    }

                    // Scale and angle race against each other: whichever accumulated value crosses
                    // its limit first locks out the other, so a gesture that starts as a zoom does
                    // not pick up rotation and the reverse.
                    if (options.useRotationDelay && !angleDelayPassed) {
                        // Cancel rotation if scale crosses a different threshold.
                        float scaleStep = (lastScale < 1) ? -((1 / lastScale) - 1) : dScale;

                        accumulatedScaleDelta += scaleStep;
                        if (Math.abs(accumulatedScaleDelta) > options.rotationDelayScaleLimit) {
                            scaleDelayPassed = true;
                        }
                    }

                    float lastAngle = (float) Math.atan2(secondaryPoint.y - primaryPoint.y, secondaryPoint.x - primaryPoint.x) - initialPinchAngle;
                    // Across atan2's seam at plus or minus pi the step is taken the short way round.
                    if (lastAngle > Math.PI) lastAngle -= 2 * Math.PI;
                    else if (lastAngle < -Math.PI) lastAngle += 2 * Math.PI;

                    // Allow rotation once the accumulated angle crosses its threshold.
                    if (options.useRotationDelay && !scaleDelayPassed) {
                        accumulatedAngleDelta += lastAngle;

                        if (Math.abs(accumulatedAngleDelta) > options.rotationDelayAngleLimit) {
                            angleDelayPassed = true;
                        }
                    }

                    Matrix pinchStep = new Matrix();

                    // Clamps the step itself so the map cannot grow past maxScale and the offset
                    // mapping below stays in step with the clamped scale; with scale 4.5, a step
                    // of 1.2 becomes 5 / 4.5 = 1.111.
                    if (options.limitZoom) {
                        float tentative = scale * lastScale;

                        if (tentative > options.maxScale) {
                            lastScale = options.maxScale / scale;
                        } else if (tentative < options.minScale) {
                            lastScale = options.minScale / scale;
                        }
                    }

                    pinchStep.setScale(lastScale, lastScale, pMidX, pMidY);
                    if (!options.useRotationDelay || (options.useRotationDelay && angleDelayPassed)) {
                        pinchStep.postRotate((float) (lastAngle * 180 / Math.PI), pMidX, pMidY);
                    }
                    pinchStep.postTranslate(dx, dy);
                    // The offset is treated as the map origin in screen space; pushing it through
                    // the same scale, rotate and translate about the pinch midpoint keeps the
                    // content under the fingers fixed.
                    float[] pts = new float[]{offset.x, offset.y};
                    pinchStep.mapPoints(pts);

                    scale *= lastScale;
                    if (!options.useRotationDelay || (options.useRotationDelay && angleDelayPassed)) {
                        rotation += lastAngle;
                    }
                    offset.x = pts[0];
                    offset.y = pts[1];
                } else {
                    // At the lift, the remembered samples become the fling velocity; null means
                    // too few recent samples, so no translation fling is added.
                    PointF velocity = momentumMemory.getTouchVelocity();
                    if (velocity != null) {
                        velocityX += velocity.x;
                        velocityY += velocity.y;
                    }
                    scaleVelocity += momentumMemory.getScaleVelocity();
                    angleVelocity += momentumMemory.getAngleVelocity();
                    // Samples are cleared so the next gesture's momentum is not mixed with this
                    // one.
                    momentumMemory.forgetEvents();
                }
                break;
            }
            case ONE_FINGER: {
                // If the tracked pointer is missing from the event, just bail.
                // One-finger movement handles panning only.
                int pi1 = event.findPointerIndex(primaryPointerId);
                if (pi1 < 0) return;

                primaryPoint.set(event.getX(pi1), event.getY(pi1));

                if (!ignoringDown) {
                    velocityX = 0;
                    velocityY = 0;

                    float dx = primaryPoint.x - pinchCenter.x;
                    float dy = primaryPoint.y - pinchCenter.y;

                    offset.x += dx;
                    offset.y += dy;

                    // Moving beyond moveSlop cancels the pending long press, so drags never report
                    // one.
                    if (Math.abs(dx) > options.moveSlop || Math.abs(dy) > options.moveSlop) {
                        handler.removeCallbacks(singleLongPressRunnable);
                    }
                } else {
                    PointF velocity = momentumMemory.getTouchVelocity();
                    if (velocity != null) {
                        velocityX += velocity.x;
                        velocityY += velocity.y;
                    }
                    momentumMemory.forgetEvents();
                }
                break;
            }
        }

        // Runs even when ignoringDown is true, so listeners are notified of any clamped scale.
        updateMatrix();
    }

    /**
     * Resets velocity when pointer changes occur.
     *
     * @param mode The touch mode for which to reset velocity.
     */
    private void resetVelocities(TouchMode mode) {
        // NONE and MULTI_FINGER fall through into ONE_FINGER on purpose: one-finger changes keep
        // angle, scale and edge velocities, the others clear everything.
        switch (mode) {
            case NONE:
            case MULTI_FINGER:
                angleVelocity = 0;
                scaleVelocity = 0;
                edgeVelocityX = 0;
                edgeVelocityY = 0;
            //pass-through
            case ONE_FINGER:
                velocityX = 0;
                velocityY = 0;
                break;
        }
    }

    /**
     * Sets the pointer IDs and starting coordinates used by the given touch mode.
     *
     * @param mode      The desired touch mode to be prepared for.
     * @param event     The MotionEvent to refer to for movement and pointer info.
     * @param pointerId An array of pointer ids used as needed by the touch mode.
     */
    private void startGesture(TouchMode mode, MotionEvent event, int[] pointerId) {
        // Pointer ids are stored before the index check in the multi-finger branch, so a missing
        // pointer still changes the tracked ids while leaving the anchor points unchanged.
        switch (mode) {
            case NONE:
                break;
            case ONE_FINGER: {
                int pi1 = event.findPointerIndex(pointerId[0]);
                if (pi1 < 0) return;

                primaryPointerId = pointerId[0];
                primaryPoint.set(event.getX(pi1), event.getY(pi1));

                pinchCenter.set(primaryPoint);
                gestureStartTime = event.getEventTime();

                // -1 marks that no second pointer is tracked; findPointerIndex then returns -1 and
                // handleMove records one-finger momentum only.
                secondaryPointerId = -1;
                break;
            }
            case MULTI_FINGER: {
                primaryPointerId = pointerId[0];
                secondaryPointerId = pointerId[1];

                int pi1 = event.findPointerIndex(primaryPointerId);
                int pi2 = event.findPointerIndex(secondaryPointerId);

                if (pi1 < 0 || pi2 < 0) return;

                primaryPoint.set(event.getX(pi1), event.getY(pi1));
                secondaryPoint.set(event.getX(pi2), event.getY(pi2));

                pinchCenter.set((secondaryPoint.x + primaryPoint.x) / 2f, (secondaryPoint.y + primaryPoint.y) / 2f);
                previousPinchCenter.set(pinchCenter);

                initialPinchDistance = (float) Math.sqrt(Math.pow(secondaryPoint.x - primaryPoint.x, 2) + Math.pow(secondaryPoint.y - primaryPoint.y, 2));
                initialPinchAngle = (float) Math.atan2(secondaryPoint.y - primaryPoint.y, secondaryPoint.x - primaryPoint.x);
                gestureStartTime = event.getEventTime();
                break;
            }
        }
    }

    /**
     * Inverts the matrix into a copy and returns it. See {@link #matrix}.
     *
     * @return the inverse matrix for screen->map.
     */
    private Matrix getInverseMatrix() {
        Matrix retVal = new Matrix();
        this.matrix.invert(retVal);
        return retVal;
    }

    /**
     * Updates the transform matrix used to represent the map's position relative to the screen.
     *
     * @return a newly instantiated Matrix instance with the same values as {@link #matrix}.
     */
    private Matrix updateMatrix() {
        // Scale is clamped here as a last guard for every path that writes the matrix, including
        // animated and momentum changes.
        if (options.limitZoom) {
            scale = Math.max(Math.min(scale, options.maxScale), options.minScale);
        }

        Matrix retVal = new Matrix();
        // Order matters: scale and rotate about the map origin, then move that origin to the
        // offset, matching how the offset is mapped in handleMove.
        retVal.setScale(scale, scale);
        retVal.postRotate((float) (rotation * 180 / Math.PI));
        retVal.postTranslate(offset.x, offset.y);

        this.matrix.set(retVal);
        fireMatrixChanged(retVal);

        return retVal;
    }

    /*
     * Animation.
     */

    /**
     * Adjust point on map.
     *
     * @param point the new map point to center on
     */
    @SuppressWarnings("unused")
    public void adjustCenter(PointF point) {
        adjustCenter(point, true);
    }

    /**
     * Adjust point on map with a specific duration.
     *
     * @param point           the new map point to center on
     * @param durationInMilis duration in milliseconds
     */
    public void adjustCenter(PointF point, int durationInMilis) {
        if (point == null) {
            return;
        }
        // A zero or negative duration applies at once and cancels any running center animation.
        if (durationInMilis <= 0) {
            resetVelocities(TouchMode.NONE);
            animCenterTarget.x = 0;
            animCenterTarget.y = 0;
            animCenterStart.x = 0;
            animCenterStart.y = 0;
            animCenterStartTime = 0;
            animCenterEndTime = 0;

            float[] pt = new float[]{point.x, point.y};
            // Maps the target map point to the screen and shifts the offset by its distance from
            // the screen center, which puts the point in the middle.
            matrix.mapPoints(pt);
            offset.x += -pt[0] + screenRect.centerX();
            offset.y += -pt[1] + screenRect.centerY();
            updateMatrix();
        } else {
            // Don't immediately start animation; allow dampen thread to pick it up instead.
            float[] mapPt = new float[]{screenRect.centerX(), screenRect.centerY()};
            getInverseMatrix().mapPoints(mapPt);

            animCenterTarget.x = point.x;
            animCenterTarget.y = point.y;
            animCenterStart.x = mapPt[0];
            animCenterStart.y = mapPt[1];
            // Wall-clock time is used here and in dampenAndApplyMotion; the animation fields must
            // stay on System.currentTimeMillis, not uptime.
            animCenterStartTime = System.currentTimeMillis();
            animCenterEndTime = animCenterStartTime + durationInMilis;
        }
    }

    /**
     * Adjust center.
     *
     * @param point    the new map point to center on
     * @param animated true to animate the adjustment, false to apply it immediately
     */
    @SuppressWarnings("WeakerAccess")
    public void adjustCenter(PointF point, boolean animated) {
        adjustCenter(point, animated ? options.zoomToDuration : 0);
    }

    /**
     * Adjust rotation.
     *
     * @param newRotation the rotation of the map
     */
    @SuppressWarnings("unused")
    public void adjustRotation(float newRotation) {
        adjustRotation(newRotation, true);
    }

    /**
     * Adjust rotation with duration.
     *
     * @param newRotation     the rotation of the map
     * @param durationInMilis the duration of the rotation animation
     */
    @SuppressWarnings("SuspiciousNameCombination")
    public void adjustRotation(float newRotation, int durationInMilis) {
        // Normalizes both angles into [0, 2π) so they compare equal regardless of turns; -π/2
        // becomes 3π/2.
        if (Math.abs(rotation) > Math.PI * 2) rotation %= Math.PI * 2;
        if (rotation < 0) rotation += Math.PI * 2;
        if (Math.abs(newRotation) > Math.PI * 2) newRotation %= Math.PI * 2;
        if (newRotation < 0) newRotation += Math.PI * 2;
        if (newRotation == rotation) return;

        if (durationInMilis <= 0) {
            animRotationTarget = 0;
            animRotationStart = 0;
            animRotationStartTime = 0;
            animRotationEndTime = 0;
            rotation = newRotation;
            updateMatrix();
        } else {
            if (newRotation == rotation) return;

            animRotationTarget = newRotation;
            animRotationStart = rotation;

            // Takes the shorter way around: going from 0.2 to 6.0 rad becomes 0.2 to 6.0 - 2π ≈
            // -0.28 rad.
            if (Math.abs(animRotationStart - animRotationTarget) > Math.PI) {
                animRotationTarget += (animRotationTarget > rotation) ? -2 * Math.PI : 2 * Math.PI;
            }

            animRotationStartTime = System.currentTimeMillis();
            animRotationEndTime = animRotationStartTime + durationInMilis;
        }
    }

    /**
     * Adjust rotation with duration.
     *
     * @param newRotation the rotation of the map
     * @param animated    true to animate the adjustment, false to apply it immediately
     */
    @SuppressWarnings("WeakerAccess")
    public void adjustRotation(float newRotation, boolean animated) {
        adjustRotation(newRotation, animated ? options.zoomToDuration : 0);
    }

    /**
     * Adjust scale.
     *
     * @param newScale the scale of the map
     */
    @SuppressWarnings("unused")
    public void adjustScale(float newScale) {
        adjustScale(newScale, true);
    }

    /**
     * Adjust scale.
     *
     * @param newScale        the new scale to adjust the map to.
     * @param durationInMilis the amount of time this adjustment should take.
     */
    public void adjustScale(float newScale, int durationInMilis) {
        // The target is always clamped to the scale limits even when limitZoom is off.
        float appropriateScale =
                Math.max(
                        Math.min(newScale, options.maxScale),
                        options.minScale
                );

        // An equal scale returns before touching animation fields, so an animation already running
        // is left as is.
        if (scale == appropriateScale) return;

        if (durationInMilis <= 0) {
            animScaleTarget = 0;
            animScaleStart = 0;
            animScaleStartTime = 0;
            animScaleEndTime = 0;
            scale = appropriateScale;
            updateMatrix();
        } else {
            // Don't immediately start it, but allow
            // dampen thread to pick it up.
            animScaleStart = scale;
            animScaleTarget = appropriateScale;
            animScaleStartTime = System.currentTimeMillis();
            animScaleEndTime = animScaleStartTime + durationInMilis;
        }
    }

    /**
     * Adjust scale.
     *
     * @param newScale the new scale to adjust the map to.
     * @param animated true to animate the adjustment, false to apply it immediately
     */
    @SuppressWarnings("WeakerAccess")
    public void adjustScale(float newScale, boolean animated) {
        adjustScale(newScale, animated ? options.zoomToDuration : 0);
    }

    /**
     * Call this as many times as necessary to implement scrolling, deceleration, and zooming.
     * That is to say, this method must be called frequently for momentum to wrap up controlled
     * movements in a smooth, realistic fashion.
     */
    public void dampenAndApplyMotion() {
        // tryLock skips a frame rather than block while onTouchEvent holds the lock.
        if (lock.tryLock()) {
            try {
                // Nothing moves until both rectangles are set, because the bounce and centering
                // math divides by and centers on them.
                if (viewRect.isEmpty()
                        || screenRect.isEmpty()) {
                    return;
                }

                // First frame after a reset measures elapsed time from the gesture start, which is
                // in the same uptime clock.
                if (lastUpdateTime == 0) {
                    lastUpdateTime = gestureStartTime;
                }

                // Elapsed seconds scale every velocity, so motion speed does not depend on how
                // often this is called.
                float elapsedTime = (SystemClock.uptimeMillis() - lastUpdateTime) / 1000f;

                float[] pt = new float[]{0f, 0f};

                Matrix transform = new Matrix();
                float tentativeScale = 1;
                float tentativeRotation = 0;

                switch (touchMode) {
                    case NONE: {
                        // Compute translation
                        float translationVelocity = (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);
                        float edgeVelocity;

                        if (options.bounceEdges && !edgeBounceActive) {
                            transform.set(matrix);
                            RectF currentScrollRect = new RectF(viewRect);
                            transform.mapRect(currentScrollRect);
                            edgeVelocity = (float) Math.sqrt(edgeVelocityX * edgeVelocityX + edgeVelocityY * edgeVelocityY);

                            // Insetting by 40% per side leaves the middle 20% of the screen; the
                            // bounce starts only once the map no longer covers that middle area.
                            RectF screenMiddle = new RectF(screenRect);
                            screenMiddle.inset(screenMiddle.width() * 0.40f, screenMiddle.height() * 0.40f);

                            if (!currentScrollRect.contains(screenMiddle)) {
                                // Unit vector from the screen center toward the map center; edge
                                // velocity along it pulls the map back toward the screen.
                                pt[0] = currentScrollRect.centerX() - screenRect.centerX();
                                pt[1] = currentScrollRect.centerY() - screenRect.centerY();

                                float centerDistance = (float) Math.sqrt(pt[0] * pt[0] + pt[1] * pt[1]);

                                // If both centers coincide the division gives NaN, which is reset
                                // to zero below.
                                pt[0] /= centerDistance;
                                pt[1] /= centerDistance;

                                boolean isVelocityConflicted = false;

                                if (edgeVelocityX != 0 || edgeVelocityY != 0) {
                                    // Determine quadrant overlap of new and current.
                                    int newQuadrant;
                                    int oldQuadrant;

                                    // Quadrants 0 to 3 are up, right, down and left by dominant
                                    // axis; a change means the pull switched direction, so the
                                    // bounce stops for this momentum phase.
                                    newQuadrant = (Math.abs(pt[0]) > Math.abs(pt[1])) ? ((pt[0] > 0) ? 1 : 3) : ((pt[1] > 0) ? 2 : 0);
                                    oldQuadrant = (Math.abs(edgeVelocityX) > Math.abs(edgeVelocityY)) ? ((edgeVelocityX > 0) ? 1 : 3) : ((edgeVelocityY > 0) ? 2 : 0);

                                    isVelocityConflicted = (newQuadrant != oldQuadrant);
                                }

                                if (isVelocityConflicted) {
                                    edgeBounceActive = true;
                                    edgeVelocityX = 0;
                                    edgeVelocityY = 0;
                                } else {
                                    if (Float.isNaN(pt[0])) {
                                        pt[0] = 0;
                                        pt[1] = 0;
                                    }

                                    // The pull reuses the fling speed when it is slower than a
                                    // quarter of maxVelocity, otherwise a quarter of maxVelocity:
                                    // 3000 / 4 = 750 px/s with defaults.
                                    if (translationVelocity > 0 && translationVelocity < options.maxVelocity / 4f) {
                                        edgeVelocityX = pt[0] * translationVelocity;
                                        edgeVelocityY = pt[1] * translationVelocity;
                                    } else {
                                        edgeVelocityX = pt[0] * options.maxVelocity / 4f;
                                        edgeVelocityY = pt[1] * options.maxVelocity / 4f;
                                    }
                                }

                                velocityX = 0;
                                velocityY = 0;
                            } else if (edgeVelocity > 0 && edgeVelocity < options.minVelocity * 4) {
                                velocityX += edgeVelocityX;
                                velocityY += edgeVelocityY;
                                edgeVelocityX = 0;
                                edgeVelocityY = 0;
                            } else if (edgeVelocity > 0) {
                                // Decelerate
                                float translationDelta = options.maxVelocity * 0.8f * elapsedTime;

                                translationDelta = Math.min(translationDelta, edgeVelocity);
                                double ratio = (double) (edgeVelocity - translationDelta) / edgeVelocity;

                                edgeVelocityX = (float) (edgeVelocityX * ratio);
                                edgeVelocityY = (float) (edgeVelocityY * ratio);
                            }
                        } else {
                            edgeVelocityY = edgeVelocityX = 0;
                        }

                        if (velocityX != 0 || velocityY != 0) {
                            translationVelocity = (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);
                            if (translationVelocity > options.maxVelocity) {
                                velocityX = options.maxVelocity * velocityX / translationVelocity;
                                velocityY = options.maxVelocity * velocityY / translationVelocity;
                                translationVelocity = options.maxVelocity;
                            } else if (translationVelocity < options.minVelocity) {
                                velocityX = 0;
                                velocityY = 0;
                                translationVelocity = 0;
                            }

                            if (translationVelocity > 0) {
                                // Decelerate
                                float translationDelta = options.maxVelocity * 0.8f * elapsedTime;
                                translationDelta = Math.min(translationDelta, translationVelocity);
                                double ratio = (double) (translationVelocity - translationDelta) / translationVelocity;

                                velocityX = (float) (velocityX * ratio);
                                velocityY = (float) (velocityY * ratio);
                            }
                        }

                        // Velocities point against the desired motion, so they are subtracted.
                        offset.x -= (velocityX * elapsedTime + edgeVelocityX * elapsedTime);
                        offset.y -= (velocityY * elapsedTime + edgeVelocityY * elapsedTime);
                        break;
                    }

                    case MULTI_FINGER: {
                        // No momentum or animation while a multi-finger gesture is in progress.
                        lastUpdateTime = 0;
                        edgeBounceActive = false;
                        return;
                    }

                    case ONE_FINGER:
                        break;
                }

                // Compute scale
                final float pivotX = pinchCenter.x;
                final float pivotY = pinchCenter.y;

                if (touchMode == TouchMode.ONE_FINGER) {
                    edgeBounceActive = false;
                }

                if (options.allowZoomMomentum) {
                    float maxZoomVelocity = options.maxScaleVelocity / 2f;
                    float minZoomVelocity = options.minScaleVelocity / 2f;

                    // Compute scale
                    if (scaleVelocity != 0) {
                        if (Math.abs(scaleVelocity) > maxZoomVelocity) {

                            scaleVelocity = (scaleVelocity > 0) ? maxZoomVelocity : -maxZoomVelocity;
                        } else if (Math.abs(scaleVelocity) < minZoomVelocity) {
                            scaleVelocity = 0;
                        }

                        if (Math.abs(scaleVelocity) > 0) {
                            float absScaleVelocity = Math.abs(scaleVelocity);
                            float scaleDelta = maxZoomVelocity * 0.8f * elapsedTime;

                            scaleDelta = Math.min(scaleDelta, absScaleVelocity);
                            scaleVelocity *= (absScaleVelocity - scaleDelta) / absScaleVelocity;
                        }

                        // Maps scale velocity to a per-frame factor around 1; a velocity of 100
                        // over 0.1 s gives (10 + 200) / 200 = 1.05.
                        tentativeScale = Math.abs(((scaleVelocity * elapsedTime) + 200) / 200);
                    }

                    if (options.bounceZoom && (scale < options.minScale || scale > options.maxScale)) {
                        // Outside the limits the velocity is forced to ±600 toward the range
                        // whatever its current value.
                        scaleVelocity = (scale < options.minScale ? 300 * 200 : -300 * 200) / 100;
                        tentativeScale = Math.abs(((scaleVelocity * elapsedTime) + 200) / 200);
                    }
                }

                // Compute rotation
                if (options.allowRotationMomentum && angleVelocity != 0) {

                    if (Math.abs(angleVelocity) > options.maxRotationVelocity) {
                        angleVelocity = angleVelocity > 0 ? options.maxRotationVelocity : -options.maxRotationVelocity;
                    } else if (Math.abs(angleVelocity) < options.minRotationVelocity) {
                        angleVelocity = 0;
                    }

                    if (Math.abs(angleVelocity) > 0) {
                        float absAngleVelocity = Math.abs(angleVelocity);
                        float angleDelta = options.maxRotationVelocity * 0.8f * elapsedTime;
                        angleDelta = Math.min(angleDelta, absAngleVelocity);

                        angleVelocity *= (absAngleVelocity - angleDelta) / absAngleVelocity;
                    }

                    tentativeRotation = angleVelocity * elapsedTime;
                }

                if (options.limitZoom) {
                    float tentative = tentativeScale * scale;

                    if (tentative > options.maxScale) {
                        tentativeScale = options.maxScale / scale;
                    } else if (tentative < options.minScale) {
                        tentativeScale = options.minScale / scale;
                    }
                }

                // The momentum transform is applied before the animation step below, which reads
                // the updated matrix.
                transform.setScale(tentativeScale, tentativeScale, pivotX, pivotY);
                transform.postRotate((float) (tentativeRotation * 180 / Math.PI), pivotX, pivotY);
                pt[0] = offset.x;
                pt[1] = offset.y;
                transform.mapPoints(pt);

                scale *= tentativeScale;
                rotation += tentativeRotation;
                offset.x = pt[0];
                offset.y = pt[1];
                lastUpdateTime = SystemClock.uptimeMillis();
                updateMatrix();

                // Scale
                float secondaryScale = 1;

                long currentTime = System.currentTimeMillis();

                // Past the end the scale snaps to the target and the animation is cleared; an
                // exact tie with the end time falls through and is handled next frame.
                if (animScaleStartTime != 0 && currentTime > animScaleEndTime) {
                    secondaryScale = animScaleTarget / scale;
                    animScaleStartTime = 0;
                } else if (animScaleStartTime != 0 && currentTime < animScaleEndTime) {
                    // easeOut gives the absolute scale wanted now; dividing by the current scale
                    // turns it into a relative step.
                    secondaryScale = easeOut(currentTime - animScaleStartTime, animScaleStart, (animScaleTarget - animScaleStart), animScaleEndTime - animScaleStartTime) / scale;
                }

                // Rotation
                float secondaryRotation = 0;

                if (animRotationStartTime != 0 && currentTime > animRotationEndTime) {
                    secondaryRotation = animRotationTarget - rotation;
                    animRotationStartTime = 0;
                } else if (animRotationStartTime != 0 && currentTime < animRotationEndTime) {
                    secondaryRotation = easeOut(currentTime - animRotationStartTime, animRotationStart, (animRotationTarget -
                            animRotationStart), animRotationEndTime - animRotationStartTime) - rotation;
                }

                // Position
                if (animCenterStartTime != 0 && currentTime > animCenterEndTime) {
                    pt[0] = animCenterTarget.x;
                    pt[1] = animCenterTarget.y;
                    // Same recentering as the immediate adjustCenter, applied each frame to the
                    // eased map point.
                    matrix.mapPoints(pt);
                    offset.x += -pt[0] + screenRect.centerX();
                    offset.y += -pt[1] + screenRect.centerY();
                    animCenterStartTime = 0;
                } else if (animCenterStartTime != 0 && currentTime < animCenterEndTime) {
                    float x = easeOut(currentTime - animCenterStartTime, animCenterStart.x, (animCenterTarget.x - animCenterStart.x), animCenterEndTime - animCenterStartTime);
                    float y = easeOut(currentTime - animCenterStartTime, animCenterStart.y, (animCenterTarget.y - animCenterStart.y), animCenterEndTime - animCenterStartTime);

                    pt[0] = x;
                    pt[1] = y;

                    matrix.mapPoints(pt);
                    offset.x += -pt[0] + screenRect.centerX();
                    offset.y += -pt[1] + screenRect.centerY();
                }

                // Animated scale and rotation pivot about the screen center, which keeps the
                // animated center point in place.
                transform.setScale(secondaryScale, secondaryScale, screenRect.centerX(), screenRect.centerY());
                transform.postRotate((float) (secondaryRotation * 180 / Math.PI), screenRect.centerX(), screenRect.centerY());
                pt[0] = offset.x;
                pt[1] = offset.y;
                transform.mapPoints(pt);

                scale *= secondaryScale;
                rotation += secondaryRotation;
                offset.x = pt[0];
                offset.y = pt[1];
                updateMatrix();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Notifies the listener of a two-finger long-press.
     *
     * @param x The x position of the double-finger long-press, in map coordinates.
     * @param y The y position of the double-finger long-press, in map coordinates.
     */
    protected final void fireDoubleLongPressOnTiledImageAt(float x, float y) {
        if (listener != null)
            listener.onTwoFingerLongPress(x, y);
    }

    /**
     * Notifies the listener of a double-tap.
     *
     * @param x The x position of the double-tap, in map coordinates.
     * @param y The y position of the double-tap, in map coordinates.
     */
    protected final void fireDoubleTapOnTiledImageAt(float x, float y) {
        if (listener != null)
            listener.onDoubleTap(x, y);
    }

    /**
     * Performs a callback to the client with the map->screen matrix, if it changed.
     *
     * @param mapToScreenMatrix The matrix that converts from map coordinates to screen coordinates.
     */
    protected final void fireMatrixChanged(Matrix mapToScreenMatrix) {
        if (lastNotifiedMatrix.equals(mapToScreenMatrix))
            return;

        lastNotifiedMatrix.set(mapToScreenMatrix);

        if (listener != null)
            listener.onTransformChange(mapToScreenMatrix);
    }

    /**
     * Notifies the listener of a down event.
     *
     * @param x The x position of the down event, in map coordinates.
     * @param y The y position of the down event, in map coordinates.
     */
    protected final void fireOnDownAt(float x, float y) {
        if (listener != null)
            listener.onDown(x, y);
    }

    /**
     * Notifies the listener of a one-finger long-press.
     *
     * @param x The x position of the long-press, in map coordinates.
     * @param y The y position of the long-press, in map coordinates.
     */
    protected final void fireSingleLongPressOnTiledImageAt(float x, float y) {
        if (listener != null)
            listener.onOneFingerLongPress(x, y);
    }

    /**
     * Notifies the listener of a tap.
     *
     * @param x The x position of the tap, in map coordinates.
     * @param y The y position of the tap, in map coordinates.
     */
    protected final void fireSingleTapOnTiledImageAt(float x, float y) {
        if (listener != null)
            listener.onTap(x, y);
    }

    /**
     * Notifies the listener of a three-finger long-press.
     *
     * @param x The x position of the triple-press, in map coordinates.
     * @param y The y position of the triple-press, in map coordinates.
     */
    protected final void fireTripleLongPressOnTiledImageAt(float x, float y) {
        if (listener != null)
            listener.onThreeFingerLongPress(x, y);
    }

    /**
     * Notifies the listener of a two-finger tap.
     *
     * @param x The x position of the two-finger tap, in map coordinates.
     * @param y The y position of the two-finger tap, in map coordinates.
     */
    protected final void fireTwoFingerSingleTapOnTiledImageAt(float x, float y) {
        if (listener != null)
            listener.onTwoFingerTap(x, y);
    }

    /**
     * Retrieves the current offset of the map on the screen.
     *
     * @return a copy of the current offset.
     */
    @SuppressWarnings("unused")
    public final PointF getCurrentOffset() {
        return new PointF(
                offset.x,
                offset.y
        );
    }

    /**
     * Retrieves the current rotation of the map.
     *
     * @return The current rotation in radians.
     */
    @SuppressWarnings("unused")
    public final float getCurrentRotation() {
        return rotation;
    }

    /**
     * Retrieves the current scale of the map on the screen.
     *
     * @return the current scale.
     */
    @SuppressWarnings("unused")
    public final float getCurrentScale() {
        return scale;
    }

    /**
     * Retrieves the transform matrix by which the map is positioned on the screen.
     *
     * @return The current transform matrix.
     */
    @SuppressWarnings("unused")
    public Matrix getMapToScreenMatrix() {
        return updateMatrix();
    }

    /**
     * Retrieves an object which stores a set of options which augment the operation of this class
     * and influence its listener callbacks.
     *
     * @return the current set of options for this instance.
     */

    @SuppressWarnings("unused")
    public TransformGestureOptions getOptions() {
        return options;
    }

    /**
     * Retrieves the clip rect or screen rect used for positioning and scale.
     *
     * @param dest The RectF into which the current rectangle will be assigned.
     */
    @SuppressWarnings("unused")
    public final void getScreenRect(RectF dest) {
        dest.set(screenRect);
    }

    /**
     * Retrieves a rectangular region representing the currently displayed map.
     *
     * @param dest The pre-allocated RectF into which the current viewRect will be assigned.
     */
    @SuppressWarnings("unused")
    public final void getViewRect(RectF dest) {
        dest.set(viewRect);
    }

    /**
     * Returns whether or not the view is currently animating.
     * NOTE: This does not return true for any motion events that are in progress.
     *
     * @return true if animating, false otherwise.
     */
    @SuppressWarnings("unused")
    public boolean isAnimating() {
        // A finished animation clears only its start time, so the start times tell what still runs.
        return (animScaleStartTime != 0) ||
                (animCenterStartTime != 0) ||
                (animRotationStartTime != 0);
    }

    /**
     * Call this method with every motion event. This method is responsible
     * for determining all necessary callbacks to the listener and adjusting motion accordingly.
     *
     * @param event              The motion event to handle.
     * @param handleMoves        If true, the event's movement is applied and tracked for momentum.
     * @param respectAccumulator If true, an up event without a usable down time still counts as
     *                           a tap of valid duration.
     * @return true if the motion was handled, false otherwise.
     */
    public boolean onTouchEvent(MotionEvent event, boolean handleMoves, boolean respectAccumulator) {
        try {
            lock.lock();
            // The pointer index in the action bits names the pointer that went down or up; for
            // ACTION_DOWN, ACTION_UP and ACTION_MOVE it is always 0.
            int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    switch (event.getPointerCount()) {
                        case 1: {
                            touchMode = TouchMode.ONE_FINGER;

                            // A down within doubleTapDelayMax of the last qualifying tap marks a
                            // double tap; the pending tap runnable reads this flag.
                            isDoubleTap = (lastTapEventTime > 0 && lastTapEventTime > event.getEventTime() - options.doubleTapDelayMax);

                            firstDownPoint.set(event.getX(pointerIndex), event.getY(pointerIndex));

                            float[] point = new float[]{firstDownPoint.x, firstDownPoint.y};
                            getInverseMatrix().mapPoints(point);

                            fireOnDownAt(point[0], point[1]);

                            resetVelocities(touchMode);
                            startGesture(touchMode, event, new int[]{event.getPointerId(pointerIndex)});
                            downPoint.set(point[0], point[1]);

                            // check if we should schedule long press
                            if (((event.getEventTime() - event.getDownTime()) >= options.tapTimeMax)) {
                                break;
                            }

                            handler.postDelayed(singleLongPressRunnable, options.longPressMin);
                            break;
                        }

                        case 2:
                            handler.removeCallbacks(singleLongPressRunnable);

                            if (handleMoves) {
                                handleMove(event, false);
                            }

                            touchMode = TouchMode.MULTI_FINGER;
                            resetVelocities(touchMode);
                            // The new finger pairs with the first tracked finger, not with
                            // whichever pointer index is lowest.
                            startGesture(touchMode, event, new int[]{primaryPointerId, event.getPointerId(pointerIndex)});
                            secondDownPoint.set(event.getX(pointerIndex), event.getY(pointerIndex));

                            initialPinchCenter.set(
                                    (firstDownPoint.x + secondDownPoint.x) / 2f,
                                    (firstDownPoint.y + secondDownPoint.y) / 2f
                            );

                            // check if we should schedule a double long press
                            if (((event.getEventTime() - event.getDownTime()) >= options.tapTimeMax)) {
                                break;
                            }

                            handler.postDelayed(doubleLongPressRunnable, options.longPressMin);
                            break;

                        case 3:
                            handler.removeCallbacks(singleLongPressRunnable);
                            handler.removeCallbacks(doubleLongPressRunnable);

                            if (handleMoves) {
                                handleMove(event, false);
                            }

                            touchMode = TouchMode.MULTI_FINGER;
                            resetVelocities(touchMode);
                            // A third finger replaces the second tracked pointer, so pinching
                            // follows the first and newest fingers.
                            startGesture(touchMode, event, new int[]{primaryPointerId, event.getPointerId(pointerIndex)});
                            secondDownPoint.set(event.getX(pointerIndex), event.getY(pointerIndex));

                            initialPinchCenter.set(
                                    (firstDownPoint.x + secondDownPoint.x) / 2f,
                                    (firstDownPoint.y + secondDownPoint.y) / 2f
                            );

                            // check if we should schedule a triple long press
                            if (((event.getEventTime() - event.getDownTime()) >= options.tapTimeMax)) {
                                break;
                            }

                            handler.postDelayed(tripleLongPressRunnable, options.longPressMin);
                            break;

                        default:
                            if (handleMoves) {
                                handleMove(event, false);
                            }
                            break;
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    // cancel long-presses
                    handler.removeCallbacks(singleLongPressRunnable);
                    handler.removeCallbacks(doubleLongPressRunnable);
                    handler.removeCallbacks(tripleLongPressRunnable);
                    if (handleMoves) {
                        handleMove(event, false);
                    }
                    touchMode = TouchMode.NONE;
                    startGesture(touchMode, event, null);
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    switch (touchMode) {
                        case MULTI_FINGER: {
                            // Lifting a finger that is not one of the two tracked pointers changes
                            // nothing.
                            if (event.findPointerIndex(primaryPointerId) != pointerIndex &&
                                    (event.findPointerIndex(secondaryPointerId) != pointerIndex)) {
                                break;
                            }

                            if (event.findPointerIndex(secondaryPointerId) < 0 ||
                                    event.findPointerIndex(primaryPointerId) < 0) {
                                break;
                            }

                            angleDelayPassed = false;
                            scaleDelayPassed = false;
                            accumulatedAngleDelta = 0;
                            accumulatedScaleDelta = 0;

                            // cancel long-presses
                            handler.removeCallbacks(doubleLongPressRunnable);
                            handler.removeCallbacks(tripleLongPressRunnable);

                            if (handleMoves) {
                                handleMove(event, true);
                            }

                            pointerDownTime = event.getEventTime();
                            float firstDownX = event.getX(event.findPointerIndex(primaryPointerId));
                            float firstDownY = event.getY(event.findPointerIndex(primaryPointerId));
                            float secondDownX = event.getX(event.findPointerIndex(secondaryPointerId));
                            float secondDownY = event.getY(event.findPointerIndex(secondaryPointerId));

                            // Average travel of both fingers from their down points; under 20 px
                            // lets a quick two-finger lift count as a two-finger tap.
                            tapDrift = Math.sqrt(Math.pow(firstDownX -
                                    firstDownPoint.x, 2.0) + Math.pow(firstDownY - firstDownPoint.y, 2.0));
                            tapDrift += Math.sqrt(Math.pow(secondDownX -
                                    secondDownPoint.x, 2.0) + Math.pow(secondDownY - secondDownPoint.y, 2.0));
                            tapDrift /= 2f;

                            touchMode = TouchMode.ONE_FINGER;

                            /*
                            * Transition to one-finger gesture recognition with the remaining
                            * finger after a multi-finger lift.
                            *  */
                            boolean primaryLifted = (event.getPointerId(pointerIndex) == primaryPointerId);
                            startGesture(touchMode, event, new int[]{primaryLifted ? secondaryPointerId : primaryPointerId});

                        }
                        break;
                        case ONE_FINGER: {
                            handler.removeCallbacks(singleLongPressRunnable);
                            if (event.findPointerIndex(primaryPointerId) < 0) {
                                break;
                            }

                            long touchTime = event.getEventTime() - event.getDownTime();
                            // An up with no usable down time counts as a tap of valid length when
                            // the caller asks for it.
                            if (respectAccumulator && (touchTime == 0 || event.getDownTime() == 0)) {
                                touchTime = options.tapTimeMin + 1;
                            }
                            float lastUpX = event.getX(event.findPointerIndex(primaryPointerId));
                            float lastUpY = event.getY(event.findPointerIndex(primaryPointerId));

                            double dragDistance = Math.sqrt(Math.pow(lastUpX - firstDownPoint.x, 2.0) + Math.pow((lastUpY - firstDownPoint.y), 2.0));
                            lastTapEventTime = 0;

                            // A tap lasts between tapTimeMin and tapTimeMax and either moves under
                            // 10 px or ends a two-finger tap that drifted under 20 px.
                            if (touchTime > options.tapTimeMin && touchTime < options.tapTimeMax && (dragDistance < 10.0 || (event.getEventTime() - pointerDownTime < options.tapTimeMax && tapDrift < 20.0))) {
                                lastTapEventTime = event.getEventTime();

                                if (event.getEventTime() - pointerDownTime < options.tapTimeMax) {
                                    // After a two-finger lift the tap is reported at the pinch
                                    // center rather than at the last finger.
                                    tapPoint.set(previousPinchCenter);
                                } else {
                                    tapPoint.set(lastUpX, lastUpY);
                                }

                                // for handling the single-tap delay, only
                                // ever respond to one tap at a time, but always
                                // recognize the most recent one.
                                if (!tapPending) {
                                    tapPending = true;
                                    final long eventTime = event.getEventTime();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            float[] point = new float[]{tapPoint.x, tapPoint.y};
                                            getInverseMatrix().mapPoints(point);

                                            if (!isDoubleTap) {
                                                if ((eventTime - pointerDownTime) < options.tapTimeMax) {
                                                    fireTwoFingerSingleTapOnTiledImageAt(point[0], point[1]);
                                                } else {
                                                    fireSingleTapOnTiledImageAt(point[0], point[1]);
                                                }
                                            } else {
                                                // Double taps closer than doubleTapRepeatDelay to
                                                // the previous one are dropped, so quick triple taps
                                                // give one double tap.
                                                long repeatAllowedAfter = lastTapTime + options.doubleTapRepeatDelay;
                                                if (repeatAllowedAfter < eventTime) {
                                                    fireDoubleTapOnTiledImageAt(point[0], point[1]);
                                                }
                                                lastTapTime = eventTime;
                                            }

                                            lastTapEventTime = 0;
                                            tapPending = false;
                                        }
                                    }, options.doubleTapDelayMax);
                                }
                            }

                            if (handleMoves) {
                                handleMove(event, true);
                            }

                            touchMode = TouchMode.NONE;
                            startGesture(touchMode, event, null);
                        }
                        break;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (handleMoves) {
                        handleMove(event, false);
                    }
                    // Re-anchors the pinch center, distance, angle and start time to this move, so
                    // each move applies only the change since the previous event; handleMove
                    // relies on this because its scale and angle are relative to the last event.
                    startGesture(touchMode, event, new int[]{primaryPointerId, secondaryPointerId});
                    break;
            }

            return true;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Restores the rotation, scale and center stored by {@link #saveState()}.
     */
    public void restoreState() {
        // A scale of -1 marks no saved state, so a restore without a save, or a second restore,
        // does nothing.
        if (savedScale <= 0) return;

        RectF view = new RectF();
        RectF screen = new RectF();
        getViewRect(view);
        getScreenRect(screen);

        if (screen.width() <= 0 || screen.height() <= 0 || view.width() <= 0 || view.height() <= 0) {
            return;
        }

        adjustRotation(savedRotation, false);
        // Inverse of saveState: the saved scale was relative to the view size along the shorter
        // screen side, so it is scaled back by screen over view.
        float scale = screen.width() <= screen.height() ? (savedScale * screen.width()) / view.width() : (savedScale * screen.height()) / view.height();
        adjustScale(scale, false);
        adjustCenter(savedCenter, false);

        savedScale = -1;
        savedRotation = 0;
        savedCenter.set(0, 0);
    }

    /**
     * Stores the current rotation, the scale relative to the screen size and the map point
     * at the screen center, for a later {@link #restoreState()}.
     */
    public void saveState() {
        RectF view = new RectF();
        RectF screen = new RectF();

        getViewRect(view);
        getScreenRect(screen);

        if (screen.width() <= 0 || screen.height() <= 0 || view.width() <= 0 || view.height() <= 0) {
            return;
        }

        savedRotation = getCurrentRotation();
        // Scale is stored relative to the shorter screen side so the same map width fits after a
        // rotation; scale 2 with view width 1000 on a 500-wide screen saves 4.
        float scale = screen.width() <= screen.height() ? (getCurrentScale() * view.width()) / screen.width() : (getCurrentScale() * view.height()) / screen.height();
        savedScale = scale;
        float[] mapPt = new float[]{screenRect.centerX(), screenRect.centerY()};
        getInverseMatrix().mapPoints(mapPt);
        savedCenter.set(mapPt[0], mapPt[1]);
    }

    /**
     * Use this method to change the options you're using at runtime.
     *
     * @param options the new options, or null for the defaults.
     */
    public void setOptions(TransformGestureOptions options) {
        this.options = (options != null) ? options : TransformGestureOptions.OptionsFactory();
    }

    /**
     * Assigns the size of the screen used by this TransformGestureDetector.
     *
     * @param screenRect The pixel dimensions of the current screen.
     */
    public final void setScreenRect(RectF screenRect) {
        this.screenRect.set(screenRect);
    }

    /**
     * Assigns the size of the view which contains the transformation matrix we use.
     *
     * @param viewRect The pixel dimensions of the viewable map.
     */
    public final void setViewRect(RectF viewRect) {
        this.viewRect.set(viewRect);
    }

    /**
     * Fixed-size ring of recent touch samples used to turn the last events of a gesture into fling
     * velocities.
     */
    protected static class MomentumMemory {
        private final int capacity;
        private int writeIndex;

        private TouchMomentum[] momentums;

        public MomentumMemory(int capacity) {
            this.writeIndex = 0;
            this.capacity = capacity;
            this.momentums = new TouchMomentum[capacity];
        }

        public final void forgetEvents() {
            Arrays.fill(momentums, null);
            writeIndex = 0;
        }

        public final float getAngleVelocity() {
            float velocity = 0f;
            long now = SystemClock.uptimeMillis();
            int count = 0;

            for (int i = 0; i < momentums.length; i++) {
                // Only samples from the last second count, matched against event times in the
                // uptime clock.
                if (momentums[i] != null && momentums[i].timestamp >= now - 1000) {
                    count++;
                    velocity += momentums[i].angleVelocity;
                }
            }

            // Fewer than three recent samples give no velocity, so a tap-like lift adds no spin or
            // zoom.
            return (count > 2) ? velocity / count : 0;
        }

        public final float getScaleVelocity() {
            float velocity = 0f;
            long now = SystemClock.uptimeMillis();
            int count = 0;

            for (int i = 0; i < momentums.length; i++) {
                if (momentums[i] != null && momentums[i].timestamp >= now - 1000) {
                    count++;
                    velocity += momentums[i].scaleVelocity;
                }
            }

            return (count > 2) ? velocity / count : 0;
        }

        /**
         * Returns the average translation velocity of the events from the last second, or null
         * if there are not more than three of them.
         */
        public final PointF getTouchVelocity() {
            PointF velocity = new PointF();
            long now = SystemClock.uptimeMillis();
            int count = 0;

            for (int i = 0; i < momentums.length; i++) {
                if (momentums[i] != null && momentums[i].timestamp >= now - 1000) {
                    if (momentums[i].translation != null) {
                        count++;
                        velocity.set(
                                velocity.x + momentums[i].translation.x,
                                velocity.y + momentums[i].translation.y
                        );
                    }
                }
            }

            if (count > 0) {
                velocity.set(
                        velocity.x / count,
                        velocity.y / count
                );
            }

            // Translation needs more than three recent samples; with capacity 4 that means all
            // four slots filled within the last second.
            return (count > 3) ? velocity : null;
        }

        public final void rememberEvent(TouchMomentum momentum) {
            this.momentums[writeIndex] = momentum;
            // Wraps to overwrite the oldest sample: with capacity 4 the fifth event goes to index
            // 0.
            writeIndex = (writeIndex + 1) % capacity;
        }

        public static final class TouchMomentum {
            PointF translation;

            float scaleVelocity, angleVelocity;
            long timestamp;

            public TouchMomentum(PointF translation, float scaleVelocity, float angleVelocity, TouchMode mode, long timestamp) {
                // The translation is copied so the caller's PointF can be changed afterward.
                this.translation = new PointF();
                this.translation.set(translation);
                this.scaleVelocity = scaleVelocity;
                this.angleVelocity = angleVelocity;
                this.timestamp = timestamp;
            }
        }
    }

    /**
     * The listener interface for receiving gesture events when using {@link TransformGestureDetector}.
     */
    public interface TransformGestureListener {

        /**
         * A function which receives the event for when a double tap occurs.
         *
         * @param x The x position of the tap, in map coordinates.
         * @param y The y position of the tap, in map coordinates.
         */
        void onDoubleTap(float x, float y);

        /**
         * A function which receives the event for the first finger touching down.
         *
         * @param x The x position of the touch event, in map coordinates.
         * @param y The y position of the touch event, in map coordinates.
         */
        void onDown(float x, float y);

        /**
         * A function which receives the event for a long press with one finger.
         *
         * @param x The x position of the long press, in map coordinates.
         * @param y The y position of the long press, in map coordinates.
         */
        void onOneFingerLongPress(float x, float y);

        /**
         * A function which receives the tap event.
         *
         * @param x The x position of the tap, in map coordinates.
         * @param y The y position of the tap, in map coordinates.
         */
        void onTap(float x, float y);

        /**
         * A function which receives the event for a long press with three fingers.
         *
         * @param x The x position of the long press, in map coordinates.
         * @param y The y position of the long press, in map coordinates.
         */
        void onThreeFingerLongPress(float x, float y);

        /**
         * A function which receives the event when the map-to-screen transform changes.
         *
         * @param transform The new map-to-screen transform.
         */
        void onTransformChange(Matrix transform);

        /**
         * A function which receives the event for a long press with two fingers.
         *
         * @param x The x position of the midpoint between the two fingers, in map coordinates.
         * @param y The y position of the midpoint between the two fingers, in map coordinates.
         */
        void onTwoFingerLongPress(float x, float y);

        /**
         * A function which receives the event for a tap with two fingers.
         *
         * @param x The x position of the mid point between the two fingers, in map coordinates.
         * @param y The y position of the mid point between the two fingers, in map coordinates.
         */
        void onTwoFingerTap(float x, float y);

    }

    /**
     * The class for storing options for a TransformGestureDetector instance.
     */
    public static class TransformGestureOptions {
        // Duration of animated adjustments in milliseconds.
        protected int zoomToDuration = 900;
        // scaling parameters
        protected float maxScale = 5f;
        protected float minScale = 0.5f;
        protected boolean limitZoom = true;
        protected boolean bounceZoom = false;
        // edges and velocity
        protected boolean limitEdges = false;
        protected boolean bounceEdges = true;
        protected float maxVelocity = 3000f;
        protected float minVelocity = 10f;
        // momentum
        protected boolean allowZoomMomentum = false;
        protected float maxScaleVelocity = 500f;
        protected float minScaleVelocity = 5f;
        protected boolean allowRotationMomentum = false;
        /**
         * Rotation velocities are in radians per second: π maximum and π/9 (20°) minimum.
         */
        protected float maxRotationVelocity = (float) (Math.PI);
        protected float minRotationVelocity = (float) (Math.PI / 9f);
        // gesture detector timing
        protected long tapTimeMin = 20;
        protected long tapTimeMax = 200;
        protected long longPressMin = 1500;
        protected long doubleTapDelayMax = 200;
        protected long doubleTapRepeatDelay = 500;
        // rotation delay limits
        protected boolean useRotationDelay = true;
        /**
         * Rotation starts only after 10 degrees of accumulated twist, or is blocked after 10%
         * accumulated scale change.
         */
        protected float rotationDelayAngleLimit = (float) Math.toRadians(10f);
        protected float rotationDelayScaleLimit = 0.1f;
        private float moveSlop = 0.05f;
        private float zoomSlop = 0.005f;

        @SuppressWarnings("unused")
        public static TransformGestureOptions OptionsFactory() {
            return new TransformGestureOptions();
        }

        /**
         * Gets the maximum allowed scale.
         *
         * @return the maximum allowed scale
         */
        @SuppressWarnings("unused")
        public final float getMaxScale() {
            return maxScale;
        }

        /**
         * Gets the minimum allowed scale.
         *
         * @return the minimum allowed scale
         */
        @SuppressWarnings("unused")
        public final float getMinScale() {
            return minScale;
        }

        /**
         * Sets the maximum scale. Default is 5f.
         *
         * @param newMaxScale the new maximum scale
         * @return the transform gesture options
         */
        public final TransformGestureOptions setMaxScale(float newMaxScale) {
            maxScale = newMaxScale;
            return this;
        }

        /**
         * Sets the minimum scale. Values not greater than zero reset it to the default of 0.5f.
         *
         * @param newMinScale the new minimum scale
         * @return the transform gesture options
         */
        public final TransformGestureOptions setMinScale(float newMinScale) {
            // Zero or negative minimum scales are refused because scale steps divide by the
            // current scale.
            minScale = newMinScale <= 0 ? 0.5f : newMinScale;
            return this;
        }
    }

    /**
     * Modes of touch.
     */
    private enum TouchMode {
        NONE,
        MULTI_FINGER,
        ONE_FINGER,
    }
}
