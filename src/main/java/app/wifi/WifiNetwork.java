/*
 * Describes one Wi-Fi network by SSID, encryption and signal quality. It is built either from
 * explicit values or from a JSON object, and equality and hashing are based on ssid, encryption
 * and quality.
 */
package app.wifi;

import app.camera.session.WifiEncryption;
import app.log.AppLogger;

import org.json.JSONObject;

public class WifiNetwork {

    // info of one wifi network
    public String ssid = null;
    /**
     * Only the JSON constructor fills encryptType, and it plays no part in equals or hashCode.
     */
    public String encryptType = null;
    /**
     * The JSON constructor leaves encryption null.
     */
    public WifiEncryption encryption = null;
    public Integer quality = 0;

    /**************************************************************
     * API
     **************************************************************/

    public WifiNetwork(String ssid, WifiEncryption encryption, Integer quality) {
        this.ssid = ssid;
        this.encryption = encryption;
        this.quality = quality;
    }

    /**
     * Reads the fields through AppLogger helpers and never sets encryption. As a result, two
     * JSON-built networks with the same ssid and quality are equal even when their encryptType
     * strings differ.
     */
    public WifiNetwork(JSONObject object) {
        ssid = AppLogger.getString(object, "ssid");
        encryptType = AppLogger.getString(object, "encryptType");
        quality = AppLogger.getInt(object, "quality");
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (WifiNetwork.class != obj.getClass()) {
            return false;
        }

        WifiNetwork other = (WifiNetwork) obj;
        if (ssid == null) {
            if (other.ssid != null) {
                return false;
            }
        } else if (!ssid.equals(other.ssid)) {
            return false;
        }

        // encryption is compared by reference, not with equals().
        if (encryption != other.encryption) {
            return false;
        }

        return quality.equals(other.quality);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        // Uses the same three fields as equals, so equal networks produce equal hash codes.
        result = prime * result + ((ssid == null) ? 0 : ssid.hashCode());
        result = prime * result + ((encryption == null) ? 0 : encryption.hashCode());
        result = prime * result + ((quality == null) ? 0 : quality.hashCode());

        return result;
    }
}
