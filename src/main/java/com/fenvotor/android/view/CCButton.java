/*
 * A Button that loads its typeface from a font asset named by a string resource, fades to half
 * opacity when disabled, and in reseller builds repaints its background with the reseller theme
 * color. The repaint happens after every drawable state change, but only while isThemeEnabled
 * returns true, so subclasses can opt out by overriding it.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import app.ids.BoolIds;
import app.ids.StringResources;
import app.ref.AppUtils;

import com.fenvotor.android.model.reseller.ResellerInfoModel;

public class CCButton extends Button
{
    public boolean   themeEnabled = true;

    public CCButton(Context context) { super(context); applyFont(); }
    public CCButton(Context context, AttributeSet attrs) { super(context, attrs); applyFont(); }
    public CCButton(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); applyFont(); }

    public final void applyFont()
    {
        String fontFile = getContext().getResources().getString(StringResources.APP_BUTTON_FONT_NAME_ASSET_FILE);
        // An empty resource string means no custom font, and the inherited typeface is kept; a
        // null load result is ignored the same way.
        if(fontFile.length() > 0)
        {
            Typeface typeface = AppUtils.INSTANCE.loadTypeface(getContext(), fontFile);
            if(typeface != null)
                setTypeface(typeface);
        }
    }

    public boolean isThemeEnabled()
    {
        return themeEnabled;
    }

    @Override public void drawableStateChanged()
    {
        // Runs on every state change (pressed, focused, enabled), and super runs first so the
        // theme color set below is the final background.
        super.drawableStateChanged();

        if(isThemeEnabled() && getResources().getBoolean(BoolIds.RESELLER_APP) && ResellerInfoModel.hasAppTheme(getContext()))
        {
            setBackgroundColor(ResellerInfoModel.getAppTheme(getContext()));
        }
    }

    @Override public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // Re-enabling restores full opacity, so the alpha always follows the last enabled value.
        setAlpha(enabled ? 1f : 0.5f);
    }
}
