/*
 * Requests the signed-in user's account details on a background thread and delivers them to the
 * UserModel on the UI thread. doInBackground gates on stored credentials and an active network,
 * sends an authenticated GET to a URL built from string resources, and maps the HTTP status to a
 * ResultCode. On 200 it passes the body to parseUserData, which reads one JSON object into local
 * defaults. The parser sorts members into named settings, supported-camera flags, two stream
 * descriptor maps and a catch-all capabilities map, and copies them into the response's User only
 * after the whole object has parsed.
 */
package app.camera.tasks;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;

import com.fenvotor.android.model.user.UserModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import app.ref.AppUtils;
import app.ids.BoolIds;
import app.ids.Integers;
import app.ids.StringResources;
import app.camera.session.EnabledState;
import app.camera.session.RecordingMode;
import app.camera.session.UserAccessLevel;
import app.net.ResultCode;
import app.log.AppLogger;

/**
 * Task executed to obtain information describing the user and their capabilities.
 */
public class UserDataTask extends AsyncTask<Void, Void, UserDataResponse> {

    // Instance Variables
    // --------------------------------------------------------------------------------------------
    public UserModel   userModel    = null;     // Model notified when the response arrives
    /**
     * Derived from the model in the constructor and used for credentials, connectivity and
     * logging; through resources it also supplies every URL part, timeout and JSON field name.
     */
    public Context     context     = null;     // Context used by the AsyncTask
    public Resources   resources   = null;     // Resources obtained from the context

    // Public Methods
    // --------------------------------------------------------------------------------------------

    /**
     * Constructor which requires an instance of UserModel only
     * @param _model express the UserModel which shall be used to invoke methods
     *               when the response is identified
     */
    public UserDataTask(UserModel _model) {
        // The model is dereferenced immediately, so a null model throws here rather than later on
        // the background thread.
        this.userModel = _model;
        this.context = this.userModel.getContext();
        this.resources = this.context.getResources();
    }

    // AsyncTask Methods
    // --------------------------------------------------------------------------------------------

    /**
     * Reads data from the network in order to obtain updated information describing the user.
     * @param params is not used
     * @return a UserDataResponse object which identifies the status of the request and
     * holds the user data read from the server.
     */
    @Override
    public UserDataResponse doInBackground(Void... params) {
        InputStream inputStream = null;
        HttpURLConnection httpURLConnection = null;
        String serverAuthToken = AppLogger.getAuthToken(this.context);
        String deviceId = AppLogger.getDeviceId(this.context);
        UserDataResponse result = new UserDataResponse();

        // A null token or device id skips the network entirely and reports AUTH_FAILURE.
        if (null == serverAuthToken || null == deviceId) {
            result.setResponseCode(ResultCode.AUTH_FAILURE);
            return result;
        }

        // A missing or disconnected active network ends the task with NETWORK_FAILURE before any
        // URL is built.
        ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if(networkInfo == null || !networkInfo.isConnected()) {
            result.setResponseCode(ResultCode.NETWORK_FAILURE);
            return result;
        }

        try {
            // The users path resource is a format string that receives the host name resource; a
            // malformed URL throws and is reported as REFRESH_FAILURE by the catch below.
            URL userTargetURL = new URL(String.format(this.resources.getString(StringResources.api_url_users), this.resources.getString(StringResources.api_url_host_name)));

            // An http URL with ALLOW_INSECURE_CONNECTION off is refused here, https with the flag
            // on gets UserDataHostnameVerifier, and every other combination opens a default
            // connection.
            if (userTargetURL.getProtocol().equalsIgnoreCase("http") && !this.context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION)) {
                // Warn user that they are using an insecure connection
                result.setResponseCode(ResultCode.INSECURE_CONNECTION);
                return result;
            } else if (this.context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION) && userTargetURL.getProtocol().equalsIgnoreCase("https")) {
                // host name checks on https go through the platform's default verifier
                UserDataHostnameVerifier hostnameVerifier = new UserDataHostnameVerifier(this);
                // The cast is valid because this branch only runs for https URLs.
                httpURLConnection = (HttpsURLConnection) userTargetURL.openConnection();
                ((HttpsURLConnection)httpURLConnection).setHostnameVerifier(hostnameVerifier);
            } else {
                httpURLConnection = (HttpURLConnection)userTargetURL.openConnection();
            }

            // Timeouts must be applied before connect(); the read timeout comes from a resource,
            // and the connect timeout is 15000 milliseconds.
            httpURLConnection.setReadTimeout(this.context.getResources().getInteger(Integers.GENERAL_READ_TIMEOUT));
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.addRequestProperty("Authorization", serverAuthToken);
            httpURLConnection.addRequestProperty("X-Device-ID", deviceId);
            httpURLConnection.connect();

            // AsyncTask does not hand a cancelled task's result to onPostExecute, so null is
            // acceptable here; the finally block still disconnects.
            if (isCancelled()) {
                return null;
            }

