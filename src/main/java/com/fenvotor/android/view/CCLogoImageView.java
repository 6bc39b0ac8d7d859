package com.fenvotor.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.ids.BoolIds;
import app.ids.DimenIds;

import com.fenvotor.android.model.reseller.ResellerInfoModel;

public class CCLogoImageView extends ImageView {

    public CCLogoImageView( Context context ) { super( context );	}
    public CCLogoImageView(Context context, AttributeSet attrs) { super(context, attrs); }
    public CCLogoImageView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    /**
     * Scales the reseller logo down to fit both maximum dimensions while keeping its aspect ratio;
     * smaller logos are returned unchanged.
     */
    private Bitmap getAppLogo()
    {
        Bitmap logo = ResellerInfoModel.getLogoBitmap(getContext());

        if (logo != null)
        {
            // Shrink Logo image that's too big
            float width = logo.getWidth();
            float height = logo.getHeight();

            float maxWidth = getContext().getResources().getDimension(DimenIds.MAX_LOGO_WIDTH);
            float maxHeight = getContext().getResources().getDimension(DimenIds.MAX_LOGO_HEIGHT);

            float newWidth = 0;
            float newHeight = 0;

            if (height > maxHeight)
            {
                float ratio = height / maxHeight;

                newWidth = width / ratio;
                newHeight = height / ratio;

                // Make sure that if we are changing the height, we are also limited by
                // the width - i.e. make sure that the logo still stays within the maxWidth
                if (newWidth > maxWidth)
                {
                    // Example: 400x200 with max 300x100 first gives 200x100, which fits; with max
                    // 150x100 the width ratio wins, giving 150x75.
                    ratio = width / maxWidth;

                    newWidth = width / ratio;
                    newHeight = height / ratio;
                }
            }
            else if (width > maxWidth)
            {
                float ratio = width / maxWidth;

                newWidth = width / ratio;
                newHeight = height / ratio;

                // Make sure that if we are changing the width, we are also limited by the
                // height - i.e. make sure that the logo still stays within the maxHeight
                if (newHeight > maxHeight)
                {
                    ratio = height / maxHeight;

                    newWidth = width / ratio;
                    newHeight = height / ratio;
                }
            }

            // Zero sizes mean no scaling was needed, or truncation would give a zero-pixel bitmap.
            if (newWidth > 0 && newHeight > 0)
                return Bitmap.createScaledBitmap(logo, (int)newWidth, (int)newHeight, false);
        }

        return logo;
    }

    @Override public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        // Reloads and rescales the logo on every layout pass.
        if(getContext().getResources().getBoolean(BoolIds.RESELLER_APP))
        {
            if (ResellerInfoModel.getLogoBitmap(getContext()) != null)
            {
                setImageBitmap(getAppLogo());
            }

            if(ResellerInfoModel.hasAppTheme(getContext()))
                setBackgroundColor(ResellerInfoModel.getAppTheme(getContext()));
        }
    }
}
