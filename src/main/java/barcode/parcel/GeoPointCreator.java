/*
 * Reads a Barcode.GeoPoint from a Parcel as two tagged double fields, latitude and longitude,
 * inside an object header, skipping any other id.
 */
package barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.ref.MathUtils;

import com.google.android.gms.vision.barcode.Barcode;

public final class GeoPointCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        double latitude;
        double longitude;
        int position;

        // A missing coordinate stays 0.0, so an empty parcel gives the point 0, 0.
        latitude = 0.0D;
        longitude = 0.0D;
        position = MathUtils.beginObjectHeader(parcel);
        while (parcel.dataPosition() < position) {
            int param = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch (param & 65535) {
                case 2:
                    // No MathUtils reader is used for doubles here. Instead, the field size is
                    // checked against 8, the byte width of a double, before the value is read
                    // straight from the parcel.
                    MathUtils.validateFieldSize(parcel, param, 8);
                    latitude = parcel.readDouble();
                    break;
                case 3:
                    MathUtils.validateFieldSize(parcel, param, 8);
                    longitude = parcel.readDouble();
                    break;
                default:
                    MathUtils.skipUnknownField(parcel, param);
                    break;
            }
        }

        MathUtils.finishObjectHeader(parcel, position);

        return new Barcode.GeoPoint(latitude, longitude);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Barcode.GeoPoint[size];
    }
}
