package app.upgrade.download;

import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.upgrade.center.UpgradeCenterManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the upgrade center's file transfers in a worker pool: the firmware and SDK downloads, and
 * the upload operations that report back through it. Each running transfer is registered in the
 * queue under its local path until it finishes.
 */
public class UploadScheduler implements DownloadListener, app.upgrade.download.UploadListener {

    /**
     * What a transfer reports to the upgrade center for an item and target.
     */
    public interface UploadListener {
        void onItemIdle(UpgradeCenterItem item, UpgradeCenterItem.UpgradeTarget target);

        void setItemProgress(UpgradeCenterItem item, UpgradeCenterItem.UpgradeTarget target, int progress);

        void setItemFiles(UpgradeCenterItem item, UpgradeCenterItem.UpgradeTarget target, List<String> files);

        void handleItemUpdate(UpgradeCenterItem item, UpgradeCenterItem.UpgradeTarget target);

        void handleUploadError(UpgradeCenterItem item, UpgradeCenterItem.UpgradeTarget target);
    }

    /**
     * One transfer at a time; the others wait in the pool's queue.
     */
    public static class WorkerPool extends ThreadPoolExecutor {
        public WorkerPool() {
            super(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }
    }

    /**
     * The running transfers by local path.
     */
    public static class TransferQueue {
        public HashMap<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
    }

    public WeakReference<UpgradeCenterManager> managerRef;
    /** Created on first use; set back to null when it is shut down. */
    public WorkerPool pool;
    public TransferQueue queue = new TransferQueue();

    public UploadScheduler(UpgradeCenterManager manager) {
        this.managerRef = new WeakReference<UpgradeCenterManager>(manager);
    }

    public final WorkerPool getPool() {
        if (pool == null) {
            pool = new WorkerPool();
        }
        return pool;
    }

    public void queueFirmwareDownload(UpgradeCenterItem item) {
        queueDownload((String) item.properties.get("FIRMWARE_FILE_URL", true), item.getFirmwareFilePath(), UpgradeCenterItem.UpgradeTarget.FIRMWARE);
    }

    public void queueSdkDownload(UpgradeCenterItem item) {
        queueDownload((String) item.properties.get("SDK_FILE_URL", true), item.getSdkFilePath(), UpgradeCenterItem.UpgradeTarget.SDK);
    }

    public void queueFirmwareUpload(UpgradeCenterItem item) {
        queueUpload(item, item.getFirmwareFilePath(), UpgradeCenterItem.UpgradeItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_UPLOAD, UpgradeCenterItem.UpgradeTarget.FIRMWARE);
    }

    public void queueSdkUpload(UpgradeCenterItem item) {
        queueUpload(item, item.getSdkFilePath(), UpgradeCenterItem.UpgradeItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD, UpgradeCenterItem.UpgradeTarget.SDK);
    }

    /**
     * Sends the downloaded file to the camera at the URL and with the method the item gives for the
     * upload state. A POST goes as a multipart form; a camera that installs what it receives
     * (canInstall) reports its progress line by line, so that answer is read as a stream. One
     * upload per item and target at a time.
     */
    public final void queueUpload(UpgradeCenterItem item, String localPath, UpgradeCenterItem.UpgradeItemState state, UpgradeCenterItem.UpgradeTarget target) {
        String key = item.getId() + "_" + target;
        if (queue.tasks.containsKey(key)) {
            return;
        }
        String method = item.getHttpMethod(state);
        UpgradeUploadOperation.UploadParams params = new UpgradeUploadOperation.UploadParams(key, localPath, item.getAddress(), 600,
                "file", new java.io.File(localPath).getName(), item.buildLocalIpUrl(state), method, true, "POST".equals(method), item.canInstall(target));
        UpgradeUploadOperation task = new UpgradeUploadOperation(params, item, this, target);
        queue.tasks.put(key, task);
        task.executeOnExecutor(getPool(), (Void[]) null);
    }

    /**
     * Items that need the same file share one download: a path that is already queued is not
     * fetched again, and the finished download marks every item waiting on it.
     */
    public final void queueDownload(String url, String localPath, UpgradeCenterItem.UpgradeTarget target) {
        if (queue.tasks.containsKey(localPath)) {
            return;
        }
        FileDownloadTask task = new FileDownloadTask(url, localPath, this, target);
        queue.tasks.put(localPath, task);
        task.executeOnExecutor(getPool(), (Object[]) null);
    }

    /**
     * A failed download leaves the queue, and each item that waited on it fails for that target.
     */
    public void onDownloadFailed(FileDownloadTask task, UpgradeCenterItem.UpgradeTarget target) {
        queue.tasks.remove(task.getLocalPath());
        UpgradeCenterManager manager = managerRef.get();
        if (manager != null) {
            for (UpgradeCenterItem item : manager.findDownloadingItems(task.getLocalPath(), target)) {
                manager.handleUploadError(item, target);
            }
        }
    }
}
