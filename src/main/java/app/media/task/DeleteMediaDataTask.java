/*
 * Sends a PUT request asking the server to delete one media item and hands the outcome to the
 * host's analytics callback. The item is identified by its camera hash and media id in a JSON
 * body. doInBackground runs deleteMedia, which checks credentials, connectivity and the retry
 * budget before opening the connection, then maps the HTTP status to a ResultCode inside a
 * DeleteMediaResult. onPostExecute forwards that result unless the task was cancelled. buildUrl
 * supplies the URL for both getUrl and the request itself.
 */
package app.media.task;

import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.fenvotor.android.model.media.MediaItem;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import com.fenvotor.android.R;
import app.camera.session.SessionManager;
import app.log.AppLogger;
import app.net.NetworkResult;
import app.net.NetworkTask;
import app.net.ResultCode;
import app.recording.MediaCache2;
import app.util.text.StringUtils;

public class DeleteMediaDataTask extends NetworkTask {
    /**
     * Receives the finished result in onPostExecute; the constructor sets it from the host's
     * analytics object.
     */
    public MediaCache2 callback;
    public SessionManager host;

    /**
     * The item to delete: its cameraHash and mediaId form the body and its recordMode picks the
     * URL variant, so it must be non-null once the request starts.
     */
    public MediaItem mediaItem;

    @Override
    public String getTag() {
        return "DeleteMediaDataTask";
    }

    @Override
    public String getUrl() {
        // Falls back to the plain media URL when host or item is missing; otherwise defers to
        // buildUrl so the query flag follows the item's record mode.
        return this.host != null && this.mediaItem != null ? buildUrl(this.mediaItem.recordMode.booleanValue()) : String.format(SessionManager.instance.context.getString(R.string.api_url_media), new Object[]{SessionManager.instance.context.getString(R.string.api_url_host_name)});
    }

    /**
     * Formats the host name into the media URL template and appends the flag only for CR media,
     * e.g. crMedia true gives the base URL followed by ?is_cr_media=y, while false gives the base
     * URL alone.
     */
    public String buildUrl(boolean crMedia) {
        String url = String.format(SessionManager.instance.context.getString(R.string.api_url_media), new Object[]{SessionManager.instance.context.getString(R.string.api_url_host_name)});
        if (crMedia) {
            return StringUtils.concatStrings(url, "?is_cr_media=y");
        }
        return url;
    }

    @Override
    public String getMethod() {
        return "PUT";
    }


    @Override
    public NetworkResult createResponse() {
        return new DeleteMediaResult(this.mediaItem);
    }

    public DeleteMediaDataTask(SessionManager host, MediaItem mediaItem) {
        // Reads the retry limit from resources and passes it to the base task; host must be
        // non-null here because its context is dereferenced before any check.
        super(Integer.valueOf(host.context.getResources().getInteger(R.integer.MAX_CONNECTION_RETRIES)));
        this.callback = null;
        this.host = null;
        this.mediaItem = null;
        this.host = host;
        this.callback = host.analytics;
        this.mediaItem = mediaItem;
    }

    @Override
    public void onPostExecute(Object result) {
        DeleteMediaResult response = (DeleteMediaResult) result;
        // A cancelled task delivers nothing, so the callback never sees results from cancelled
        // requests.
        if (!isCancelled()) {
            AppLogger.log(SessionManager.instance.context, "DeleteMediaDataTask", "Response Code: " + response.getResponseCode().toString());
            this.callback.onApiResponse(response);
        }
    }

    @Override
    public NetworkResult doInBackground(Object[] params) {
        return deleteMedia();
    }

