package app.camera.task;

import android.os.AsyncTask;

import java.util.HashMap;

import app.camera.session.SessionManager;
import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.ids.StringResources;
import app.log.AppLogger;
import app.net.NetworkResult;
import app.net.NetworkTask;
import app.ref.WeakRef;

import org.json.JSONObject;

/**
 * Adds the camera of an upgraded upgrade center item to the account: the item's camera fields
 * (UpgradeCenterItem.toMap) are posted as an "add" camera request. The task starts itself; the
 * item and the callback are held weakly.
 */
public class CameraAsyncTask extends NetworkTask {
    public static final String TAG = CameraAsyncTask.class.getSimpleName();
    public WeakRef<UpgradeCenterItem> itemHolder;
    public WeakRef<TaskCallback> callbackHolder;

    public interface TaskCallback {
    }

    public CameraAsyncTask(UpgradeCenterItem item, TaskCallback callback) {
        super(Integer.valueOf(0));
        this.itemHolder = new WeakRef<>(item);
        this.callbackHolder = new WeakRef<>(callback);
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public NetworkResult createResponse() {
        return new EmptyResponse();
    }

    @Override
    public String getUrl() {
        return String.format(SessionManager.context.getString(StringResources.api_url_cameras), SessionManager.context.getString(StringResources.api_url_host_name)) + "?request_type=add";
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public byte[] getRequestBody() {
        UpgradeCenterItem item = this.itemHolder.get();
        if (item == null) return null;
        JSONObject cameraJSON = new JSONObject();
        for (HashMap.Entry<String, Object> e : item.toMap().entrySet()) {
            if (e.getValue() != null) {
                cameraJSON.put(e.getKey(), e.getValue());
            }
        }
        // Only the field names are logged, the values hold the camera's credentials
        AppLogger.log(SessionManager.context, TAG, "Output: " + cameraJSON.keySet());
        return cameraJSON.toString().getBytes();
    }
}
