/*
 * A LoganSquare converter that reads a string through MediaItem.parseType and writes through
 * MediaItem.toTypeString. The write side casts to Boolean, so only Boolean values are accepted.
 */
package app.recording;

import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;
import com.fenvotor.android.model.media.MediaItem;

public class MediaItemIdConverter extends StringBasedTypeConverter<Object> {

    @Override
    public Object getFromString(String string) {
        return MediaItem.parseType(string);
    }

    @Override
    public String convertToString(Object object) {
        return MediaItem.toTypeString((Boolean)object);
    }

}
