/*
 * Loads images through Picasso into off-screen ImageViews and reports each bitmap or failure to
 * the ImageCallback registered for its Uri. load picks a view per URI string, and fetchInto
 * registers the callback, chaining it onto any earlier one, before posting the Picasso request to
 * the main thread. The Picasso callbacks end in notifyLoaded or notifyError, which drop the view,
 * then remove and fire the callback. DiskCache is a Picasso Cache that keeps the bitmaps map in
 * front of PNG files in the app cache directory. All three maps are guarded by this object's
 * monitor.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import app.camera.session.SessionManager;
import app.log.AppLogger;
import app.ref.AppUtils;
import com.squareup.picasso.Cache;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Shared image loader over the Picasso instance held in picasso. The maps are plain HashMaps, keyed by
 * URI string, cache key or Uri.
 */
public class ImageCache {
    /**
     * Must be assigned before any load, fetch, cancel or evict, since each uses it without a
     * check.
     */
    public Picasso picasso;
    /**
     * Keeps the view for each URI string while its load is pending; notifyLoaded and notifyError
     * drop it.
     */
    public HashMap<String, ImageView> imageViews = new HashMap<>();
    public HashMap<String, Bitmap> bitmaps = new HashMap<>();
    /**
     * At most one entry per Uri: fetchInto chains a newer callback onto an earlier one, and notify
     * removes the entry before firing it.
     */
    public HashMap<Uri, ImageCallback> callbacks = new HashMap<>();

    /**
     * ImageLoadCallback and FallbackImageCallback report to this instance.
     */
    public static volatile ImageCache instance = new ImageCache();

    public static ImageCache getInstance() {
        return instance;
    }

    /**
     * notifyError passes the callback's own getTimestamp() as setId to onLoadError.
     */
    public interface ImageCallback {
        void onBitmapLoaded(Bitmap bitmap);
        void onLoadError(Exception error, long setId);
        long getTimestamp();
    }

    /**
     * Picasso Cache backed by the outer bitmaps map plus PNG files; map access locks the outer
     * ImageCache, so it shares the loader's lock.
     */
    public class DiskCache implements Cache {
        public final File cacheDir;

        public DiskCache(Context appContext, ImageCacheHolder handle) {
            File mainDir = new File(appContext.getApplicationContext().getCacheDir(), "cc-picasso-cache");
            // If the directory is missing and cannot be made, cacheDir is left null.
            if (!mainDir.exists() && !mainDir.mkdirs()) {
                this.cacheDir = null;
            }
            else this.cacheDir = mainDir;
        }

        @Override
        public Bitmap get(String key) {
            Bitmap bitmap = null;

            // Memory is checked first. A file hit is decoded outside the lock and then kept in the
            // map, so the next get for that key skips the disk.
            synchronized (ImageCache.this) {
                bitmap = bitmaps.get(key);
            }

            if (bitmap == null) {
                String fileName = fileNameFor(key);
                String localPath = new File(cacheDir, fileName).getAbsolutePath();
                File file = new File(localPath);

                if (file.exists()) {
                    bitmap = BitmapFactory.decodeFile(localPath);
                }

                if (bitmap != null) {
                    synchronized (ImageCache.this) { bitmaps.put(key, bitmap); }
                }
            }

            return bitmap;
        }

