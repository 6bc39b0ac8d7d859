/*
 * Runs one edge storage request for a camera off the main thread. The constructor copies the
 * camera model's context and the call arguments into a Params holder. doInBackground checks
 * credentials and connectivity, builds either an operation URL (when an operation is given) or a
 * query URL from string resources, and sends it with auth headers. It then maps the HTTP status to
 * a ResultCode, and for a successful status action it parses the JSON body into the result map.
 * Unless the task was cancelled, onPostExecute hands the response, that map and the Params back to
 * the camera model.
 */
package app.camera.task;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import app.camera.add.CameraModel;
import app.log.AppLogger;
import app.ids.BoolIds;
import app.ids.Integers;
import app.ids.StringResources;
import app.net.ResultCode;

public class EdgeStorageTask extends AsyncTask<Void, Object, Object> {

    /**
     * Request arguments, filled once in the constructor and passed back to the client together
     * with the response.
     */
    public Params params;

    public Context context = null;
    public Resources resources = null;
    /**
     * Parsed fields of a status response. Only parseResponse sets it, so it stays null for other
     * actions and for requests that fail before parsing completes.
     */
    public HashMap<String, Object> result = null;

    /**
     * The camera model supplies both the context and the client that later receives the result. fs
     * is sent as a storage hash or a file system name, depending on the operation and action.
     * flags is only carried through to the client.
     */
    public EdgeStorageTask(CameraModel cameraModel, String storageId, String storageType, String action,
                           String operation, String fs, int flags) {
        this.context = cameraModel.context;
        this.resources = context.getResources();
        this.params = new Params();
        params.client = cameraModel;
        params.storageId = storageId;
        params.storageType = storageType;
        params.action = action;
        params.operation = operation;
        params.fileSystem = fs;
        params.flags = flags;
    }

