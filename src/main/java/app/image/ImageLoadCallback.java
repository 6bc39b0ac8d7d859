/*
 * Picasso callback for sized loads. On success it reports the bitmap now shown in the target view
 * through notifyLoaded, and on failure it calls notifyError with a null exception, both on
 * ImageCache.instance.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Callback;

public class ImageLoadCallback implements Callback {

    public final ImageView imageView;
    public final Uri uri;

    public ImageLoadCallback(ImageCache cache, ImageView target, Uri uri) {
        this.imageView = target;
        this.uri = uri;
    }

    @Override
    public void onSuccess() {
        // Expects the view's drawable to be a BitmapDrawable, since it is cast without a check.
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        ImageCache.notifyLoaded(ImageCache.instance, uri, bitmap);
    }

    @Override
    public void onError() {
        ImageCache.notifyError(ImageCache.instance, uri, null);
    }
}
