/*
 * Draws a horizontal timeline strip for one camera, centred on the current playback time.
 * onSizeChanged() sets the pixel width, height and center indicator. rebuild() reads the
 * delegate's playback position, interval and media cache and maps each time to a pixel column. It
 * fills per-pixel slot arrays and then merges runs of occupied slots into the rect lists that
 * onDraw() paints in layers. One mediaPaint is shared by media rects and analytic dots, so
 * applyPaint() sets it up before each kind of drawing. setCameraHash() rebuilds at once, but
 * setDelegate() does not, so the delegate has to be set first for that rebuild to produce
 * anything.
 */
package com.fenvotor.android.view.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import app.ids.BoolIds;
import app.ids.ColorRes;
import app.ids.StringResources;
import app.log.AppLogger;
import app.ref.AppUtils;
import app.ref.ByteRange;
import app.ref.MathUtils;
import app.camera.session.SessionManager;
import app.recording.EventItemSparseArray;
import app.recording.MediaCache2;
import app.recording.MediaItemSparseArray;
import app.timeline.dialog.PlaylistItem;
import app.timeline.dialog.TimelineFragment;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager;
import com.fenvotor.android.model.media.EventItem;
import com.fenvotor.android.model.media.MediaItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Horizontal timeline strip. It converts the cached ranges, media items and events around the
 * playback position into rectangles and time labels, and draws them. rebuild() fills the lists;
 * onDraw() only reads them (it widens copies of the media rects).
 */
public class TimelineView extends View {

    /**
     * Must be a TimelineFragment when rebuild runs, because rebuild casts it to read the playback
     * controller, interval, cache and analytics settings.
     */
    public TimelineDelegate delegate = null;
    public String cameraHash = null;
    /**
     * Content width in pixels (view width minus horizontal padding), set in onSizeChanged; zero
     * means rebuild draws nothing.
     */
    public float scrollingWidth = 0;
    public float viewHeight = 0;
    /**
     * One entry per pixel column of the content width: null for empty, Boolean true for a media
     * item, or the EventItem covering that column.
     */
    public Object[] itemSlots = null;
    /**
     * One flag per pixel column, true where a record-mode media item falls.
     */
    public boolean[] recordingFlags = null;

    public Paint recordingPaint; // Paint for showing where the recording portions of the video are
    public ArrayList<Rect> mediaRects = new ArrayList<Rect>();
    /**
     * Key is the rect's position in mediaRects, which onDraw uses to look up the analytics for
     * that rect.
     */
    public HashMap<Integer, List<EdgeAnalyticManager.Analytic>> analyticsByRect = new HashMap<Integer, List<EdgeAnalyticManager.Analytic>>();
    public ArrayList<Rect> recordingRects = new ArrayList<Rect>();

    public Paint playingPaint; // Paint for showing which portion of the video is playing
    public RectF playingRect = null;
    public Paint centerPaint; // Paint for center timeline indicator
    /**
     * One pixel wide at the content's horizontal center; built in onSizeChanged, so it is null
     * until the view has a size.
     */
    public RectF centerRect = null;
    public Paint loadedPaint; // Paint for loaded portions of the playlist
    public ArrayList<Rect> loadedRects = new ArrayList<Rect>();

    public Paint timePaint; // Paint for drawing time labels
    public ArrayList<TimeLabel> timeLabels = new ArrayList<TimeLabel>(); // time labels to draw
    public SimpleDateFormat hourFormat = null;
    public SimpleDateFormat minuteFormat = null;

    public Paint mediaPaint = null;
    /**
     * White works as a "not yet set" marker: initPaints loads the themed color only while the
     * value is still white.
     */
    public int mediaColor = Color.WHITE;

    public TimelineView(Context context) {
        super(context);

        // Every constructor ends here, so all paints and formats exist before the first draw.
        initPaints(context);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints(context);
    }