    @Override
    public Object doInBackground(Void... params) {
        // One response object is created up front, so every early return and every branch below
        // reports through the same instance.
        DeleteCameraResponse result = new DeleteCameraResponse();

        String authToken = AppLogger.getAuthToken(context);
        String deviceToken = AppLogger.getDeviceId(context);

        // Missing credentials fail fast with AUTH_FAILURE before connectivity is even checked.
        if (authToken == null ||
                deviceToken == null) {
            result.setResponseCode(ResultCode.AUTH_FAILURE);
            return result;
        }

        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // With no active network, or one that is not connected, no request is made and the result
        // is NETWORK_FAILURE.
        if (activeNetwork != null &&
                activeNetwork.isConnected()) {
            int responseCode = HttpURLConnection.HTTP_OK;
            URL url;

            InputStream is = null;
            HttpURLConnection urlConnection = null;

            try {
                String urlString;
                // A non-null operation selects the init endpoint. Only unmount, mount and format
                // are accepted, compared without regard to case.
                if (this.params.operation != null) {
                    if (this.params.operation.equalsIgnoreCase("unmount") ||
                            this.params.operation.equalsIgnoreCase("mount") ||
                            this.params.operation.equalsIgnoreCase("format")) {
                        urlString = String.format(resources.getString(StringResources.api_url_edge_storage_init),
                                resources.getString(StringResources.api_url_host_name),
                                this.params.storageId, this.params.operation, this.params.storageType);
                        // For mount, the storage hash is appended only for nas storage. For
                        // format, the file system is appended instead; for example, format with fs
                        // "ext4" adds "&file_system=ext4".
                        if (this.params.operation.equalsIgnoreCase("mount")) {
                            if (this.params.storageType.equalsIgnoreCase("nas") &&
                                    this.params.fileSystem != null) {
                                urlString = urlString
                                        .concat("&storage_hash=")
                                        .concat(this.params.fileSystem);
                            }
                        } else if (this.params.operation.equalsIgnoreCase("format")) {
                            if (this.params.fileSystem != null) {
                                urlString = urlString
                                        .concat("&file_system=")
                                        .concat(this.params.fileSystem);
                            }
                        }
                    } else {
                        // Any other operation leaves the URL null, so new URL throws and the catch
                        // below reports REFRESH_FAILURE.
                        urlString = null;
                    }
                } else {
                    // Without an operation the query endpoint is used, keyed by action.
                    urlString = String.format(resources.getString(StringResources.api_url_edge_storage_query),
                            resources.getString(StringResources.api_url_host_name),
                            this.params.storageId, this.params.storageType, this.params.action);
                    // add_nas and remove_nas send the storage hash in the POST body instead
                    if (!this.params.action.equalsIgnoreCase("add_nas") &&
                            !this.params.action.equalsIgnoreCase("remove_nas") &&
                            this.params.fileSystem != null) {
                        urlString = urlString
                                .concat("&storage_hash=")
                                .concat(this.params.fileSystem);
                    }
                }

                url = new URL(urlString);

                boolean httpProtocol = url.getProtocol()
                        .equalsIgnoreCase("http");

                // A plain http URL is refused with INSECURE_CONNECTION unless the boolean resource
                // allows it. Any other scheme goes ahead.
                if (httpProtocol) {
                    boolean allowInsecure = context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION);
                    if (!allowInsecure) {
                        result.setResponseCode(ResultCode.INSECURE_CONNECTION);
                        return result;
                    }
                }

                if (urlConnection == null) {
                    urlConnection = (HttpURLConnection) url.openConnection();
                }

                // Status requests use a fixed 15 second read timeout
                if(this.params.action.equals("status"))
                    urlConnection.setReadTimeout(15000); // milliseconds
                else
                    urlConnection.setReadTimeout(this.context.getResources().getInteger(Integers.GET_CAMERA_READ_TIMEOUT)); // milliseconds
                // Connect timeout of 15 seconds
                urlConnection.setConnectTimeout(15000); // milliseconds

                // add_nas and remove_nas are sent as POST with output enabled, which has to be set
                // before connect. All other actions use GET.
                if (this.params.action.equalsIgnoreCase("add_nas") ||
                        this.params.action.equalsIgnoreCase("remove_nas")) {
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoOutput(true);
                } else {
                    urlConnection.setRequestMethod("GET");
                }

                // Add Authorization and Device ID
                urlConnection.addRequestProperty("Authorization", authToken);
                urlConnection.addRequestProperty("X-Device-ID", deviceToken);

                urlConnection.connect();

                if (this.params.action.equalsIgnoreCase("add_nas") ||
                        this.params.action.equalsIgnoreCase("remove_nas")) {
                    // The body is the raw fileSystem string encoded in the platform default
                    // charset. A null fileSystem throws here and ends as REFRESH_FAILURE.
                    OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
                    os.write(this.params.fileSystem.getBytes());
                    os.flush();
                    os.close();
                }

                // A task cancelled by this point returns null without reading the status.
                // AsyncTask then calls onCancelled instead of onPostExecute.
                if (isCancelled())
                    return null;

                responseCode = urlConnection.getResponseCode();

                // 200 maps to SUCCESS, 401 to AUTH_FAILURE, 402 to NAS_IN_USE and 426 to
                // UPGRADE_REQUIRED. 404 and every other code fall to REFRESH_FAILURE.
                switch (responseCode) {
                case HttpURLConnection.HTTP_OK: {
                    // Only status responses have their body read. A parse error throws before
                    // SUCCESS is set, so such a response ends as REFRESH_FAILURE.
                    if (this.params.action.equals("status")) {
                        // parse the json result
                        is = urlConnection.getInputStream();
                        parseResponse(is);
                    }
                    result.setResponseCode(ResultCode.SUCCESS);
                }
                break;

                case HttpURLConnection.HTTP_UNAUTHORIZED: {
                    result.setResponseCode(ResultCode.AUTH_FAILURE);
                }
                break;

                case HttpURLConnection.HTTP_PAYMENT_REQUIRED: {
                    result.setResponseCode(ResultCode.NAS_IN_USE);
                }
                break;

                case 426: {
                    result.setResponseCode(ResultCode.UPGRADE_REQUIRED);
                }
                break;

                // default is placed on the same branch as 404, so unknown codes share its
                // handling.
                default:
                case HttpURLConnection.HTTP_NOT_FOUND: {
                    result.setResponseCode(ResultCode.REFRESH_FAILURE);
                }
                break;
                }

            } catch (Exception ex) {
                // Any exception ends here and becomes REFRESH_FAILURE, including a malformed or
                // null URL, timeouts, I/O errors and ParseException from the JSON.
                AppLogger.log(this.context, "EdgeStorageDataTask", ex.toString());
                result.setResponseCode(ResultCode.REFRESH_FAILURE);
            } finally {
                if (is != null) {
                    try {
                        // A failure while closing the stream overrides the earlier code, even
                        // SUCCESS, with REFRESH_FAILURE.
                        is.close();
                    } catch (IOException e) {
                        AppLogger.log(this.context, "EdgeStorageDataTask", e.toString());
                        result.setResponseCode(ResultCode.REFRESH_FAILURE);
                    }
                }

                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        } else {
            result.setResponseCode(ResultCode.NETWORK_FAILURE);
        }

        return result;
    }

