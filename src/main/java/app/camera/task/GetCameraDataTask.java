/*
 * Fetches the camera list from a server in the background, turns the returned JSON array into
 * Camera2 objects, and applies the outcome to the shared CameraModel on the main thread.
 * doInBackground checks credentials and connectivity, sends an authenticated GET, and maps the
 * HTTP status to a ResultCode. On a 200 response the body flows through addCameras, parseCamera,
 * parseCameraList and parseProperties into a StorageInfoResult. onPostExecute then branches on
 * that code, updates the presenter's camera list and flags, and always notifies the presenter's
 * SessionManager.
 */
package app.camera.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.camera.add.Camera2;
import app.camera.add.CameraModel;
import app.camera.add.CameraSettings;
import app.camera.add.JsonMap;
import app.camera.session.SessionManager;
import app.ids.BoolIds;
import app.ids.Integers;
import app.ids.StringResources;
import app.log.AppLogger;
import app.net.ResultCode;
import app.ref.AppUtils;
import app.upgrade.center.UpgradeCenterManager;

public class GetCameraDataTask extends AsyncTask<Void, Void, StorageInfoResult> {
    /**
     * Supplies the Context for resources, logging and connectivity, and receives the results:
     * onPostExecute writes its discoverTask, cameraList and scanning fields.
     */
    public CameraModel presenter = null;

    public GetCameraDataTask(CameraModel presenter) {
        this.presenter = presenter;
    }

