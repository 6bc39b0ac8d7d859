/*
 * Carries the camera's current Wi-Fi network, left null when the response yields none.
 */
package app.camera.wireless;

import app.net.NetworkResult;
import app.wifi.WifiNetwork;

public class WirelessInfoResponse extends NetworkResult {
    public WifiNetwork info = null;

    public WifiNetwork getInfo() { return info; }

    public WirelessInfoResponse() {
    }
}
