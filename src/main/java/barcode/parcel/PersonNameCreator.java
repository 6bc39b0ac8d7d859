/*
 * Decodes a Barcode.PersonName from a Parcel by reading tagged string fields, ids 2 to 8, until
 * the end offset returned by the object header. Each id fills one name part: the formatted full
 * name, pronunciation, prefix, given, middle and last names, and suffix. Any other id is skipped,
 * and the header is closed before construction.
 */
package barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.ref.MathUtils;

import com.google.android.gms.vision.barcode.Barcode;

public final class PersonNameCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        int position;

        String formattedName;
        String pronunciation;
        String prefix;
        String firstName;
        String middleName;
        String lastName;
        String suffix;

        // Every name part starts null, so a parcel with only the formatted name yields a
        // PersonName whose other six parts are null.
        firstName = null;
        formattedName = null;
        lastName = null;
        middleName = null;
        prefix = null;
        pronunciation = null;
        suffix = null;

        position = MathUtils.beginObjectHeader(p);

        while (p.dataPosition() < position) {
            int param = p.readInt();

            // the low 16 bits of the header hold the field id
            switch (param & 65535) {
                case 2:
                    formattedName = MathUtils.readString(p, param);
                    break;
                case 3:
                    pronunciation = MathUtils.readString(p, param);
                    break;
                case 4:
                    prefix = MathUtils.readString(p, param);
                    break;
                case 5:
                    firstName = MathUtils.readString(p, param);
                    break;
                case 6:
                    middleName = MathUtils.readString(p, param);
                    break;
                case 7:
                    lastName = MathUtils.readString(p, param);
                    break;
                case 8:
                    suffix = MathUtils.readString(p, param);
                    break;
                default:
                    // Unknown ids are skipped.
                    MathUtils.skipUnknownField(p, param);
                    break;
            }
        }
        MathUtils.finishObjectHeader(p, position);

        // The constructor order follows ids 2 to 8, not the order in which the locals were set
        // above.
        return new Barcode.PersonName(
                formattedName,
                pronunciation,
                prefix,
                firstName,
                middleName,
                lastName,
                suffix
        );
    }

    @Override
    public final Object[] newArray(int size) {
        return new Barcode.PersonName[size];
    }
}
