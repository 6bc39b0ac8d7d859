/*
 * Fetches media pages and time ranges with background tasks and stores the returned media items
 * and events per camera hash, each camera getting a MediaCache with lookup-by-id maps and
 * time-keyed sparse arrays. loadItems starts either a first one-hour range fetch or a page fetch
 * that resumes from the stored oldest and newest ids. The results come back through onPageLoaded,
 * which fills the caches, merges the covered span into loadedRanges, queues follow-up range
 * fetches and notifies observers. The single-item callbacks (delete, thumbnail URL, video URL,
 * bitmap) patch cached items and pass results on to listeners. A result code with ordinal 3 or 20
 * clears all state through reset and then tells the SessionManager that media changed.
 */
package app.recording;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.camera.session.SessionManager;
import app.camera.add.Camera2;
import app.net.ResultCode;
import app.media.task.DeleteMediaDataTask;
import app.media.task.DeleteMediaResult;
import app.media.task.GetImageUrlDataTask;
import app.media.task.ImageDownloadTask;
import app.media.task.ImageResponse;
import app.media.task.ImageUrlResult;
import app.media.task.MediaDataResult;
import app.media.task.MediaDataTask;
import app.media.task.VideoUrlResponse;
import app.media.task.VideoUrlTask;
import app.playback.player.VideoPlayer;
import app.ref.ByteRange;
import app.ref.AppUtils;

import com.fenvotor.android.model.media.EventItem;
import com.fenvotor.android.model.media.GetMediaData;
import com.fenvotor.android.model.media.MediaItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Caches media items and events per camera, keyed by camera hash, and tracks which time ranges have
 * been loaded. All state is plain fields with no locking, so it relies on AsyncTask callbacks
 * arriving on the thread that started them.
 */
public class MediaCache2 {
    public SessionManager controller = null;
    public Context context = null;
    /**
     * Set from mediaData.vodHostname whenever a successful page carries one. It is not cleared by
     * reset.
     */
    public String cameraId = null;

    /**
     * Observers get page errors, cache errors and data-change notices.
     */
    public HashSet<CacheObserver> observers = new HashSet<CacheObserver>();
    /**
     * The thumbnail URL and bitmap callbacks cast each of these to VideoPlayer, so only
     * VideoPlayer instances may be registered here.
     */
    public HashSet<CacheCallback> responseListeners = new HashSet<CacheCallback>();
    /**
     * Receives the video URL results from onItemLoaded.
     */
    public HashSet<MediaCacheListener> cacheListeners = new HashSet<MediaCacheListener>();

    /**
     * While this is non-null, loadItems returns without doing anything. onPageLoaded clears it
     * when a result with statusCode 0 arrives.
     */
    public MediaDataTask pageFetchTask = null;
    /**
     * Only one range fetch runs at a time. fetchTimeRange queues further ranges in pendingRanges,
     * and onPageLoaded drains the queue one entry at a time.
     */
    public MediaDataTask rangeFetchTask = null;
    public ArrayList<ByteRange> pendingRanges = new ArrayList<ByteRange>();
    /**
     * In the shown code these three tasks are only cancelled and cleared, in reset.
     */
    public DeleteMediaDataTask eventTask = null;
    public ImageDownloadTask clipTask = null;
    public GetImageUrlDataTask thumbnailTask = null;
    /**
     * loadThumbnail cancels the previous task before it starts a new one. reset does not cancel
     * it.
     */
    public VideoUrlTask itemTask = null;

    public Date lastUpdated = new Date();
    /**
     * While both ids are null, loadItems takes the first-hour range path. onPageLoaded updates
     * them from incoming items, and they seed the next page fetch.
     */
    public String oldestItemId = null;
    public String newestItemId = null;

    /**
     * The MediaCache for a camera hash is created the first time an item or event for that hash
     * arrives.
     */
    public HashMap<String, MediaCache> itemsByCamera = new HashMap<String, MediaCache>();

    /**
     * Holds the time spans already fetched, in seconds. Overlapping spans are merged as each page
     * arrives.
     */
    public ArrayList<ByteRange> loadedRanges = new ArrayList<ByteRange>();

    /**
     * Hold the last two strings passed to a range fetch, so that follow-up fetches reuse them. A
     * non-null rangeStart also selects onFailureDetailed in onItemLoaded.
     */
    public String rangeStart = null;
    public String rangeEnd = null;

