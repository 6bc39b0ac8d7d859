/*
 * A LoganSquare converter that reads a string through MediaItem.parseRecordMode and writes through
 * MediaItem.toRecordModeString. The write side casts to Boolean, so only Boolean values are
 * accepted.
 */
package app.recording;

import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;
import com.fenvotor.android.model.media.MediaItem;

public class MediaItemKeyConverter extends StringBasedTypeConverter<Object> {

    @Override
    public Object getFromString(String string) {
        return MediaItem.parseRecordMode(string);
    }

    @Override
    public String convertToString(Object object) {
        return MediaItem.toRecordModeString((Boolean)object);
    }

}
