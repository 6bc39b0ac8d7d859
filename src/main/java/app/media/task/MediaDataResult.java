/*
 * Holds a media data request's status, parsed data, camera hash, token and expiry. getTimestamp
 * returns mediaData's end time, or null when there is no mediaData. setTimestamp fills a separate
 * field that getTimestamp does not read.
 */
package app.media.task;

import com.fenvotor.android.model.media.GetMediaData;

import app.net.NetworkResult;

public class MediaDataResult extends NetworkResult {

    public int statusCode;
    public GetMediaData mediaData;
    public String cameraHash;
    public Long timestamp;
    public String token;
    public Long expiry;

    public MediaDataResult(int status) {
        super();
        this.statusCode = -1;
        this.mediaData = null;
        this.cameraHash = null;
        this.token = null;
        this.statusCode = status;
    }

    public Long getTimestamp() {
        return this.mediaData != null ? this.mediaData.endTime : null;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