    public interface CacheObserver {
        void onPageError(ResultCode responseCode);
        void onCacheError(ResultCode responseCode);
        void onDataChanged();
    }

    public interface CacheCallback {
        void onImageUrlLoaded(String mediaId, String imageUrl, ResultCode result);
        void onBitmapLoaded(Bitmap bitmap, ResultCode result);
    }

    /**
     * Both methods are called for every video URL response whose code ordinal is not 3 or 20,
     * including successful ones.
     */
    public interface MediaCacheListener {
        void onFailure(String mediaId, String imageType, ResultCode responseCode);
        void onFailureDetailed(String mediaItem, String imageUrl, String imageName,
                               final String downloadUrl, final Boolean composite, ResultCode responseCode);
    }

    public MediaCache2(SessionManager controllerContext, Context context) {
        this.controller = controllerContext;
        this.context = context;
    }

    /**
     * The first-hour path does not set pageFetchTask, so calling again before a page exists
     * cancels the running range fetch and starts a new one.
     */
    public void loadItems(String startTimeIn, String endTimeIn) {

        if (pageFetchTask != null) {
            return;
        }
        lastUpdated = new Date();

        if (oldestItemId == null && newestItemId == null) {
            Long startTime = null;
            Long endTime = null;
            startTime = AppUtils.INSTANCE.millisToSeconds(new Date().getTime()) - 3600L;
            endTime = 3600L;

            if (rangeFetchTask != null) {
                rangeFetchTask.cancel(true);
                rangeFetchTask = null;
            }

            MediaDataTask rangeTask = new MediaDataTask(this, 1);
            rangeTask.startTime = startTime;
            rangeTask.endTime = startTime + endTime - 1;
            // The first string goes to storageLocation and the second to cameraHash, the same as
            // in fetchRange.
            rangeTask.storageLocation = startTimeIn;
            rangeTask.cameraHash = endTimeIn;
            rangeFetchTask = rangeTask;
            rangeFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
            rangeStart = startTimeIn;
            rangeEnd = endTimeIn;

        } else {
            String lastMediaId = oldestItemId;
            String lastCrMediaId = newestItemId;
            // Mode 0 marks a page fetch. onPageLoaded reads this back as statusCode 0 to know
            // which task field to clear.
            MediaDataTask newTask = new MediaDataTask(this, 0);
            newTask.lastMediaId = lastMediaId;
            newTask.lastCrMediaId = lastCrMediaId;
            pageFetchTask = newTask;
            pageFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        }
    }

    /**
     * Callers get their own list and their own ByteRange objects, so changing the copies leaves
     * loadedRanges as it is.
     */
    public ArrayList<ByteRange> copyRanges() {
        ArrayList<ByteRange> copies = new ArrayList<ByteRange>(loadedRanges.size());
        for (ByteRange range : loadedRanges) {
            copies.add(new ByteRange(range.start, range.length));
        }
        return copies;
    }

    /**
     * Any running range fetch is cancelled and replaced, not queued. The end is inclusive: start
     * 100 with length 60 fetches 100 to 159.
     */
    public final void fetchRange(ByteRange range, String startTimeIn, String endTimeIn) {

        if (rangeFetchTask != null) {
            rangeFetchTask.cancel(true);
            rangeFetchTask = null;
        }

        Long startTime = range.start;
        Long endTime = range.start + range.length - 1;
        MediaDataTask rangeTask = new MediaDataTask(this, 1);
        rangeTask.startTime = startTime;
        rangeTask.endTime = endTime;

        rangeTask.storageLocation = startTimeIn;
        rangeTask.cameraHash = endTimeIn;
        rangeFetchTask = rangeTask;
        rangeFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        rangeStart = startTimeIn;
        rangeEnd = endTimeIn;
    }

