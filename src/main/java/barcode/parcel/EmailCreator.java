/*
 * Decodes a Barcode.Email from a Parcel. An int type and three strings (address, body, subject)
 * are read as tagged fields until the end offset from the object header, and other ids are
 * skipped. The header is closed before the Email is built.
 */
package barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.ref.MathUtils;

import com.google.android.gms.vision.barcode.Barcode;

public final class EmailCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        int type;
        String address;
        String body;
        String subject;
        int position;

        // The type defaults to 0 and the strings to null when their ids never appear.
        type = 0;
        address = null;
        body = null;
        subject = null;

        position = MathUtils.beginObjectHeader(p);

        while (p.dataPosition() < position) {
            int param = p.readInt();

            // the low 16 bits of the header hold the field id
            switch (param & 65535) {
                case 2:
                    type = MathUtils.readInt(p, param);
                    break;
                case 3:
                    address = MathUtils.readString(p, param);
                    break;
                case 4:
                    body = MathUtils.readString(p, param);
                    break;
                case 5:
                    subject = MathUtils.readString(p, param);
                    break;
                default:
                    MathUtils.skipUnknownField(p, param);
                    break;
            }
        }
        MathUtils.finishObjectHeader(p, position);

        // Argument order matches ids 2 to 5.
        return new Barcode.Email(type, address, body, subject);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Barcode.Email[size];
    }
}