    public TimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initPaints(context);
    }

    // ----------------------------------------
    public class TimeLabel {

        public float x;
        public float y;
        public String text;

    }
    // ----------------------------------------


    public interface TimelineDelegate {

    }

    // --------------------------------------------------------------------
    // status getters/setters

    public void refresh() {

        // A full rebuild also invalidates and requests layout once a camera hash is set.
        rebuild(true);
    }

    public final void initPaints(Context context) {

        // create paints for drawing
        if (mediaColor == Color.WHITE) {

            // Field initializers run before the constructor body, so on the first call mediaColor
            // is still white and this branch loads the themed color and applies it to mediaPaint.
            mediaColor = AppLogger.getColor(context, ColorRes.main_app_timeline_media_color);
            applyPaint(DrawType.MEDIA, null);
        }

        recordingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        recordingPaint.setColor(androidx.core.content.ContextCompat.getColor(context, ColorRes.main_app_timeline_cr_media_color));
        recordingPaint.setStyle(Paint.Style.FILL);

        playingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        playingPaint.setColor(androidx.core.content.ContextCompat.getColor(context, ColorRes.main_app_timeline_media_playing_color));
        playingPaint.setStyle(Paint.Style.FILL);

        loadedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        loadedPaint.setColor(androidx.core.content.ContextCompat.getColor(context, ColorRes.main_app_timeline_loaded_area_color));
        loadedPaint.setStyle(Paint.Style.FILL);

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(androidx.core.content.ContextCompat.getColor(context, ColorRes.main_app_timeline_center_indicator_color));
        centerPaint.setStyle(Paint.Style.FILL);

        timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timePaint.setColor(androidx.core.content.ContextCompat.getColor(context, ColorRes.main_app_timeline_time_indicator_text_color));
        timePaint.setTextAlign(Paint.Align.CENTER);
        // 18dp converted to pixels for the current display and truncated to an int.
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
        timePaint.setTextSize(textSize);

        // create formats for the time labels
        hourFormat = new SimpleDateFormat(getResources().getString(StringResources.TIME_FORMAT_TIMELINE_HOUR), Locale.getDefault());
        // minuteFormat is used for labels not on the hour; hourFormat for labels whose minute is
        // zero.
        minuteFormat = new SimpleDateFormat(getResources().getString(StringResources.TIME_FORMAT_TIMELINE_MINS), Locale.getDefault());
    }

    /**
     * Clears every draw list first, so when the view is not ready (no camera, no delegate or zero
     * width) onDraw paints only the center indicator. With full set and a camera hash, it also
     * invalidates and requests layout.
     */
    public final void rebuild(boolean full) {

        playingRect = null;
        mediaRects.clear();
        recordingRects.clear();
        loadedRects.clear();
        timeLabels.clear();
        analyticsByRect.clear();

        boolean isReady = (cameraHash != null && delegate != null && scrollingWidth > 0);
        if (isReady) {

            // Arrays are reallocated only when the width changes and are then cleared below, so no
            // marks carry over from the previous rebuild.
            if (itemSlots == null || itemSlots.length != scrollingWidth)
                itemSlots = new Object[(int) scrollingWidth];
            if (recordingFlags == null || recordingFlags.length != scrollingWidth)
                recordingFlags = new boolean[(int) scrollingWidth];

            // reset
            for (int i = 0; i < itemSlots.length; i++)
                itemSlots[i] = null;
            for (int i = 0; i < recordingFlags.length; i++)
                recordingFlags[i] = false;

            // The center of the strip is the playback controller's last update time, or 0 when
            // there is no controller.
            long datetimeAtCenterline = ((TimelineFragment) delegate).playbackController != null
                    ? ((TimelineFragment) delegate).playbackController.lastUpdate.getTime()
                    : 0;
            int durationMinutes = (((TimelineFragment) delegate).intervalMinutes > 0
                    ? ((TimelineFragment) delegate).intervalMinutes
                    : 1);
            // Half the visible window either side of center; for 60 minutes this is 1,800,000 ms,
            // so the strip spans 60 minutes.
            long msecLeft = 1000 * 60 * durationMinutes / 2;
            long rangeStart = datetimeAtCenterline - msecLeft;
            long rangeEnd = datetimeAtCenterline + msecLeft;
            long secStart = AppUtils.INSTANCE.millisToSeconds(rangeStart);

            // Pixels per millisecond; for example, 600 px over 60 minutes gives 600 / 3,600,000,
            // about 0.000167.
            double pxPerMSec = scrollingWidth / (durationMinutes * 60000);

            int padLeft = getPaddingLeft();
            int padTop = getPaddingTop();

            // figure out labels
            int labelCount = 0;
            int intervalMinutes = 0;
            // Used only by the default case, which spreads labels evenly over the window.
            int numVerticalDivisions = (getContext().getResources().getBoolean(BoolIds.isTablet) ? 6 : 3);

            // Tablets get a finer label interval than phones; for example, a 60-minute window uses
            // 10 minutes on a tablet and 20 on a phone.
            switch (durationMinutes) {

                case 15:
                    intervalMinutes = (getContext().getResources().getBoolean(BoolIds.isTablet) ? 2 : 4);
                    break;

                case 30:
                    intervalMinutes = (getContext().getResources().getBoolean(BoolIds.isTablet) ? 4 : 8);
                    break;

                case 60:
                    intervalMinutes = (getContext().getResources().getBoolean(BoolIds.isTablet) ? 10 : 20);
                    break;

                default:
                    intervalMinutes = Math.max(1, durationMinutes / numVerticalDivisions);
                    break;

                case 360:
                    intervalMinutes = (getContext().getResources().getBoolean(BoolIds.isTablet) ? 60 : 120);
                    break;

                case 640:
                    intervalMinutes = (getContext().getResources().getBoolean(BoolIds.isTablet) ? 120 : 240);
                    break;
            }

            // Pixel distance between labels; for example, 600 px, 60 minutes and a 20-minute
            // interval give 200 px.
            float vertLabelSpace = scrollingWidth / (float) durationMinutes * intervalMinutes;
            // For 60 minutes and a 20-minute interval this is 3 + 0 + 1 = 4, and the loop below
            // runs i = 0..4, so 5 labels are built so that the strip is still covered after the
            // left shift.
            labelCount = (durationMinutes / intervalMinutes) + (durationMinutes % intervalMinutes == 1 ? 1 : 0) + 1;

            // find first vertical bar from the left
            Calendar dateObj = Calendar.getInstance();
            // shift the range start into the user's timezone
            dateObj.setTimeInMillis(rangeStart - TimeZone.getDefault().getOffset(datetimeAtCenterline) + TimeZone.getTimeZone(SessionManager.instance.user.getUser().getTimezone()).getOffset(datetimeAtCenterline));
            // The Calendar reads in the device timezone, so the shift above makes these fields the
            // user's wall-clock time at the left edge.
            int firstMinute = dateObj.get(Calendar.MINUTE);
            int firstHour = dateObj.get(Calendar.HOUR_OF_DAY);
            int firstSecond = dateObj.get(Calendar.SECOND);
            // For example, with the left edge at 10:47:30 and a 20-minute interval, 47 % 20 = 7,
            // so extraSeconds = 7*60 + 30 = 450 and the first label is 10:40.
            int extraSeconds = ((firstMinute % intervalMinutes) * 60 + firstSecond); // seconds past last division
            int firstVertLabel = firstMinute - (firstMinute % intervalMinutes);
            // Intervals longer than an hour align to whole multiples of hours; for example, with
            // 120 minutes and a left edge at 13:xx, one extra hour (3600 s) is added and the first
            // label is 12:00.
            if (intervalMinutes > 60) {
                int extraHours = firstHour % (int) Math.floor(intervalMinutes / 60);
                extraSeconds += (extraHours * 3600);
                firstHour -= (firstHour % (int) Math.floor(intervalMinutes / 60));
            }
            //$$ extraSecond 转化成 像素值 offset
            float vertLabelOffset = (extraSeconds / 60.0f) * scrollingWidth / durationMinutes;

            // The labels advance from the aligned label time, which lies at or before the left
            // edge.
            int curHour = firstHour;
            int curMinute = firstVertLabel;

            for (int i = 0; i <= labelCount; i++) {

                Calendar timeObj = Calendar.getInstance();


                // create the new time label
                TimeLabel label = new TimeLabel();
                // Continuing the 10:40 example with 600 px over 60 minutes: the offset is 7.5
                // minutes × 10 px = 75 px, so label 0 sits at -75 (off-screen) and label 1 (11:00)
                // at 125.
                label.x = (i * vertLabelSpace) - vertLabelOffset;
                label.y = timePaint.getTextSize();

                // The first label keeps the aligned minute; each later label adds one interval and
                // carries whole hours below.
                curMinute += (i > 0 ? intervalMinutes : 0);

                while (curMinute >= 60) {

                    curMinute -= 60;
                    curHour += 1;
                }

                // Wraps past midnight; one subtraction is enough because one label step is at most
                // a few hours.
                if (curHour > 23)
                    curHour -= 24;

                // Only hour and minute matter here; they feed the formatters below.
                timeObj.set(0, 0, 0, curHour, curMinute);

                // a label on the hour shows the hour ("8 PM"), the others its minutes ("8:20")
                label.text = (curMinute == 0 ? hourFormat : minuteFormat).format(timeObj.getTime());
                timeLabels.add(label);
            }

            // grab cached areas
            ArrayList<ByteRange> loadedRanges = null;
            ByteRange checkRange;

            // Cache ranges are in seconds, as secStart is. The window starts two minutes before
            // the left edge and extends 121 s past the right edge.
            Long rangeEndThreshold = (secStart - 120L);
            Long cacheSeconds = ((AppUtils.INSTANCE.millisToSeconds(rangeEnd) - secStart) + 121L);
            MediaCache2 mediaCache = ((TimelineFragment) delegate).mediaCache;
            loadedRanges = (mediaCache != null ? mediaCache.copyRanges() : new ArrayList<ByteRange>());

            Iterator<ByteRange> loadedIter = loadedRanges.iterator();
            ByteRange curRange = null;

            // checkRange is only the overlap test that decides whether a range is drawn; the rect
            // itself is built from the whole cached range.
            while (loadedIter.hasNext()) {

                curRange = loadedIter.next();
                checkRange = new ByteRange(0L, 0L);

                // A range that starts before the window start is kept only if it ends after it;
                // one starting later is kept only if it starts before the window end.
                if (rangeEndThreshold > curRange.start) {

                    if (rangeEndThreshold < curRange.length + curRange.start - 1) {

                        checkRange.start = rangeEndThreshold;
                        checkRange.length = curRange.start + curRange.length - rangeEndThreshold;
                    }

                } else if (curRange.start < rangeEndThreshold + cacheSeconds - 1) {

                    checkRange.start = curRange.start;
                    checkRange.length = rangeEndThreshold + cacheSeconds - curRange.start;
                }
                if (checkRange.length <= 0) {

                    checkRange = null;
                }

                int nextStart = padTop;

                if (checkRange != null) {

                    // Seconds are converted to ms, then to px; for example, 30 s past secStart at
                    // 1/6000 px per ms gives 5 px.
                    Integer rectStart = (int) (1000 * (curRange.start - secStart) * pxPerMSec);
                    Integer rectWidth = (int) (1000 * curRange.length * pxPerMSec);
                    Rect loadedRect = new Rect(rectStart + padLeft, padTop, rectStart + rectWidth + padLeft, (int) viewHeight + padTop);
                    loadedRects.add(loadedRect);
                }

                padTop = nextStart;
            }

            // grab cached media items
            MediaItemSparseArray cachedMedia = null;
            cachedMedia = (mediaCache != null ? mediaCache.getItemsFor(cameraHash) : null);

            if (mediaCache != null && cachedMedia == null)
                cachedMedia = new MediaItemSparseArray();

            // This handles checking media items
            if (cachedMedia != null) {

                // The search starts five minutes before the left edge so that items which began
                // earlier but run into view are still marked. Keys here are in milliseconds.
                int firstItemIndex = cachedMedia.indexOfTime(rangeStart - 60 * 1000 * 5);

                if (firstItemIndex >= 0 && cachedMedia.keyAt(firstItemIndex) <= rangeEnd) {

                    int lastItemIndex = firstItemIndex;

                    // Walks forward to the first key past the right edge.
                    while (lastItemIndex < cachedMedia.size() && cachedMedia.keyAt(lastItemIndex) <= rangeEnd) {

                        lastItemIndex += 1;
                    }
                    MediaItem nowPlayingItem = null;
                    PlaylistItem nowPlaying = (((TimelineFragment) delegate).playbackController.mediaState != null ? ((TimelineFragment) delegate).playbackController.mediaState.playlistItem : null);
                    if (nowPlaying != null) nowPlayingItem = nowPlaying.media;

                    // check each item we're pulling out of the cached data
                    ArrayList<MediaItem> tmpItems;
                    Iterator<MediaItem> tmpIter;

                    for (int i = firstItemIndex; i <= lastItemIndex && i < cachedMedia.size(); i++) {

                        tmpItems = cachedMedia.valueAt(i);
                        tmpIter = tmpItems.iterator();

                        while (tmpIter.hasNext()) {

                            MediaItem tmpItem = tmpIter.next();
                            // videoLength is in seconds. Items shorter than 2 s are treated as 2
                            // s, and any item is at least 3 px wide; for example, 2000 ms at
                            // 1/6000 px per ms ceils to 1 px, which becomes 3.
                            int tmpItemLength = (1000 * tmpItem.videoLength.intValue());

                            if (tmpItemLength < 2000) {
                                tmpItemLength = 2000;
                            }
                            int tmpItemBounds = (int) Math.ceil(tmpItemLength * pxPerMSec);

                            tmpItemBounds = tmpItemBounds < 3 ? 3 : tmpItemBounds;
                            int tmpItemStart = (int) ((tmpItem.datetime.getTime() - rangeStart) * pxPerMSec);
                            int tmpItemEnd = tmpItemStart + tmpItemBounds;

                            // Non-recording items become media slots, except the one now playing,
                            // which instead gets its full width as the playing rect.
                            if (tmpItem.recordMode == false) {

                                // make sure this isn't the currently playing item
                                Boolean isNowPlaying = (nowPlayingItem != null && nowPlayingItem.getMediaKey().equals(tmpItem.getMediaKey()) ? true : false);

                                if (isNowPlaying == true) {

                                    playingRect = new RectF(tmpItemStart + padLeft, padTop, tmpItemStart + tmpItemBounds + padLeft, (int) viewHeight + padTop);

                                } else {

                                    if (itemSlots != null) {

                                        // Columns outside 0..width-1 are skipped, so items partly
                                        // off-screen are clipped.
                                        for (int slot = tmpItemStart; slot < tmpItemEnd && slot < itemSlots.length; slot++) {

                                            if (slot >= 0)
                                                itemSlots[slot] = true;
                                        }
                                    }
                                }

                            } else {

                                if (recordingFlags != null) {

                                    for (int slot = tmpItemStart; slot < tmpItemEnd && slot < recordingFlags.length; slot++) {

                                        if (slot >= 0)
                                            recordingFlags[slot] = true;
                                    }
                                }

                                // make sure this isn't the currently playing item
                                Boolean isNowPlaying = (nowPlayingItem != null && nowPlayingItem.getMediaKey().equals(tmpItem.getMediaKey()) ? true : false);
                                // For a recording item the playing rect is a 3 px cursor, not the
                                // item's full width.
                                if (isNowPlaying) {

                                    int nowPlayingStart = tmpItemStart;
                                    int nowPlayingWidth = 3;

                                    // If this item is the currently loaded media file, check where the playing
                                    // cursor should be in it... otherwise default to it showing at the videos
                                    //  starting position
                                    if (((TimelineFragment) delegate).playbackController.mediaState != null && ((TimelineFragment) delegate).playbackController.mediaState.playlistItem != null)
                                        nowPlayingStart += (int) (((TimelineFragment) delegate).playbackController.mediaState.playlistItem.offset * pxPerMSec);

                                    playingRect = new RectF(nowPlayingStart + padLeft, padTop, nowPlayingStart + nowPlayingWidth + padLeft, (int) viewHeight + padTop);
                                }
                            }
                        }
                    }
                }
            }

            // This handles events only
            EventItemSparseArray cachedEvents = null;

            mediaCache = ((TimelineFragment) delegate).mediaCache;
            cachedEvents = (mediaCache != null ? mediaCache.getEventsFor(cameraHash) : null);

            if (mediaCache != null && cachedEvents == null) {
                cachedEvents = new EventItemSparseArray();
            }

            if (cachedEvents != null) {

                // Events are searched from two minutes before the left edge. Only the first event
                // under each key is drawn, as a 3 px mark.
                int firstItemIndex = cachedEvents.indexOfTime(rangeStart - 60 * 1000 * 2);

                if (firstItemIndex >= 0 && cachedEvents.keyAt(firstItemIndex) <= rangeEnd) {

                    int lastItemIndex = firstItemIndex;

                    while (lastItemIndex < cachedEvents.size() && cachedEvents.keyAt(lastItemIndex) <= rangeEnd)
                        lastItemIndex += 1;

                    ArrayList<EventItem> tmpItems;

                    for (int i = firstItemIndex; i <= lastItemIndex && i < cachedEvents.size(); i++) {

                        tmpItems = cachedEvents.valueAt(i);
                        if (tmpItems != null && tmpItems.size() > 0) {

                            EventItem tmpItem = tmpItems.get(0);
                            // with analytics enabled only events matching the enabled analytics are shown
                            boolean showItem = !((TimelineFragment) delegate).isAnalyticsEnabled() || tmpItem.matchesAnyFilter(((TimelineFragment) delegate).enabledAnalytics);

                            if (showItem) {

                                int tmpItemBounds = 3;
                                int tmpItemStart = (int) ((tmpItem.date.getTime() - rangeStart) * pxPerMSec);

                                if (itemSlots != null) {

                                    // Event marks overwrite any Boolean media marks in those
                                    // columns, so the slot scan can pick up the event's analytics.
                                    for (int slot = tmpItemStart; slot < (tmpItemStart + tmpItemBounds) && slot < itemSlots.length; slot++)
                                        if (slot >= 0)
                                            itemSlots[slot] = tmpItem;
                                }
                            }
                        }
                    }
                }
            }

            //$$ 时间线上的 analytics 画框的部分
            int foundRangeStart = 0;
            boolean foundRange = false;
            List<EdgeAnalyticManager.Analytic> enabledAnalyticTypes = null;

            if (itemSlots != null) {

                for (int i = 0; i < itemSlots.length; i++) {

                    Object slotItem = itemSlots[i];
                    // A column is occupied if it holds Boolean true or an EventItem.
                    boolean itemExists = (slotItem instanceof Boolean ? (Boolean) slotItem : (slotItem instanceof EventItem ? true : false));

                    // if we found an event item pick up the analytics to draw over its range
                    if (slotItem instanceof EventItem) {

                        // The analytics kept for a run come from the last event column seen in
                        // that run, since each event column replaces them.
                        enabledAnalyticTypes = (((TimelineFragment) delegate).isAnalyticsEnabled() ? ((EventItem) slotItem).getEnabledAnalytics(((TimelineFragment) delegate).enabledAnalytics) : null);
                    }

                    // The end of a run of occupied columns becomes one media rect from the run
                    // start up to, but not including, column i.
                    if (itemExists == false && foundRange == true) {

                        Rect tmpRect = new Rect(padLeft + foundRangeStart, padTop, padLeft + foundRangeStart + (i - foundRangeStart), (int) viewHeight + padTop);
                        mediaRects.add(tmpRect);

                        // track analytics if we have any
                        if (enabledAnalyticTypes != null)
                            analyticsByRect.put(mediaRects.indexOf(tmpRect), enabledAnalyticTypes);

                        foundRange = false;
                        foundRangeStart = 0;
                        enabledAnalyticTypes = null;

                    } else if (itemExists == true && foundRange == false) {

                        foundRange = true;
                        foundRangeStart = i;
                    }
                }
            }

            // A run still open at the last column is closed at the right edge.
            if (foundRange) {

                Rect tmpRect = new Rect(padLeft + foundRangeStart, padTop, (int) scrollingWidth, (int) viewHeight + padTop);
                mediaRects.add(tmpRect);

                // track analytics if we have any
                if (enabledAnalyticTypes != null)
                    analyticsByRect.put(mediaRects.indexOf(tmpRect), enabledAnalyticTypes);
            }

            //$$ 画视频下面长条的 Camera rec
            // add recording to within the portions we've added
            foundRangeStart = 0;
            foundRange = false;

            // Same run merging as above, but over recordingFlags and without analytics.
            if (recordingFlags != null) {

                for (int i = 0; i < recordingFlags.length; i++) {

                    boolean item = recordingFlags[i];

                    if (item == false && foundRange == true) {

                        Rect tmpRect = new Rect(padLeft + foundRangeStart, padTop, padLeft + foundRangeStart + (i - foundRangeStart), (int) viewHeight + padTop);
                        recordingRects.add(tmpRect);

                        foundRange = false;
                        foundRangeStart = 0;

                    } else if (item == true && foundRange == false) {

                        foundRange = true;
                        foundRangeStart = i;
                    }
                }
            }

            if (foundRange) {
                recordingRects.add(new Rect(padLeft + foundRangeStart, padTop, (int) scrollingWidth, (int) viewHeight + padTop));
            }
        }

        // rebuild(false) from onSizeChanged skips these calls.
        if (cameraHash != null && full) {
            invalidate();
            requestLayout();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Layers are painted in this order, each over the last: loaded areas, recording bars,
        // media, analytics, playing marker, labels, center line.
        final float density = SessionManager.instance.context.getResources().getDisplayMetrics().density;

        // draw the loaded areas
        if (loadedRects.size() > 0) {

            Iterator<Rect> tmpIter = loadedRects.iterator();

            while (tmpIter.hasNext()) {

                Rect tmpRect = tmpIter.next();
                canvas.drawRect(tmpRect, loadedPaint);
            }
        }

        if (recordingRects.size() > 0) {

            Iterator<Rect> tmpIter = recordingRects.iterator();

            while (tmpIter.hasNext()) {

                Rect tmpRect = tmpIter.next();
                canvas.drawRect(tmpRect, recordingPaint);
            }
        }

        // Draw all of the media items. We could save effort and draw them with the ones that follow
        // it, looks much cleaner this way visually
        if (mediaRects.size() > 0) {

            Iterator<Rect> tmpIter = mediaRects.iterator();

            while (tmpIter.hasNext()) {

                Rect tmpRect = new Rect(tmpIter.next());
                // At density 2 or higher each rect is widened by width×(int)(density−1)/2 on each
                // side. Below density 2 the integer cast makes this 0. The stored rect is kept, so
                // each draw widens it from the same size.
                int offset = (int) (tmpRect.width() * ((int) (density - 1)) * 0.5f);

                tmpRect.left -= offset;
                tmpRect.right += offset;

                canvas.drawRect(tmpRect, mediaPaint);
            }

            // The analytics are centered in the same widened bounds that the media rects were
            // drawn with.
            for (int index = 0; index < mediaRects.size(); index++) {

                Rect tmpRect = new Rect(mediaRects.get(index));
                int offset = (int) (tmpRect.width() * ((int) (density - 1)) * 0.5f);

                tmpRect.left -= offset;
                tmpRect.right += offset;

                drawAnalytics(canvas, tmpRect, analyticsByRect.get(index));
            }
        }

        // draw media item portion we're on
        if (playingRect != null) {

            canvas.drawRect(playingRect, playingPaint);
        }

        // draw time labels
        if (timeLabels.size() > 0) {

            // A ConcurrentModificationException from the label list is swallowed, so labels are
            // skipped for that frame only.
            try {

                Iterator<TimeLabel> tmpIter = timeLabels.iterator();
                while (tmpIter.hasNext()) {

                    TimeLabel tmpLabel = tmpIter.next();
                    canvas.drawText(tmpLabel.text, tmpLabel.x, tmpLabel.y, timePaint);
                }

            } catch (ConcurrentModificationException cme) {

            }
        }

        // draw center
        if (centerRect != null) {

            canvas.drawRect(centerRect, centerPaint);
        }
    }

    /**
     * Stacks one dot per analytic, centered in drawBounds, then restores mediaPaint to the media
     * fill because the dots change that shared paint.
     */
    public void drawAnalytics(Canvas canvas, Rect drawBounds, List<EdgeAnalyticManager.Analytic> analyticsList) {

        if (analyticsByRect == null || analyticsList == null) return;
        if (analyticsList.size() <= 0) return;

        float density = SessionManager.instance.context.getResources().getDisplayMetrics().density;
        int spacing = (int) (3 * density);
        // The dot size is the per-dot share of the height minus spacing, capped at 10dp, then made
        // odd. For example, at density 2, height 100 and two analytics: spacing is 6, the share is
        // 100/2 - 6 = 44, the cap makes it 20, and it becomes 19.
        int size = Math.min((drawBounds.height() / analyticsList.size()) - spacing, (int) (10 * density));

        if (size % 2 == 0) {
            size -= 1;
        }

        int x = (drawBounds.left + (int) ((drawBounds.width() - size) * 0.5f));
        // Centers the stack vertically; for that example the stack is 2*25 - 6 = 44 px, so y = top
        // + 28.
        int y = (drawBounds.top + (int) ((drawBounds.height() - ((analyticsList.size() * (size + spacing)) - spacing)) * 0.5f));

        for (int i = 0; i < analyticsList.size(); i++) {

            EdgeAnalyticManager.Analytic an = analyticsList.get(i);
            drawAnalyticItem(canvas, an, x, y, size, spacing, i);
        }

        applyPaint(DrawType.MEDIA, null);
    }

    /**
     * Paints a filled circle and then a 4 px ring in a color adjusted from the analytic's own,
     * both with the shared mediaPaint.
     */
    public void drawAnalyticItem(Canvas canvas, EdgeAnalyticManager.Analytic an, int x, int y, int size, int spacing, int i) {

        Rect analyticDrawRect = new Rect(x, y + (2 * (size + spacing) * i), x + size, y + size);
        float radius = analyticDrawRect.width() * 0.5f;

        applyPaint(TimelineView.DrawType.ANALYTIC_FULL, an);
        canvas.drawCircle(analyticDrawRect.centerX(), analyticDrawRect.centerY(), radius, mediaPaint);

        applyPaint(TimelineView.DrawType.ANALYTIC_BORDER, an);
        canvas.drawCircle(analyticDrawRect.centerX(), analyticDrawRect.centerY(), radius, mediaPaint);
    }

    /**
     * Replaces mediaPaint with a new fill paint in the given color; later MEDIA draws use this
     * color.
     */
    public void setMediaColor(int renderColor) {
        mediaColor = renderColor;

        mediaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mediaPaint.setColor(mediaColor);
        mediaPaint.setStyle(Paint.Style.FILL);
    }

    public enum DrawType {

        NONE, MEDIA, ANALYTIC_FULL, ANALYTIC_BORDER
    }

    /**
     * Changes the single shared mediaPaint in place, creating it if needed. The ANALYTIC types
     * need a non-null analytic; MEDIA and NONE ignore it, and NONE leaves the paint unchanged.
     */
    public void applyPaint(DrawType drawType, EdgeAnalyticManager.Analytic analytic) {

        if (mediaPaint == null) mediaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        switch (drawType) {

            case MEDIA:

                mediaPaint.setColor(mediaColor);
                mediaPaint.setStyle(Paint.Style.FILL);
                break;

            case ANALYTIC_BORDER:

                mediaPaint.setColor(MathUtils.adjustColor(analytic.getColor(), 0.3f));
                mediaPaint.setStyle(Paint.Style.STROKE);
                mediaPaint.setStrokeWidth(4f);
                break;

            case ANALYTIC_FULL:

                mediaPaint.setColor(analytic.getColor());
                mediaPaint.setStyle(Paint.Style.FILL);
                break;

            case NONE:
                break;
        }
    }

    @Override
    public void onSizeChanged(int currentWidth, int currentHeight, int previousWidth, int previousHeight) {

        super.onSizeChanged(currentWidth, currentHeight, previousWidth, previousHeight);

        int paddingH = getPaddingLeft() + getPaddingRight();
        int paddingV = getPaddingTop() + getPaddingBottom();

        // Padding is removed so that all time-to-pixel maths works in content coordinates; rects
        // add the padding back.
        scrollingWidth = currentWidth - (float) paddingH;
        viewHeight = currentHeight - (float) paddingV;

        // center indicator rect
        centerRect = new RectF((float) (scrollingWidth / 2) - 0.5f, 0, (float) (scrollingWidth / 2) + 0.5f, viewHeight + getPaddingTop());
        // Moves the indicator right by the left padding so it sits at the center of the content
        // area.
        centerRect.offsetTo(centerRect.left + getPaddingLeft(), centerRect.top);
        rebuild(false);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public float getScrollingWidth() {
        return scrollingWidth;
    }

    public void setCameraHash(String key) {

        cameraHash = key;

        // Rebuilds with the new camera at once; without a delegate and a size this clears the draw
        // lists.
        refresh();
    }

    public void setDelegate(TimelineDelegate del) {

        // No rebuild happens here, so changes show on the next refresh or size change.
        delegate = del;
    }
}
