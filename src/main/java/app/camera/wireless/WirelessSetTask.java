/*
 * Sends a POST that sets the camera's Wi-Fi SSID, password and encryption type. The JSON body
 * comes from getRequestBody and the target URL is chosen as in the other wireless tasks. The
 * response body is ignored, and only the HTTP status, mapped by toResultCode, counts.
 * onPostExecute cancels the presenter's set request and then reports the code to every
 * WirelessListener.
 */
package app.camera.wireless;

import java.net.HttpURLConnection;
import java.util.Locale;

import app.net.NetworkResult;
import app.net.NetworkTask;
import app.net.ResultCode;
import com.fenvotor.android.R;
import app.camera.session.SessionManager;
import app.camera.session.WifiEncryption;
import app.camera.add.CameraModel;
import app.camera.add.CameraSettings;

public class WirelessSetTask extends NetworkTask {
    public static final String TAG = WirelessSetTask.class.getSimpleName();

    public CameraModel presenter = null;
    public CameraSettings camera = null;
    public String baseUrl = null;
    public String cameraType = null;
    public String ssid = null;
    public WifiEncryption encryptType = null;
    public String password = null;

    /**
     * Both targeted constructors delegate to the four-argument one for the credentials and retry
     * limit, then add the camera, or the base URL and type.
     */
    public WirelessSetTask(CameraModel objPresenter, CameraSettings objCamera, String ssid, WifiEncryption encryptType, String password)
    {
        this(objPresenter, ssid, encryptType, password);
        this.camera = objCamera;
    }

    public WirelessSetTask(CameraModel objPresenter, String cameraType, String baseUrl, String ssid, WifiEncryption encryptType, String password)
    {
        this(objPresenter, ssid, encryptType, password);
        this.baseUrl = baseUrl;
        this.cameraType = cameraType;
    }

    public WirelessSetTask(CameraModel objPresenter, String ssid, WifiEncryption encryptType, String password)
    {
        super(objPresenter.context.getResources().getInteger(R.integer.MAX_CONNECTION_RETRIES));
        presenter = objPresenter;
        this.ssid = ssid;
        this.encryptType = encryptType;
        this.password = password;
    }

    @Override
    public String getTag()
    {
        return TAG;
    }

    @Override
    public NetworkResult createResponse() {
        return new WirelessSetResponse();
    }

    @Override
    public byte[] getRequestBody() {

        // Keys come from string resources; the encryption field uses a set-specific key rather
        // than the one WirelessInfoTask reads.
        org.json.JSONObject rv = new org.json.JSONObject();
        rv.put(SessionManager.getInstance().context.getString(R.string.json_field_camera_wireless_network_ssid), ssid);
        // A null password is sent as an empty string, so the key is always present.
        rv.put(SessionManager.getInstance().context.getString(R.string.json_field_camera_wireless_network_ssid_password), password != null ? password : "");
        // encryptType must be non-null here, or toString throws; the enum name is upper-cased
        // before sending.
        rv.put(SessionManager.getInstance().context.getString(R.string.json_field_camera_wireless_network_encrypt_type_set), encryptType.toString().toUpperCase(Locale.getDefault()));

        // The JSON text is encoded with the platform default charset.
        return rv.toString().getBytes();
    }

    @Override
    public String getUrl() {
        // The camera hash is preferred; without it, both base URL and camera type are needed, or
        // the URL is null.
        String url = SessionManager.getInstance().context.getString(R.string.api_url_cameras_wireless_set);
        url = String.format(url, SessionManager.getInstance().context.getString(R.string.api_url_host_name));
        StringBuilder builder = null;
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
    public ResultCode toResultCode(int responseCode)
    {
        ResultCode rv;

        switch(responseCode)
        {
            case HttpURLConnection.HTTP_OK:
                rv = ResultCode.SUCCESS;
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                rv = ResultCode.AUTH_FAILURE;
                break;
            case 426: // upgrade required
                rv = ResultCode.UPGRADE_REQUIRED;
                break;
            case 450: // camera not found
                rv = ResultCode.CAMERA_NOT_FOUND;
                break;
            case 451: // camera in use
                rv = ResultCode.CAMERA_IN_USE;
                break;
            default:
                rv = ResultCode.FAILURE;
                break;
        }

        return rv;
    }


    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public void onPostExecute(Object jsonObject) {
        WirelessSetResponse response = (WirelessSetResponse) jsonObject;
        if(!isCancelled()) {
            presenter.cancelSetWireless();
            switch (response.getResponseCode()) {
                // Auth and missing-camera results also cancel all presenter tasks and signal a
                // media change; other codes take no extra step.
                case AUTH_FAILURE:
                case CAMERA_NOT_FOUND: {
                    presenter.cancelAllTasks();
                    presenter.cameraManager.notifyMediaChanged();
                    break;
                }
                default: {
                    break;
                }
            }

            final ResultCode result = response.getResponseCode();
            // Every listener gets onWirelessFailure with the code for each outcome, SUCCESS
            // included, so listeners must inspect the code.
            for(CameraModel.WirelessListener listener : presenter.wirelessListeners) {
                listener.onWirelessFailure(result);
            }
        }
    }

}
