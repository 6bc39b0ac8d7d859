/*
 * Wraps one camera's CameraSettings and exposes its fields, snapshot URLs and cached bitmaps. Most
 * string getters resolve a JSON field name from app string resources through SessionManager's
 * context and read it from the settings map via getField, so they need that context to be ready
 * and return null when settings is null. A snapshot URL combines the camera hash with the quality
 * path that CameraSettings.getQualityFor picks for the image size. loadBitmap reads that URL
 * through ImageCache, and play evicts the same URL from it. Ordering and equality both go by the
 * settings hash.
 */
package app.camera.add;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.camera.session.SessionManager;
import app.storage.StorageConfig;
import app.image.ImageCache;
import app.camera.snapshot.SnapshotManager;
import app.ids.StringResources;
import app.ref.AppUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.Collator;

public class Camera2 implements Comparable {

    /**
     * Public and mutable, and the constructor may store null; then getField, getCapabilities and
     * hasAnalytics return null or false, while buildUrl, getPath, play, compareTo, equals and
     * toString throw NullPointerException.
     */
    public CameraSettings settings = null;

    public Camera2(CameraSettings settings) {
        this.settings = settings;
    }

    /**
     * Mutable box for the anonymous Target to write into, since a local variable captured by the
     * inner class must be effectively final.
     */
    public class BitmapHolder {
        public Bitmap bitmap;

        private BitmapHolder() {
        }
    }

    public enum MountLocation {
        WALL,
        CEILING,
        GROUND
    }

    /**
     * A constant 8, independent of the camera's settings.
     */
    public int getMaxConnections() {
        return 8;
    }

    public static class Placement {
        public MountLocation location;
        public String label = null;
    }

    /**
     * Returns holder.bitmap as soon as loadFromCache returns, so the result is non-null only if
     * ImageCache called onBitmapLoaded before returning; a failure or a later callback leaves it
     * null.
     */
    public Bitmap loadBitmap(SnapshotManager.ImageSize size, int width, int height) {

        final BitmapHolder holder = new BitmapHolder();
        Target target = new Target() {
            @Override
            public void onBitmapFailed(Drawable drawable) {
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                holder.bitmap = bitmap;
            }
        };

        String path = buildUrl(size);
        ImageCache.instance.loadFromCache(path, width, height, target);

        return holder.bitmap;
    }

    /**
     * Passes 0 for both width and height to the three-argument overload.
     */
    public Bitmap loadBitmap(SnapshotManager.ImageSize size) {
        return loadBitmap(size, 0, 0);
    }

    /**
     * Example: for an image size whose ordinal is 0 or 1 the path is the camera's quality value;
     * for any later size getQualityFor yields null, and that null is passed on as the path.
     */
    public String buildUrl(SnapshotManager.ImageSize size) {
        String hash = getHash();
        String path = settings.getQualityFor(size);
        return SnapshotManager.instance.buildUrl(hash, path, null);
    }

    public StorageConfig getCapabilities() {
        return settings != null ? settings.capabilities : null;
    }

    /**
     * The field name comes from a string resource, so the actual JSON key is set by resources
     * rather than by this code.
     */
    public String getHash() {
        return (String) getField(SessionManager.instance.context.getResources().getString(StringResources.json_field_camera_hash));
    }

    public String getLabels() {
        return (String) getField(SessionManager.instance.context.getResources().getString(StringResources.json_field_camera_labels));
    }

    public String getMac() {
        return (String) getField(SessionManager.instance.context.getResources().getString(StringResources.json_field_camera_mac));
    }

    public String getModel() {
        return (String) getField(SessionManager.instance.context.getResources().getString(StringResources.json_field_camera_model));
    }

    public String getName() {
        return (String) getField(SessionManager.instance.context.getResources().getString(StringResources.json_field_camera_name));
    }

    public String getPassword() {
        return (String) getField(SessionManager.instance.context.getResources().getString(StringResources.json_field_camera_password));
    }

    public String getPath(SnapshotManager.ImageSize size) {
        return settings.getQualityFor(size);
    }

    public String getQuality() {
        return (String) getField(SessionManager.instance.context.getResources().getString(StringResources.json_field_camera_quality));
    }

    public String getToken() {
        return (String) getField(SessionManager.instance.context.getResources().getString(StringResources.json_field_camera_token));
    }

    public String getType() {
        return (String) getField(SessionManager.instance.context.getResources().getString(StringResources.json_field_camera_type));
    }

    public String getUsername() {
        return (String) getField(SessionManager.instance.context.getResources().getString(StringResources.json_field_camera_username));
    }

    /**
     * Casts the stored value to String, so a non-String value under key throws ClassCastException;
     * a missing key or null settings gives null.
     */
    public final Object getField(String key) {
        return settings != null ? (String) settings.values.get(key) : null;
    }

    /**
     * False when settings is null; otherwise AppUtils.isTruthyString judges the stored capability
     * value, which is read under a key from AppUtils.getAppString.
     */
    public boolean hasAnalytics() {
        AppUtils appUtils = AppUtils.INSTANCE;
        return settings != null
                ? appUtils.isTruthyString(settings.getValue(appUtils.getAppString(StringResources.CAMERA_CAPABILITIES_ANALYTICS)))
                : false;
    }

    /**
     * Builds the same URL that buildUrl would and evicts that entry from ImageCache; nothing is
     * loaded or shown here.
     */
    public void play(SnapshotManager.ImageSize size) {

        String hash = getHash();
        String path = settings.getQualityFor(size);
        String uri = SnapshotManager.instance.buildUrl(hash, path, null);

        ImageCache.instance.evict(uri);
    }

    /**
     * Compares the settings hashes with the default-locale Collator; o must be a Camera2, or a
     * ClassCastException is thrown.
     */
    @Override
    public int compareTo(Object o) {
        return Collator.getInstance().compare(settings.getHash(), ((Camera2) o).settings.getHash());
    }

    /**
     * Two cameras are equal when their settings hashes are equal strings; a null hash on this side
     * throws NullPointerException, and a null hash on the other side gives false.
     */
    @Override
    public boolean equals(Object obj) {

        boolean result = false;

        if (obj instanceof Camera2) {

            Camera2 other = (Camera2) obj;

            result = settings.getHash().equals(other.settings.getHash());

        }

        return result;

    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder("Camera Name: ");
        sb.append(settings.getName());

        return sb.toString();

    }

    public CameraSettings getSettings() {
        return settings;
    }
}
