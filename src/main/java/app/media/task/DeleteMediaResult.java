/*
 * The outcome of a delete request, carrying the media item it concerns so the callback can
 * identify it.
 */
package app.media.task;

import com.fenvotor.android.model.media.MediaItem;

import app.net.NetworkResult;

public class DeleteMediaResult extends NetworkResult {

    public MediaItem item;

    public DeleteMediaResult(MediaItem item) {
        super();
        this.item = null;
        this.item = item;
    }
}
