/*
 * Rebuilds a Barcode.CalendarEvent from a Parcel by reading tagged fields up to the end offset
 * given by the object header. Five text fields are read as strings. Start and end are each decoded
 * as a nested CalendarDateTime through that type's CREATOR, so one event parcel holds two inner
 * objects.
 */
package barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.ref.MathUtils;

import com.google.android.gms.vision.barcode.Barcode;

public final class CalendarEventCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        int position;

        String summary;
        String description;
        String location;
        String organizer;
        String status;
        Barcode.CalendarDateTime start;
        Barcode.CalendarDateTime end;

        summary = null;
        description = null;
        location = null;
        organizer = null;
        status = null;
        start = null;
        end = null;

        position = MathUtils.beginObjectHeader(p);

        while (p.dataPosition() < position) {
            int param = p.readInt();

            // the low 16 bits of the header hold the field id
            switch (param & 65535) {
                case 2:
                    summary = MathUtils.readString(p, param);
                    break;
                case 3:
                    description = MathUtils.readString(p, param);
                    break;
                case 4:
                    location = MathUtils.readString(p, param);
                    break;
                case 5:
                    organizer = MathUtils.readString(p, param);
                    break;
                case 6:
                    status = MathUtils.readString(p, param);
                    break;
                case 7:
                    // Ids 7 and 8 use the same CREATOR, and only the id tells start from end. A
                    // parcel that tags them the other way round swaps the times with no error.
                    start = MathUtils.readTypedObject(p, param, Barcode.CalendarDateTime.CREATOR);
                    break;
                case 8:
                    end = MathUtils.readTypedObject(p, param, Barcode.CalendarDateTime.CREATOR);
                    break;
                // Unknown ids are skipped; a field that never appears stays null, and that
                // includes start or end.
                default:
                    MathUtils.skipUnknownField(p, param);
                    break;
            }
        }

        MathUtils.finishObjectHeader(p, position);

        // Argument order follows ids 2 to 8.
        return new Barcode.CalendarEvent(summary, description, location, organizer, status, start, end);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Barcode.CalendarEvent[size];
    }
}
