/*
 * Fetches the Wi-Fi network a camera is set to with a GET request and reports it to a CameraModel.
 * getUrl picks the endpoint, either by the camera's hash or by a base URL plus camera type.
 * parseResponse streams the JSON body through parseInfo into the WirelessInfoResponse from
 * createResponse, and onPostExecute turns the result code into presenter callbacks. A body that
 * lacks the SSID or encryption type, or cannot be read, becomes FAILURE rather than an exception.
 */
package app.camera.wireless;

import android.util.JsonReader;
import android.util.JsonToken;

import app.net.NetworkResult;
import app.net.NetworkTask;
import app.net.ResultCode;
import com.fenvotor.android.R;
import app.camera.session.SessionManager;
import app.camera.session.WifiEncryption;
import app.camera.add.CameraModel;
import app.camera.add.CameraSettings;
import app.wifi.WifiNetwork;
import app.log.AppLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.ParseException;

public class WirelessInfoTask extends NetworkTask {
    public static final String TAG = WirelessInfoTask.class.getSimpleName();

    public CameraModel presenter = null;
    public CameraSettings camera = null;
    public String baseUrl = null;
    public String cameraType = null;

    public WirelessInfoTask(CameraModel objPresenter)
    {
        // The other wireless tasks pass the MAX_CONNECTION_RETRIES resource to the same superclass
        // constructor; this one fixes the value at 1.
        super(1);
        presenter = objPresenter;
    }

    public WirelessInfoTask(CameraModel objPresenter, CameraSettings objCamera)
    {
        this(objPresenter);
        this.camera = objCamera;
    }

    public WirelessInfoTask(CameraModel objPresenter, String cameraType, String baseUrl)
    {
        this(objPresenter);
        this.baseUrl = baseUrl;
        this.cameraType = cameraType;
    }

    @Override
    public String getTag()
    {
        return TAG;
    }

    /**
     * Reads one JSON object field by field, keeping only the SSID and encryption type, and returns
     * a WifiNetwork only when both were present and non-null, otherwise null. The reader is closed
     * in every case, which also closes the given stream.
     */
    public final WifiNetwork parseInfo(InputStream returnValue) throws IOException, ParseException
    {
        WifiNetwork rv = null;
        JsonReader jsonReader = new JsonReader(new InputStreamReader(returnValue, "UTF-8"));
        try {
            if(jsonReader.peek() != JsonToken.BEGIN_OBJECT)
            {
                throw new ParseException("Token is not BEGIN_OBJECT", 0);
            }
            jsonReader.beginObject();			// consume first {

            String wifiSSID = null;
            WifiEncryption wifiEncrypt = null;
            while (jsonReader.hasNext()) {
                String fieldName = jsonReader.nextName();
                if(jsonReader.peek() != JsonToken.NULL) {
                    if (fieldName.equals(SessionManager.getInstance().context.getString(R.string.json_field_camera_wireless_network_ssid))) {
                        wifiSSID = jsonReader.nextString();
                        continue;
                    }

                    if (fieldName.equals(SessionManager.getInstance().context.getString(R.string.json_field_camera_wireless_network_encrypt_type))) {
                        // The text must match a WifiEncryption constant name exactly; anything
                        // else throws IllegalArgumentException, which parseResponse turns into
                        // FAILURE.
                        wifiEncrypt = WifiEncryption.valueOf(jsonReader.nextString());
                        continue;
                    }
                }

                jsonReader.skipValue();
            }
            jsonReader.endObject(); 		// consume last }

            // Example: a body holding only the SSID key leaves wifiEncrypt null, so null is
            // returned and parseResponse reports FAILURE.
            if(wifiSSID != null && wifiEncrypt != null)
            {
                rv = new WifiNetwork(wifiSSID, wifiEncrypt, 0);
            }
        }
        finally
        {
            try
            {
                jsonReader.close();
            }
            catch(Exception ex)
            {
                // Close failures are only logged, and only when they carry a message, so they
                // never replace the parse result or an exception already propagating.
                if(ex.getMessage() != null)
                {
                    AppLogger.logError(SessionManager.getInstance().context, TAG, ex.getMessage());
                }
            }
        }

        return rv;
    }

    @Override
    public ResultCode parseResponse(HttpURLConnection con) throws IOException
    {
        // Non-success codes from the base handling are returned untouched, and the body is never
        // read.
        ResultCode parseResult = super.parseResponse(con);
        if(parseResult != ResultCode.SUCCESS)
        {
            return parseResult;
        }

        InputStream returnValue = con.getInputStream();
        try {
            // The casts assume response holds the WirelessInfoResponse built by createResponse.
            WirelessInfoResponse info = (WirelessInfoResponse) response;
            ((WirelessInfoResponse) response).info = this.parseInfo(returnValue);
            if(((WirelessInfoResponse) response).info == null)
            {
                parseResult = ResultCode.FAILURE;
            }
        } catch (Exception ex) {
            parseResult = ResultCode.FAILURE;
        }

        return parseResult;
    }

    @Override
    public NetworkResult createResponse() {
        return new WirelessInfoResponse();
    }

    @Override
    public String getUrl() {
        String url = SessionManager.getInstance().context.getString(R.string.api_url_cameras_wireless_retrieve);
        url = String.format(url, SessionManager.getInstance().context.getString(R.string.api_url_host_name));
        StringBuilder builder = null;
        // A CameraSettings target wins over baseUrl and cameraType; with neither, getUrl returns
        // null. Example: baseUrl "b" and type "t" give the formatted prefix followed by
        // "b?uses_camera_token=y&camera_type=t".
        if(camera != null) {
            builder = new StringBuilder(url)
                    .append(camera.getHash());
        }
        else if(baseUrl != null && cameraType != null)
        {
            builder = new StringBuilder(url)
                    .append(baseUrl)
                    .append("?uses_camera_token=y&camera_type=")
                    .append(cameraType);
        }
        else
            return null;
        return builder.toString();
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public void onPostExecute(Object resultObj) {
        WirelessInfoResponse result = (WirelessInfoResponse) resultObj;
        if(!isCancelled())
        {
            presenter.cancelRetrieveWireless();
            switch (result.getResponseCode())
            {
                case SUCCESS:
                    // When SUCCESS comes from parseResponse, info is non-null, since a null parse
                    // was downgraded to FAILURE.
                    presenter.notifyWirelessStatus(result.getResponseCode(), result.getInfo()); // callback
                    break;
                // Auth and missing-camera results stop every presenter task and signal a media
                // change instead of a wireless callback.
                case AUTH_FAILURE:
                case CAMERA_NOT_FOUND:
                {
                    presenter.cancelAllTasks();
                    presenter.cameraManager.notifyMediaChanged();
                    break;
                }
                default:
                    // Other codes still reach the presenter, with a placeholder WifiNetwork whose
                    // SSID and encryption are null.
                    presenter.notifyWirelessStatus(result.getResponseCode(), new WifiNetwork(null, null, 0)); // callback
                    break;
            }
        }
    }
}
