/*
 * Sends each camera in a list to the server as an authenticated HTTP PUT of its JSON settings on a
 * background thread, then updates presenter state from the outcome. doInBackground checks
 * credentials and connectivity once, then calls putCameras for each camera in list order and stops
 * at the first result that is not success. putCameras writes the body, maps the status to a
 * ResultCode and calls itself again only on EOFException. onPostExecute clears the presenter's
 * wifiTask and updating fields and dispatches on the result code's ordinal.
 */
package app.camera.task;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import app.log.AppLogger;
import app.net.ResultCode;
import app.camera.add.Camera2;
import app.camera.add.CameraList;
import app.camera.add.CameraModel;
import app.ids.BoolIds;
import app.ids.Integers;
import app.ids.StringResources;

// Handles updating camera parameters on server
public class UpdateCamerasTask extends AsyncTask<Void, Void, BasicStreamResult> {
    public Context context = null;
    public Resources resources = null;
    public CameraModel presenter = null;
    public CameraList cameras = null;

    /**
     * Static and overwritten by each constructor call, so all instances share the last value read.
     */
    public static int maxRetries;

    public UpdateCamerasTask (CameraModel cameraPresenter, CameraList updateList) {
        presenter = cameraPresenter;
        cameras = updateList;
        context = presenter.context;
        resources = context.getResources();
        maxRetries = resources.getInteger(Integers.MAX_CONNECTION_RETRIES);
    }

    /**
     * tries starts at 0, and only an EOF leads to another call with tries + 1; the method returns
     * null if the task is cancelled after the body is written.
     */
    public final ResultCode putCameras(String authToken, String deviceId, Camera2 cam, int tries) {
        ResultCode responseCode = ResultCode.NULL;
        HttpURLConnection httpConn = null;
        BufferedOutputStream output = null;

        if (tries > maxRetries) return ResultCode.EDIT_FAILURE;

        try {
            String jsonSettings = cam.settings.toJsonString();
            AppLogger.log(context, "UpdateCamerasDataTask", jsonSettings);

            // A camera whose settings give no JSON is an edit failure without any network call.
            if (jsonSettings == null) return ResultCode.EDIT_FAILURE;
            // getBytes() uses the platform default charset, and the byte count, not the character
            // count, sets the fixed length below.
            byte[] putData = jsonSettings.getBytes();

            // The URL carries no camera id, so every camera is sent to the same endpoint and only
            // the body differs between calls.
            URL url = new URL(String.format(resources.getString(StringResources.api_url_cameras), resources.getString(StringResources.api_url_host_name)));
            if (url.getProtocol().equalsIgnoreCase("http") && !resources.getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION)) {
                return ResultCode.INSECURE_CONNECTION; // Don't connect to an insecure connection
            }
            // Under the same condition as deletion, https connections get a verifier that only
            // hands the check to the platform default.
            if (context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https")) {
                // Use the platform's default hostname verification for HTTPS connections
                HostnameVerifier hnv = new HostnameVerifier() {
                    @Override
                    public boolean verify(String name, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(name, session);
                    }
                };

                HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
                httpConn = httpsConn;
                httpsConn.setHostnameVerifier(hnv);
            }
            else {
                httpConn = (HttpURLConnection) url.openConnection();
            }

            httpConn.setReadTimeout(context.getResources().getInteger(Integers.GENERAL_READ_TIMEOUT));
            if (tries > 0) {
                httpConn.setRequestProperty("Connection", "close");
            }
            httpConn.setConnectTimeout(15000);
            httpConn.setDoOutput(true);
            httpConn.setRequestMethod("PUT");
            // Fixed-length mode needs exactly this many bytes written below; writing a different
            // count makes the request fail with an IOException.
            httpConn.setFixedLengthStreamingMode(putData.length);
            httpConn.addRequestProperty("Authorization", authToken);
            httpConn.addRequestProperty("X-Device-ID", deviceId);
            httpConn.connect();
            // The body stream is opened only after connect, and is written, flushed and closed
            // before the status is read.
            output = new BufferedOutputStream(httpConn.getOutputStream());
            output.write(putData);
            output.flush();
            output.close();
            // Nulled so the finally block does not close it a second time.
            output = null;
            if (isCancelled()) return null;
            int temp = httpConn.getResponseCode();
            httpConn.disconnect();
            httpConn = null;

            AppLogger.log(context, "UpdateCamerasDataTask", "Response Code: " + temp);
            // Unlike deletion, only 200 counts as success here; 401 and 426 map as there, and
            // every other status becomes EDIT_FAILURE.
            switch (temp) {
                case HttpURLConnection.HTTP_OK:
                    responseCode = ResultCode.SUCCESS;
                    return responseCode;

                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    responseCode = ResultCode.AUTH_FAILURE;
                    return responseCode;

                case 426:
                    responseCode = ResultCode.UPGRADE_REQUIRED;
                    return responseCode;
            }
            responseCode = ResultCode.EDIT_FAILURE;
        }
        catch (EOFException e) {
            AppLogger.log(context, "UpdateCamerasDataTask", e.toString());
            if (tries >= maxRetries) {
                return ResultCode.EDIT_FAILURE;
            }
            // Stream and connection are released before the recursive retry, so each attempt
            // starts on a new connection.
            if (output != null) {
                try {
                    output.close();
                    output = null;
                }
                catch (IOException e2) {
                    AppLogger.log(context, "UpdateCamerasDataTask", e2.toString());
                }
            }
            if (httpConn != null) {
                httpConn.disconnect();
                httpConn = null;
            }
            return putCameras(authToken, deviceId, cam, tries + 1);
        }
        catch (IOException e) {
            AppLogger.log(context, "UpdateCamerasDataTask", e.toString());
            responseCode = ResultCode.EDIT_FAILURE;
        }
        finally {
            if (output != null) {
                try {
                    output.close();
                }
                catch (IOException e) {
                    AppLogger.log(context, "UpdateCamerasDataTask", e.toString());
                    responseCode = ResultCode.EDIT_FAILURE;
                }
            }
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return responseCode;
    }

