/*
 * Forwards touch gestures on a GLES 2 surface to native view code, and lets a DemoRenderer draw
 * the frames handed over through bindImageData. onTouchEvent passes each event to the scale
 * detector, then the gesture detector, then handleTouch. The zooming and doubleTapped flags those
 * detectors set are therefore current when handleTouch picks a pan, a fling, a zoom end or
 * nothing. One VelocityTracker is obtained on the first down and reused, and it is cleared on each
 * later down and after each release. Menu items switch the native view type, and setListener
 * passes the frame listener on to the renderer.
 */
package com.fenvotor.android.controller.activity.IVE;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;

import app.playback.player.VideoPlayer;
import app.ids.ViewIds;
import app.ref.AppUtils;

import com.fenvotor.android.obfuscation.ijk.VideoRenderedImageData;

import java.util.HashMap;

public class DemoGLSurfaceView extends GLSurfaceView {
    public static String rplKey = "OPTIONS_KEY_RPL";
    public static String cameraPositionKey = "OPTIONS_KEY_CAM_POS";
    // Release speed above which a touch-up is passed on as a fling
    public static float flingThreshold = 200.0f;
    /**
     * Cap on the speed handed to nativeActionUp; release speeds above flingThreshold are clamped
     * to this value, so every reported fling has speed 20.
     */
    public static float maxFlingSpeed = 20.0f;
    /**
     * When true, the horizontal direction sent to native code is negated for both moves and
     * flings.
     */
    public static boolean invertX = true;
    /**
     * When true, vertical move velocity is negated; for flings the vertical flip happens when this
     * is false, because the fling direction is already flipped once.
     */
    public static boolean invertY = true;
    public DemoRenderer renderer;
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;
    /**
     * Set by ScaleListener when a pinch begins and cleared on the next up or cancel; it suppresses
     * single-finger moves and flings during a pinch.
     */
    public boolean zooming = false;
    /**
     * Set by GestureListener on the second down of a double tap; it skips that down and the
     * release that follows, and is reset on that release.
     */
    public boolean doubleTapped = false;
    /**
     * Created on the first down; move and up events rely on a down having already set it.
     */
    public VelocityTracker velocityTracker = null;

    public interface FrameListener {
    }

    static {
        // The native methods declared below are resolved against these libraries, which load once
        // when the class is first used.
        System.loadLibrary("IMV1");
        System.loadLibrary("IVESample");
    }

    public static native void nativeActionDown(float x, float y);

    public static native void nativeActionMove(float velocityX, float velocityY);

    public static native void nativeActionUp(float directionX, float directionY, float speed);

    public static native void nativeDone(boolean done);

    public static native void nativeDoubleTap(float x, float y);

    public static native void nativeEndZoom();

    public static native void nativeSetViewType(int viewType);

    public static native void nativeSetZoom(float zoom);

    public DemoGLSurfaceView(Context context) {
        super(context);
        System.out.println("setEGLContextClientVersion 2");
        // The GLES 2 context version has to be set before setRenderer, which starts the render
        // thread.
        setEGLContextClientVersion(2);
        AppUtils.INSTANCE.isDemoMode();
        // The renderer is built with resize false, which it passes to nativeResize whenever the
        // surface size changes.
        this.renderer = new DemoRenderer(false);
        setRenderer(this.renderer);
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        this.gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Copies the RPL and camera-position options onto the image and hands it to the renderer,
     * which draws it on its next frame and then drops it; the camera-position entry must be an
     * Integer or the cast fails.
     */
    public void bindImageData(VideoRenderedImageData image, HashMap options) {
        image.RPL = (String) options.get(rplKey);
        image.cameraPosition = (Integer) options.get(cameraPositionKey);
        this.renderer.pendingImage = image;
    }

    public void setDone(boolean done) {
        nativeDone(done);
    }

    /**
     * Maps the fisheye PTZ, quad and perimeter menu items to native view types 0, 1 and 2 and
     * returns true for those three, false for any other item so the caller can handle it.
     */
    public boolean selectViewType(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == ViewIds.action_show_fisheye_ptz) {
            nativeSetViewType(0);
            result = true;
        } else if (item.getItemId() == ViewIds.action_show_fisheye_quad) {
            nativeSetViewType(1);
            result = true;
        } else if (item.getItemId() == ViewIds.action_show_fisheye_perimeter) {
            nativeSetViewType(2);
            return true;
        }
        return result;
    }