    /**
     * On ordinal 1, the deleted item is removed from its camera's id map and from its time bucket.
     * Other codes leave the cache alone, apart from the reset on ordinal 3 or 20.
     */
    public void onApiResponse(DeleteMediaResult result) {

        ResultCode responseCode = result.getResponseCode();
        switch (responseCode.ordinal()) {

            case 1: {
                MediaItem dItem = result.item;
                if ((dItem != null) && (dItem.cameraHash != null)) {
                    MediaCache selectedCache = itemsByCamera.get(dItem.cameraHash);
                    // A delete for a device that was never loaded has no cache and is skipped.
                    if ((selectedCache != null) && (dItem.mediaId != null) && (dItem.datetime != null)) {
                        selectedCache.itemsById.remove(dItem.getMediaKey());
                        // Time buckets are keyed by the item's datetime in milliseconds, the same
                        // key onPageLoaded uses when it adds items.
                        long key = dItem.datetime.getTime();
                        ArrayList<MediaItem> list = selectedCache.itemsByTime.get(key);
                        if (list != null) {

                            int removeIndex = -1;
                            for (int i = 0; i < list.size(); i++) {
                                MediaItem item = list.get(i);
                                if (item.getMediaKey().equals(dItem.getMediaKey())) {
                                    removeIndex = i;
                                    break;
                                }
                            }

                            if (removeIndex > -1) {
                                // When the matched item is the bucket's only entry, the whole key
                                // is removed, so no empty list stays in itemsByTime.
                                if (list.size() > 1) {
                                    list.remove(removeIndex);
                                } else {
                                    selectedCache.itemsByTime.remove(key);
                                }
                            }
                        }
                    }
                }
            }
            break;

            case 3:

            case 20:
                reset();
                controller.notifyMediaChanged();
                break;
        }
        // Runs for every response code, including the successful ordinal 1.
        for (CacheObserver observer : observers) {
            observer.onCacheError(responseCode);
        }
    }

    /**
     * The thumbnail URL is written to the cached item before the code is checked, so an error
     * result also overwrites it.
     */
    public void onItemUpdated(ImageUrlResult result) {
        String idStringLocal = null;
        MediaItem upItem = null;
        idStringLocal = MediaItem.buildMediaId(false, result.mediaId);
        upItem = findItem(idStringLocal);
        if (upItem != null) {
            upItem.setThumbnailUrl(result.imageUrl);
        }

        ResultCode responseCode = result.getResponseCode();
        switch (responseCode.ordinal()) {
            default: {
                String mediaId = result.mediaId;
                String imagePath = result.imageUrl;
                ResultCode localResponseCode = result.getResponseCode();
                for (CacheCallback listener : responseListeners) {
                    ((VideoPlayer)listener).onImageUrlLoaded(mediaId, imagePath, localResponseCode);
                }
                break;
            }
            case 3:

            case 20:
                reset();
                controller.notifyMediaChanged();
                break;
        }
    }

