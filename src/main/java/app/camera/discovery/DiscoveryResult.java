/*
 * Outcome of a discovery scan: the devices found, starting as an empty list, and a status saying
 * whether the scan worked, sending failed or listening failed.
 */
package app.camera.discovery;

import app.device.info.DeviceInfo;

import java.util.ArrayList;

public class DiscoveryResult {

    public ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();
    public DiscoveryStatus status;

    public enum DiscoveryStatus {
        SUCCESS,
        DISCOVERY_FAILED,
        LISTEN_FAILED
    }

}
