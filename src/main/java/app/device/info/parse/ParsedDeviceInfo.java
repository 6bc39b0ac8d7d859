/*
 * Fills the DeviceInfo fields from two sources: a discovery record and a text reply made of
 * key=value lines. The constructor copies the address, port, MAC-based IDs and model name out of
 * the record's fixed-size arrays. parse later adds the serial number and firmware version from the
 * reply.
 */
package app.device.info.parse;

import app.device.info.DeviceInfo;
import app.onvif.discovery.codec.DeviceRecord;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParsedDeviceInfo extends DeviceInfo {

    public ParsedDeviceInfo(DeviceRecord deviceInfo) {
        super();
        // The record's arrays are zero-filled, so trim() removes the unused trailing NULs.
        address = String.valueOf(deviceInfo.endpointAddress).trim();
        port = deviceInfo.port;
        // hardwareId and deviceId both get the same trimmed string.
        hardwareId = deviceId = new String(deviceInfo.macAddress).trim();
        deviceName = String.valueOf(deviceInfo.model).trim();
        // cut the name at the first NUL character
        int endAddr = deviceName.indexOf(0);
        if (endAddr >= 0) {
            deviceName = deviceName.substring(0, endAddr);
        }
        // The vendor is a fixed constant and is not read from the record.
        vendor = "HANWHATECHWIN";
    }

    @Override
    public void parse(String deviceInfo) {
        if (deviceInfo != null) {
            // Group 1 holds the key and group 5 (the last one, groupCount()) holds the rest of the
            // line. matches() requires the key to start the line, and the match is case-sensitive.
            String regEx = "((Model=)|(SerialNumber=)|(FirmwareVersion=))(.*)$";
            Pattern p = Pattern.compile(regEx);
            String line;
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new StringReader(deviceInfo));
                // Each matching line overwrites its field, so when there are two SerialNumber=
                // lines the later one wins; "SerialNumber= AB12 " is stored as "AB12".
                while ((line = reader.readLine()) != null) {
                    Matcher m = p.matcher(line);
                    if (m.matches() && m.group(m.groupCount()) != null) {
                        switch (m.group(1)) {
                            case "Model=":
                                // the model is read but not stored
                                m.group(m.groupCount()).trim();
                                break;

                            case "SerialNumber=": {
                                serialNumber = m.group(m.groupCount()).trim();
                                break;
                            }

                            case "FirmwareVersion=": {
                                firmwareVersion = m.group(m.groupCount()).trim();
                                break;
                            }

                            default:
                                break;
                        }
                    }
                }
                reader.close();
            } catch (IOException e) {
                // nothing for now
            }
        }
    }
}