    public DeleteMediaResult deleteMedia() {
        String authHeader = AppLogger.getAuthHeader(SessionManager.instance.context);
        String uuid = AppLogger.getDeviceId(SessionManager.instance.context);

        DeleteMediaResult response = new DeleteMediaResult(this.mediaItem);
        // Missing credentials end the task before the network check, so AUTH_FAILURE wins over
        // NETWORK_FAILURE when both apply.
        if (authHeader == null || uuid == null) {
            response.setResponseCode(ResultCode.AUTH_FAILURE);
            return response;
        }
        ConnectivityManager cm = (ConnectivityManager) SessionManager.instance.context.getSystemService("connectivity");
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            response.setResponseCode(ResultCode.NETWORK_FAILURE);
            return response;
        }
        // A negative retry count or a missing host stops the request with EDIT_FAILURE before any
        // payload is built.
        if (this.maxRetries < 0 || this.host == null) {
            response.setResponseCode(ResultCode.EDIT_FAILURE);
            return response;
        }
        // stays null when the payload cannot be built or the task is cancelled
        ResultCode result = null;
        HttpURLConnection conn = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            try {
                json.put(SessionManager.instance.context.getString(R.string.json_field_camera_hash), this.mediaItem.cameraHash);
                json.put(SessionManager.instance.context.getString(R.string.json_field_media_id), this.mediaItem.mediaId);
                // The response type field is always sent as 0.
                json.put(SessionManager.instance.context.getString(R.string.json_field_response_type), 0);
            } catch (Resources.NotFoundException e) {
                Log.i("DeleteMediaDataTask", e.toString());
                response.setResponseCode(result);
                return response;
            } catch (org.json.JSONException e) {
                Log.i("DeleteMediaDataTask", e.toString());
                response.setResponseCode(result);
                return response;
            }
            String payloadstring = json.toString();
            if (payloadstring == null) {
                response.setResponseCode(ResultCode.EDIT_FAILURE);
                return response;
            }
            // The byte array, not the string, fixes the body length, since non-ASCII characters
            // can take more than one byte.
            byte[] payload = payloadstring.getBytes();
            URL url = new URL(buildUrl(this.mediaItem.recordMode.booleanValue()));
            // Plain http is rejected with INSECURE_CONNECTION unless the insecure-connection
            // resource flag allows it.
            if (url.getProtocol().equalsIgnoreCase("http")) {
                boolean allowHttp = SessionManager.instance.context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION);
                if (!allowHttp) {
                    response.setResponseCode(ResultCode.INSECURE_CONNECTION);
                    return response;
                }
            }
            // The custom hostname verifier is installed only for https when insecure connections
            // are allowed; every other case uses the connection exactly as opened.
            if (!SessionManager.instance.context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION) || !url.getProtocol().equalsIgnoreCase("https")) {
                conn = (HttpURLConnection) url.openConnection();
            } else {
                HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
                httpsConn.setHostnameVerifier(new DeleteMediaHostnameVerifier(this));
                conn = httpsConn;
            }
            conn.setReadTimeout(SessionManager.instance.context.getResources().getInteger(R.integer.GENERAL_READ_TIMEOUT));
            // The connect timeout is fixed at 15000 ms, while the read timeout above comes from
            // resources.
            conn.setConnectTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("PUT");
            // Fixed-length streaming must match the exact number of bytes written below, or the
            // write fails.
            conn.setFixedLengthStreamingMode(payload.length);
            conn.addRequestProperty("Authorization", authHeader);
            conn.addRequestProperty("X-Device-ID", uuid);
            conn.connect();
            bufferedOutputStream = new BufferedOutputStream(conn.getOutputStream());
            bufferedOutputStream.write(payload);
            bufferedOutputStream.flush();
            // Closing and clearing the stream here keeps the finally block from closing it a
            // second time.
            bufferedOutputStream.close();
            bufferedOutputStream = null;
            if (!isCancelled()) {
                int statusCode = conn.getResponseCode();
                // Maps the status: 200 to SUCCESS, 401 to AUTH_FAILURE, 426 to UPGRADE_REQUIRED,
                // 450 to CAMERA_NOT_FOUND and 451 to CAMERA_IN_USE; any other code, such as 404 or
                // 500, becomes FAILURE.
                if (statusCode != 200) {
                    if (statusCode == 401) {
                        result = ResultCode.AUTH_FAILURE;
                    } else if (statusCode == 426) {
                        result = ResultCode.UPGRADE_REQUIRED;
                    } else if (statusCode == 450) {
                        result = ResultCode.CAMERA_NOT_FOUND;
                    } else if (statusCode != 451) {
                        result = ResultCode.FAILURE;
                    } else {
                        result = ResultCode.CAMERA_IN_USE;
                    }
                } else {
                    result = ResultCode.SUCCESS;
                }
            }
        } catch (EOFException eofException) {
            AppLogger.log(SessionManager.instance.context, "DeleteMediaDataTask", eofException.toString());
            // An EOF with no retries left is reported as a plain FAILURE.
            if (this.maxRetries <= 0) {
                result = ResultCode.FAILURE;
            } else {
                // retries left: report NULL instead of a failure
                result = ResultCode.NULL;
                // Stream and connection are released here and cleared to null, so the finally
                // block finds nothing left to close.
                if (bufferedOutputStream != null) {
                    try {
                        bufferedOutputStream.close();
                        bufferedOutputStream = null;
                    } catch (IOException e) {
                        AppLogger.log(SessionManager.instance.context, "DeleteMediaDataTask", e.toString());
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                    conn = null;
                }
            }
        } catch (IOException e) {
            AppLogger.log(SessionManager.instance.context, "DeleteMediaDataTask", e.toString());
            // Any other I/O failure, including a malformed URL or a refused connection, becomes
            // FAILURE.
            result = ResultCode.FAILURE;
        } finally {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    AppLogger.log(SessionManager.instance.context, "DeleteMediaDataTask", e.toString());
                    // A failed close overrides whatever status was read, even SUCCESS.
                    result = ResultCode.FAILURE;
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // result may still be null here, and that null is stored as the response code.
        response.setResponseCode(result);
        return response;
    }
}