    @Override
    public void onPostExecute(Object obj) {
        // The client receives the parsed map field, not a map carried inside the response. That
        // map is null unless a status body was parsed.
        DeleteCameraResponse response = (DeleteCameraResponse) obj;

        if (isCancelled() == false) {
            this.params.client.processEdgeStorageResponse(response, this.result, this.params);
        }
    }

    /**
     * Reads one JSON object into a flat map. Primitives are stored as strings: numbers as their
     * text, and booleans as "true" or "false". The supported file systems array is kept as a list
     * of strings, and other nested values are skipped. For example,
     * {"state":"ok","free":1024,"on":true} becomes state="ok", free="1024", on="true".
     */
    public final void parseResponse(InputStream is) throws IOException, ParseException {
        JsonReader json_reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
        HashMap<String, Object> params = new HashMap<String, Object>();

        try {
            // The top level must be an object; anything else raises ParseException at offset 0.
            if (json_reader.peek() != JsonToken.BEGIN_OBJECT) {
                throw new ParseException("Token is not BEGIN_OBJECT", 0);
            }

            json_reader.beginObject();

            while (json_reader.hasNext()) {
                String name = json_reader.nextName();

                if (json_reader.peek() == JsonToken.STRING ||
                        json_reader.peek() == JsonToken.NUMBER ||
                        json_reader.peek() == JsonToken.BOOLEAN) {
                    // read next primitive
                    Object value = (json_reader.peek() == JsonToken.BOOLEAN) ?
                            (json_reader.nextBoolean() == true ? "true" : "false") :
                            json_reader.nextString();
                    // If a name repeats, the later value replaces the earlier one in the map.
                    params.put(name, value);
                } else {
                    // Only the supported file systems array is kept among non-primitive fields;
                    // other values are skipped.
                    if (name.equals(this.context.getResources()
                            .getString(StringResources.json_field_edge_storage_supported_file_systems))) {
                        if (json_reader.peek() == JsonToken.BEGIN_ARRAY) {

                            json_reader.beginArray();

                            ArrayList<String> fs_types = new ArrayList<String>();

                            // The list is put into the map as each element is read. An empty array
                            // therefore leaves the key absent.
                            while (json_reader.hasNext()) {
                                if (json_reader.peek() == JsonToken.STRING) {
                                    fs_types.add(json_reader.nextString());
                                }

                                params.put(name, fs_types);
                            }

                            json_reader.endArray();
                        } else {
                            json_reader.skipValue();
                        }
                    } else {
                        json_reader.skipValue();
                    }
                }
            }

            // The map is stored only after the whole object is read. If parsing throws, the field
            // keeps its previous value.
            this.result = params;
        } finally {
            // Close errors are logged only when they carry a message, and are never rethrown.
            try {
                json_reader.close();
            } catch (IOException e) {
                if (e.getMessage() != null) {
                    AppLogger.log(this.context, "EdgeStorageDataTask", e.getMessage());
                }
            }
        }
    }

    /**
     * Plain holder for the request arguments. As an inner class, each instance belongs to the task
     * that created it.
     */
    public class Params {
        public CameraModel client;
        public String storageId;
        public String storageType;
        public String action;
        public String operation;
        public String fileSystem;
        public int flags;
    }
}
