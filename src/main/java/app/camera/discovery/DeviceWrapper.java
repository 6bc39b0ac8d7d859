/*
 * Wraps one discovered DeviceInfo; the constructor reads firmwareVersion, so a null device throws
 * NullPointerException.
 */
package app.camera.discovery;

import app.device.info.DeviceInfo;

public class DeviceWrapper {

    public DeviceInfo device = null;

    public DeviceWrapper(DeviceInfo device) {
        this.device = device;
        String firmwareVersion = device.firmwareVersion;
    }

}
