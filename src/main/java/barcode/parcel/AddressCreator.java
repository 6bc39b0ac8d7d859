/*
 * Rebuilds a Barcode.Address from a Parcel. The object header gives an end offset, and the loop
 * reads tagged fields until it reaches that offset. It keeps the address type and the lines array
 * and skips any other id, then closes the header before building the result.
 */
package barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.ref.MathUtils;

import com.google.android.gms.vision.barcode.Barcode;

public final class AddressCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        String[] lines;
        int addressType;
        int position;

        position = MathUtils.beginObjectHeader(p);

        lines = null;
        addressType = 0;
        // Fields may arrive in any order; a field that is missing keeps its default of 0 or null.
        while (p.dataPosition() < position) {
            int param = p.readInt();

            // the low 16 bits of the header hold the field id
            switch (param & 65535) {
                case 2:
                    addressType = MathUtils.readInt(p, param);
                    break;
                case 3:
                    lines = MathUtils.readStringArray(p, param);
                    break;
                default:
                    MathUtils.skipUnknownField(p, param);
                    break;
            }
        }
        MathUtils.finishObjectHeader(p, position);

        return new Barcode.Address(addressType, lines);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Barcode.Address[size];
    }
}
