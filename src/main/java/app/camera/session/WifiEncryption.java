/*
 * Lists Wi-Fi encryption schemes with the strings a camera uses for them, and converts between
 * those strings and constants. It also supplies the user-facing label and key-length rules for
 * each scheme. fromDisplayName parses a camera's string, and resolveSupported maps a constant to a
 * string the given camera type accepts. getLabel reads a localized label from resources, and
 * isValidKeyLength with getLengthErrorMessage check a passphrase and pick the matching error text.
 */
package app.camera.session;

import android.content.Context;
import android.content.res.Resources;

import app.ids.StringResources;
import app.ref.AppUtils;
import kotlin.jvm.internal.Intrinsics;

public enum WifiEncryption {
    WEP {
        @Override
        public String toString() {
            return "WEP";
        }
    },
    WEP_OPEN {
        @Override
        public String toString() {
            return "WEP-OPEN";
        }
    },
    WEP_SHARED {
        @Override
        public String toString() {
            return "WEP-SHARED";
        }
    },
    WPA {
        @Override
        public String toString() {
            return "WPA";
        }
    },
    WPA_PSK_TKIP {
        @Override
        public String toString() {
            return "WPA-PSK-TKIP";
        }
    },
    WPA_PSK_AES_TKIP {
        @Override
        public String toString() {
            return "WPA-PSK-AES-TKIP";
        }
    },
    WPA_PSK_AES {
        @Override
        public String toString() {
            return "WPA-PSK-AES";
        }
    },
    WPA2 {
        @Override
        public String toString() {
            return "WPA2";
        }
    },
    WPA2_PSK_TKIP {
        @Override
        public String toString() {
            return "WPA2-PSK-TKIP";
        }
    },
    WPA2_PSK_AES_TKIP {
        @Override
        public String toString() {
            return "WPA2-PSK-AES-TKIP";
        }
    },
    WPA2_PSK_AES {
        @Override
        public String toString() {
            return "WPA2-PSK-AES";
        }
    },
    WPA2_TKIP {
        @Override
        public String toString() {
            return "WPA2-TKIP";
        }
    },
    WPAWPA2 {
        @Override
        public String toString() {
            return "WPAWPA2";
        }
    },
    OPEN {
        @Override
        public String toString() {
            return "OPEN";
        }
    },
    /**
     * UNKNOWN's string is "OFF", not its name, so fromDisplayName("off") yields UNKNOWN while
     * "UNKNOWN" matches nothing.
     */
    UNKNOWN {
        @Override
        public String toString() {
            return "OFF";
        }
    },
    NONE {
        @Override
        public String toString() {
            return "NONE";
        }
    };

    /**
     * Returns the encryption's name if the camera type supports it,
     * otherwise the last option the camera type supports.
     */
    public static String resolveSupported(String str, WifiEncryption wifiEncryption) {
        // A null constant gives an empty string before any options are read.
        if (wifiEncryption == null) {
            return "";
        }
        // The options come from the camera type named by str; if the array is empty, the fallback
        // below throws ArrayIndexOutOfBoundsException.
        String[] encryptionOptions = AppUtils.INSTANCE.getEncryptionOptions(str);
        // values()[ordinal] is the constant itself, so this is its camera string, e.g.
        // "WPA2-PSK-AES" for WPA2_PSK_AES.
        String encryption = values()[wifiEncryption.ordinal()].toString();
        for (String str2 : encryptionOptions) {
            // Intrinsics.areEqual is Kotlin's null-tolerant equals, so the match is exact and
            // case-sensitive.
            if (Intrinsics.areEqual((Object) encryption, (Object) str2)) {
                return encryption;
            }
        }
        // With no exact match the last listed option is returned, e.g. options {"NONE", "WPA2"}
        // with WEP give "WPA2".
        return encryptionOptions[encryptionOptions.length - 1];
    }

