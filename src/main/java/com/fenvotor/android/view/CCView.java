/*
 * Supplies the app's shared look for views. Static helpers derive colors from the session context
 * and an optional reseller theme, and derive pixel sizes as screen density times a screen-layout
 * multiplier times a base value. Static skin, resize and bitmap helpers apply these values to any
 * view. Each CCView instance keeps four background fields and rebuilds a GradientDrawable from all
 * of them whenever one of its setters runs. Subclasses supply a layout through layoutRes, which is
 * inflated into the view once inflation from XML finishes.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ids.BoolIds;
import app.ids.ColorRes;
import app.ids.StyleIds;
import app.camera.session.SessionManager;
import app.ref.AppUtils;
import app.ref.MathUtils;

import app.log.AppLogger;

import com.fenvotor.android.FenvotorApplication;
import com.fenvotor.android.model.reseller.ResellerInfoModel;

public class CCView extends ConstraintLayout {
    /**
     * Read together with the other three fields by updateBackgroundDrawable. Each starts at 0, so
     * until it is set the background has no fill, square corners and a zero-width stroke.
     */
    public int backgroundColor;
    public int borderColor;
    public int borderWidth;
    public int cornerRadius;

    public static int BGColor() {
        return AppLogger.getColor(SessionManager.instance.context, ColorRes.cameras_grid_view_item_background_color);
    }

    public static int BodyTextColor() {
        return AppLogger.getColor(SessionManager.instance.context, ColorRes.main_app_table_view_button_text_color_normal);
    }

    /**
     * Returns the reseller theme color when the session context reports one, otherwise the app
     * theme color resource; the resource is resolved even when it goes unused.
     */
    public static int BorderColor() {
        int themeColor = AppLogger.getColor(SessionManager.instance.context, ColorRes.app_theme_color);
        return ResellerInfoModel.isAppTheme(SessionManager.instance.context) ? ResellerInfoModel.getAppTheme(SessionManager.instance.context) : themeColor;
    }

    /**
     * Example: density 2.0 with multiplier 1.25 gives 1.25 * 6.0 = 7.5, truncated to 7 pixels.
     */
    public static int BorderWidth() {
        return (int) (UIMULTIPLIER() * (getScreenDensity() * 3.0f));
    }

    public static int ButtonTextStyle() {
        return StyleIds.standard_button_rounded;
    }

    public static float CornerRadius() {
        return CornerRadius(1.0f);
    }

    /**
     * Scales a base of 10 by density, multiplier and f, kept as a float. Example: density 3.0,
     * multiplier 1.0 and f 0.5 give 15 pixels.
     */
    public static float CornerRadius(float f) {
        return UIMULTIPLIER() * (getScreenDensity() * 10.0f) * f;
    }

    /**
     * With a reseller theme, derives the shade from that color with a 0.2 factor through
     * MathUtils; otherwise uses the "on" text color resource.
     */
    public static int OptionSelectColor() {
        if (ResellerInfoModel.isAppTheme(SessionManager.instance.context)) {
            return MathUtils.selectedShade(ResellerInfoModel.getAppTheme(SessionManager.instance.context), 0.2f);
        }
        return AppLogger.getColor(SessionManager.instance.context, ColorRes.main_app_table_view_button_text_color_on);
    }

    /**
     * Mirrors OptionSelectColor, using the unselected shade and the normal text color resource.
     */
    public static int OptionUnSelectColor() {
        if (ResellerInfoModel.isAppTheme(SessionManager.instance.context)) {
            return MathUtils.unselectedShade(ResellerInfoModel.getAppTheme(SessionManager.instance.context), 0.2f);
        }
        return AppLogger.getColor(SessionManager.instance.context, ColorRes.main_app_table_view_button_text_color_normal);
    }

    /**
     * Maps the ordinal of the screen layout size to a size factor: 0 gives 0.75, 1 gives 1.0, 2
     * gives 1.25, 3 gives 1.5, and any other ordinal gives 1.0. Every size helper in this class
     * multiplies by it.
     */
    public static float UIMULTIPLIER() {
        int ordinal = FenvotorApplication.instance.getScreenLayoutSize().ordinal();
        float f = 1.0f;
        if (ordinal != 0) {
            if (ordinal == 1) {
                return 1.0f;
            }
            if (ordinal != 2) {
                return ordinal != 3 ? 1.0f : 1.5f;
            }
            return 1.25f;
        }
        return f * 0.75f;
    }

    /**
     * Falls back to 1.0 when the application instance is not set, so sizes computed then equal the
     * multiplier times the base value.
     */
    public static float getScreenDensity() {
        FenvotorApplication fenvotorApplication = FenvotorApplication.instance;
        if (fenvotorApplication != null) {
            return fenvotorApplication.getDensity();
        }
        return 1.0f;
    }

    public static boolean isTablet() {
        return SessionManager.instance.context.getResources().getBoolean(BoolIds.isTablet);
    }

    /**
     * Converts i from dp to pixels, scales it by the multiplier and applies it in pixel units
     * (unit 0), so the view does not rescale it again. A null view is ignored, though the
     * conversion still runs.
     */
    public static void resizeText(TextView textView, int i) {
        float textSize = AppUtils.INSTANCE.dpToPx(i, SessionManager.instance.context);
        if (textView != null) {
            textView.setTextSize(0, UIMULTIPLIER() * textSize);
        }
    }

    public CCView(Context context) {
        this(context, null);
    }

    /**
     * Builds a fresh drawable from all four fields each time, so each setter changes one property
     * while keeping the others.
     */
    private void updateBackgroundDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(this.backgroundColor);
        gradientDrawable.setCornerRadius(this.cornerRadius);
        gradientDrawable.setStroke(this.borderWidth, this.borderColor);
        setBackground(gradientDrawable);
    }

    public String getString(int i) {
        return getResources().getString(i);
    }

    /**
     * Inflates layoutRes into this view only when configuration is null, which is the call from
     * onFinishInflate. Calls from onConfigurationChanged pass a non-null configuration and inflate
     * nothing, so children are not added twice. onFinishInflate runs only for views inflated from
     * XML, so a CCView built in code inflates its layout only if initialize(null) is called on it.
     */
    public void initialize(Configuration configuration) {
        if (configuration == null) {
            int layoutRes = layoutRes();
            if (layoutRes > 0) {
                ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(layoutRes, this);
            }
        }
    }

    /**
     * Subclasses return a layout resource id; 0 or less means nothing is inflated.
     */
    public int layoutRes() {
        return 0;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        initialize(configuration);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initialize(null);
    }

    /**
     * Stores the color and rebuilds the rounded, stroked drawable instead of setting a plain color
     * background.
     */
    @Override
    public void setBackgroundColor(int i) {
        this.backgroundColor = i;
        updateBackgroundDrawable();
    }

    public void setBorderColor(int i) {
        this.borderColor = i;
        updateBackgroundDrawable();
    }

    public void setBorderWidth(Integer num) {
        this.borderWidth = num.intValue();
        updateBackgroundDrawable();
    }

    public void setCornerRadius(Integer num) {
        this.cornerRadius = num.intValue();
        updateBackgroundDrawable();
    }

    public CCView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Renders at the view's layout-param width and height, which must be positive pixel sizes:
     * MATCH_PARENT and WRAP_CONTENT are negative, and Bitmap.createBitmap rejects them. A positive
     * i rounds the corners with radius i pixels.
     */
    public static Bitmap toBitmap(View view, int i) {
        Bitmap createBitmap = Bitmap.createBitmap(view.getLayoutParams().width, view.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(canvas);
        if (i > 0) {
            return getRoundedCornerBitmap(createBitmap, i);
        }
        return createBitmap;
    }

    /**
     * Uses the border color as both fill and stroke, with a raw 10-pixel radius and stroke width
     * that are not scaled by density.
     */
    public static void skinButton(Button button) {
        skin(button, BorderColor(), 10.0f, 10, BorderColor());
    }

    /**
     * The view's layout params must be ConstraintLayout.LayoutParams or the cast throws. Example:
     * i 40 at density 3.0 and multiplier 1.0 sets the height to 120 pixels.
     */
    public static void resizeHeight(View view, int i) {
        if (view != null) {
            int screenDensity = (int) (UIMULTIPLIER() * (getScreenDensity() * ((float) i)));
            ViewGroup.MarginLayoutParams marginLayoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            marginLayoutParams.height = screenDensity;
            view.setLayoutParams(marginLayoutParams);
        }
    }

    /**
     * Same scaling and cast as resizeHeight, applied to the width.
     */
    public static void resizeWidth(View view, int i) {
        if (view != null) {
            int screenDensity = (int) (UIMULTIPLIER() * (getScreenDensity() * ((float) i)));
            ViewGroup.MarginLayoutParams marginLayoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            marginLayoutParams.width = screenDensity;
            view.setLayoutParams(marginLayoutParams);
        }
    }

    /**
     * Scales the width and the height independently with the same rule as resizeHeight.
     */
    public static void resizeView(View view, int i, int i2) {
        if (view != null) {
            int screenDensity = (int) (UIMULTIPLIER() * (getScreenDensity() * ((float) i)));
            int screenDensity2 = (int) (UIMULTIPLIER() * (getScreenDensity() * ((float) i2)));
            ViewGroup.MarginLayoutParams marginLayoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            marginLayoutParams.width = screenDensity;
            marginLayoutParams.height = screenDensity2;
            view.setLayoutParams(marginLayoutParams);
        }
    }

    public static void skin(View view) {
        skin(view, true, true, true);
    }

    /**
     * Draws a rounded rectangle, then draws the source with SRC_IN, which keeps source pixels only
     * where the rectangle was painted. The corners therefore stay transparent from the cleared
     * canvas, and the rectangle's own color does not appear in the result.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int i) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-12434878);
        float f = (float) i;
        canvas.drawRoundRect(rectF, f, f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return createBitmap;
    }

    /**
     * Each flag chooses the themed value or 0 for fill, radius and stroke; z3 controls both the
     * stroke width and its color. A null view is ignored here, while the five-argument overload
     * needs a non-null view.
     */
    public static void skin(View view, boolean z, boolean z2, boolean z3) {
        int i;
        float f;
        int i2;
        if (view != null) {
            if (z) {
                i = BGColor();
            } else {
                i = 0;
            }
            if (z2) {
                f = CornerRadius();
            } else {
                f = 0.0f;
            }
            if (z3) {
                i2 = BorderWidth();
            } else {
                i2 = 0;
            }
            skin(view, i, f, i2, z3 ? BorderColor() : 0);
        }
    }

    /**
     * Clears themeEnabled on a CCButton, then replaces the view's background with a new drawable
     * of fill i, radius f, stroke width i2 and stroke color i3.
     */
    public static void skin(View view, int i, float f, int i2, int i3) {
        if (view instanceof CCButton) {
            ((CCButton) view).themeEnabled = false;
        }
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(i);
        gradientDrawable.setCornerRadius(f);
        gradientDrawable.setStroke(i2, i3);
        view.setBackground(gradientDrawable);
    }

    public CCView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }
}
