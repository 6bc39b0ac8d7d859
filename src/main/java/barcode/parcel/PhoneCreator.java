/*
 * Decodes a Barcode.Phone, made of an int type and a number string, from tagged fields inside a
 * Parcel object header, skipping other ids.
 */
package barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.ref.MathUtils;

import com.google.android.gms.vision.barcode.Barcode;

public final class PhoneCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        int position;

        int type;
        String number;

        // Absent fields leave type 0 and a null number.
        type = 0;
        number = null;

        position = MathUtils.beginObjectHeader(p);

        while (p.dataPosition() < position) {
            int param = p.readInt();

            // the low 16 bits of the header hold the field id
            switch (param & 65535) {
                case 2:
                    type = MathUtils.readInt(p, param);
                    break;
                case 3:
                    // The number is kept as the string read; no digits are parsed.
                    number = MathUtils.readString(p, param);
                    break;
                default:
                    MathUtils.skipUnknownField(p, param);
                    break;
            }
        }
        // Closes the header with the offset that bounded the loop.
        MathUtils.finishObjectHeader(p, position);

        return new Barcode.Phone(type, number);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Barcode.Phone[size];
    }
}
