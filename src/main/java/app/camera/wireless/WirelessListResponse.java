/*
 * Holds the Wi-Fi networks a camera reported plus the target the request was built from, which the
 * list task attaches to its delayed retry message.
 */
package app.camera.wireless;

import app.net.NetworkResult;
import app.wifi.WifiNetworkList;

public class WirelessListResponse extends NetworkResult {
    public WifiNetworkList networks = new WifiNetworkList();
    // camera settings or connection info the list was requested for
    public Object target = null;

    public Object getTarget() { return target; }

    public WirelessListResponse() {
    }

    /**
     * Non-static inner class, so each instance needs an enclosing response, as in response.new
     * ConnectionInfo(...).
     */
    public class ConnectionInfo {
        public String cameraType;
        public String baseUrl;
        public ConnectionInfo(String cameraType, String baseUrl)
        {
            this.baseUrl = baseUrl;
            this.cameraType = cameraType;
        }
    }
}
