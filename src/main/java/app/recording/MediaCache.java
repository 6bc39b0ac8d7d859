/*
 * Holds media items and event items, each indexed twice: by string id in a HashMap and by time in
 * a sparse-array container.
 */
package app.recording;

import com.fenvotor.android.model.media.EventItem;
import com.fenvotor.android.model.media.MediaItem;

import java.util.HashMap;

public class MediaCache {

    public HashMap<String, MediaItem> itemsById = new HashMap<>();
    public HashMap<String, EventItem> eventsById = new HashMap<>();
    public MediaItemSparseArray itemsByTime = new MediaItemSparseArray();
    public EventItemSparseArray eventsByTime = new EventItemSparseArray();
}
