/*
 * A RelativeLayout whose background is set at construction. It uses the reseller theme color in
 * reseller builds where one applies, and otherwise the footer color from the app theme.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.ids.BoolIds;
import app.ids.ColorRes;

import com.fenvotor.android.model.reseller.ResellerInfoModel;

import app.log.AppLogger;

public class CCFooterView extends RelativeLayout
{
    public CCFooterView(Context context)
    {
        super(context);
        applyBackground(context);
    }

    public CCFooterView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyBackground(context);
    }

    public CCFooterView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        applyBackground(context);
    }

    public final void applyBackground(Context context)
    {
        int color;

        // The color is chosen only when applyBackground runs, so a later theme change needs
        // another call to take effect.
        if(getContext().getResources().getBoolean(BoolIds.RESELLER_APP) && ResellerInfoModel.isAppTheme(context))
        {
            color = ResellerInfoModel.getAppTheme(getContext());
        }
        else
        {
            color = AppLogger.getThemeColor(context, ColorRes.app_theme_footer_color);
        }

        this.setBackgroundColor(color);
    }
}
