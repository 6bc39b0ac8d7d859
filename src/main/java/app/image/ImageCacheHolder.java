/*
 * Picasso listener that turns each failed load into ImageCache.notifyError on the held cache, so
 * the Uri's registered callback receives the exception.
 */
package app.image;

import android.net.Uri;

import com.squareup.picasso.Picasso;

public class ImageCacheHolder implements Picasso.Listener {

    public final ImageCache imageCache;

    public ImageCacheHolder(ImageCache imageCache) {

        this.imageCache = imageCache;
    }

    @Override
    public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
        ImageCache.notifyError(imageCache, uri, exception);
    }
}
