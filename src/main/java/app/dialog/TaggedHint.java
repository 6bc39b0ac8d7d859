/*
 * Pairs a hint and a text with a tag used for lookup and an order value. Hint, text and tag must
 * be non-null when constructed, but every field stays public and can be reassigned later.
 */
package app.dialog;

import kotlin.jvm.internal.Intrinsics;

public final class TaggedHint {
    public String hint;
    public String text;
    public String tag;
    public int sortOrder;

    public TaggedHint(String hintValue, String textValue, String tag, int sortOrder) {
        Intrinsics.checkParameterIsNotNull(hintValue, "hintValue");
        Intrinsics.checkParameterIsNotNull(textValue, "textValue");
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        this.hint = hintValue;
        this.text = textValue;
        this.tag = tag;
        this.sortOrder = sortOrder;
    }
}
