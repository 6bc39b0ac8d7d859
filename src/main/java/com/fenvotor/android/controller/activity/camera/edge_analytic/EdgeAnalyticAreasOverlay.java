/*
 * Draws the zones of an edge-analytic area as filled, outlined rectangles over the view, and lets
 * the user move or resize the selected zone by touch. Each zone's rectangle lives in a coordinate
 * space whose width and height are the right and bottom of that zone's getRect(). Drawing scales
 * that space to the view size recorded in onSizeChanged. bindData supplies the area, the zone
 * count and a weakly held fragment, and touches are ignored until then. A one-finger drag shifts
 * the selected zone and a pinch grows or shrinks it about its centre; both write back through
 * setZoneRect and then redraw.
 */
package com.fenvotor.android.controller.activity.camera.edge_analytic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;

import androidx.annotation.Nullable;

import app.ref.WeakRef;
import app.ui.motionareas.MotionAreasFragment;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager;
import com.fenvotor.android.view.CCView;

import app.log.AppLogger;

public class EdgeAnalyticAreasOverlay extends View
{
    /**
     * Pinch spans are multiplied by this before comparison, so with the default of 10 a one-pixel
     * change in finger distance moves each zone edge by ten units.
     */
    public static float scaleFactor = 10.0f; // this is the magnification factor for scaling gestures on the zones

    /**
     * Compared with the length of the tracker's velocity vector; slower moves leave the zone in
     * place.
     */
    public static float velocityThreshold = 0.5f; // minimum pointer speed (pixels per 10 ms) before a drag moves the zone

    /**
     * The drawn width is this value times CCView.UIMULTIPLIER().
     */
    public static float strokeWidth = 6; // stroke width for each of the enabled area regions

    /**
     * Only read after area is non-null, and bindData sets the two together; while the fragment is
     * cleared, touches are not handled.
     */
    public WeakRef<MotionAreasFragment> listenerRef = null;

    /**
     * Shared by the fill and stroke helpers, and each one sets the style and colour before
     * drawing.
     */
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EdgeAnalyticManager.EdgeAnalyticField_Area area = null;

    public int zoneCount = 0;
    public int viewWidth = 0;
    public int viewHeight = 0;
    /**
     * Index of the zone being edited; it is drawn last and is the only zone that touch gestures
     * change.
     */
    public int selectedIndex = 0;

    /**
     * Snapshot of the selected zone's rectangle, taken at touch-down and again at pinch start.
     * Both gestures build the new rectangle from this snapshot plus the total change so far, so
     * per-event rounding does not build up.
     */
    public int startLeft = 0;
    public int startTop = 0;
    public int startRight = 0;
    public int startBottom = 0;

    /**
     * Scaled pinch spans at pinch start, the baseline that onScale subtracts.
     */
    public float gestureStartX = 0;
    public float gestureStartY = 0;

    /**
     * Touch-down position in view pixels; drag offsets are measured from it.
     */
    public float touchDownX = 0;
    public float touchDownY = 0;

    public ScaleGestureDetector scaleDetector;

    public VelocityTracker velocityTracker = null;

    /**
     * Set when a pinch begins and cleared when the last finger lifts, so drags stay blocked for
     * the rest of any gesture that included a pinch.
     */
    public boolean isScaling = false;

    public EdgeAnalyticAreasOverlay(Context context)
    {
        super(context);

        initScaleDetector();
    }

    public EdgeAnalyticAreasOverlay(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        initScaleDetector();
    }

    public EdgeAnalyticAreasOverlay(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        initScaleDetector();
    }

    /**
     * Returns five percent of the selected zone's coordinate width (true) or height (false); a
     * right of 1000 gives 50. A pinch may set an axis only when the new extent is strictly greater
     * than this.
     */
    public final int edgeMargin(boolean width)
    {
        int size = area.getZones().get(selectedIndex).getRect().right;
        if (!width)
        {
            size = area.getZones().get(selectedIndex).getRect().bottom;
        }

        return (int) (((float) size) * 0.05f);
    }

    /**
     * Squared Euclidean length, computed in float and widened to double on return.
     */
    public double squaredLength(float dx, float dy)
    {
        return dx * dx + dy * dy;
    }

    /**
     * Used to compare drag velocity with velocityThreshold.
     */
    public double magnitude(float dx, float dy)
    {
        return Math.sqrt(squaredLength(dx, dy));
    }

    public final void resetGesture()
    {

    }

    public final void onScaleCleared()
    {

    }

