package com.fenvotor.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import app.ids.BoolIds;
import app.ids.ColorRes;
import app.ids.StringResources;
import app.ref.AppUtils;

import com.fenvotor.android.model.reseller.ResellerInfoModel;

import androidx.appcompat.widget.AppCompatToggleButton;

/**
 * Customized toggle button component class
 */
public class CCToggleButton extends AppCompatToggleButton {

    public CCToggleButton(Context context) {
        super(context);
        // Apply custom font
        applyFont();
    }

    public CCToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Apply custom font
        applyFont();
    }

    public CCToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Apply custom font
        applyFont();
    }

    // Apply the custom button font
    public final void applyFont() {
        // An empty font name or a font that fails to load leaves the default typeface.
        int assetFontId = StringResources.APP_BUTTON_FONT_NAME_ASSET_FILE;
        String fontName = getContext().getResources().getString(assetFontId);
        if (fontName.length() > 0) {
            Typeface font = AppUtils.INSTANCE.loadTypeface(getContext(), fontName);
            if (font != null) {
                setTypeface(font);
            }
        }
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // Check for reseller application
        if (getResources().getBoolean(BoolIds.RESELLER_APP) &&
                ResellerInfoModel.hasAppTheme(getContext())) {
            // Retrieve the state list
            int[] states = getDrawableState();
            boolean isSelected = false;
            // Loop for selected state
            for (int state : states) {
                // Only the selected state counts, not checked, so the look follows setSelected.
                if (state == android.R.attr.state_selected) {
                    isSelected = true;
                }
            }
            // If selected
            if (isSelected) {
                // Set toggle button's background to theme color
                setBackgroundColor(ResellerInfoModel.getAppTheme(getContext()));
                // Set text color to main app background
                setTextColor(
                    ContextCompat.getColor(getContext(), ColorRes.main_app_background_color));
            } else {
                // Set toggle button's background to main app background
                setBackgroundColor(
                    ContextCompat.getColor(getContext(), ColorRes.main_app_background_color));
                // Set text color to theme color
                setTextColor(ResellerInfoModel.getAppTheme(getContext()));
            }
        }
    }
}
