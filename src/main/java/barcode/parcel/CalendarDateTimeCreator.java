/*
 * Reads a Barcode.CalendarDateTime from a Parcel as a set of tagged fields delimited by the object
 * header. These are six int date and time parts, a UTC flag and the raw text. The loop fills
 * whichever fields appear, in any order, then closes the header and passes all eight values to the
 * constructor.
 */
package barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.ref.MathUtils;

import com.google.android.gms.vision.barcode.Barcode;

public final class CalendarDateTimeCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int year;
        int month;
        int day;
        int hours;
        int minutes;
        int seconds;
        boolean isUTC;
        String rawValue;
        int position;

        // Absent fields keep these defaults. A parcel that carries only the raw string yields
        // year, month and day of 0 and isUTC false, so callers cannot assume a valid calendar
        // date.
        day = 0;
        hours = 0;
        isUTC = false;
        minutes = 0;
        rawValue = null;
        month = 0;
        seconds = 0;
        year = 0;

        position = MathUtils.beginObjectHeader(parcel);

        while (parcel.dataPosition() < position) {
            int param = parcel.readInt();

            // the low 16 bits of the header hold the field id
            switch (param & 65535) {
                case 2:
                    year = MathUtils.readInt(parcel, param);
                    break;
                case 3:
                    month = MathUtils.readInt(parcel, param);
                    break;
                case 4:
                    day = MathUtils.readInt(parcel, param);
                    break;
                case 5:
                    hours = MathUtils.readInt(parcel, param);
                    break;
                case 6:
                    minutes = MathUtils.readInt(parcel, param);
                    break;
                case 7:
                    seconds = MathUtils.readInt(parcel, param);
                    break;
                case 8:
                    // Only id 8 is decoded as a boolean; every other scalar here is an int.
                    isUTC = MathUtils.readBoolean(parcel, param);
                    break;
                case 9:
                    rawValue = MathUtils.readString(parcel, param);
                    break;
                // Unknown ids are skipped so the loop can move on to the next header.
                default:
                    MathUtils.skipUnknownField(parcel, param);
                    break;
            }
        }

        // Closes the object with the same end offset that bounded the loop.
        MathUtils.finishObjectHeader(parcel, position);

        return new Barcode.CalendarDateTime(
                year,
                month,
                day,
                hours,
                minutes,
                seconds,
                isUTC,
                rawValue
        );
    }

    @Override
    public final Object[] newArray(int size) {
        return new Barcode.CalendarDateTime[size];
    }
}