    /**
     * statusCode 0 is a page fetch and 1 is a range fetch. The matching task field is cleared so
     * that new fetches can start. Any other status returns without notifying anyone.
     */
    public void onPageLoaded(MediaDataResult result) {

        if (result.statusCode == 0) {
            pageFetchTask = null;
        } else if (result.statusCode == 1) {
            rangeFetchTask = null;
        } else {
            return;
        }

        ResultCode responseCode = result.getResponseCode();
        switch (responseCode.ordinal()) {
            case 1: {

                if (result.mediaData != null && result.mediaData.vodHostname != null) {
                    cameraId = result.mediaData != null ? result.mediaData.vodHostname : null;
                }

                // Page fetches only. With no timestamp, the end time is set to now in seconds. The
                // timestamp then becomes that of the earlier of the two referenced cached items.
                if(result.statusCode == 0) {
                    if (result.getTimestamp() == null) {
                        long currentTime = AppUtils.INSTANCE.millisToSeconds(new Date().getTime());
                        if (result.mediaData != null) {
                            result.mediaData.endTime = currentTime;
                        }
                    }

                    MediaItem crMediaItem = null;
                    if (result.cameraHash != null) {
                        String id = MediaItem.buildMediaId(false, result.cameraHash);
                        crMediaItem = findItem(id);
                    }
                    // Picks the earlier of the cameraHash item and the token item as the page
                    // timestamp. A token item that is not cached leaves the cameraHash item in place.
                    if (result.token != null) {
                        String id = MediaItem.buildMediaId(true, result.token);
                        MediaItem crTokenMediaItem = findItem(id);
                        if (crMediaItem != null) {
                            if (crTokenMediaItem != null && crTokenMediaItem.datetime.getTime() < crMediaItem.datetime.getTime()) {
                                crMediaItem = crTokenMediaItem;
                            }
                        } else {
                            crMediaItem = crTokenMediaItem;
                        }
                    }
                    // The item's datetime is in milliseconds and is converted to seconds to match
                    // the range units.
                    result.setTimestamp(crMediaItem == null ? result.getTimestamp() : AppUtils.INSTANCE.millisToSeconds(crMediaItem.datetime.getTime()));
                }

                // begin cache
                Long begin = result.timestamp != null ? result.timestamp : 0;
                Long end = result.getTimestamp();
                end = end != null ? end : 0;
                Long length = Math.max(end - begin, 0);
                ArrayList<MediaItem> arr = result.mediaData != null ? result.mediaData.media : new ArrayList<MediaItem>();
                // A null begin or end counts as 0. The length is end minus begin plus one, so
                // begin 100 and end 159 give a range of 60. An end below the begin gives a length
                // of 1.
                ByteRange newRange = new ByteRange(begin.longValue(), length.longValue() + 1);

                if (arr != null) {
                    for (MediaItem item : arr) {

                        // An item is skipped without a camera hash. It is also skipped when it lacks
                        // a date or mediaId, unless it carries crData, which supplies its own date
                        // and id below.
                        if (item.cameraHash == null || (item.datetime == null || item.mediaId == null) && item.crData == null) {
                            continue;
                        }

                        // This creates the camera's cache on the first valid item for that hash.
                        MediaCache selectedCache = itemsByCamera.get(item.cameraHash);
                        if (selectedCache == null) {
                            selectedCache = new MediaCache();
                            itemsByCamera.put(item.cameraHash, selectedCache);
                        }

                        // A crData item takes its date and id from crDate and crMediaId,
                        // overwriting the fields that were checked above.
                        if (item.crData != null) {
                            item.datetime = item.crDate;
                            item.mediaId = item.crMediaId;
                        }

                        // An item whose key is already cached is skipped. A crData item instead
                        // replaces the stored entry.
                        if (selectedCache.itemsById.get(item.getMediaKey()) != null && item.crData == null) {
                            continue;
                        }

                        selectedCache.itemsById.put(item.getMediaKey(), item);

                        // An item whose recordMode is not TRUE (false or null) updates
                        // oldestItemId, and one that is TRUE updates newestItemId. Each id is
                        // replaced when compareStrings returns -1 for the new id against the
                        // stored one.
                        if (!Boolean.TRUE.equals(item.recordMode)) {
                            if (oldestItemId != null) {
                                int oldestResult = AppUtils.INSTANCE.compareStrings(item.mediaId, oldestItemId);
                                AppUtils.INSTANCE.getInvalidIndex();
                                if (oldestResult == -1) {
                                    oldestItemId = item.mediaId;

                                }
                            } else {
                                oldestItemId = item.mediaId;

                            }
                        } else {
                            if (newestItemId != null) {
                                int newestResult = AppUtils.INSTANCE.compareStrings(item.mediaId, newestItemId);
                                AppUtils.INSTANCE.getInvalidIndex();
                                if (newestResult == -1) {
                                    newestItemId = item.mediaId;
                                }
                            } else {
                                newestItemId = item.mediaId;
                            }
                        }

                        // Items with the same datetime in milliseconds share one bucket list, in
                        // arrival order.
                        Long timestamp = item.datetime.getTime();
                        ArrayList<MediaItem> timestampEntries = selectedCache.itemsByTime.get(timestamp);
                        if (timestampEntries == null) {
                            timestampEntries = new ArrayList<MediaItem>(1);
                            selectedCache.itemsByTime.put(timestamp, timestampEntries);
                        }
                        timestampEntries.add(item);
                    }

                    // merge the downloaded range with overlapping loaded ranges
                    ArrayList<ByteRange> bonusRanges = new ArrayList<ByteRange>(loadedRanges);
                    // The loop runs over a copy so that entries can be removed from loadedRanges
                    // during it. Each range whose union with newRange is non-null is dropped, and
                    // newRange grows to that union.
                    for (ByteRange bonusRange : bonusRanges) {
                        ByteRange union = bonusRange.union(newRange);
                        if (union != null) {
                            loadedRanges.remove(bonusRange);
                            newRange = union;
                        }
                    }
                    // end union check
                }

                // This runs even when the item list was null. In that case the range is added
                // without merging.
                loadedRanges.add(newRange);

                ArrayList<EventItem> events = result.mediaData != null ? result.mediaData.crEvents : new ArrayList<EventItem>();
                if (events != null) {
                    for (EventItem item : events) {

                        // An event is skipped when it lacks a hash, date or id. Unlike items, a
                        // duplicate eventId is never replaced.
                        if (item.cameraHash == null || item.date == null || item.eventId == null) {
                            continue;
                        }

                        MediaCache selectedCache = itemsByCamera.get(item.cameraHash);
                        if (selectedCache == null) {
                            selectedCache = new MediaCache();
                            itemsByCamera.put(item.cameraHash, selectedCache);
                        }

                        if (selectedCache.eventsById.get(item.eventId) != null) {
                            continue;
                        }

                        selectedCache.eventsById.put(item.eventId, item);

                        Long timestamp = item.date.getTime();
                        ArrayList<EventItem> mapEntries = selectedCache.eventsByTime.get(timestamp);
                        if (mapEntries == null) {
                            mapEntries = new ArrayList<EventItem>(1);
                            selectedCache.eventsByTime.put(timestamp, mapEntries);
                        }
                        mapEntries.add(item);
                    }
                }

                // A response that is not marked completed asks for more data: the timestamp and
                // expiry are multiplied by 1000 because fetchTimeRange takes milliseconds and
                // converts back to seconds.
                if ((result.mediaData != null ? result.mediaData.completed == 1 : false) == false) {
                    if (result.getTimestamp() != null && result.expiry != null) {
                        fetchTimeRange((result.getTimestamp() * 1000), result.expiry * 1000, rangeStart, rangeEnd);
                    }
                }

                // After a range fetch, the oldest queued range is started unless a follow-up fetch
                // is already running, so queued ranges run one at a time in FIFO order.
                if (result.statusCode == 1) {
                    if (rangeFetchTask == null && pendingRanges.size() > 0) {
                        ByteRange range = pendingRanges.get(0);
                        pendingRanges.remove(0);
                        fetchRange(range, rangeStart, rangeEnd);
                    }
                }
                break;
            }

            // These codes discard all cached state, the ranges and the queue, then let the
            // controller refresh.
            case 3:
            case 20:{
                reset();
                controller.notifyMediaChanged();
                break;
            }

            default:
                for (CacheObserver observer : observers) {
                    observer.onPageError(responseCode);
                }
                break;
        }

        if ((pageFetchTask == null) && (rangeFetchTask == null) && (pendingRanges.size() > 0)) {

        }

        // Runs for each status 0 or 1 result, including after a reset and after errors.
        notifyObservers();
    }