        @Override
        public void set(String key, Bitmap bitmap) {
            // A null bitmap is ignored. The PNG is written before the map is updated, and a failed
            // write is only printed, so the map still gets the bitmap.
            if (bitmap != null) {
                String fileName = cacheFileName(ImageCache.this, key);
                String localPath = new File(cacheDir, fileName).getAbsolutePath();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte image[] = stream.toByteArray();

                if (localPath != null) {
                    try {
                        // Written beside the file and renamed over it, so a reader never decodes half a PNG.
                        File part = new File(localPath + "." + Thread.currentThread().getId() + ".part");
                        // The thread id in the temp name keeps concurrent writers of one key
                        // apart.
                        FileOutputStream fos = new FileOutputStream(part);
                        fos.write(image, 0, image.length);
                        fos.close();
                        // If the rename fails, the temp file is deleted and any older file stays
                        // as it was.
                        if (!part.renameTo(new File(localPath))) part.delete();
                    }

                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                synchronized (ImageCache.this) { bitmaps.put(key, bitmap); }
            }
        }

        @Override
        public void clearKeyUri(String key) {
            String fileName = cacheFileName(ImageCache.this, key);
            File file = new File(cacheDir, fileName);
            // The log line appears only when a file was actually deleted; the map entry is removed
            // either way.
            if (file.delete()) {
                AppLogger.log(SessionManager.instance.context, "cc-picasso-cache", "Successfully Deleted Picasso");
            }
            synchronized (ImageCache.this) { bitmaps.remove(key); }
        }

        @Override
        public int maxSize() {
            // Fixed value; size() counts files, not bytes.
            return 1000;
        }

        @Override
        public int size() {
            // Returns 0 when the directory cannot be listed.
            String [] list = cacheDir.list();
            return list != null? list.length : 0;
        }

        @Override
        public void clear() {
            // The memory map is cleared before the files, which are deleted one by one.
            synchronized (ImageCache.this) { bitmaps.clear(); }
            String [] list = cacheDir.list();
            if (list != null) for (String name : list) new File(cacheDir, name).delete();
        }
    }

    /**
     * Derives the PNG name for a cache key: cut at the first "resize", keep only letters and
     * digits, drop the first 15 of them and add ".png". For "key-0123456789abcdefXYZ resize 100"
     * this gives "key0123456789abcdefXYZ", then "cdefXYZ.png". A key with fewer than 15 letters
     * and digits before "resize" makes substring throw.
     */
    public final String fileNameFor(String key) {
        String fileName = key;
        int index_ = fileName.indexOf("resize");
        if (index_ != -1) {
            fileName = fileName.substring(0, index_);
        }
        fileName = fileName.replaceAll("[^A-Za-z0-9]", "");
        fileName = fileName.substring(15);
        fileName = String.format("%s.png", fileName);
        return fileName;
    }

    public static String cacheFileName(ImageCache cache, String key) {
        return cache.fileNameFor(key);
    }

    /**
     * Reuses the pending view for this URI string or creates one with the given context, so a
     * repeated load before the first finishes draws into the same view.
     */
    public void load(Context context, Uri uri, int width, int height, ImageCallback cb) {

        ImageView view;
        synchronized (this) {
            view = imageViews.get(uri.toString());

            if (view == null) {
                view = new ImageView(context);
                imageViews.put(uri.toString(), view);
            }
        }

        fetchInto(uri, view, width, height, cb);
    }

    /**
     * Cache-only read with the OFFLINE network policy. With both sizes positive the image is
     * resized and center-cropped; otherwise it loads at full size. Results go to target.
     */
    public void loadFromCache(String key, int width, int height, Target target) {
        RequestCreator creator;

        if(width > 0 && height > 0) {
            creator = picasso.load(key);
            creator.networkPolicy(NetworkPolicy.OFFLINE);
            creator.resize(width, height).centerCrop();
        }

        else {
            creator = picasso.load(key);
            creator.networkPolicy(NetworkPolicy.OFFLINE);
        }

        creator.into(target);
    }

    /**
     * A null cb registers nothing and leaves any earlier callback for the Uri in place.
     */
    public void fetchInto(final Uri uri, final ImageView view,
               final int width, final int height, final ImageCallback cb) {
        if (cb != null) {
            // A load of a Uri still loading for another view (a camera's tile on two pages of the
            // camera list) keeps the callback registered before it: both are told.
            synchronized (this) {
            final ImageCallback earlier = callbacks.get(uri);
            // Each later load wraps the previous entry, so callbacks fire in registration order;
            // the wrapper reports the newest cb's timestamp.
            callbacks.put(uri, earlier == null ? cb : new ImageCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    earlier.onBitmapLoaded(bitmap);
                    cb.onBitmapLoaded(bitmap);
                }

                @Override
                public void onLoadError(Exception error, long setId) {
                    earlier.onLoadError(error, setId);
                    cb.onLoadError(error, setId);
                }

                @Override
                public long getTimestamp() {
                    return cb.getTimestamp();
                }
            });
            }
        }