    @Override
    public BasicStreamResult doInBackground(Void... params) {
        BasicStreamResult networkResult = new BasicStreamResult(cameras);
          String authToken = AppLogger.getAuthToken(context);
          String deviceId = AppLogger.getDeviceId(context);

        if (authToken == null || deviceId == null) {
            networkResult.setResponseCode(ResultCode.AUTH_FAILURE);
            return networkResult;
        }
        ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityMgr.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            networkResult.setResponseCode(ResultCode.NETWORK_FAILURE);
            return networkResult;
        }

        // Cameras already accepted stay updated on the server. With three cameras where the second
        // gets AUTH_FAILURE, the third is never sent and the result reports AUTH_FAILURE.
        for (Camera2 camera : cameras) {
            ResultCode responseCode = putCameras(authToken, deviceId, camera, 0);
            networkResult.setResponseCode(responseCode);
            if (networkResult.getResponseCode() != ResultCode.SUCCESS) {
                break;
            }
        }
        return networkResult;
    }

    @Override
    public void onPostExecute(BasicStreamResult networkResult) {
        // When cancelled, the presenter's wifiTask and updating fields are left as they were.
        if (isCancelled()) return;
        presenter.wifiTask = null;
        presenter.updating = false;

        ResultCode responseCode = networkResult.getResponseCode();
        // Dispatch on the result code's ordinal
        switch (responseCode.ordinal()) {
            // The branch depends on the declaration order of ResultCode, so reordering its
            // constants changes which branch runs. Ordinal 1 goes straight to rebuilding the
            // index. Ordinals 3 and 20 cancel all presenter tasks, notify the camera manager and
            // return without a rebuild. Any other ordinal shows a toast and the presenter's error,
            // then rebuilds.
            case 1:
                break;

            case 3:
            case 20:
                presenter.cancelAllTasks();
                presenter.cameraManager.notifyMediaChanged();
                return;

            default:
                Toast.makeText(presenter.context, responseCode.toLocalizedString(presenter.context), Toast.LENGTH_LONG).show();
                presenter.showResponseError(responseCode);
        }
        presenter.rebuildCameraIndex();
    }
}
