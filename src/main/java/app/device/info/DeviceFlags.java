/*
 * Serializable holder for a device's capability flags, all false by default, and its maximum width
 * and height, which stay null until set.
 */
package app.device.info;

import java.io.Serializable;

/* DeviceFlags - container for device flags */
public class DeviceFlags implements Serializable {

    // flags
    public boolean hasPtz = false;
    public boolean hasAudio = false;
    public boolean hasIr = false;
    public boolean hasSpeaker = false;

    public Integer maxWidth = null;
    public Integer maxHeight = null;
}
