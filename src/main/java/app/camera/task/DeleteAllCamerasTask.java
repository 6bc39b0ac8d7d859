/*
 * Sends one authenticated HTTP DELETE for a camera's settings hash on a background thread and
 * hands the outcome to the presenter. doInBackground checks credentials and connectivity, then
 * calls deleteCamera, which builds the URL, applies the insecure-connection rule, sends the
 * request and maps the status to a ResultCode. deleteCamera calls itself again only on
 * EOFException. onPostExecute passes the result to the presenter unless the task was cancelled.
 */
package app.camera.task;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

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
import app.camera.add.CameraModel;
import app.ids.BoolIds;
import app.ids.Integers;
import app.ids.StringResources;

public class DeleteAllCamerasTask extends AsyncTask<Void, Void, CameraResetResult> {

    public Context context = null;
    public Resources resources = null;
    public Camera2 camera = null;
    public CameraModel presenter = null;

    /**
     * Static, so each new instance overwrites it for every task of this class; it is the highest
     * tries value allowed.
     */
    public static int maxRetries;

    public DeleteAllCamerasTask(CameraModel cameraPresenter, Camera2 cam) {
        presenter = cameraPresenter;
        camera = cam;
        context = presenter.context;
        resources = context.getResources();
        maxRetries = resources.getInteger(Integers.MAX_CONNECTION_RETRIES);
    }

    /**
     * tries counts earlier attempts and starts at 0 from doInBackground; the method returns null
     * when the task is cancelled after connecting.
     */
    public final ResultCode deleteCamera(String authToken, String deviceId, int tries) {
        ResultCode responseCode = ResultCode.NULL;
        HttpURLConnection httpConn = null;

        // Guard for calls past the cap; the EOF handler below normally stops one step earlier.
        if (tries > maxRetries) return ResultCode.DELETE_FAILURE;

        try {
            String cameraID = camera.settings.getHash();
            // Without a hash there is nothing to address, so no request is made.
            if (cameraID == null) {
                return ResultCode.DELETE_FAILURE;
            }
            // The host name is formatted into the reset template and the hash is appended, so the
            // template must end where the id belongs.
            URL url = new URL(String.format(resources.getString(StringResources.api_url_cameras_reset), resources.getString(StringResources.api_url_host_name)) + cameraID);
            if (url.getProtocol().equalsIgnoreCase("http") && !context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION)) {
                return ResultCode.INSECURE_CONNECTION; // Don't connect to an insecure connection
            }
            // Only when insecure connections are allowed and the scheme is https does the
            // connection get this verifier, which hands every check to the platform default.
            if (context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https")) {
                // Verify the hostname with the platform default verifier
                HostnameVerifier hnv = new HostnameVerifier() {
                    @Override
                    public boolean verify(String name, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(name, session);
                    }
                };

                HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
                httpsConn.setHostnameVerifier(hnv);
                httpConn = httpsConn;
            }
            else {
                httpConn = (HttpURLConnection) url.openConnection();
            }

            httpConn.setReadTimeout(context.getResources().getInteger(Integers.GENERAL_READ_TIMEOUT));
            // Retries ask the server to close the connection rather than reuse one that may have
            // failed.
            if (tries > 0) {
                httpConn.setRequestProperty("Connection", "close");
            }
            httpConn.setConnectTimeout(15000);
            httpConn.setRequestMethod("DELETE");
            httpConn.addRequestProperty("Authorization", authToken);
            httpConn.addRequestProperty("X-Device-ID", deviceId);
            httpConn.connect();
            // A cancelled task returns null here without reading the status; the finally block
            // still disconnects.
            if (isCancelled()) return null;
            int temp = httpConn.getResponseCode();
            httpConn.disconnect();
            httpConn = null;
            // 200 and 450 both count as success, 401 as an auth failure and 426 as upgrade
            // required; any other status falls through to FAILURE.
            switch (temp) {
                case HttpURLConnection.HTTP_OK:
                case 450:
                    responseCode = ResultCode.SUCCESS;
                    return responseCode;

                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    responseCode = ResultCode.AUTH_FAILURE;
                    return responseCode;

                case 426:
                    responseCode = ResultCode.UPGRADE_REQUIRED;
                    return responseCode;
            }
            responseCode = ResultCode.FAILURE;
        }
        catch (EOFException e) {
            AppLogger.log(context, "DeleteAllMediaCameraDataTask", e.toString());
            if (tries >= maxRetries) {
                return ResultCode.DELETE_FAILURE;
            }
            if (httpConn != null) {
                httpConn.disconnect();
                httpConn = null;
            }
            return deleteCamera(authToken, deviceId, tries + 1);
        }
        catch (IOException e) {
            AppLogger.log(context, "DeleteAllMediaCameraDataTask", e.toString());
            responseCode = ResultCode.FAILURE;
        }
        finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return responseCode;
    }

    @Override
    public CameraResetResult doInBackground(Void... params) {
        ResultCode responseCode;
        String authToken = AppLogger.getAuthToken(context);
        String deviceId = AppLogger.getDeviceId(context);
        CameraResetResult networkResult = new CameraResetResult();
        // Set before the checks so every returned result names the camera it was for.
        networkResult.cameraId = camera.settings.getHash();

        if (authToken == null || deviceId == null) {
            networkResult.setResponseCode(ResultCode.AUTH_FAILURE);
            return networkResult;
        }
        // Skips the request entirely when there is no connected active network.
        ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityMgr.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            networkResult.setResponseCode(ResultCode.NETWORK_FAILURE);
            return networkResult;
        }

        responseCode = deleteCamera(authToken, deviceId, 0);
        networkResult.setResponseCode(responseCode);
        return networkResult;
    }


    @Override
    public void onPostExecute(CameraResetResult networkResult) {
        // A cancelled task does not notify the presenter at all.
        if (isCancelled()) return;
        presenter.processDeleteMediaResponse(networkResult);
    }
}
