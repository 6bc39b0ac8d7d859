/*
 * Rebuilds a Barcode.UrlBookmark from a Parcel. It reads the title at id 2 and the URL at id 3 as
 * strings until the end offset from the object header, skipping any other id.
 */
package barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.ref.MathUtils;

import com.google.android.gms.vision.barcode.Barcode;

public final class UrlBookmarkCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        String title;
        String url;
        int position;

        // Either field may be absent and then stays null; a bookmark with no title still keeps its
        // URL.
        title = null;
        url = null;

        position = MathUtils.beginObjectHeader(parcel);

        while (parcel.dataPosition() < position) {
            int param = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch (param & 65535) {
                case 2:
                    title = MathUtils.readString(parcel, param);
                    break;
                case 3:
                    url = MathUtils.readString(parcel, param);
                    break;
                default:
                    MathUtils.skipUnknownField(parcel, param);
                    break;
            }
        }
        // Uses the same offset that bounded the loop.
        MathUtils.finishObjectHeader(parcel, position);

        return new Barcode.UrlBookmark(title, url);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Barcode.UrlBookmark[size];
    }
}