    public static WifiEncryption fromDisplayName(String displayName) {
        int i;
        WifiEncryption[] values = values();
        int length = values.length;
        // The mixed AES-TKIP strings are folded into their TKIP forms before the lookup, so
        // "WPA2-PSK-AES-TKIP" parses to WPA2_PSK_TKIP and the two PSK_AES_TKIP constants are never
        // returned here; a null name throws NullPointerException at this call.
        if (displayName.equals("WPA2-PSK-AES-TKIP")) {
            displayName = "WPA2-PSK-TKIP";
        } else if (displayName.equals("WPA-PSK-AES-TKIP")) {
            displayName = "WPA-PSK-TKIP";
        }
        for (i = 0; i < length; i++) {
            if (values()[i].toString().equalsIgnoreCase(displayName)) {
                return values()[i];
            }
        }
        // Unmatched names give null.
        return null;
    }

    public static String getLabel(Context context, WifiEncryption wirelessEncryption) {
        // A null constant throws NullPointerException when the switch reads it.
        switch (wirelessEncryption) {
            // UNKNOWN and OPEN have no label and show as an empty string.
            case UNKNOWN:
                return "";
            case NONE:
                return context.getResources().getString(StringResources.Wireless_Encryption_None);
            case WEP:
                return context.getResources().getString(StringResources.Wireless_Encryption_WEP);
            case WEP_OPEN:
                return context.getResources().getString(StringResources.Wireless_Encryption_WEP_OPEN);
            case WEP_SHARED:
                return context.getResources().getString(StringResources.Wireless_Encryption_WEP_SHARED);
            case WPA:
                return context.getResources().getString(StringResources.Wireless_Encryption_WPA);
            case WPAWPA2:
                return context.getResources().getString(StringResources.Wireless_Encryption_WPAWPA2);
            case OPEN:
                return "";
            case WPA2:
                return context.getResources().getString(StringResources.Wireless_Encryption_WPA2);
            case WPA2_TKIP:
                return context.getResources().getString(StringResources.Wireless_Encryption_WPA2_TKIP);
            // WPA_PSK_AES and WPA2_PSK_AES share one label.
            case WPA_PSK_AES:
            case WPA2_PSK_AES:
                return context.getResources().getString(StringResources.Wireless_Encryption_WPA_PSK_AES);
            case WPA_PSK_TKIP:
                return context.getResources().getString(StringResources.Wireless_Encryption_WPA_PSK_TKIP);
            case WPA_PSK_AES_TKIP:
                return context.getResources().getString(StringResources.Wireless_Encryption_WPA_PSK_TKIP_AES);
            case WPA2_PSK_TKIP:
                return context.getResources().getString(StringResources.Wireless_Encryption_WPA2_PSK_TKIP);
            case WPA2_PSK_AES_TKIP:
                return context.getResources().getString(StringResources.Wireless_Encryption_WPA2_PSK_TKIP_AES);
            default:
                return "";
        }
    }

    public String getLengthErrorMessage(Context context) {
        // The three WEP variants get their own message, matching their 5-or-13 rule in
        // isValidKeyLength.
        if (this == WEP || this == WEP_OPEN || this == WEP_SHARED) {
            return context.getResources().getString(StringResources.label_alert_camera_wireless_ssid_password_WEP_length_error);
        }
        Resources resources;
        // NONE gets the general length message; every other non-WEP scheme gets the WPA one.
        if (this != NONE) {
            resources = context.getResources();
        } else {
            resources = context.getResources();
            return resources.getString(StringResources.label_alert_camera_wireless_ssid_password_length_error);
        }
        return resources.getString(StringResources.label_alert_camera_wireless_ssid_password_WPA_length_error);
    }

    public boolean isValidKeyLength(int length) {
        if (this == WEP || this == WEP_OPEN || this == WEP_SHARED) {
            // WEP keys must be exactly 5 or 13 characters long.
            return length == 5 || length == 13;
        } else {
            if (this != NONE) {
                // Other schemes accept 8 to 63 characters, e.g. 8 passes and 64 fails.
                if (length < 8 || length >= 64) {
                    return false;
                }
            } else if (length >= 64) {
                return false;
            }
            return true;
        }
    }
}
