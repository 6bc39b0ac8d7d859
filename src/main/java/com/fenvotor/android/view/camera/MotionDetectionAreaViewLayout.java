/*
 * Draws the camera's motion areas, scaling their 0..9999 grid corners to the current view size on
 * every draw and every touch. setCameraHash reloads the area list from the session's camera, and
 * setSelectedIndex picks the one to fill. A finger lifted inside an area selects the topmost area
 * under it.
 */
package com.fenvotor.android.view.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;

import app.camera.add.Camera2;
import app.camera.add.JsonMap;
import app.camera.session.SessionManager;

/**
 * The older motion-detection area picture (CameraMotionDetectionAreaFragment): draws the camera's
 * areas (its profile rows, corners x0, y0, x1, y1 on a 0..9999 grid) as outlines, the selected
 * one filled. Tapping inside an area selects it and tells the delegate, which shows that area's
 * settings.
 */
public class MotionDetectionAreaViewLayout extends FrameLayout {

    public interface Delegate {
        void selectZone(Integer zoneIndex);
    }

    /**
     * Corner values are divided by this to get a view fraction. On a 999-pixel-wide view, x0 =
     * 3333 lands at 3333 × 999 / 9999 = 333 pixels.
     */
    public static final float GRID = 9999f;

    public Delegate delegate = null;
    public String cameraHash = null;
    /**
     * Starts at 0, so the first area is filled before any tap; null fills none.
     */
    public Integer selectedIndex = 0;
    /**
     * Rebuilt on each setCameraHash, and empty when the camera is not found.
     */
    public ArrayList<JsonMap> zones = new ArrayList<JsonMap>();
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MotionDetectionAreaViewLayout(Context context) {
        this(context, null);
    }

    public MotionDetectionAreaViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; this flag makes the areas get drawn.
        setWillNotDraw(false);
        setBackgroundColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        // A 2 dp outline, converted to pixels through the screen density.
        strokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        strokePaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        // The fill is translucent (alpha 90 of 255), so whatever lies under the selected area
        // stays visible.
        fillPaint.setColor(Color.argb(90, 243, 141, 36));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Reads the camera's areas. */
    public void setCameraHash(String cameraHash) {
        this.cameraHash = cameraHash;
        // Cleared first, so the previous camera's areas do not linger when the new camera is
        // missing.
        zones.clear();
        SessionManager session = SessionManager.instance;
        // A missing session or device list is treated like an unknown camera.
        Camera2 camera = session != null && session.devices != null ? session.devices.findCameraByToken(cameraHash) : null;
        if (camera != null) {
            zones.addAll(camera.settings.copyProfiles());
        }
        invalidate();
    }

    public void setSelectedIndex(Integer selectedIndex) {
        this.selectedIndex = selectedIndex;
        invalidate();
    }

    /**
     * Reads a corner through its string form, so 500 and "500" both give 500f; a missing or
     * unparseable value gives the fallback.
     */
    public static float value(JsonMap zone, String key, float fallback) {
        Object value = zone.get(key);
        try {
            return value != null ? Float.parseFloat(value.toString()) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Missing corners default to the full grid, so an empty map covers the whole view. The rect
     * follows the view's current size.
     */
    public float[] rectOf(JsonMap zone) {
        float sx = getWidth() / GRID;
        float sy = getHeight() / GRID;
        return new float[]{value(zone, "x0", 0) * sx, value(zone, "y0", 0) * sy,
                value(zone, "x1", GRID) * sx, value(zone, "y1", GRID) * sy};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < zones.size(); i++) {
            float[] r = rectOf(zones.get(i));
            // The fill is drawn before the outline, so the white stroke stays on top.
            if (selectedIndex != null && selectedIndex == i) {
                canvas.drawRect(r[0], r[1], r[2], r[3], fillPaint);
            }
            canvas.drawRect(r[0], r[1], r[2], r[3], strokePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Other actions are still consumed, so the view keeps receiving the gesture until
        // ACTION_UP.
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        // the last drawn (topmost) area under the finger wins
        for (int i = zones.size() - 1; i >= 0; i--) {
            float[] r = rectOf(zones.get(i));
            if (event.getX() >= r[0] && event.getX() <= r[2] && event.getY() >= r[1] && event.getY() <= r[3]) {
                // The delegate hears of the choice before the redraw.
                if (delegate != null) {
                    delegate.selectZone(i);
                }
                setSelectedIndex(i);
                return true;
            }
        }
        // A tap outside every area is consumed and leaves the selection unchanged.
        return true;
    }
}
