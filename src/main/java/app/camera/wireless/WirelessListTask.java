/*
 * Requests the list of Wi-Fi networks a camera can see with a GET, parses the JSON array into a
 * WirelessListResponse and hands it to the CameraModel. The presenter's retryCount and
 * cameraHandler are shared with WirelessScanTask. An empty list posts a delayed handler message
 * carrying the request target instead of a callback, until retryCount reaches 5. Subclasses can
 * set skipParsing to reuse the status and callback flow without reading a body.
 */
package app.camera.wireless;

import android.os.Message;

import app.net.NetworkResult;
import app.net.NetworkTask;
import app.net.ResultCode;
import app.ref.Logger;
import app.ref.AppUtils;
import com.fenvotor.android.R;
import app.camera.session.SessionManager;
import app.camera.add.CameraModel;
import app.camera.add.CameraSettings;
import app.wifi.WifiNetwork;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class WirelessListTask extends NetworkTask {
    public static final String TAG = WirelessListTask.class.getSimpleName();

    public CameraModel presenter = null;
    public CameraSettings camera = null;
    public String baseUrl = null;
    public String cameraType = null;

    // set by subclasses whose response carries no network list
    public boolean skipParsing = false;

    /**
     * maxRetries goes straight to the NetworkTask constructor; the two constructors differ only in
     * how the target camera is identified.
     */
    public WirelessListTask(CameraModel objPresenter, CameraSettings objCamera, Integer maxRetries)
    {
        super(maxRetries);
        presenter = objPresenter;
        this.camera = objCamera;
    }

    public WirelessListTask(CameraModel objPresenter, String cameraType, String baseUrl, Integer maxRetries)
    {
        super(maxRetries);
        presenter = objPresenter;
        this.baseUrl = baseUrl;
        this.cameraType = cameraType;
    }

    @Override
    public String getTag()
    {
        return TAG;
    }

    @Override
    public ResultCode parseResponse(HttpURLConnection con) throws IOException
    {
        ResultCode parseResult = super.parseResponse(con);
        if(!skipParsing && parseResult == ResultCode.SUCCESS)
        {
            InputStream returnValue = con.getInputStream();
            try {
                WirelessListResponse list = (WirelessListResponse) response;
                String streamString = AppUtils.INSTANCE.readStreamToString(returnValue);
                org.json.JSONArray networks = AppUtils.INSTANCE.parseJsonArray(streamString);

                ArrayList<WifiNetwork> macNetworks = list.networks;
                for (int i = 0; i < networks.length(); i++)
                {
                    // A malformed entry is logged and skipped, so one bad object does not fail the
                    // list. Example: three entries with the second broken yield two networks and
                    // SUCCESS.
                    try
                    {
                        org.json.JSONObject networkObject = networks.getJSONObject(i);
                        WifiNetwork network = new WifiNetwork(networkObject);
                        macNetworks.add(network);
                    }
                    catch (Exception ex)
                    {
                        Logger.INSTANCE.logDefault(ex.getMessage());
                    }
                }
            } catch (Exception ex) {
                parseResult = ResultCode.FAILURE;
            }
        }

        return parseResult;
    }

    @Override
    public NetworkResult createResponse() {
        // The target is the CameraSettings when given, otherwise a ConnectionInfo of cameraType
        // and baseUrl, even if those are null.
        WirelessListResponse response = new WirelessListResponse();
        if(camera != null) response.target = camera;
        else response.target = response.new ConnectionInfo(cameraType, baseUrl);
        return response;
    }

    @Override
    public String getUrl() {
        String url = SessionManager.getInstance().context.getString(R.string.api_url_cameras_wireless_list);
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
        return "GET";
    }

    public void onPostExecute(WirelessListResponse response) {
        if(!isCancelled()) {
            // retryCount rises on every finished request, whatever the outcome; WirelessScanTask
            // resets it to 0 when a scan is accepted.
            presenter.retryCount++;
            presenter.cancelCurrentCommand();

            switch (response.getResponseCode()) {
                case SUCCESS: {
                    boolean send = true;

                    // Example: with retryCount starting at 0, empty replies at counts 1 to 4 each
                    // post a retry message, and the fifth empty reply (count 5) is passed on as an
                    // empty list.
                    if(response.networks.size() <= 0)
                    {
                        if(presenter.retryCount < 5)
                        {
                            send = false;
                            // A fresh CameraHandler gets message 1 with the target after 1000 ms;
                            // no listener is notified on this path.
                            presenter.cameraHandler = new CameraModel.CameraHandler();
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = response.getTarget();
                            presenter.cameraHandler.sendMessageDelayed(msg, 1000L);
                        }
                    }

                    if(send) {
                        presenter.notifyWirelessUpdate(response.getResponseCode(), response.networks); // callback
                    }
                    break;
                }
                case AUTH_FAILURE:
                case CAMERA_NOT_FOUND: {
                    presenter.cancelAllTasks();
                    presenter.cameraManager.notifyMediaChanged();
                    break;
                }
                // Other failures still notify, passing the response's network list, which may be
                // empty.
                default: {
                    presenter.notifyWirelessUpdate(response.getResponseCode(), response.networks); // callback
                    break;
                }
            }
        }
    }

    /**
     * Routes the untyped callback to the typed overload, so WirelessScanTask's override of that
     * overload is the one run for scan tasks.
     */
    @Override
    public void onPostExecute(Object resultObj) {
        onPostExecute((WirelessListResponse) resultObj);
    }
}
