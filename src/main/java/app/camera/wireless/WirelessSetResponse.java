/*
 * Empty result type for the set-wireless request; only the response code matters.
 */
package app.camera.wireless;

import app.net.NetworkResult;

public class WirelessSetResponse extends NetworkResult {
    public WirelessSetResponse() {
    }
}