    /**
     * Action codes follow MotionEvent: 0 down, 1 up, 2 move, 3 cancel, so up and cancel share one
     * path.
     */
    public void handleTouch(MotionEvent event) {
        Point mappedCoord = new Point(0, 0);
        mappedCoord.x = (int) event.getX();
        mappedCoord.y = (int) event.getY();
        switch (event.getAction()) {
            case 1:
            case 3:
                if (this.renderer != null) {
                    // Every up or cancel is first reported to the listener's gesture listener as a
                    // single tap; the listener must be a VideoPlayer for this cast.
                    FrameListener listen = this.renderer.listener;
                    if (listen != null) {
                        ((VideoPlayer) listen).gestureListener.onSingleTapUp(null);
                    }
                }
                if (!this.doubleTapped) {
                    if (!this.zooming) {
                        this.velocityTracker.addMovement(event);
                        // Velocity here is in pixels per 100 ms. Example: vx 300 and vy 400 give
                        // length 500, above the 200 threshold, so the unit direction is (0.6, 0.8)
                        // and speed is clamped to 20; with both inversions on, the call is
                        // nativeActionUp(-0.6, 0.8, 20).
                        this.velocityTracker.computeCurrentVelocity(100);
                        float vx = this.velocityTracker.getXVelocity();
                        float vy = this.velocityTracker.getYVelocity();
                        this.velocityTracker.clear();
                        Point speed = new Point((int) vx, (int) vy);
                        double length = Math.sqrt((speed.x * speed.x) + (speed.y * speed.y));
                        float inverseLength = (float) (1.0d / length);
                        float nx = speed.x * inverseLength;
                        float ny = speed.y * inverseLength;
                        if (length > flingThreshold) {
                            float length2 = (float) Math.min(length, maxFlingSpeed);
                            // The vertical direction is flipped before the optional inversion
                            nativeActionUp(invertX ? -nx : nx, invertY ? ny : -ny, length2);
                            break;
                        } else {
                            // A slow release sends a zero direction and speed, so no fling is
                            // started.
                            nativeActionUp(0.0f, 0.0f, 0.0f);
                            break;
                        }
                    } else {
                        // Ending a pinch only closes the zoom in native code; no fling is sent for
                        // that release.
                        this.zooming = false;
                        nativeEndZoom();
                        break;
                    }
                }
                // Reached only after a double tap, so the release that finished it clears the flag
                // without producing a fling.
                this.doubleTapped = false;
                break;
            case 2:
                // Only single-finger moves pan; moves with more fingers are left to the scale
                // detector and return here.
                if (event.getPointerCount() == 1) {
                    if (!this.zooming) {
                        this.velocityTracker.addMovement(event);
                        // Pixels per 10 ms, a tenth of the unit used for flings, so moves report
                        // much smaller numbers; both axes are negated under the default
                        // inversions.
                        this.velocityTracker.computeCurrentVelocity(10);
                        float vx2 = this.velocityTracker.getXVelocity();
                        float vy2 = this.velocityTracker.getYVelocity();
                        float scrollX = invertX ? -vx2 : vx2;
                        float scrollY = invertY ? -vy2 : vy2;
                        nativeActionMove(scrollX, scrollY);
                        break;
                    }
                } else {
                    return;
                }
                break;
            case 0:
                // The second down of a double tap was already marked by GestureListener, so it
                // neither starts a native drag nor resets the tracker.
                if (!this.doubleTapped) {
                    nativeActionDown(mappedCoord.x, mappedCoord.y);
                    if (this.velocityTracker == null) {
                        this.velocityTracker = VelocityTracker.obtain();
                    } else {
                        this.velocityTracker.clear();
                    }
                    this.velocityTracker.addMovement(event);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false, so the event is not consumed and can go to other views.
        if (!isEnabled()) {
            return false;
        }
        this.scaleDetector.onTouchEvent(event);
        this.gestureDetector.onTouchEvent(event);
        // handleTouch runs last so it sees the flags the two detectors have just set; returning
        // true keeps the rest of the gesture coming to this view.
        handleTouch(event);
        return true;
    }

    /**
     * The listener is stored on the renderer, which reports rendered and missed frames to it.
     */
    public void setListener(FrameListener l) {
        this.renderer.listener = l;
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private ScaleListener() {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Converts the step scale factor to a signed percent: 1.1 gives 10 and 0.9 gives -10,
            // so spreading the fingers sends positive values.
            float scaleFactor = -((1.0f - detector.getScaleFactor()) * 100.0f);
            DemoGLSurfaceView.nativeSetZoom(scaleFactor);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Marking the pinch here makes handleTouch drop single-finger moves and turn the next
            // release into nativeEndZoom.
            DemoGLSurfaceView.this.zooming = true;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private GestureListener() {
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // The flag is set before handleTouch sees this second down, because onTouchEvent calls
            // the gesture detector first.
            DemoGLSurfaceView.this.doubleTapped = true;
            DemoGLSurfaceView.nativeDoubleTap(e.getX(), e.getY());
            return super.onDoubleTap(e);
        }
    }
}
