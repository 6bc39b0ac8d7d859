/*
 * Plain RelativeLayout for a camera field row; every constructor calls init, which gives it a
 * transparent background.
 */
package com.fenvotor.android.view.camera;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CCFieldRow extends RelativeLayout
{
    public CCFieldRow(Context context)
    {
        super(context);
        init();
    }

    public CCFieldRow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public CCFieldRow(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * final, so subclasses cannot override a method the constructors call.
     */
    public final void init()
    {
        setBackgroundColor(Color.TRANSPARENT);
    }
}