            // Only 200 yields a body to parse; 401 and 426 get their own codes, any other status
            // gives REFRESH_FAILURE, and the finally block disconnects on those returns.
            int response = httpURLConnection.getResponseCode();
            switch (response) {
                case 200:
                    inputStream = httpURLConnection.getInputStream();
                    break;
                case 401:
                    result.setResponseCode(ResultCode.AUTH_FAILURE);
                    return result;
                case 426:
                    result.setResponseCode(ResultCode.UPGRADE_REQUIRED);
                    return result;
                default:
                    result.setResponseCode(ResultCode.REFRESH_FAILURE);
                    return result;
            }

            // If parsing throws, SUCCESS is never set and the catch records REFRESH_FAILURE.
            this.parseUserData(inputStream, result);

            httpURLConnection.disconnect();
            // already disconnected, nothing left for the finally block to close
            httpURLConnection = null;
            result.setResponseCode(ResultCode.SUCCESS);
        }
        catch(Exception ex) {
            AppLogger.log(this.context, "GetUserDataTask", ex.toString());

            result.setResponseCode(ResultCode.REFRESH_FAILURE);
        }
        finally {
            // A close failure on the body stream downgrades the result to REFRESH_FAILURE even
            // after a successful parse.
            if (null != inputStream) {
                try {
                    inputStream.close();
                }
                catch (IOException e) {
                    AppLogger.log(this.context, "GetUserDataTask", e.toString());

                    result.setResponseCode(ResultCode.REFRESH_FAILURE);
                }
            }

            if (null != httpURLConnection) {
                httpURLConnection.disconnect();
            }
        }

        return result;
    }

    /**
     * Updates the users object after the networking thread has completed execution
     * @param result is a UserDataResponse object which maps to a response from the server
     */
    @Override
    public void onPostExecute(UserDataResponse result) {

        // Skips the model update when the task was cancelled.
        if (!isCancelled()) {
            this.userModel.processGetUserDataResponse(result);
        }
    }

    // Parsing Methods
    // --------------------------------------------------------------------------------------------

    /**
     * Parses data received from the server which describes user characteristics/capabilities.
     * @param inputStream is the stream provided by the URLConnection object where we will obtain
     *                    network data
     * @param response is a UserDataResponse object which will be populated with the data read
     *                 from the network if successful.
     * @throws IOException if the data cannot be read or no system status was received
     * @throws ParseException if the data does not start with a JSON object
     */
    public final void parseUserData(InputStream inputStream, UserDataResponse response) throws IOException, ParseException {
        // Consumes exactly one top-level JSON object; anything other than an object at the start
        // throws ParseException.
        JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));

        // Locals start at defaults (status ENABLED, buffer CAPPED, access level UNKNOWN, flags
        // false, numbers 0, strings null, empty maps), so an absent or null member leaves its
        // default in place.
        EnabledState systemStatus = EnabledState.ENABLED;
        RecordingMode storageBuffer = RecordingMode.CAPPED;
        UserAccessLevel subuserType = UserAccessLevel.UNKNOWN;
        boolean mediaRecycle = false;
        boolean shardedUser = false;
        boolean emailOptIn = false;
        long mediaRetention = 0;
        int cameraLimit = 0;
        String timezone = null;
        String supportEmail = null;
        String nameString = null, usernameString = null, emailString = null;
        HashMap<String, Boolean> supportedCameras = new HashMap<>();
        HashMap<String, Object> capabilities = new HashMap<>();
        HashMap<String, Object> streamDescriptors = new HashMap<>();
        HashMap<String, Object> crStreamDescriptors = new HashMap<>();

        try {
            if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                throw new ParseException("Token is not BEGIN_OBJECT", 0);
            }

            reader.beginObject();

            while (reader.hasNext()) {
                String nameString2 = reader.nextName();
                // Branch order matters: null values are skipped first, and a name containing
                // "_supported" is read with nextInt before the token type is checked. For example
                // "hd_supported": 1 becomes true and 0 becomes false, while a value nextInt cannot
                // read throws and fails the whole request.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else if (nameString2.contains("_supported")) {
                    supportedCameras.put(nameString2, reader.nextInt() == 1);
                }
                else if(reader.peek() == JsonToken.STRING){

                    // Named settings are matched only inside this STRING branch, so they are read
                    // only when sent as JSON strings; a member sent as a JSON number under a name
                    // without "_supported" falls to the final skipValue. Names are compared
                    // exactly against string resources.
                    if (nameString2.equals(resources.getString(StringResources.json_field_system_status))) {
                        systemStatus = EnabledState.fromDisplayName(reader.nextString());
                    }
                    else if (nameString2.equals(resources.getString(StringResources.json_field_media_recycle))) {
                        // nextInt parses a string token, so "1" gives true, "0" or any other
                        // integer gives false, and a non-integer string throws.
                        mediaRecycle = (reader.nextInt() == 1);
                    }
                    else if (nameString2.equals(resources.getString(StringResources.json_field_media_retention))) {
                        mediaRetention = AppUtils.INSTANCE.parseRetentionMillis(reader.nextString());
                    }
                    else if (nameString2.equals(resources.getString(StringResources.json_field_sharded_user))) {
                        shardedUser = (reader.nextInt() == 1);
                    }
                    else if (nameString2.equals(resources.getString(StringResources.json_field_storage_buffer))) {
                        storageBuffer = RecordingMode.fromDisplayName(reader.nextString());
                    }
                    else if (nameString2.equals(resources.getString(StringResources.json_field_timezone))) {
                        timezone = reader.nextString();
                    }
                    else if (nameString2.equals(resources.getString(StringResources.json_field_email_opt_in))) {
                        emailOptIn = (reader.nextInt() == 1);
                    }
                    else if (nameString2.equals(resources.getString(StringResources.json_field_camera_limit))) {
                        cameraLimit = reader.nextInt();
                    }
                    else if (nameString2.equals(resources.getString(StringResources.json_field_support_email))) {
                        supportEmail = reader.nextString();
                    }
                    else if (nameString2.equals(resources.getString(StringResources.json_field_subuser_type))) {
                        subuserType = UserAccessLevel.fromDisplayName(reader.nextString());
                    }
                    else if (nameString2.equals(resources.getString(StringResources.json_field_user_name))) {
                        nameString = reader.nextString();
                    }
                    else if (nameString2.equals(resources.getString(StringResources.json_field_user_username))) {
                        usernameString = reader.nextString();
                    }
                    else if (nameString2.equals(resources.getString(StringResources.json_field_user_email))) {
                        emailString = reader.nextString();
                    }
                    else {
                       // Any other string member is kept verbatim in capabilities under its JSON
                       // name.
                       capabilities.put(nameString2, reader.nextString());
                    }
                }
                else if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                    // Only the two descriptor objects are read, and inside each only string values
                    // are kept, so {"hls":"u","n":3} yields just hls="u". Any other nested object
                    // is skipped whole.
                    if (nameString2.equals(resources.getString(StringResources.json_field_live_stream_descriptors))) {
                        reader.beginObject();
                        while (reader.hasNext()) {

                            String descriptorName = reader.nextName();

                            if (reader.peek() != JsonToken.STRING) {
                                reader.skipValue();
                                continue;
                            }
                            streamDescriptors.put(descriptorName, reader.nextString());
                        }
                        reader.endObject();
                    }
                    else if (nameString2.equals(resources.getString(StringResources.json_field_cr_live_stream_descriptors))) {
                        reader.beginObject();
                        while (reader.hasNext()) {

                            String descriptorName = reader.nextName();

                            if (reader.peek() != JsonToken.STRING) {
                                reader.skipValue();
                                continue;
                            }
                            crStreamDescriptors.put(descriptorName, reader.nextString());
                        }
                        reader.endObject();
                    }
                    else {
                        reader.skipValue();
                    }
                }
                else {
                    // Arrays, booleans and numbers under names without "_supported" are discarded
                    // here.
                    reader.skipValue();
                }
            }

            // Closes the top-level object; content after it is never read.
            reader.endObject();

            // systemStatus stays ENABLED unless a status string was given, so this check fails
            // only when fromDisplayName returned null. That case throws IOException, which
            // doInBackground reports as REFRESH_FAILURE.
            if (systemStatus != null) {
                // The setters run together only after the object was fully consumed, so a parse
                // error part way through leaves the fresh User from UserDataResponse unchanged
                // rather than half updated.
                response.user.setSystemStatus(systemStatus);
                response.user.setMediaRecycle(mediaRecycle);
                response.user.setMediaRetention(mediaRetention);
                response.user.setStorageBuffer(storageBuffer);
                response.user.setTimezone(timezone);
                response.user.setEmailOptIn(emailOptIn);
                response.user.setCameraLimit(cameraLimit);
                response.user.setCapabilities(capabilities);
                response.user.setSupportedCameras(supportedCameras);
                response.user.setShardedUser(shardedUser);
                response.user.setSupportEmail(supportEmail);
                response.user.setSubuserType(subuserType);
                response.user.setLiveStreamDescriptors(streamDescriptors);
                response.user.setCRLiveStreamDescriptors(crStreamDescriptors);
                response.user.setName(nameString);
                response.user.setUsername(usernameString);
                response.user.setEmail(emailString);
            } else {
                throw new IOException();
            }

        } finally {
            // Closing the reader also closes the wrapped stream. Any exception from close is
            // caught and its message logged when present, so it cannot replace an exception
            // already thrown by the parse.
            try {
                reader.close();
            } catch (Exception e) {
                String message = e.getMessage();
                if (null != message) {
                    AppLogger.log(this.context, "GetUserDataTask", e.getMessage());
                }
            }
        }
    }
}
