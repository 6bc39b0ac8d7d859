/*
 * Decodes a Barcode.Sms from a Parcel. The phone number at id 2 and the message at id 3 are read
 * as strings between the object header and its end offset, and other ids are skipped.
 */
package barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.ref.MathUtils;

import com.google.android.gms.vision.barcode.Barcode;

public final class SmsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        int position;

        String phoneNumber;
        String message;

        // Both default to null, so an SMS parcel without a message yields a null message.
        message = null;
        phoneNumber = null;

        position = MathUtils.beginObjectHeader(p);

        while (p.dataPosition() < position) {
            int param = p.readInt();
            // the low 16 bits of the header hold the field id
            switch (param & 65535) {
                case 2:
                    phoneNumber = MathUtils.readString(p, param);
                    break;
                case 3:
                    message = MathUtils.readString(p, param);
                    break;
                default:
                    MathUtils.skipUnknownField(p, param);
                    break;
            }
        }
        MathUtils.finishObjectHeader(p, position);

        // Arguments go number first, then message, matching ids 2 and 3.
        return new Barcode.Sms(phoneNumber, message);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Barcode.Sms[size];
    }
}
