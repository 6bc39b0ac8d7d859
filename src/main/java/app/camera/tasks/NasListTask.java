/*
 * Fetches the NAS list for the signed-in user on a background thread and hands the outcome to the
 * UserModel on the UI thread. doInBackground first checks for stored credentials and an active
 * network. It then opens a GET connection to a URL built from string resources and maps the HTTP
 * status to a ResultCode. On status 200 it streams the body through parseResponse, which requires
 * a top-level JSON object and delegates to parseNasList to turn each array of objects into
 * NasSettings entries. Failures also travel back in the GetNasListResponse, and onPostExecute
 * forwards it to processGetNasListDataResponse unless the task was cancelled.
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

import app.ids.BoolIds;
import app.ids.Integers;
import app.ids.StringResources;
import app.camera.add.NasList;
import app.camera.add.NasSettings;
import app.net.ResultCode;
import app.log.AppLogger;

public class NasListTask extends AsyncTask<Void, Void, GetNasListResponse> {

    /**
     * Set once in the constructor, which dereferences it at once, so a null model fails there with
     * a NullPointerException.
     */
    public UserModel user = null;
    public Context context = null;
    public Resources resources = null;

    public NasListTask(UserModel _user) {
        this.user = _user;
        this.context = this.user.getContext();
        this.resources = this.context.getResources();
    }

    @Override
    public GetNasListResponse doInBackground(Void... params) {
        InputStream inputStream = null;
        HttpURLConnection httpURLConnection = null;
        String serverAuthToken = AppLogger.getAuthToken(this.context);
        String deviceId = AppLogger.getDeviceId(this.context);
        GetNasListResponse result = new GetNasListResponse();

        // Both headers come from AppLogger and are read before any network work; if either is null
        // no request is made and AUTH_FAILURE is returned.
        if (null == serverAuthToken || null == deviceId) {
            result.setResponseCode(ResultCode.AUTH_FAILURE);
            return result;
        }

        // Only the active network is checked; a missing or disconnected one ends the task with
        // NETWORK_FAILURE before a URL is even built.
        ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if(networkInfo == null || !networkInfo.isConnected()) {
            result.setResponseCode(ResultCode.NETWORK_FAILURE);
            return result;
        }

        try {

            // The retrieval path resource is a format string whose placeholder receives the host
            // name resource; a malformed result throws MalformedURLException, which the catch
            // below turns into REFRESH_FAILURE.
            URL         cameraTargetURL = new URL(String.format(this.resources.getString(StringResources.api_url_nas_retrieval), this.resources.getString(StringResources.api_url_host_name)));

            // Three cases: an http URL with ALLOW_INSECURE_CONNECTION off stops here, an https URL
            // with the flag on gets a custom hostname verifier, and every other combination,
            // including http with the flag on, opens a default connection.
            if (cameraTargetURL.getProtocol().equalsIgnoreCase("http") && !this.context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION)) {
                // Warn user that they are using an insecure connection
                result.setResponseCode(ResultCode.INSECURE_CONNECTION);
                return result;
            } else if (this.context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION) && cameraTargetURL.getProtocol().equalsIgnoreCase("https")) {
                // override SSL exceptions on https
                NasListHostnameVerifier hostnameVerifier = new NasListHostnameVerifier(this);
                // The cast holds because this branch is reached only for https URLs, for which
                // openConnection returns an HttpsURLConnection.
                httpURLConnection = (HttpsURLConnection) cameraTargetURL.openConnection();
                ((HttpsURLConnection)httpURLConnection).setHostnameVerifier(hostnameVerifier);
            } else {
                httpURLConnection = (HttpURLConnection)cameraTargetURL.openConnection();
            }

            // The read timeout comes from a resource while the connect timeout is fixed at 15000
            // milliseconds; both must be set before connect() to take effect.
            httpURLConnection.setReadTimeout(this.context.getResources().getInteger(Integers.GET_CAMERA_READ_TIMEOUT));
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.addRequestProperty("Authorization", serverAuthToken);
            httpURLConnection.addRequestProperty("X-Device-ID", deviceId);
            httpURLConnection.connect();

            // Returning null after a cancel is acceptable because AsyncTask does not pass a
            // cancelled task's result to onPostExecute; the finally block still disconnects, since
            // the connection is non-null here.
            if (isCancelled()) {
                return null;
            }
            // Only 200 leaves the switch with a body stream; 401 and 426 map to their own codes
            // and any other status to REFRESH_FAILURE, and on those early returns the finally
            // block disconnects.
            int response = httpURLConnection.getResponseCode();
            switch(response) {
                case 200:
                    // ideal
                    inputStream = httpURLConnection.getInputStream();
                    break;
                case 401:
                    result.setResponseCode(ResultCode.AUTH_FAILURE);
                    return result;
                case 426:
                    result.setResponseCode(ResultCode.UPGRADE_REQUIRED);
                    return result;
                default:
                    // error
                    result.setResponseCode(ResultCode.REFRESH_FAILURE);
                    return result;
            }

            // A ParseException or IOException from parsing skips the SUCCESS assignment and lands
            // in the catch as REFRESH_FAILURE.
            this.parseResponse(inputStream, result);

            httpURLConnection.disconnect();
            // already disconnected, nothing left for the finally block to close
            httpURLConnection = null;

            result.setResponseCode(ResultCode.SUCCESS);
        }
        catch(Exception ex) {
            AppLogger.log(this.context, "GetNasListDataTask", ex.toString());

            result.setResponseCode(ResultCode.REFRESH_FAILURE);
        }
        finally {
            // Runs on every exit path; a failed close downgrades even a SUCCESS result to
            // REFRESH_FAILURE.
            if (null != inputStream) {
                try {
                    inputStream.close();
                }
                catch (IOException e) {
                    AppLogger.log(this.context, "GetNasListDataTask", e.toString());

                    result.setResponseCode(ResultCode.REFRESH_FAILURE);
                }
            }

            if (null != httpURLConnection) {
                httpURLConnection.disconnect();
            }
        }

        return result;
    }

    @Override
    public void onPostExecute(GetNasListResponse result) {
        // Guards the model callback so a cancelled request does not update the user state.
        if (!isCancelled()) {
            this.user.processGetNasListDataResponse(result);
        }
    }

    /**
     * Walks the tokens at the reader's current level: each array found is read as a list of JSON
     * objects, and every other token is passed to skipValue. Each object becomes a string map
     * handed to NasSettings.fromMap, adding one entry per object in array order. An array element
     * that is not an object throws ParseException and abandons the whole list.
     */
    public final NasList parseNasList(JsonReader reader) throws IOException, ParseException {

        NasList nasList = new NasList();

        while (reader.hasNext()) {

            if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                reader.beginArray();

                while (reader.hasNext()) {
                    HashMap<String, String> nas = new HashMap<>();
                    if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                        throw new ParseException("Token is not BEGIN_OBJECT", 0);
                    }
                    reader.beginObject();

                    while (reader.hasNext()) {

                        String nameString = reader.nextName();
                        String valueString;

                        // Null values are dropped except for the IR mode field, which is kept as a
                        // null entry. Example: {"name":"a","size":5,"on":true,"x":null} yields
                        // name="a" and size="5"; the boolean and the null are skipped.
                        if (reader.peek() == JsonToken.NULL) {
                            reader.skipValue();
                            if (nameString.equals(this.resources.getString(StringResources.json_field_ir_mode))) {
                                valueString = null;
                            } else {
                                continue;
                            }
                        } else if ((reader.peek() == JsonToken.STRING) || (reader.peek() == JsonToken.NUMBER)) {

                            // nextString also accepts NUMBER tokens and returns the number's text,
                            // so numeric values are stored as strings.
                            valueString = reader.nextString();
                        } else {
                            // Booleans, nested objects and arrays are skipped whole, which keeps
                            // the reader aligned on the next member name.
                            reader.skipValue();
                            continue;
                        }
                        nas.put(nameString, valueString);
                    }

                    reader.endObject();
                    nasList.add(NasSettings.fromMap(nas));
                }

                reader.endArray();
            } else {
                reader.skipValue();
            }
        }

        return nasList;
    }

    /**
     * Creates or clears the response's list, then replaces it with the list built by parseNasList,
     * so if parsing throws the response keeps an empty list. The body must start with a JSON
     * object or ParseException is thrown. The reader is closed in every case, and a close failure
     * is only logged, and only when it carries a message.
     */
    public final void parseResponse(InputStream inputStream, GetNasListResponse response) throws IOException, ParseException {
        JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));

        if (null == response.nasList) {
            response.nasList = new NasList();
        }

        response.nasList.clear();

        try {
            if (reader.peek() == JsonToken.BEGIN_OBJECT) {

                reader.beginObject();
                response.nasList = parseNasList(reader);
                reader.endObject();
            }
            else {
                throw new ParseException("Token is not BEGIN_ARRAY", 0);
            }

        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                String message = e.getMessage();
                if (null != message) {
                    AppLogger.log(this.context, "GetNasListDataTask", e.getMessage());
                }
            }
        }
    }
}