    /**
     * The crVideo flag decides how the lookup id is built. The stream URL is stored only when the
     * cached item's type is TRUE.
     */
    public void onItemLoaded(VideoUrlResponse result) {

        String id = MediaItem.buildMediaId(result.crVideo, result.mediaId);
        MediaItem cacheItem = findItem(id);
        if ((cacheItem != null) && Boolean.TRUE.equals(cacheItem.type)) {
            cacheItem.videoUrl = result.streamingUrl;
        }

        ResultCode responseCode = result.getResponseCode();
        switch (responseCode.ordinal()) {
            default: {
                if(rangeStart != null) {
                    String mediaItem = result.mediaId;
                    String imageUrl = result.streamingUrl;
                    String imageName = result.mediaName;
                    String downloadUrl = result.downloadUrl;
                    Boolean composite = result.complete.booleanValue();
                    ResultCode localResponseCode = result.getResponseCode();
                    // Iterating over a copy lets a listener remove itself inside its callback
                    // without a ConcurrentModificationException.
                    HashSet<MediaCacheListener> tempListeners = new HashSet<>();
                    tempListeners.addAll(cacheListeners);
                    for (MediaCacheListener listener : tempListeners) {
                        listener.onFailureDetailed(mediaItem, imageUrl, imageName,
                                downloadUrl, composite, localResponseCode);
                    }
                }
                else {
                    String mediaId = result.mediaId;
                    String imageType = result.streamingUrl;
                    ResultCode localResponseCode = result.getResponseCode();
                    for (MediaCacheListener listener : new HashSet<MediaCacheListener>(cacheListeners)) {
                        listener.onFailure(mediaId, imageType, localResponseCode);
                    }
                }
                break;
            }

            case 3:
            case 20:
                reset();
                controller.notifyMediaChanged();
                break;
        }
    }

    /**
     * The bitmap goes to every response listener for any code except ordinal 3 or 20.
     */
    public void onBitmapLoaded(ImageResponse result) {
        ResultCode responseCode = result.getResponseCode();
        switch (responseCode.ordinal()) {
            default: {
                Bitmap bitmap = result.bitmap;
                for (CacheCallback listener : responseListeners) {
                    ((VideoPlayer)listener).onBitmapLoaded(bitmap, responseCode);
                }
                break;
            }
            case 3:
            case 20:
                reset();
                controller.notifyMediaChanged();
                break;
        }
    }

