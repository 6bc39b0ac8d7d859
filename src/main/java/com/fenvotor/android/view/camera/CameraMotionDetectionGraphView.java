package com.fenvotor.android.view.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.recording.EventItemSparseArray;
import app.recording.MediaItemSparseArray;

import com.fenvotor.android.model.media.EventItem;
import com.fenvotor.android.model.media.MediaItem;

import java.util.ArrayList;
import java.util.Date;

/**
 * Bar graph of one camera's motion activity in a camera-grid cell. The look-back window the
 * delegate gives is cut into BAR_COUNT slots ending now; each slot counts the camera's events and
 * its motion clips (media items whose recordMode is false), and bars are drawn relative to the
 * busiest slot. Nothing is drawn without a delegate, a camera hash or any activity.
 */
public class CameraMotionDetectionGraphView extends View {

    /** Supplies the window and the data, both looked up by camera hash. */
    public interface Delegate {
        /** The look-back window, in seconds. */
        long findItem(String cameraHash);

        EventItemSparseArray getEventsFor(String cameraHash);

        MediaItemSparseArray getItemsFor(String cameraHash);
    }

    public static final int BAR_COUNT = 24;

    private Delegate delegate;
    private String cameraHash = "";
    private final int[] counts = new int[BAR_COUNT];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CameraMotionDetectionGraphView(Context context) {
        this(context, null);
    }

    public CameraMotionDetectionGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setAlpha(0xB0);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setCameraHash(String cameraHash) {
        this.cameraHash = cameraHash != null ? cameraHash : "";
        refresh();
    }

    /** Recounts the slots from the delegate's data and redraws. */
    public void refresh() {
        for (int i = 0; i < BAR_COUNT; i++) {
            counts[i] = 0;
        }
        if (delegate != null && cameraHash.length() > 0) {
            long end = new Date().getTime();
            long window = Math.max(1L, delegate.findItem(cameraHash) * 1000L);
            long start = end - window;
            EventItemSparseArray events = delegate.getEventsFor(cameraHash);
            if (events != null) {
                for (int i = 0; i < events.size(); i++) {
                    ArrayList<EventItem> list = events.valueAt(i);
                    addCount(events.keyAt(i), start, window, list != null ? list.size() : 0);
                }
            }
            MediaItemSparseArray items = delegate.getItemsFor(cameraHash);
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    int motion = 0;
                    ArrayList<MediaItem> list = items.valueAt(i);
                    if (list != null) {
                        for (MediaItem item : list) {
                            if (Boolean.FALSE.equals(item.recordMode)) {
                                motion++;
                            }
                        }
                    }
                    addCount(items.keyAt(i), start, window, motion);
                }
            }
        }
        invalidate();
    }

    private void addCount(long time, long start, long window, int count) {
        if (time < start || time > start + window) {
            return;
        }
        int slot = (int) Math.min(BAR_COUNT - 1, (time - start) * BAR_COUNT / window);
        counts[slot] += count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int max = 0;
        for (int count : counts) {
            max = Math.max(max, count);
        }
        if (max == 0) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float slotWidth = width / BAR_COUNT;
        float bottom = getPaddingTop() + height;
        for (int i = 0; i < BAR_COUNT; i++) {
            if (counts[i] > 0) {
                float left = getPaddingLeft() + i * slotWidth;
                canvas.drawRect(left + 1, bottom - height * counts[i] / max, left + slotWidth - 1, bottom, paint);
            }
        }
    }
}
