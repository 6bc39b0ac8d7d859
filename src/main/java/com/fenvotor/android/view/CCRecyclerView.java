/*
 * Recycler view whose measured height is capped at 200 scaled density-independent pixels, while
 * its width is measured as given.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class CCRecyclerView extends RecyclerView {

    public CCRecyclerView(Context context) {
        this(context, null);
    }

    public CCRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CCRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Limit the height to 200 scaled density-independent pixels
        if (!isInEditMode()) {
            // The height spec becomes AT_MOST this cap and replaces the parent's own height limit.
            // With density 2.0 and UIMULTIPLIER 1.0 the cap is 400 px, with the added 0.5 rounding
            // it. In edit mode the parent's spec is kept.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    (int) (200 * (CCView.getScreenDensity() * CCView.UIMULTIPLIER()) + 0.5f),
                    View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
