package com.fenvotor.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import app.ids.StringResources;
import app.ref.AppUtils;

/**
 * A TextView that applies the app's custom font.
 */
public class CCTextView extends TextView {

    public CCTextView(Context context) {
        super(context);
        // Apply custom font
        applyFont();
    }

    public CCTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Apply custom font
        applyFont();
    }

    public CCTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Apply custom font
        applyFont();
    }

    // Apply custom font to the text view based on style (normal, bold, italic)
    public final void applyFont() {
        // Bold maps to the medium font and italic to the thin one; bold wins when both are set,
        // and anything else gets the regular font.
        int assetFontId = StringResources.APP_FONT_NAME_ASSET_FILE_REGULAR;
        Typeface typeface = this.getTypeface();
        if (typeface != null) {
            if (typeface.isBold()) {
                assetFontId = StringResources.APP_FONT_NAME_ASSET_FILE_MEDIUM;
            } else
            if (typeface.isItalic()) {
                assetFontId = StringResources.APP_FONT_NAME_ASSET_FILE_THIN;
            }
        }
        String fontName = getContext().getResources().getString(assetFontId);
        // An empty font name keeps the current typeface, and so does a font that fails to load.
        if (fontName.length() > 0) {
            Typeface font = AppUtils.INSTANCE.loadTypeface(getContext(), fontName);
            if (font != null) {
                setTypeface(font);
            }
        }
    }
}
