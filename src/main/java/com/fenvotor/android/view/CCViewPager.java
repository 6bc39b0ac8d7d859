package com.fenvotor.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager used by the paged screens; setCurrentPage selects a page, optionally animated.
 */
public class CCViewPager extends ViewPager {

    public CCViewPager(Context context) {
        super(context);
    }

    public CCViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentPage(int position, boolean animated) {
        setCurrentItem(position, animated);
    }
}
