/*
 * Decodes a Barcode.WiFi from a Parcel. SSID and password strings at ids 2 and 3 and an int type
 * at id 4 are read as tagged fields up to the object header's end offset, with other ids skipped.
 */
package barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.ref.MathUtils;

import com.google.android.gms.vision.barcode.Barcode;

public final class WiFiCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        String ssid;
        String password;
        int type;
        int position;

        ssid = null;
        password = null;
        // Type defaults to 0 and both strings to null when their fields are missing.
        type = 0;

        position = MathUtils.beginObjectHeader(p);

        while (p.dataPosition() < position) {
            int param = p.readInt();

            // the low 16 bits of the header hold the field id
            switch (param & 65535) {
                case 2:
                    ssid = MathUtils.readString(p, param);
                    break;
                case 3:
                    password = MathUtils.readString(p, param);
                    break;
                case 4:
                    type = MathUtils.readInt(p, param);
                    break;
                default:
                    MathUtils.skipUnknownField(p, param);
                    break;
            }
        }
        MathUtils.finishObjectHeader(p, position);

        // The constructor takes ssid, password, then type, the same order as the ids.
        return new Barcode.WiFi(ssid, password, type);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Barcode.WiFi[size];
    }
}
