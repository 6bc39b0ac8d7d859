/*
 * Section container that draws a 3-pixel divider along its bottom edge. Each constructor adds the
 * divider, coloured with the reseller theme in the reseller build and with the app menu tint
 * otherwise.
 */
package com.fenvotor.android.view.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.ids.BoolIds;
import app.ids.ColorRes;

import com.fenvotor.android.model.reseller.ResellerInfoModel;

import app.log.AppLogger;

public class CCFieldSection extends RelativeLayout
{
    public CCFieldSection(Context context)
    {
        super(context);
        addDivider(context);
    }

    public CCFieldSection(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        addDivider(context);
    }

    public CCFieldSection(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        addDivider(context);
    }

    public final void addDivider(Context context)
    {
        View divider = new View(context);

        // The height is in raw pixels, not dp, so the line looks thinner on denser screens.
        LayoutParams param = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3);
        param.addRule(ALIGN_PARENT_BOTTOM);

        divider.setLayoutParams(param);

        int dividerColor;

        // Are we running in the Reseller version of the app?
        boolean isReseller = getContext().getResources().getBoolean(BoolIds.RESELLER_APP);

        if (isReseller == false)
        {
            dividerColor = AppLogger.resolveColor(context, ColorRes.app_menu_text_tint_color_selected);
        }
        else
        {
            dividerColor = ResellerInfoModel.getAppTheme(getContext());
        }

        divider.setBackgroundColor(dividerColor);

        // The divider becomes the first child at construction, so children added later draw over
        // it where they overlap.
        addView(divider);
    }
}
