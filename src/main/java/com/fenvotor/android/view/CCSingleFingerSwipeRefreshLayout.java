/*
 * Swipe-to-refresh layout that reacts only to single-finger gestures. Each intercepted or handled
 * touch enables the layout when hardEnabled is true and fewer than two pointers are down, and
 * disables it otherwise. Nested scrolling is forwarded only while the layout is enabled, and
 * setHARDEnable sets the master switch.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CCSingleFingerSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Master switch: while it is false, touches are never intercepted and the layout stays
     * disabled.
     */
    public boolean hardEnabled = true;

    public CCSingleFingerSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CCSingleFingerSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercepted = false;
        if (hardEnabled) {
            // Exceptions from the superclass are swallowed, so the event counts as not
            // intercepted.
            try {
                // A second finger disables the layout for this event, so a pinch does not start a
                // refresh.
                boolean isEnabled = ev.getPointerCount() < 2 ? true : false;
                setEnabled(isEnabled);
                if (isEnabled) {
                    isIntercepted = super.onInterceptTouchEvent(ev);
                }
            } catch (Exception e) {
            }
        }
        return isIntercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        setEnabled(hardEnabled && ev.getPointerCount() < 2 ? true : false);
        // Events with two or more pointers, or any event while hardEnabled is false, are left
        // unconsumed.
        return isEnabled() ? super.onTouchEvent(ev) : false;
    }

    @Override
    public void onNestedScroll( View target,  int dxConsumed,  int dyConsumed,  int dxUnconsumed,  int dyUnconsumed) {
        if (isEnabled()) {
            super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        }
    }

    @Override
    public void onStopNestedScroll(View target) {
        if (isEnabled()) {
            super.onStopNestedScroll(target);
        }
    }

    public void setHARDEnable(boolean enabled) {
        super.setEnabled(enabled);
        hardEnabled = enabled;
    }
}
