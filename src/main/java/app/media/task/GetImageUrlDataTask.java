/*
 * Fetches the image URL for one media id with an authenticated GET and passes an ImageUrlResult to
 * the MediaCache2 callback. doInBackground checks credentials and connectivity, opens the
 * connection and maps the status code. On a 200 status it hands the body to parseImageUrl, which
 * fills in the URL. onPostExecute then forwards the result unless the task was cancelled.
 */
package app.media.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;

import javax.net.ssl.HttpsURLConnection;

import com.fenvotor.android.R;
import app.log.AppLogger;
import app.net.ResultCode;
import app.recording.MediaCache2;

public class GetImageUrlDataTask extends AsyncTask {
    public MediaCache2 callback = null;
    public String mediaId = null;
    public Context context = null;

    // our public task constructor
    public GetImageUrlDataTask(MediaCache2 callback, String mediaId) {
        this.callback = callback;
        this.mediaId = mediaId;
        // callback must be non-null because its context is read immediately and used for every
        // resource and log call.
        this.context = callback.context;
    }

    // requests a new media image url from the server; the result is handed to the callback in onPostExecute
    @Override
    public Object doInBackground(Object[] params) {
        AppLogger.log(this.context, "GetImageUrlDataTask", "Connecting");
        ResultCode connectionResult = ResultCode.FAILURE;

        String authHeader = AppLogger.getAuthHeader(this.context);
        String uuid = AppLogger.getDeviceId(this.context);

        ImageUrlResult response = new ImageUrlResult(this.mediaId);
        // Missing credentials are reported before connectivity is checked.
        if (authHeader == null || uuid == null) {
            response.setResponseCode(ResultCode.AUTH_FAILURE);
            return response;
        }
        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService("connectivity");
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            response.setResponseCode(ResultCode.NETWORK_FAILURE);
            return response;
        }
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            String connectionUrl = String.format(this.context.getResources().getString(R.string.api_url_image_gen_url), new Object[]{this.context.getResources().getString(R.string.api_url_host_name)});
            // The id is appended directly with no separator added; with mediaId abc the request
            // goes to the formatted base URL followed by abc?uses_id=y.
            URL myURL = new URL(connectionUrl + this.mediaId + "?uses_id=y");
            // Same verifier rule as the delete task, but plain http is not rejected here.
            if (!this.context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION) || !myURL.getProtocol().equalsIgnoreCase("https")) {
                connection = (HttpURLConnection) myURL.openConnection();
            } else {
                HttpsURLConnection httpsConn = (HttpsURLConnection) myURL.openConnection();
                httpsConn.setHostnameVerifier(new GetImageUrlHostnameVerifier(this));
                connection = httpsConn;
            }
            connection.setReadTimeout(this.context.getResources().getInteger(R.integer.GENERAL_READ_TIMEOUT));
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.addRequestProperty("Authorization", authHeader);
            connection.addRequestProperty("X-Device-ID", uuid);
            connection.connect();
            if (!isCancelled()) {
                int statusCode = connection.getResponseCode();
                AppLogger.log(this.context, "GetImageUrlDataTask", "Response Code: " + statusCode);
                // A 426 status maps to UPGRADE_REQUIRED and 200 parses the body into the response;
                // any other status is FAILURE with imageUrl left null.
                if (statusCode == 426) {
                    connectionResult = ResultCode.UPGRADE_REQUIRED;
                } else if (statusCode == 200) {
                    in = connection.getInputStream();
                    parseImageUrl(in, response);
                    connectionResult = ResultCode.SUCCESS;
                } else {
                    connectionResult = ResultCode.FAILURE;
                }
                response.setResponseCode(connectionResult);
                return response;
            }
            // A cancelled task returns null instead of a result; onPostExecute skips it because
            // isCancelled is still true.
            return null;
        } catch (IOException e) {
            response.setResponseCode(ResultCode.FAILURE);
            return response;
        } catch (Exception e2) {
            response.setResponseCode(ResultCode.FAILURE);
            return response;
        } finally {
            // Errors from closing the stream are only logged and do not change the returned code.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    if (e.getMessage() != null) {
                        AppLogger.log(this.context, "GetImageUrlDataTask", e.getMessage());
                    }
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // called when we get a response on this async task
    // we check if it has not been cancelled
    @Override
    public void onPostExecute(Object result) {
        ImageUrlResult response = (ImageUrlResult) result;
        if (!isCancelled()) {
            this.callback.onItemUpdated(response);
        }
    }

    /**
     * Reads one JSON object and stores the value under the configured image-url key into
     * response.imageUrl; any other top-level token throws ParseException at offset 0.
     */
    public final void parseImageUrl(InputStream is, ImageUrlResult response) throws IOException, ParseException {
        JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));

        try {
            String imageUrl = null;
            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();

                    // Null values and all other keys are skipped, so a null URL field leaves
                    // imageUrl null, and a repeated key keeps its last value. A number is read as
                    // its text, while an object or array makes nextString throw.
                    if (reader.peek() == JsonToken.NULL ||
                            !name.equals(context.getResources().getString(R.string.key_image_url))) {
                        reader.skipValue();
                    }
                    else {
                        imageUrl = reader.nextString();
                    }
                }
                reader.endObject();
                // Set only after the whole object is consumed, so a parse error leaves
                // response.imageUrl untouched.
                response.imageUrl = imageUrl;
            } else {
                throw new ParseException("Token is not BEGIN_OBJECT", 0);
            }
        } finally {
            try {
                // Closing the reader also closes the wrapped input stream.
                reader.close();
            } catch (IOException e) {
                if (e.getMessage() != null) {
                    AppLogger.log(context, "GetImageUrlDataTask", e.getMessage());
                }
            }
        }
    }
}