    @Override
    public StorageInfoResult doInBackground(Void... params) {
        // Without both the auth header and the device id no request is made, and the result
        // carries AUTH_FAILURE.
        String authInfo = AppLogger.getAuthHeader(presenter.context);
        String id = AppLogger.getDeviceId(presenter.context);
        StorageInfoResult result = new StorageInfoResult();
        if (authInfo == null || id == null) {
            result.setResponseCode(ResultCode.AUTH_FAILURE);
            return result;
        }
        NetworkInfo active = ((ConnectivityManager) presenter.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if ((active == null || !active.isConnected())) {
            result.setResponseCode(ResultCode.NETWORK_FAILURE);
            return result;
        }
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        try {
            // The URL comes from a format-string resource filled with the host-name resource and
            // the literal "RTSP".
            URL url = new URL(String.format(presenter.context.getString(StringResources.api_url_cameras_retrieve), presenter.context.getString(StringResources.api_url_host_name), "RTSP"));
            // A plain http URL is refused with INSECURE_CONNECTION unless the
            // ALLOW_INSECURE_CONNECTION boolean resource is true.
            if (url.getProtocol().equalsIgnoreCase("http") && !presenter.context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION)) {
                result.setResponseCode(ResultCode.INSECURE_CONNECTION);
                return result;
            }
            if (presenter.context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https")) {
                // Custom hostname verification when insecure connections are allowed over HTTPS
                HostnameVerifier hostnameVerifier = new CaseInsensitiveHostnameVerifier(this);
                HttpsURLConnection urlSecureConnection = (HttpsURLConnection) url.openConnection();
                urlSecureConnection.setHostnameVerifier(hostnameVerifier);
                urlConnection = urlSecureConnection;
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }
            // The read timeout comes from an integer resource, while the connect timeout is fixed
            // at 15000 ms.
            urlConnection.setReadTimeout(presenter.context.getResources().getInteger(Integers.GET_CAMERA_READ_TIMEOUT));
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.addRequestProperty("Authorization", authInfo);
            urlConnection.addRequestProperty("X-Device-ID", id);
            urlConnection.connect();
            // AsyncTask does not pass a cancelled task's result to onPostExecute, so returning
            // null here does not reach that method.
            if (this.isCancelled()) return null;
            int status = urlConnection.getResponseCode();
            // 426 maps to UPGRADE_REQUIRED, 200 parses the body, 401 maps to AUTH_FAILURE, and any
            // other status maps to REFRESH_FAILURE.
            switch (status) {
                case 426: // Upgrade Required
                    result.setResponseCode(ResultCode.UPGRADE_REQUIRED);
                    break;
                case HttpURLConnection.HTTP_OK:
                    inputStream = urlConnection.getInputStream();
                    String response = AppUtils.INSTANCE.readStreamToString(inputStream);
                    // A null body passes a null array, so addCameras adds nothing and the result
                    // is still SUCCESS with an empty list.
                    addCameras(response != null ? AppUtils.INSTANCE.parseJsonArray(response) : null, result);
                    urlConnection.disconnect();
                    result.setResponseCode(ResultCode.SUCCESS);
                    // Returning here still runs the finally block, which closes the stream and
                    // disconnects again. The returned object is the same instance the finally
                    // block can still change.
                    return result;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    result.setResponseCode(ResultCode.AUTH_FAILURE);
                    break;
                default:
                    result.setResponseCode(ResultCode.REFRESH_FAILURE);
                    break;
            }
        } catch (Exception ex) {
            AppLogger.log(presenter.context, "GetCameraDataTask", ex.toString());
            result.setResponseCode(ResultCode.REFRESH_FAILURE);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    AppLogger.log(presenter.context, "GetCameraDataTask", ex.toString());
                    // A failed close sets REFRESH_FAILURE on the same result object, even one
                    // already marked SUCCESS.
                    result.setResponseCode(ResultCode.REFRESH_FAILURE);
                }
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }

        }

        return result;
    }

    @Override
    public void onPostExecute(StorageInfoResult result) {
        if (this.isCancelled()) return;
        // The presenter's reference to this task is dropped before any branch runs.
        presenter.discoverTask = null;

        ResultCode responseCode = result.getResponseCode();
        // dispatch on the result code's position in its enum
        switch (responseCode.ordinal()) {
            // These case labels are ordinal positions, not named constants. Reordering the
            // ResultCode constants changes which branch a code takes.
            case 1:
                // load new data
                presenter.cameraList = result.getInfo();
                UpgradeCenterManager.getInstance().refreshItems();

                // The list is replaced first, so the upgrade refresh, auto-start and index rebuild
                // that follow see the new cameras.
                CameraAutoStarter.instance.autoStart(false);
                presenter.scanning = true;
                presenter.rebuildCameraIndex();
                break;

            // Ordinals 3 and 20 empty the existing list and report a media change instead of
            // showing an error.
            case 3:
            case 20:
                // delete all existing entries
                presenter.cameraList.clear();
                presenter.cameraManager.notifyMediaChanged();
                break;

            default:
                presenter.showResponseError(responseCode);
                break;
        }

        // This runs after every branch: configLoaded is reset, a CAMERA state change is sent, and
        // notifyIdle is called only when the manager is not busy.
        SessionManager cameraManager = presenter.cameraManager;
        cameraManager.configLoaded = false;
        cameraManager.notifyStateChanged(SessionManager.SessionState.CAMERA);
        if (!cameraManager.isBusy()) cameraManager.notifyIdle();
    }

    /**
     * Appends to result.info. Each element is parsed on its own, so an element that throws is
     * logged and skipped while the rest are still added. An element without a camera type yields
     * null and is left out.
     */
    public final void addCameras(JSONArray cameraJsonArray, StorageInfoResult result) {
        if (cameraJsonArray != null) {
            ArrayList<Camera2> cameraList = result.info;
            for (int i = 0; i < cameraJsonArray.length(); i++) {
                try {
                    Camera2 camera = parseCamera(cameraJsonArray.getJSONObject(i));
                    if (camera != null) {
                        cameraList.add(camera);
                        AppLogger.log(presenter.context, "GetCameraDataTask", camera.settings.toString());
                    }
                } catch (Exception ex) {
                    AppLogger.logDebug("DEBUG_LOG", ex.getMessage());
                }
            }
        }
    }

    /**
     * Copies each non-null field into a map. A null field is dropped, except the ir-mode field,
     * which is kept as an explicit null entry. The md-areas field goes to parseCameraList instead
     * of the map. If the camera-type field is missing or null, the method returns null and the
     * camera is discarded.
     */
    public final Camera2 parseCamera(JSONObject jsonObject) {
        HashMap<String, Object> properties = new HashMap<>();
        ArrayList<JsonMap> areaList = new ArrayList<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                boolean isNull = false;
                if (jsonObject.get(key).equals(JSONObject.NULL)) isNull = true;
                Object value = jsonObject.opt(key);
                if (isNull || value == null) {
                    if (key.equals(presenter.context.getString(StringResources.json_field_ir_mode))) properties.put(key, null);
                    continue;
                }

                if (key.equals(presenter.context.getString(StringResources.json_field_md_areas))) {
                    // Without an md-areas field, areaList stays the empty list created above.
                    areaList = parseCameraList(value);
                } else {
                    properties.put(key, value);
                }
            } catch (JSONException ex) {
                AppLogger.logDebug("DEBUG_LOG", ex.getMessage());
            }
        }
        if (properties.get(presenter.context.getString(StringResources.json_field_camera_type)) == null) return null;
        return new Camera2(new CameraSettings(properties, areaList));
    }

    /**
     * Keeps only String and Number values. For example, {"a":1,"b":true,"c":"x","d":{}} yields a
     * map of a=1 and c="x", since booleans, nested values and JSONObject.NULL are skipped.
     */
    public final JsonMap parseProperties(JSONObject jsonObject) {
        JsonMap properties = new JsonMap();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                Object value = jsonObject.opt(key);
                if (!(value instanceof String || value instanceof Number))
                    continue;
                properties.put(key, value);
            } catch (Exception ex) {
                AppLogger.logDebug("DEBUG_LOG", ex.getMessage());
            }
        }
        return properties;
    }

    /**
     * A JSONArray gives one map per element, and an element that is not an object is logged and
     * skipped. A single JSONObject gives a one-element list. Any other value gives an empty list.
     */
    public final ArrayList<JsonMap> parseCameraList(Object jsonValue) {
        ArrayList<JsonMap> list = new ArrayList<>();
        if (jsonValue instanceof JSONArray) {
            JSONArray array = (JSONArray) jsonValue;
            for (int i = 0; i < array.length(); i++)
                try {
                    list.add(parseProperties(array.getJSONObject(i)));
                } catch (Exception ex) {
                    AppLogger.logDebug("DEBUG_LOG", ex.getMessage());
                }
        } else if (jsonValue instanceof JSONObject) {
            list.add(parseProperties((JSONObject) jsonValue));
        }
        return list;
    }

} // end of task class
