/*
 * Decodes a Barcode.ContactInfo from a Parcel, looping over tagged fields up to the end offset
 * returned by the object header. It collects a name object and two strings. It also collects
 * arrays of phones, emails and addresses built through their CREATORs, plus a plain string array
 * of URLs. All of these are passed to the constructor in field-id order.
 */
package barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.ref.MathUtils;

import com.google.android.gms.vision.barcode.Barcode;

public final class ContactInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        Barcode.PersonName personName;
        String title;
        String organization;
        Barcode.Phone[] phones;
        Barcode.Email[] emails;
        String[] urls;
        Barcode.Address[] addresses;
        int position;

        personName = null;
        title = null;
        organization = null;
        phones = null;
        emails = null;
        urls = null;
        // Any list absent from the parcel stays null rather than becoming an empty array, so a
        // contact with no phone field has phones == null.
        addresses = null;

        position = MathUtils.beginObjectHeader(p);

        while (p.dataPosition() < position) {
            int param = p.readInt();

            // the low 16 bits of the header hold the field id
            switch (param & 65535) {
                case 2:
                    personName = MathUtils.readTypedObject(p, param, Barcode.PersonName.CREATOR);
                    break;
                case 3:
                    title = MathUtils.readString(p, param);
                    break;
                case 4:
                    organization = MathUtils.readString(p, param);
                    break;
                case 5:
                    phones = MathUtils.readTypedArray(p, param, Barcode.Phone.CREATOR);
                    break;
                case 6:
                    emails = MathUtils.readTypedArray(p, param, Barcode.Email.CREATOR);
                    break;
                case 7:
                    // URLs are plain strings, so they need no CREATOR, unlike the other three
                    // arrays.
                    urls = MathUtils.readStringArray(p, param);
                    break;
                case 8:
                    addresses = MathUtils.readTypedArray(p, param, Barcode.Address.CREATOR);
                    break;
                // Other ids are skipped and do not end the loop.
                default:
                    MathUtils.skipUnknownField(p, param);
                    break;
            }
        }
        // Closes the object with the same end offset that bounded the loop.
        MathUtils.finishObjectHeader(p, position);

        return new Barcode.ContactInfo(
                personName,
                title,
                organization,
                phones,
                emails,
                urls,
                addresses
        );
    }

    @Override
    public final Object[] newArray(int size) {
        return new Barcode.ContactInfo[size];
    }
}