    /**
     * Searches every camera's id map and returns the first hit. HashMap order is not fixed, so if
     * the same key exists under two cameras, which one is returned is not defined.
     */
    public MediaItem findItem(String mediaItem) {
        MediaItem cacheItem = null;
        for (String key : itemsByCamera.keySet()) {
            MediaCache cache = itemsByCamera.get(key);
            if (cache != null) {
                cacheItem = cache.itemsById.get(mediaItem);
                if (cacheItem != null) {
                    return cacheItem;
                }
            }
        }
        return null;
    }

    /**
     * Clears cached items, events, ranges, the queue and both ids, so the next loadItems starts
     * again with the first-hour fetch. rangeStart, rangeEnd, cameraId, itemTask and all listeners
     * are kept.
     */
    public void reset() {
        if (pageFetchTask != null) {
            pageFetchTask.cancel(true);
            pageFetchTask = null;
        }
        if (rangeFetchTask != null) {
            rangeFetchTask.cancel(true);
            rangeFetchTask = null;
        }
        if (eventTask != null) {
            eventTask.cancel(true);
            eventTask = null;
        }
        if (clipTask != null) {
            clipTask.cancel(true);
            clipTask = null;
        }
        if (thumbnailTask != null) {
            thumbnailTask.cancel(true);
            thumbnailTask = null;
        }
        itemsByCamera.clear();
        loadedRanges.clear();
        oldestItemId = null;
        newestItemId = null;
        pendingRanges.clear();
        lastUpdated = new Date();
    }

    /**
     * Takes milliseconds and builds an inclusive range in seconds. For example, if the converted
     * bounds are 100 and 159, the length is 60. The range is queued while a range fetch runs and
     * started at once otherwise.
     */
    public void fetchTimeRange(long startTime, long endTime, String startTimeIn, String endTimeIn) {
        // convert start time and end time to timestamps
        long startTimestamp = AppUtils.INSTANCE.millisToSeconds(startTime);
        long endTimestamp = AppUtils.INSTANCE.millisToSeconds(endTime);
        ByteRange range = new ByteRange(startTimestamp, endTimestamp - startTimestamp + 1);
        if (rangeFetchTask != null) {
            pendingRanges.add(range);
            return;
        }

        fetchRange(range, startTimeIn,endTimeIn);
    }

    /**
     * Observers stay registered until removeObserver is called. Adding the same one twice keeps a
     * single entry.
     */
    public void addObserver(CacheObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);

        }

    }

    public void addCacheListener(MediaCacheListener listener) {
        if (!cacheListeners.contains(listener)) {
            cacheListeners.add(listener);
        }
    }

    /**
     * The previous task is cancelled first, so a null item only cancels. A new task needs a
     * non-empty mediaId or crData, and its result arrives in onItemLoaded.
     */
    public void loadThumbnail(MediaItem item, int tryToLoadThumbnail, Camera2 cameraModule) {
        if (itemTask != null) {
            itemTask.cancel(true);
            itemTask = null;
        }
        if (item == null) {
            return;
        }
        String mediaId = item.mediaId;
        if ((mediaId != null && mediaId.length() != 0) || item.crData != null) {
            VideoUrlTask task = new VideoUrlTask(this,item, tryToLoadThumbnail,
                    cameraModule);
            itemTask = task;
            itemTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);

        }
    }

    /**
     * Returns the live array, not a copy, or null for a camera that has no cache yet.
     */
    public EventItemSparseArray getEventsFor(String selectedDevice) {
        MediaCache cache = itemsByCamera.get(selectedDevice);
        return cache != null ? cache.eventsByTime : null;
    }

    public final void notifyObservers() {
        for (CacheObserver observer : observers) {
            observer.onDataChanged();
        }
    }

    public void removeObserver(CacheObserver observer) {
        if (observers.contains(observer)) {
            observers.remove(observer);
        }
    }

    public void removeCacheListener(MediaCacheListener listener) {
        if (cacheListeners.contains(listener)) {
            cacheListeners.remove(listener);
        }
    }

    /**
     * Returns the live array, not a copy, or null for a camera that has no cache yet. The keys are
     * datetimes in milliseconds.
     */
    public MediaItemSparseArray getItemsFor(String selectedDevice) {
        MediaCache cache = itemsByCamera.get(selectedDevice);
        return cache != null ? cache.itemsByTime : null;
    }

}