    /**
     * Every constructor calls this; onTouchEvent feeds the detector each event it handles, before
     * running its own drag logic.
     */
    public void initScaleDetector()
    {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener()
        {
            public boolean onScale(ScaleGestureDetector detector)
            {
                // Example: a start span X of 100 px scales to 1000 and a current span of 110
                // scales to 1100, so diff is 100 and left and right each move 100 units outward.
                float scaleX = detector.getCurrentSpanX() * scaleFactor;
                float scaleY = detector.getCurrentSpanY() * scaleFactor;

                if (selectedIndex < zoneCount)
                {
                    EdgeAnalyticAreasOverlay base = EdgeAnalyticAreasOverlay.this;

                    int diffScaleX = (int) (scaleX - base.gestureStartX);
                    int diffScaleY = (int) (scaleY - base.gestureStartY);

                    int left = base.startLeft - diffScaleX;
                    int top = base.startTop - diffScaleY;
                    int right = base.startRight + diffScaleX;
                    int bottom = base.startBottom + diffScaleY;

                    Rect rectArea = base.area.getZones().get(base.selectedIndex).getRect();

                    // Each edge is clamped into the range 0 to the coordinate width or height, so
                    // a zone widened past the border is cut off there rather than shifted.
                    int zLeft = Math.max(0, Math.min(left, rectArea.right));
                    int zTop = Math.max(0, Math.min(top, rectArea.bottom));

                    int zRight = Math.max(0, Math.min(right, rectArea.right));
                    int zBottom = Math.max(0, Math.min(bottom, rectArea.bottom));

                    Rect r = base.area.getZoneRect(base.selectedIndex);
                    boolean valid = false;

                    // The two axes are updated separately. An axis whose new extent is no more
                    // than the margin keeps its old edges while the other axis still changes; if
                    // neither axis passes, nothing is stored or redrawn.
                    if ((zRight - zLeft) > base.edgeMargin(true))
                    {
                        r.left = zLeft;
                        r.right = zRight;

                        valid = true;
                    }

                    if ((zBottom - zTop) > base.edgeMargin(false))
                    {
                        r.top = zTop;
                        r.bottom = zBottom;

                        valid = true;
                    }

                    if (valid)
                    {
                        base.area.setZoneRect(base.selectedIndex, r);

                        base.invalidate();
                    }
                }

                return true;
            }

            public boolean onScaleBegin(ScaleGestureDetector detector)
            {
                float scaleX = detector.getCurrentSpanX() * scaleFactor;
                float scaleY = detector.getCurrentSpanY() * scaleFactor;


                if (selectedIndex < zoneCount)
                {
                    EdgeAnalyticAreasOverlay base = EdgeAnalyticAreasOverlay.this;

                    // Overwrites the snapshot taken at touch-down, so onScale works from the
                    // rectangle as it was when the pinch started.
                    Rect r = base.area.getZoneRect(base.selectedIndex);
                    base.startLeft = r.left;
                    base.startTop = r.top;
                    base.startRight = r.right;
                    base.startBottom = r.bottom;
                }

                gestureStartX = scaleX;
                gestureStartY = scaleY;

                // Blocks the single-pointer drag path until the gesture ends.
                isScaling = true;

                return true;
            }

            public void onScaleEnd(ScaleGestureDetector detector)
            {
                onScaleCleared();
            }
        });
    }

    public final void fillRect(Canvas canvas, float x1, float y1, float x2, float y2, int color)
    {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(x1, y1, x2, y2, paint);
    }

    public final void drawStrokeRect(Canvas canvas, float x1, float y1, float x2, float y2, int color)
    {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth * CCView.UIMULTIPLIER());
        paint.setColor(color);
        canvas.drawRect(x1, y1, x2, y2, paint);
    }

    /**
     * Maps a zone from coordinate units to view pixels using its ratio to the coordinate size, and
     * skips disabled zones. Example: a size of 1000×500, zone (100,50,600,300) and view 2000×1000
     * give pixels (200,100,1200,600). The selected zone gets a fill through withAlpha at 0.75 and
     * a border in its own colour; the others get 0.25 fill and 0.5 border.
     */
    public final void drawRegion(Canvas canvas, int index)
    {
        if (area.isZoneEnabled(index))
        {
            Rect rectZone = area.getZoneRect(index);
            EdgeAnalyticManager.EdgeAnalyticField_Zone zone = area.getZones().get(index);
            Rect rectBase = zone.getRect();

            boolean active = index == selectedIndex;

            float l = rectZone.left;
            float t = rectZone.top;

            int baseWidth = rectBase.right;
            int baseHeight = rectBase.bottom;

            float r = ((float) rectZone.right) / ((float) baseWidth);
            float b = ((float) rectZone.bottom) / ((float) baseHeight);
            int borderColor;

            float left = (float) viewWidth * (l / (float) baseWidth);
            float top = (float) viewHeight * (t / (float) baseHeight);
            float right = (float) viewWidth * r;
            float bottom = (float) viewHeight * b;

            if (active)
            {
                fillRect(canvas, left, top, right, bottom, AppLogger.withAlpha(zone.getColor(), 0.75f));

                borderColor = zone.getColor();
            }
            else
            {
                fillRect(canvas, left, top, right, bottom, AppLogger.withAlpha(zone.getColor(), 0.25f));

                borderColor = AppLogger.withAlpha(zone.getColor(), 0.5f);
            }

            drawStrokeRect(canvas, left, top, right, bottom, borderColor);
        }
    }

    /**
     * selectedIndex is not reset here.
     */
    public void bindData(MotionAreasFragment newListener, EdgeAnalyticManager.EdgeAnalyticField_Area newArea, int newZoneCount)
    {
        listenerRef = new WeakRef<>(newListener);

        area = newArea;
        zoneCount = newZoneCount;

        invalidate();
    }

    /**
     * Ignores indices outside 0 to zoneCount-1 and the current index, so neither case triggers a
     * redraw.
     */
    public void setCurrentRegionIndex(int newIndex)
    {
        if (newIndex >= 0 && newIndex < zoneCount && selectedIndex != newIndex)
        {
            selectedIndex = newIndex;

            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (area != null)
        {
            // draw all non-active regions under active
            for (int i = 0; i < zoneCount; i ++)
            {
                if (i != selectedIndex)
                {
                    drawRegion(canvas, i);
                }
            }

            drawRegion(canvas, selectedIndex);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean handled = false;

        if ((area != null)
        && (listenerRef.get() != null) && (listenerRef.get().isEnabled(area))
        && area.isZoneEnabled(selectedIndex))
        {
            // feed the scale detector first
            scaleDetector.onTouchEvent(event);

            handled = true;

            Point center = new Point((int) event.getX(), (int) event.getY());
            // getAction() includes pointer-index bits, so secondary-pointer down and up events
            // match none of these cases. Only the first finger's down, moves, the final up and
            // cancel get here.
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                {
                    if (event.getPointerCount() == 1)
                    {
                        // One tracker is reused across gestures with its samples cleared; it is
                        // obtained on the first touch.
                        if (velocityTracker == null)
                        {
                            velocityTracker = VelocityTracker.obtain();
                        }
                        else
                        {
                            velocityTracker.clear();
                        }

                        velocityTracker.addMovement(event);

                        // capture start
                        float x = (float) center.x;
                        float y = (float) center.y;

                        if (selectedIndex < zoneCount)
                        {
                            Rect r = area.getZoneRect(selectedIndex);
                            startLeft = r.left;
                            startTop = r.top;
                            startRight = r.right;
                            startBottom = r.bottom;
                        }

                        touchDownX = x;
                        touchDownY = y;
                    }

                    break;
                }

                case MotionEvent.ACTION_MOVE:
                {
                    // Drags need a single pointer and are skipped once a pinch has started in this
                    // gesture.
                    if (event.getPointerCount() == 1 && !isScaling)
                    {
                        velocityTracker.addMovement(event);
                        int numPixels = 10; // velocity units: pixels per 10 ms
                        velocityTracker.computeCurrentVelocity(numPixels);
                        float velocityX = velocityTracker.getXVelocity();
                        float velocityY = velocityTracker.getYVelocity();

                        // Total movement since touch-down, not since the last event, so a slow
                        // stretch is made up once the move speeds up again.
                        int currentX = (int) (center.x - touchDownX);
                        int currentY = (int) (center.y - touchDownY);

                        // Velocity is in pixels per 10 ms, so the default threshold of 0.5 equals
                        // 50 px/s.
                        if (magnitude(velocityX, velocityY) > velocityThreshold)
                        {
                            float ratioX = ((float) currentX) / ((float) viewWidth);
                            float ratioY = ((float) currentY) / ((float) viewHeight);

                            // convert the drag distance from view pixels to zone coordinates
                            Rect rectBase = area.getZones().get(selectedIndex).getRect();

                            // Example: with a view width of 2000 and a coordinate width of 1000, a
                            // 200 px drag gives a ratio of 0.1 and moves the zone 100 units.
                            currentX = (int) (ratioX * (float) rectBase.right);
                            currentY = (int) (ratioY * (float) rectBase.bottom);

                            if (selectedIndex < zoneCount)
                            {
                                // The top-left is clamped so the whole zone stays inside the
                                // coordinate space, and the size from touch-down is kept exactly.
                                // Example: in a width of 1000, a 300-wide zone at left 600 dragged
                                // +200 lands at 800 and is clamped to 700.
                                int l = Math.max(0, Math.min(startLeft + currentX, area.getZones().get(selectedIndex).getRect().right - (startRight - startLeft)));
                                int t = Math.max(0, Math.min(startTop + currentY, area.getZones().get(selectedIndex).getRect().bottom - (startBottom - startTop)));
                                Rect r = new Rect(l, t, l + (startRight - startLeft), t + (startBottom - startTop));

                                area.setZoneRect(selectedIndex, r);

                                invalidate();
                            }

                        }
                    }

                    break;
                }

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                {
                    int finalX = center.x;
                    int finalY = center.y;

                    resetGesture();

                    // The final finger's up clears the flag, so the next gesture can drag again.
                    if (isScaling)
                    {
                        if (event.getPointerCount() == 1)
                        {
                            isScaling = false;
                        }
                    }

                    break;
                }
            }
        }

        return handled;
    }
}