        // The Picasso request is posted to the main thread.
        AppUtils.INSTANCE.runOnMainThread(new AppUtils.Callback() {
            @Override
            public void run() {
                RequestCreator creator;
                if (width > 0 && height > 0) {
                    creator = picasso.load(uri);
                    // Both caches are skipped, so every call fetches again. The view's current
                    // drawable serves as the placeholder, so the old image stays until the new one
                    // lands.
                    creator.memoryPolicy(MemoryPolicy.NO_CACHE);
                    creator.networkPolicy(NetworkPolicy.NO_CACHE);
                    creator.placeholder(view.getDrawable());
                    creator.noFade();
                    creator.resize(width, height);
                    creator.centerInside();
                    creator.tag(uri);
                    // If an error is reported twice, notifyError removes the callback before
                    // firing it, so only the first report reaches it.
                    creator.into(view, new ImageLoadCallback(ImageCache.this, view, uri));
                }

                else {
                    creator = picasso.load(uri);
                    creator.memoryPolicy(MemoryPolicy.NO_CACHE);
                    creator.networkPolicy(NetworkPolicy.NO_CACHE);
                    creator.placeholder(view.getDrawable());
                    creator.noFade();
                    creator.tag(uri);
                    // Unsized loads use FallbackImageCallback, whose onError is empty.
                    creator.into(view, new FallbackImageCallback(ImageCache.this, view, uri));
                }
            }
        });
    }

    /**
     * The view is dropped first, then the callback is removed and gets the error, so it fires at
     * most once.
     */
    public static void notifyError(ImageCache cache, Uri uri, Exception error) {
        cache.removeView(uri, false);

        ImageCallback callback;
        synchronized (cache) {
            callback = cache.callbacks.remove(uri);
        }
        if (callback != null) {
            callback.onLoadError(error, callback.getTimestamp());
        }
    }

    /**
     * Same order as notifyError: the view is dropped, then the callback is removed under the lock
     * and called outside it.
     */
    public static void notifyLoaded(ImageCache cache, Uri uri, Bitmap bitmap) {
        cache.removeView(uri, false);

        ImageCallback callback;
        synchronized (cache) {
            callback = cache.callbacks.remove(uri);
        }
        if (callback != null) {
            callback.onBitmapLoaded(bitmap);
        }
    }

    /**
     * Acts only when a view is registered for the URI; with cancel true it also drops the callback
     * and invalidates Picasso's entry.
     */
    public synchronized void removeView(Uri uri, boolean cancel) {
        if (uri != null) {
            ImageView view = imageViews.get(uri.toString());

            if (view != null) {
                imageViews.remove(uri.toString());
                if (cancel) cancel(uri);
            }
        }
    }

    /**
     * Calling removeView from here is fine, because both methods lock this same instance.
     */
    public synchronized void cancel(Uri uri) {
        removeView(uri, false);

        if (callbacks.containsKey(uri)) {
            callbacks.remove(uri);
        }

        picasso.invalidate(uri);
    }

    /**
     * Null keys are ignored; otherwise Picasso's cached entry for the key is invalidated.
     */
    public void evict(String key) {
        if (key != null) {
            picasso.invalidate(key);
        }
    }

    public void evict(Uri uri) {
        if (uri != null) {
            picasso.invalidate(uri);
        }
    }

    /**
     * Stores the bitmap in the memory map only, under the key followed by a newline: a bitmap put
     * as "k" is found by DiskCache.get with "k" plus a newline, not with "k".
     */
    public void putBitmap(Bitmap bitmap, String key) {
        if (bitmap != null) {
            key += "\n";
            synchronized (this) { bitmaps.put(key, bitmap); }
        }
    }
}
