/*
 * Decodes a whole Barcode from a Parcel by walking tagged fields between the object header and the
 * end offset it returns. Ints and strings are read directly, and the corner points come through
 * Point.CREATOR. Each structured payload, such as email, Wi-Fi, contact or driver licence, is
 * handed to the CREATOR of its own type. Once the header is closed, all fifteen values go to the
 * Barcode constructor.
 */
package barcode.parcel;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import app.ref.MathUtils;

import com.google.android.gms.vision.barcode.Barcode;

public final class BarcodeCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        int position;

        int format;
        String rawValue;
        String displayValue;
        int valueFormat;
        Point[] area;
        Barcode.Email email;
        Barcode.Phone phone;
        Barcode.Sms sms;
        Barcode.WiFi wiFi;
        Barcode.UrlBookmark urlBookmark;
        Barcode.GeoPoint geoPoint;
        Barcode.CalendarEvent calendarEvent;
        Barcode.ContactInfo contactInfo;
        Barcode.DriverLicense driverLicense;
        byte[] raw;

        // Every field starts empty, so a barcode that carries only, say, a URL bookmark ends up
        // with null for all the other payload fields.
        format = 0;

        rawValue = null;
        displayValue = null;
        valueFormat = 0;
        area = null;
        email = null;
        phone = null;
        sms = null;
        wiFi = null;
        urlBookmark = null;
        geoPoint = null;
        calendarEvent = null;
        contactInfo = null;
        driverLicense = null;
        raw = null;

        // The returned position marks where this object's data ends, and it bounds the loop below.
        position = MathUtils.beginObjectHeader(p);
        while (p.dataPosition() < position) {
            // The whole header int, not just the id, is passed to the chosen reader or to
            // skipUnknownField.
            int param = p.readInt();

            // the low 16 bits of the header hold the field id
            switch (param & 65535) {
                case 2:
                    format = MathUtils.readInt(p, param);
                    break;
                case 3:
                    rawValue = MathUtils.readString(p, param);
                    break;
                case 4:
                    displayValue = MathUtils.readString(p, param);
                    break;
                case 5:
                    valueFormat = MathUtils.readInt(p, param);
                    break;
                case 6:
                    // area stays null, not an empty array, when id 6 is missing.
                    area = MathUtils.readTypedArray(p, param, Point.CREATOR);
                    break;
                case 7:
                    email = MathUtils.readTypedObject(p, param, Barcode.Email.CREATOR);
                    break;
                case 8:
                    phone = MathUtils.readTypedObject(p, param, Barcode.Phone.CREATOR);
                    break;
                case 9:
                    sms = MathUtils.readTypedObject(p, param, Barcode.Sms.CREATOR);
                    break;
                case 10:
                    wiFi = MathUtils.readTypedObject(p, param, Barcode.WiFi.CREATOR);
                    break;
                case 11:
                    urlBookmark = MathUtils.readTypedObject(p, param, Barcode.UrlBookmark.CREATOR);
                    break;
                case 12:
                    geoPoint = MathUtils.readTypedObject(p, param, Barcode.GeoPoint.CREATOR);
                    break;
                case 13:
                    calendarEvent = MathUtils.readTypedObject(p, param, Barcode.CalendarEvent.CREATOR);
                    break;
                case 14:
                    contactInfo = MathUtils.readTypedObject(p, param, Barcode.ContactInfo.CREATOR);
                    break;
                case 15:
                    driverLicense = MathUtils.readTypedObject(p, param, Barcode.DriverLicense.CREATOR);
                    break;
                case 16:
                    raw = MathUtils.readByteArray(p, param);
                    break;
                // Ids outside 2 to 16 are skipped, so extra fields do not stop the known ones from
                // decoding; if an id repeats, the last value wins.
                default:
                    MathUtils.skipUnknownField(p, param);
                    break;
            }
        }
        // Called with the same end offset that bounded the loop, pairing with the earlier
        // beginObjectHeader call.
        MathUtils.finishObjectHeader(p, position);

        // Arguments follow ids 2 through 16 one to one.
        return new Barcode(
                format,
                rawValue,
                displayValue,
                valueFormat,
                area,
                email,
                phone,
                sms,
                wiFi,
                urlBookmark,
                geoPoint,
                calendarEvent,
                contactInfo,
                driverLicense,
                raw
        );
    }

    /**
     * Allocates a Barcode array of the requested size; its slots start null.
     */
    @Override
    public final Object[] newArray(int size) {
        return new Barcode[size];
    }
}
