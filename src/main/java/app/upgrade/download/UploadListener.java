package app.upgrade.download;

/**
 * Marker type only. UpgradeUploadOperation casts every instance to UploadQueue.
 */
public interface UploadListener {

}
