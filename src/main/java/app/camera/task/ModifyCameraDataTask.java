/*
 * Sends one camera-management request chosen by a command string and turns the HTTP reply into a
 * result code plus parsed reply fields. The command sets the retry count in the constructor, the
 * verb in getMethod, the address in getUrl and whether getRequestBody builds a JSON body from
 * params. parseResponse maps the status code and the Warning or Upgrade header to a ResultCode.
 * Only on SUCCESS does readBody copy the reply fields into the task's response. onPostExecute
 * hands that response to the owning CameraModel unless the task was cancelled.
 */
package app.camera.task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;

import app.ids.Integers;
import app.ids.StringResources;
import app.net.NetworkResult;
import app.net.NetworkTask;
import app.net.ResultCode;
import app.camera.session.CameraEditAction;
import app.camera.session.SessionManager;
import app.camera.add.CameraModel;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.log.AppLogger;

public class ModifyCameraDataTask extends NetworkTask {

    /**
     * Used as the log tag and returned by getTag.
     */
    public static final String TAG = ModifyCameraDataTask.class.getSimpleName();

    /**
     * The constructor copies the caller's entries into this map, so later changes to the caller's
     * map do not alter this task's body. Entries with null values are kept here but left out of
     * the JSON body.
     */
    public HashMap<String, Object> params = new HashMap<>();

    public CameraModel owner = null;

    public CameraEditAction camera = null;

    public String command = null;

    /**
     * The retry budget depends on the command: add, edit, skip and reconfig get the
     * MAX_CONNECTION_RETRIES resource value. Every other command, such as remove, test or
     * obtainIPAddress, gets a single attempt. A null params map makes putAll throw.
     */
    public ModifyCameraDataTask(CameraModel owner, CameraEditAction camera, String command, HashMap<String, Object> params) {

        super("add".equals(command) || "edit".equals(command) || "skip".equals(command) || "reconfig".equals(command) ?
                owner.context.getResources().getInteger(Integers.MAX_CONNECTION_RETRIES) : 1 /* Dont retry */);

        this.owner = owner;

        this.camera = camera;

        this.params.putAll(params);

        this.command = command;
    }

    @Override
    public ResultCode parseResponse(HttpURLConnection conn) throws IOException {

        // A cancelled task returns null without touching the connection.
        if (isCancelled()) return null;

        InputStream errorStream = null;

        ResultCode result;

        String warningReason = null;

        // Only a 426 reads the Upgrade header. Any other non-200 status reads the Warning header,
        // which the 450 case and the test_failure check below consult.
        int response_code = conn.getResponseCode();

        // 426: Upgrade Required
        if (response_code == 426) {

            warningReason = conn.getHeaderField("Upgrade");

        } else {

            if (response_code != HttpURLConnection.HTTP_OK) {

                warningReason = conn.getHeaderField("Warning");
            }
        }

        AppLogger.log("DEBUG_LOG", "ModifyCameraDataTask Response : " +  response_code);

        // A 426 whose Upgrade header is exactly capture_mode becomes
        // CAPTURE_MODE_FIRMWARE_UPGRADE_REQUIRED. Any other 426 reaches the switch and becomes
        // UPGRADE_REQUIRED.
        if (response_code == 426 && "capture_mode".equals(warningReason)) {

            result = ResultCode.CAPTURE_MODE_FIRMWARE_UPGRADE_REQUIRED;

            errorStream = conn.getErrorStream();

        } else if (response_code == HttpURLConnection.HTTP_OK) {

            InputStream inputStream = conn.getInputStream();

            // A 200 counts as SUCCESS only when a body stream is present, and that stream is the
            // one readBody later consumes.
            result = inputStream != null ? ResultCode.SUCCESS : ResultCode.FAILURE;

            errorStream = inputStream;

        } else {

            switch (response_code) {

                case 426:

                    result = ResultCode.UPGRADE_REQUIRED;

                    break;

                case HttpURLConnection.HTTP_UNAUTHORIZED:

                    result = ResultCode.AUTH_FAILURE;

                    break;

                case HttpURLConnection.HTTP_FORBIDDEN:

                    result = ResultCode.LIMIT_REACHED;

                    break;

                case 451:

                    result = ResultCode.CAMERA_IN_USE;

                    break;

                case 450:

                    // A 450 splits on the Warning header: NOT_CONNECTED_REBOOT gives that code,
                    // and any other value or no header gives CAMERA_NOT_FOUND.
                    if ("NOT_CONNECTED_REBOOT".equals(warningReason)) {

                        result = ResultCode.NOT_CONNECTED_REBOOT;

                    } else {

                        result = ResultCode.CAMERA_NOT_FOUND;
                    }

                    break;

                default:
                    result = ResultCode.FAILURE;
            }

            if ("test_failure".equals(warningReason)) errorStream = conn.getErrorStream();
        }

        // Only a SUCCESS result parses the body. A 200 whose body is not valid JSON, for example
        // plain text for a command other than doActivationCheck, is downgraded to FAILURE.
        // IOExceptions from reading the body propagate to the caller.
        if (result == ResultCode.SUCCESS) {

            try {

                readBody(errorStream);

            } catch (JSONException e) {

                result = ResultCode.FAILURE;
            }
        }

        return result;
    }

    @Override
    public NetworkResult createResponse() {

        // The response carries the same camera, command and params, so the owner can tell which
        // request it answers.
        return new ModifyCameraResponse(camera, command, params);
    }

