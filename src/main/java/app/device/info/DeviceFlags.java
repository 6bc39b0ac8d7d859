package app.device.info;

import java.io.Serializable;

/* DeviceFlags - container for device flags */
public class DeviceFlags implements Serializable {

    // flags
    public boolean supported = false;
    /**
     * All flags start false and the size fields start null, so an unset value can be told apart
     * from zero.
     */
    public boolean enabled = false;
    public boolean active = false;
    public boolean available = false;

    public Integer width = null;
    public Integer height = null;
}
