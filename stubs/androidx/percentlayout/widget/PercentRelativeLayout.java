/*
 * Stand-in for androidx.percentlayout's PercentRelativeLayout (androidx.percentlayout:percentlayout,
 * which no registry serves): a RelativeLayout whose children may size themselves as a fraction of
 * the layout with app:layout_widthPercent / app:layout_heightPercent (e.g. "80%"). Other percent
 * attributes are not read.
 */
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {

    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public RelativeLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof LayoutParams) {
                LayoutParams percent = (LayoutParams) params;
                if (percent.widthPercent >= 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                    // Width and height are written straight into the child's params and, in this
                    // stub, stay that way after layout, unlike the library's
                    // PercentRelativeLayout, which restores each child's original size in
                    // onLayout; for example, widthPercent 0.8 of 500 px leaves width 400.
                    percent.width = Math.round(width * percent.widthPercent);
                }
                if (percent.heightPercent >= 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                    percent.height = Math.round(height * percent.heightPercent);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public static class LayoutParams extends RelativeLayout.LayoutParams {
        /** Fractions of the parent's size; -1 when not given. */
        public float widthPercent = -1;
        public float heightPercent = -1;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            widthPercent = parsePercent(attrs, "layout_widthPercent");
            heightPercent = parsePercent(attrs, "layout_heightPercent");
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        private static float parsePercent(AttributeSet attrs, String name) {
            String value = attrs != null ? attrs.getAttributeValue(APP_NS, name) : null;
            if (value == null) {
                return -1;
            }
            try {
                value = value.trim();
                return value.endsWith("%")
                        ? Float.parseFloat(value.substring(0, value.length() - 1)) / 100f
                        : Float.parseFloat(value);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }
}
