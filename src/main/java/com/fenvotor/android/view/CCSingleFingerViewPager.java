/*
 * View pager that intercepts touch events only while a single pointer is down, so multi-finger
 * gestures pass to its children.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CCSingleFingerViewPager extends CCViewPager {

    public CCSingleFingerViewPager(Context context) {
        super(context);
    }

    public CCSingleFingerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercepted = false;
        // Exceptions thrown while the superclass intercepts are swallowed, and the event counts as
        // not intercepted.
        try {
            if (ev.getPointerCount() < 2) {
                isIntercepted = super.onInterceptTouchEvent(ev);
            }
        } catch (Exception e) {
        }
        return isIntercepted;
    }

}
