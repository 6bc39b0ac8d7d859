package app.camera.task;

import android.os.AsyncTask;

import java.util.HashMap;

import app.camera.session.SessionManager;
import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.ids.StringResources;
import app.log.AppLogger;
import app.net.NetworkResult;
import app.net.NetworkTask;
import app.net.ResultCode;
import app.ref.WeakRef;
import app.ui.addcamera.AddCameraState;
import app.ui.addcamera.AddCameraUpgradeItem;
import app.upgrade.center.UpgradeCenterManager;

import org.json.JSONObject;

/**
 * Adds the camera of an upgraded upgrade center item to the account: the item's camera fields
 * (UpgradeCenterItem.toMap) are posted as an "add" camera request. The task starts itself; the
 * item and the callback are held weakly. The answer sets the adding step's state (403: the account's
 * camera limit, 451: the camera is in another account) and the item's row is refreshed.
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

    @Override
    public ResultCode toResultCode(int responseCode) {
        if (responseCode == java.net.HttpURLConnection.HTTP_FORBIDDEN) return ResultCode.LIMIT_REACHED;
        if (responseCode == 451) return ResultCode.CAMERA_IN_USE;
        return super.toResultCode(responseCode);
    }

    @Override
    public void onPostExecute(Object result) {
        UpgradeCenterItem item = this.itemHolder.get();
        TaskCallback callback = this.callbackHolder.get();
        if (isCancelled() || item == null || !(callback instanceof AddCameraUpgradeItem)) return;
        AddCameraUpgradeItem adding = (AddCameraUpgradeItem) callback;
        ResultCode code = ((NetworkResult) result).getResponseCode();
        adding.state = code == ResultCode.SUCCESS ? AddCameraState.UpgradeCenterItemPostUpgrade_AddCamera_State_SUCCESS
                : code == ResultCode.LIMIT_REACHED ? AddCameraState.UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_CAMERA_LIMIT_REACHED
                : code == ResultCode.CAMERA_IN_USE ? AddCameraState.UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_CAMERA_IN_USE
                : AddCameraState.UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_UNKNOWN;
        adding.currentTask = null;
        ((UpgradeCenterManager) adding.authHandler).notifyItemChanged(adding, item);
    }
}
