/*
 * Pairs a requested media id with its parsed image URL, which is null until set.
 */
package app.media.task;

import app.net.NetworkResult;

public class ImageUrlResult extends NetworkResult {
    public String imageUrl = null;
    public String mediaId = null;

    public ImageUrlResult(String mediaId) {
        this.mediaId = mediaId;
    }
}
