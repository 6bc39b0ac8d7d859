/*
 * Declares no methods; FileDownloadTask casts its listener to UploadScheduler.
 */
package app.upgrade.download;

public interface DownloadListener {
}
