/*
 * Draws the active regions of a SoldaLorFragment scaled from the 0..GRID area grid to this view's
 * size, filling the current one and outlining each. When the current region is active, one finger
 * inside it drags it and a pinch resizes it about its centre, both kept on the grid. Each change
 * goes through setCorners, which writes rounded whole-number text into the region's values. setup
 * must supply the fragment and the regions before anything draws or takes touches;
 * setCurrentRegionIndex picks the region that is edited.
 */
package com.fenvotor.android.controller.activity.camera.SoldaLor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;

import app.soldalor.SoldaLorFragment;

/**
 * Draws the motion-detection regions of a SoldaLorFragment over the camera picture, each active
 * region in its own colour, the current one filled. The current region is moved by dragging it
 * and sized by pinching; its corners are written back to the region's values (x0, y0, x1, y1 on
 * the camera's 0..9999 grid), which the fragment saves.
 */
public class SoldaLorOverlay extends View {

    /** The camera's area grid: corners run from 0 to GRID. */
    public static final float GRID = 9999f;
    /** Smallest side of a region, in grid units. */
    public static final float MIN_SIDE = 500f;

    /**
     * Held weakly; once it is cleared, setCorners writes straight into region.values.
     */
    public WeakReference<SoldaLorFragment> fragmentRef = new WeakReference<SoldaLorFragment>(null);
    public List<SoldaLorFragment.Region> regions = null;
    public int currentRegionIndex = 0;

    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fed every touch event before the drag logic, so a pinch and a drag share one event stream.
     */
    public final ScaleGestureDetector scaleDetector;
    /**
     * Last touch position in grid units, not pixels.
     */
    public float lastX = 0;
    public float lastY = 0;
    /**
     * Set only by a touch that lands inside the current region; a second finger clears it until
     * the next first touch.
     */
    public boolean dragging = false;

    public SoldaLorOverlay(Context context) {
        this(context, null);
    }

