/*
 * Holds one settings entry: its ItemType, text, value, extra object and JSON callback, plus
 * enabled and hidden flags that stay writable after construction. The constructor copies every
 * argument and reads width and height from the callback; for example, {"width":640} gives width
 * 640 and height 0.
 */
package app.camera.paging.settings;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class ItemState {

    public boolean enabled, hidden;
    public String text;
    public ItemType type;
    public JSONObject callback;
    public Object value, extra;
    /** The callback's "width" and "height" (0 when absent), which SettingsListAdapter sorts by. */
    public final int width, height;

    public ItemState(ItemType type, String text, Object value, Object extra, JSONObject callback, boolean enabled, boolean hidden) {
        if (type != null) {
            this.type = type;
            this.text = text;
            this.value = value;
            this.extra = extra;
            this.callback = callback;
            // optInt also yields 0 when the key holds something it cannot read as a number, so a
            // bad size sorts like a missing one.
            this.width = callback != null ? callback.optInt("width") : 0;
            this.height = callback != null ? callback.optInt("height") : 0;
            this.enabled = enabled;
            this.hidden = hidden;
            return;
        }
        // A null type ends here: the Kotlin null check throws, so no ItemState ever holds a null
        // type.
        Intrinsics.checkNotNullParameter(type, "type");
        throw null;
    }
}
