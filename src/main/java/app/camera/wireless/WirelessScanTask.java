/*
 * Asks the camera, with a PUT, to scan for Wi-Fi networks, reusing WirelessListTask's URL shape,
 * target and callback plumbing but not its body parsing. A successful scan reports no networks
 * itself. Instead it resets the presenter's retryCount and posts the same delayed message 1 with
 * the target that the list task sends for an empty list.
 */
package app.camera.wireless;

import android.os.Message;

import app.net.ResultCode;
import com.fenvotor.android.R;
import app.camera.session.SessionManager;
import app.camera.add.CameraModel;
import app.camera.add.CameraSettings;
import app.wifi.WifiNetworkList;

import java.net.HttpURLConnection;

public class WirelessScanTask extends WirelessListTask {
    public static final String TAG3 = WirelessScanTask.class.getSimpleName();

    public WirelessScanTask(CameraModel objPresenter, CameraSettings objCamera)
    {
        // Both constructors take the retry limit from the MAX_CONNECTION_RETRIES integer resource
        // and set skipParsing, so the response's network list stays empty.
        super(objPresenter, objCamera, objPresenter.context.getResources().getInteger(R.integer.MAX_CONNECTION_RETRIES));
        skipParsing = true;
    }

    public WirelessScanTask(CameraModel objPresenter, String cameraType, String baseUrl)
    {
        super(objPresenter, cameraType, baseUrl, objPresenter.context.getResources().getInteger(R.integer.MAX_CONNECTION_RETRIES));
        skipParsing = true;
    }

    @Override
    public String getTag()
    {
        return TAG3;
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
    public String getUrl() {
        // Same target rule as the list task; only the scan endpoint template differs.
        String url = SessionManager.getInstance().context.getString(R.string.api_url_cameras_wireless_scan);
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
    public String getMethod() {
        return "PUT";
    }

    @Override
    public void onPostExecute(WirelessListResponse response) {
        if(!isCancelled()) {
            presenter.cancelScanWireless();
            switch (response.getResponseCode()) {
                case SUCCESS: {
                        // scan ordered: reset the retry count and fetch the list again after a delay
                        presenter.retryCount = 0;
                        // With the count reset just above, the list task gets its full run of
                        // empty-list retries: up to four re-posts before it reports an empty list.
                        presenter.cameraHandler = new CameraModel.CameraHandler();
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = response.getTarget();
                        presenter.cameraHandler.sendMessageDelayed(msg, 1000L);
                    break;
                }
                case AUTH_FAILURE:
                case CAMERA_NOT_FOUND: {
                    presenter.cancelAllTasks();
                    presenter.cameraManager.notifyMediaChanged();
                    break;
                }
                default: {
                    // Failures other than auth and missing camera report an empty list, so
                    // listeners still receive the failed code.
                    presenter.notifyWirelessUpdate(response.getResponseCode(), new WifiNetworkList()); // callback
                    break;
                }
            }
        }
    }
}
