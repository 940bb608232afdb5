/*
 * Feeds synthetic MotionEvents into a TransformGestureDetector and checks what its listener and
 * matrices report. Listener callbacks for taps, double taps and long presses are recorded as
 * strings in calls, and the latest transform is copied into lastTransform. Timing depends on the
 * Robolectric main looper clock: t marks each gesture's down time, events are placed at offsets
 * from it, and idle advances the clock so timed callbacks can fire. assertMaps checks a matrix by
 * mapping a map point to its expected screen point.
 */
package com.valrorio.meridian.maprender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// Instrumented so that its wall-clock reads follow the looper's clock.
@Config(instrumentedPackages = "com.valrorio.meridian.maprender")
public class TransformGestureDetectorTest {

    private final List<String> calls = new ArrayList<>();
    private Matrix lastTransform;
    private TransformGestureDetector detector;
    /**
     * Down time of the current gesture, reset before each gesture so its events follow the time
     * already idled.
     */
    private long t;

    @Before
    public void setUp() {
        detector = new TransformGestureDetector(new TransformGestureDetector.TransformGestureListener() {
            public void onDoubleTap(float x, float y) { calls.add("double " + x + "," + y); }
            public void onDown(float x, float y) { }
            public void onOneFingerLongPress(float x, float y) { calls.add("long " + x + "," + y); }
            public void onTap(float x, float y) { calls.add("tap " + x + "," + y); }
            public void onThreeFingerLongPress(float x, float y) { }
            // Copied so the recorded value stays as it was at the callback.
            public void onTransformChange(Matrix transform) { lastTransform = new Matrix(transform); }
            public void onTwoFingerLongPress(float x, float y) { }
            public void onTwoFingerTap(float x, float y) { calls.add("twoTap " + x + "," + y); }
        });
        // Event times as on a device that has been up for a while.
        idle(10_000);
        t = SystemClock.uptimeMillis();
    }

    @Test
    public void dragTapDoubleTapAndPinchReachTheListener() {
        // Drag by (50, 20): the map moves with the finger and no tap or long press follows.
        touch(MotionEvent.ACTION_DOWN, 0, 100, 100);
        // Moving from (100, 100) to (150, 120) drags by (50, 20), so map (100, 100) should land on
        // screen (150, 120).
        touch(MotionEvent.ACTION_MOVE, 16, 150, 120);
        touch(MotionEvent.ACTION_UP, 32, 150, 120);
        // Two seconds of idle gives any long-press timer time to fire, so an empty call list means
        // none was reported.
        idle(2000);
        assertEquals(new ArrayList<String>(), calls);
        assertMaps(lastTransform, 100, 100, 150, 120);

        // A touch that a parent cancels reports no long press.
        t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 0, 150, 120);
        touch(MotionEvent.ACTION_CANCEL, 50, 150, 120);
        idle(2000);
        assertEquals(new ArrayList<String>(), calls);

        // A tap on the screen is reported in map coordinates.
        t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 0, 150, 120);
        touch(MotionEvent.ACTION_UP, 50, 150, 120);
        idle(300);
        // Screen (150, 120) minus the (50, 20) drag offset gives map (100, 100).
        assertEquals(List.of("tap 100.0,100.0"), calls);

        // Two quick taps make one double tap.
        calls.clear();
        t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 0, 60, 30);
        touch(MotionEvent.ACTION_UP, 50, 60, 30);
        touch(MotionEvent.ACTION_DOWN, 100, 60, 30);
        touch(MotionEvent.ACTION_UP, 150, 60, 30);
        idle(300);
        // Screen (60, 30) minus the same (50, 20) offset gives map (10, 10), and only one
        // double-tap entry appears, with no single taps.
        assertEquals(List.of("double 10.0,10.0"), calls);

        // Spreading two fingers from 100 to 200 px apart doubles the scale about their midpoint.
        t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 0, 100, 100);
        // The pointer index shifted into the action marks pointer 1 going down, adding the second
        // finger at x = 200 while the first stays at x = 100.
        pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 100, 200);
        // The fingers move from 100 px apart to 200 px apart, a scale of 200 / 100 = 2, with their
        // midpoint still at (150, 100).
        pinch(MotionEvent.ACTION_MOVE, 30, 50, 250);
        assertEquals(2f, detector.getCurrentScale(), 1e-4f);
        // Map (100, 80) sat at screen (150, 100) under the (50, 20) offset. That point is the
        // pinch midpoint, so scaling about it leaves it in place.
        assertMaps(detector.getMapToScreenMatrix(), 100, 80, 150, 100);
    }

    @Test
    public void animationEndsAtItsTarget() {
        detector.setScreenRect(new RectF(0, 0, 400, 400));
        detector.setViewRect(new RectF(0, 0, 400, 400));
        detector.adjustScale(2f, 100);
        // Both targets are requested with 100, and the test later idles 500 ms, so the animation
        // has had time to finish before the next motion step.
        detector.adjustCenter(new PointF(50, 50), 100);
        assertTrue(detector.isAnimating());

        idle(500);
        // One step applies the motion after the clock has advanced, and it should land exactly on
        // the target.
        detector.dampenAndApplyMotion();
        assertEquals(2f, detector.getCurrentScale(), 1e-4f);
        // The 400 by 400 view has its centre at (200, 200), so the requested centre, map (50, 50),
        // must map there at scale 2.
        assertMaps(lastTransform, 50, 50, 200, 200);
        assertFalse(detector.isAnimating());
    }

    private void touch(int action, long at, float x, float y) {
        // A single-pointer event at (x, y) that began at t and occurs at t plus the given offset,
        // recycled once the detector has handled it.
        MotionEvent e = MotionEvent.obtain(t, t + at, action, x, y, 0);
        detector.onTouchEvent(e, true, false);
        e.recycle();
    }

    private void pinch(int action, long at, float x0, float x1) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            props[i].id = i;
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = 100;
        }
        // A two-pointer event with ids 0 and 1, both at y = 100, so only the horizontal spread
        // changes between calls.
        MotionEvent e = MotionEvent.obtain(t, t + at, action, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        detector.onTouchEvent(e, true, false);
        e.recycle();
    }

    private static void assertMaps(Matrix m, float mapX, float mapY, float screenX, float screenY) {
        float[] p = {mapX, mapY};
        m.mapPoints(p);
        // Allows 0.001 of error per coordinate for float rounding in the matrix.
        assertArrayEquals(new float[]{screenX, screenY}, p, 1e-3f);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
