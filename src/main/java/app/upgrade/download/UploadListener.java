package app.upgrade.download;

/**
 * Marker type only. UpgradeUploadOperation casts every instance to UploadScheduler.
 */
public interface UploadListener {

}