    public SoldaLorOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoldaLorOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Three density-independent pixels wide.
        strokePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                SoldaLorFragment.Region region = currentRegion();
                if (region == null) {
                    return false;
                }
                float[] r = corners(region);
                float cx = (r[0] + r[2]) / 2f;
                float cy = (r[1] + r[3]) / 2f;
                // The new side never drops below MIN_SIDE: sides 1000..3000 pinched by 0.2 give
                // 400, raised to 500, so halfW is 250 and x becomes 1750..2250.
                float halfW = Math.max(MIN_SIDE, (r[2] - r[0]) * detector.getScaleFactor()) / 2f;
                float halfH = Math.max(MIN_SIDE, (r[3] - r[1]) * detector.getScaleFactor()) / 2f;
                // A side is capped at the whole grid, and the centre is then moved so no corner
                // leaves it: 0..4000 scaled by 3 gives halfW 4999.5, centre 4999.5, x 0..9999.
                halfW = Math.min(halfW, GRID / 2f);
                halfH = Math.min(halfH, GRID / 2f);
                cx = Math.max(halfW, Math.min(GRID - halfW, cx));
                cy = Math.max(halfH, Math.min(GRID - halfH, cy));
                setCorners(region, cx - halfW, cy - halfH, cx + halfW, cy + halfH);
                return true;
            }
        });
    }

    /**
     * Replaces both the fragment and the region list; the overlay reads the list without copying
     * it, so changes to it show on the next draw.
     */
    public void setup(SoldaLorFragment fragment, List<SoldaLorFragment.Region> regions) {
        this.fragmentRef = new WeakReference<SoldaLorFragment>(fragment);
        this.regions = regions;
        invalidate();
    }

    public void setCurrentRegionIndex(int index) {
        currentRegionIndex = index;
        invalidate();
    }

    /** The current region when it is active, else null (an inactive region cannot be edited). */
    public SoldaLorFragment.Region currentRegion() {
        // An index outside the list, or no list yet, means nothing is edited and touches pass
        // through.
        if (regions == null || currentRegionIndex < 0 || currentRegionIndex >= regions.size()) {
            return null;
        }
        SoldaLorFragment.Region region = regions.get(currentRegionIndex);
        return region.isActive() ? region : null;
    }

    /**
     * A missing key, missing values map or text that is not a number gives the fallback.
     */
    public static float value(SoldaLorFragment.Region region, String key, float fallback) {
        Object value = region.values != null ? region.values.get(key) : null;
        try {
            return value != null ? Float.parseFloat(value.toString()) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** x0, y0, x1, y1 on the grid. */
    public static float[] corners(SoldaLorFragment.Region region) {
        // A region without stored corners covers the whole grid.
        return new float[]{value(region, SoldaLorFragment.keyX0, 0), value(region, SoldaLorFragment.keyY0, 0),
                value(region, SoldaLorFragment.keyX1, GRID), value(region, SoldaLorFragment.keyY1, GRID)};
    }

    public void setCorners(SoldaLorFragment.Region region, float x0, float y0, float x1, float y1) {
        SoldaLorFragment fragment = fragmentRef.get();
        String[] keys = {SoldaLorFragment.keyX0, SoldaLorFragment.keyY0, SoldaLorFragment.keyX1, SoldaLorFragment.keyY1};
        float[] values = {x0, y0, x1, y1};
        for (int i = 0; i < keys.length; i++) {
            // Stored as rounded integer text, so 1750.4 becomes "1750".
            String text = Integer.toString(Math.round(values[i]));
            // Through the fragment when it is still there, so it sees the change it later saves.
            if (fragment != null) {
                fragment.setRegionValue(region, keys[i], text);
            } else {
                region.values.put(keys[i], text);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (regions == null) {
            return;
        }
        // Grid units to pixels: a 900 px wide view gives sx of about 0.09.
        float sx = getWidth() / GRID;
        float sy = getHeight() / GRID;
        for (int i = 0; i < regions.size(); i++) {
            SoldaLorFragment.Region region = regions.get(i);
            if (!region.isActive()) {
                continue;
            }
            float[] r = corners(region);
            // Only the current region is filled; if it is inactive, nothing is filled.
            if (i == currentRegionIndex) {
                fillPaint.setColor(region.getAlphaColor(0.35f));
                canvas.drawRect(r[0] * sx, r[1] * sy, r[2] * sx, r[3] * sy, fillPaint);
            }
            strokePaint.setColor(region.getAlphaColor(1f));
            canvas.drawRect(r[0] * sx, r[1] * sy, r[2] * sx, r[3] * sy, strokePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        SoldaLorFragment.Region region = currentRegion();
        // Returning false here gives up the whole gesture, so the parent gets these touches.
        if (region == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        // Pixels to grid units: x 500 on a 1000 px view is 4999.5.
        float gx = event.getX() * GRID / getWidth();
        float gy = event.getY() * GRID / getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Only a first touch inside the current region starts a drag; otherwise false is
                // returned and the rest of the gesture goes elsewhere.
                float[] r = corners(region);
                // only a touch inside the current region moves it
                dragging = gx >= r[0] && gx <= r[2] && gy >= r[1] && gy <= r[3];
                lastX = gx;
                lastY = gy;
                if (dragging) {
                    // Keeps the parent from taking over the gesture while the region is dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragging;
            }
            // A second finger ends the drag, so the pinch does not also move the region.
            case MotionEvent.ACTION_POINTER_DOWN:
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // A single finger with no pinch running moves the region by the change since the
                // last event.
                if (dragging && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    float[] r = corners(region);
                    // The move is clamped so the region stops at the grid's edges: with x
                    // 100..9000 and a step of -300, dx is -100.
                    float dx = Math.max(-r[0], Math.min(GRID - r[2], gx - lastX));
                    float dy = Math.max(-r[1], Math.min(GRID - r[3], gy - lastY));
                    setCorners(region, r[0] + dx, r[1] + dy, r[2] + dx, r[3] + dy);
                }
                // Updated even when nothing moved, so a later move starts from here and does not
                // jump.
                lastX = gx;
                lastY = gy;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