    @Override
    public byte[] getRequestBody() {

        byte[] output = null;

        // obtainIPAddress and doActivationCheck go out as GET with no body, so null is returned
        // for them.
        if (!command.equals("obtainIPAddress") && !command.equals("doActivationCheck")) {

            JSONObject cameraJSON = new JSONObject();

            //Add these pairs onto a json object to send;
            for (HashMap.Entry<String, Object> e: params.entrySet()) {

                // A null value leaves its key out of the JSON entirely rather than sending a JSON
                // null.
                if (e.getValue() != null) {

                    cameraJSON.put(e.getKey(), e.getValue());
                }
            }

            //Only the field names are logged, the values may hold credentials
            AppLogger.log(SessionManager.context, TAG, "Output: " + params.keySet());

            // Encoded with the platform default charset.
            output = cameraJSON.toString().getBytes();
        }

        return output;
    }

    @Override
    public String getUrl() {

        // Returns null for a null or unknown command. It also returns null for reconfig,
        // obtainIPAddress or doActivationCheck when their required params are missing.
        if (command == null) return null;

        switch (command) {

            case "remove":

                return String.format(SessionManager.context.getString(StringResources.api_url_cameras), SessionManager.context.getString(StringResources.api_url_host_name));

            case "add":
            case "register":
            case "connected":
            case "skip":

                // The command itself is the query value, for example "add" gives the cameras URL
                // followed by "?request_type=add".
                return String.format(SessionManager.context.getString(StringResources.api_url_cameras), SessionManager.context.getString(StringResources.api_url_host_name)) + "?request_type=" + command;

            case "edit":

                return String.format(SessionManager.context.getString(StringResources.api_url_cameras), SessionManager.context.getString(StringResources.api_url_host_name)) + "?include_test_results=y";

            case "reconfig":

                if (params != null) {

                    // The hash is looked up under the field name from the json_field_camera_hash
                    // resource and appended directly after the reconfig URL.
                    String cameraHash = (String)params.get(SessionManager.context.getString(StringResources.json_field_camera_hash));

                    if (cameraHash != null) {

                        return String.format(SessionManager.context.getString(StringResources.api_url_cameras_reconfig), SessionManager.context.getString(StringResources.api_url_host_name)) + cameraHash;
                    }
                }

                break;

            case "test":
            case "testDefaultCredentials":

                return String.format(SessionManager.context.getString(StringResources.api_url_cameras_test), SessionManager.context.getString(StringResources.api_url_host_name));

                // Fetch LocalIP
            case "obtainIPAddress":

                if (params != null) {

                    String cameraType = (String)params.get("camera_type");

                    String uuid = (String)params.get("camera_token");

                    if (cameraType != null && uuid != null) {

                        // The template is filled with the host name, then the camera type, then
                        // the camera token, in that order.
                        return String.format(SessionManager.context.getString(StringResources.api_url_camera_local_ip), SessionManager.context.getString(StringResources.api_url_host_name), cameraType, uuid);
                    }
                }

                break;

            // activation check
            case "doActivationCheck": {

                if (params != null) {

                    String ipAddress = (String) params.get("ip_address");
                    if (ipAddress != null) {
                        // This URL is formatted from the camera's IP address alone, with no API
                        // host name, and requiresSecureConnection returns false for this command.
                        return String.format(SessionManager.context.getString(StringResources.HIK_ACTIVATION_CHECK), ipAddress);
                    }

                }

                break;

            }
        }

        return null;
    }

    @Override
    public void onPostExecute(Object o) {

        // The result object is cast to the type produced by createResponse. A cancelled task
        // delivers nothing to the owner.
        ModifyCameraResponse response = (ModifyCameraResponse)o;

        if (!isCancelled()) owner.processModifyCameraResponse(response);
    }

    //Working on the response stream (parsing)
    public final void readBody(InputStream body) throws IOException {

        // Lines are joined without separators, so the body's line breaks are dropped before
        // parsing.
        InputStreamReader inputStream = new InputStreamReader(body);

        StringBuilder textBuilder = new StringBuilder();

        BufferedReader bufReader = new BufferedReader(inputStream);

        String line;

        while ((line = bufReader.readLine()) != null) {

            textBuilder.append(line);
        }

        // An empty body leaves the response fields unset while the result stays SUCCESS.
        if (textBuilder.length() == 0) return;

        // The activation check reply is not parsed as JSON; its raw text is stored under the key
        // "data".
        if ( command.equals("doActivationCheck") ) {

            ((ModifyCameraResponse) response).putField( "data", textBuilder.toString() );
        }
        else {

            JSONObject response = new JSONObject(textBuilder.toString());

            Iterator keys = response.keys();

            while(keys.hasNext()) {

                String key = (String) keys.next();

                Object j = response.get(key);

                // Nested objects and arrays are stored as JSON objects. Scalars are stored as
                // strings, so 5 becomes "5", true becomes "true" and a JSON null becomes "null".
                if (j instanceof JSONObject || j instanceof JSONArray) {

                    ((ModifyCameraResponse)this.response).putField(key, j);

                } else {

                    ((ModifyCameraResponse)this.response).putField(key, j.toString());
                }
            }
        }
    }

    @Override
    public String getTag() {

        return TAG;
    }

    @Override
    public String getMethod() {

        // Returns null for a null or unknown command. DELETE removes a camera, POST creates or
        // registers one, PUT updates or tests one, and GET fetches data.
        if (command == null) return null;

        switch (command) {

            case "remove":

                return "DELETE";

            case "add":

            case "register":

            case "connected":

            case "skip":

                return "POST";

            case "edit":

            case "test":

            case "testDefaultCredentials":

            case "reconfig":

                return "PUT";

            case "obtainIPAddress":
            case "doActivationCheck":

                return "GET";
        }

        return null;
    }

    @Override
    public boolean requiresSecureConnection() {

        // Only the activation check uses a plain connection. Every other command returns true
        // whatever the base class reports.
        if (command.equals("doActivationCheck")) return false;

        super.requiresSecureConnection();

        return true;
    }
}
