/*
 * Abstract serializable base for a device's identity and network details, held as public fields
 * that subclasses fill. parse(String) is the abstract hook a subclass implements to read a text
 * reply into those fields.
 */
package app.device.info;

import app.net.ResultCode;
import app.camera.command.CameraCommand;

import java.io.Serializable;

/* DeviceInfo - base class for device information */
public abstract class DeviceInfo implements Serializable {

    // info
    public String label;
    public String model;
    public String address = null;
    /**
     * Stays 0 until a subclass assigns the device's port.
     */
    public int port = 0;
    public String vendor = null;
    public String deviceId = null;
    public String serialNumber = null;
    public String firmwareVersion = null;
    public String deviceName = null;

    /**************************************************************
     * API
     **************************************************************/

    // DeviceInfo - constructor
    public DeviceInfo() {
        ResultCode result = ResultCode.SUCCESS;
        CameraCommand command = CameraCommand.UNKNOWN;
    }

    /**************************************************************
     * Operations
     **************************************************************/

    // DeviceInfo - set info result
    public void setResult(ResultCode result) {
        // nothing for now
    }

    // DeviceInfo - parse result
    public abstract void parse(String result);

    /**
     * ParsedDeviceInfo fills hardwareId with the same string as deviceId; the other fields in this
     * group start as null and stay null unless something assigns them.
     */
    public String hardwareId = null;
    public String vendorCode = null;
    public String hostname = null;
    public String displayName = null;
    public String modelName = null;
}
