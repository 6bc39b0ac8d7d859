/*
 * Downloads a file on a background thread into memory, then on the main thread writes it to
 * localPath and starts uploads for items waiting on it. The listener is held weakly and cast to
 * UploadScheduler; its managerRef gives the UpgradeCenterManager, which finds items by local path
 * and upgrade target. doInBackground checks connectivity and the insecure-connection setting,
 * requires status 200, and reads in 4 KiB chunks while publishing whole-percent progress.
 * onPostExecute saves the bytes, drops the task from the scheduler's queue and calls beginUpload
 * for each matching item. Any failure goes to the scheduler's onDownloadFailed.
 */
package app.upgrade.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.camera.command.BinaryResponse;
import app.camera.command.CameraCommandTask;
import app.camera.session.SessionManager;
import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.ids.BoolIds;
import app.ids.StringResources;
import app.log.AppLogger;
import app.net.ResultCode;
import app.upgrade.center.UpgradeCenterItemStateCallback;
import app.upgrade.center.UpgradeCenterManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class FileDownloadTask extends DownloadTask {

    public String url;
    public String localPath;
    public WeakReference<DownloadListener> listenerRef;
    /**
     * Last whole percent passed on to items; it starts at 0, so a published 0 notifies nobody.
     */
    public int progress;
    public UpgradeCenterItem.UpgradeTarget upgradeType;

    /**
     * The log tag is CameraCommandTask's simple name, so download log lines appear under that
     * name.
     */
    public static final String TAG = CameraCommandTask.class.getSimpleName();

    public FileDownloadTask(String url, String localPath, DownloadListener context, UpgradeCenterItem.UpgradeTarget type) {
        this.url = url;
        this.localPath = localPath;
        this.listenerRef = new WeakReference<>(context);
        this.upgradeType = type;
    }

    @SuppressWarnings("NewApi")
    @Override
    public Object doInBackground(Object[] params) {

        // A null URL gives a null result, which onPostExecute treats as a failure.
        if (url == null) return null;
        UploadScheduler scheduler = (UploadScheduler) listenerRef.get();
        if (scheduler.managerRef.get() != null) {
            // The manager is told about the path and target before any network work starts.
            scheduler.managerRef.get().onStateSync(localPath, upgradeType);
        }
        BinaryResponse response = new BinaryResponse();
        ConnectivityManager cm = (ConnectivityManager) SessionManager.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        // With no connected active network, the task returns NETWORK_FAILURE without opening a
        // connection.
        if(!isConnected) {
            response.setResponseCode(ResultCode.NETWORK_FAILURE);
            return response;
        }

        URL obj;
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        long totalRead = 0;
        int fileSize;
        byte[] chunk;
        int chunkSize = 1024 * 4;

        try {
            obj = new URL(url);
            // Plain http is refused with INSECURE_CONNECTION unless the ALLOW_INSECURE_CONNECTION
            // resource is true.
            if(obj.getProtocol().equalsIgnoreCase("http") && SessionManager.context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION) == false) {
                response.setResponseCode(ResultCode.INSECURE_CONNECTION);
                return response;
            }

            // With that resource true, https connections get an AllowAllHostnameVerifier, which
            // applies the default hostname check.
            if (SessionManager.context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION) && obj.getProtocol().equalsIgnoreCase("https")) {
                AllowAllHostnameVerifier allowAllHostnameVerifier = new AllowAllHostnameVerifier();

                HttpsURLConnection secureConnection = (HttpsURLConnection) obj.openConnection();
                secureConnection.setHostnameVerifier(allowAllHostnameVerifier);
                conn = secureConnection;
            } else {
                conn = (HttpURLConnection) obj.openConnection();
            }
            conn.addRequestProperty("Accept-Encoding", "");
            // Files the app's own service hosts are fetched signed in, as its other calls are.
            if (obj.getAuthority().equals(SessionManager.context.getString(StringResources.api_url_host_name))) {
                conn.addRequestProperty("Authorization", AppLogger.getAuthToken(SessionManager.context));
                conn.addRequestProperty("X-Device-ID", AppLogger.getDeviceId(SessionManager.context));
            }
            conn.connect();

            // Any status other than 200 returns BAD_REQUEST without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                response.setResponseCode(ResultCode.BAD_REQUEST);
                return response;
            }

            // this will be useful to display download percentage
            fileSize = conn.getContentLength();
            // might be -1: server did not report the length
            is = conn.getInputStream();
            baos = new ByteArrayOutputStream();
            chunk = new byte[chunkSize];

            // Cancellation is checked once per chunk; a cancelled AsyncTask gets onCancelled
            // instead of onPostExecute, so the returned null triggers neither a save nor a failure
            // report.
            for (int read; (read = is.read(chunk)) != -1; ) {
                if(isCancelled()) {
                    is.close();
                    return null;
                } else {
                    totalRead = totalRead + read;
                    if (fileSize > 0) { // only if total length is known
                        // Whole percent downloaded, e.g. 3000 of 12000 bytes gives 25; the items
                        // and listeners hear it on the main thread (onProgressUpdate).
                        publishProgress((int) Math.floor(100L * totalRead / fileSize));
                    }
                    // The whole file is kept in memory until the end of the stream.
                    baos.write(chunk, 0, read);
                }
            }

            response.setBody(baos.toByteArray());
            response.setResponseCode(ResultCode.SUCCESS);

        } catch (Exception e) {
            // Any exception, including a malformed URL or an I/O error, ends as BAD_REQUEST; the
            // message is logged only when it is non-null.
            if(e.getMessage() != null) {
                AppLogger.log(SessionManager.context, TAG, e.getMessage());
            }
            response.setResponseCode(ResultCode.BAD_REQUEST);
        } finally {
            // Failures while closing streams are ignored, and the connection is always
            // disconnected.
            try {
                if (is != null) is.close();
            } catch (IOException e) {

            }
            try {
                if (baos != null) baos.close();
            } catch (IOException e) {

            }
            if(conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    @Override
    public void onPostExecute(Object result) {
        final BinaryResponse response = (BinaryResponse) result;

        // Only a successful response is saved; a null result, an error code or a failed write
        // falls through to the scheduler's onDownloadFailed.
        if(response != null && response.isSuccess()) {
            byte[] fileBytes = response.body;
            File file = new File(localPath);
            File parent = file.getParentFile();
            // The parent directory is created if it is missing, and saveFile clears its files
            // before writing.
            boolean writeResult = (parent.exists() || parent.mkdirs()) && saveFile(fileBytes, parent, file);
            if (writeResult == true) {
                UploadScheduler scheduler = (UploadScheduler) listenerRef.get();
                // The scheduler's queue is keyed by local path, so the finished task is removed
                // under that key.
                scheduler.queue.tasks.remove(getLocalPath());
                if (scheduler.managerRef.get() != null) {
                    UpgradeCenterManager manager = scheduler.managerRef.get();
                    // Every item waiting on this path and target starts its upload, so one
                    // download can serve several items.
                    for (UpgradeCenterItem item : manager.findDownloadingItems(localPath, upgradeType)) {
                        manager.beginUpload(item, upgradeType);
                    }
                }
                return;
            }
        }

        ((UploadScheduler) listenerRef.get()).onDownloadFailed(this, upgradeType);
    }

    @Override
    public void onProgressUpdate(Object[] values) {
        // values[0] is the whole percent published in doInBackground.
        setProgress((Integer) values[0]);
    }

    public final void setProgress(int progress) {
        // Listeners are notified only when the whole-percent value changes.
        if (progress != this.progress) {
            UploadScheduler scheduler = (UploadScheduler) listenerRef.get();
            if (scheduler.managerRef.get() != null) {
                UpgradeCenterManager manager = scheduler.managerRef.get();
                for (UpgradeCenterItem item : manager.findDownloadingItems(localPath, upgradeType)) {
                    // Each matching item stores the percent, and the manager's listeners are then
                    // visited with a state callback for that item.
                    item.updatePercent(progress);
                    manager.listeners.visitElements(new UpgradeCenterItemStateCallback(manager, item));
                }
            }
            // The new value is stored even when the manager is gone, so the same percent is not
            // sent again.
            this.progress = progress;
        }
    }

    @Override
    public String getLocalPath() {
        return localPath;
    }

    @SuppressWarnings("NewApi")
    public final void deleteRecursively(File file) {
        // Deletes every file in the tree, but no directory, including the one passed in; for a
        // plain file, listFiles is null and nothing happens.
        if (file.listFiles() != null) {
            for (final File f : file.listFiles()) {
                if (f.isDirectory()) {
                    deleteRecursively(f);
                } else {
                    f.delete();
                }
            }
        }
    }

    @SuppressWarnings("NewApi")
    public final boolean saveFile(byte[] fileBytes, File parent, File file) {
        boolean success = false;
        try {
            // Files already under the parent directory are removed first, so after saving only the
            // new file remains there besides any empty subfolders; any exception gives false.
            deleteRecursively(parent);
            FileOutputStream stream = new FileOutputStream(file);
            stream.write(fileBytes);
            stream.close();
            success = true;
        } catch (Exception e) {

        }
        return success;
    }

}
