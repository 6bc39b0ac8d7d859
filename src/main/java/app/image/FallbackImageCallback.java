package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Callback;

/**
 * Same as ImageLoadCallback on success. A failure is left to Picasso's listener (ImageCacheHolder),
 * which tells the registered callback.
 */
public class FallbackImageCallback implements Callback {
    public final ImageView imageView;
    public final Uri uri;

    public FallbackImageCallback(ImageCache cache, ImageView target, Uri uri) {
        this.imageView = target;
        this.uri = uri;
    }

    @Override
    public void onSuccess() {
        // The cast assumes the view holds a BitmapDrawable; any other drawable throws
        // ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        ImageCache.notifyLoaded(ImageCache.instance, uri, bitmap);
    }

    @Override
    public void onError() {}
}
