/*
 * A CCButton that underlines its text and opts out of the reseller theme background by returning
 * false from isThemeEnabled.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

public class CCLinkButton extends CCButton
{
    /**
     * OR-ing in the underline flag keeps any paint flags already set.
     */
    public CCLinkButton(Context context) { super(context); setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); }
    public CCLinkButton(Context context, AttributeSet attrs) { super(context, attrs); setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); }
    public CCLinkButton(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); }

    @Override public boolean isThemeEnabled() { return false; }
}
