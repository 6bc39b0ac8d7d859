/*
 * Toggles the notification slide-up panel between two positions by animating its top margin over
 * 500 ms, then flips needsReset so the next click reverses the move.
 */
package app.camera.settings;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.ref.AppUtils;

import kotlin.jvm.internal.Intrinsics;

public final class SlideToggleListener implements View.OnClickListener {
    public final CamerasFragment owner;

    @Override
    public final void onClick(View it) {
        int endMargin = 0;
        int startMargin;
        // With needsReset set the margin runs from root height minus tab bar height down to 0;
        // otherwise it runs from 0 up to that gap, for example root 1000 and tab bar 120 give 880
        // to 0 or 0 to 880.
        if (owner.needsReset) {
            RelativeLayout root = owner.rootLayout;
            if (root == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            int height = root.getHeight();
            RelativeLayout tabBar = owner.notificationTitleTabBar;
            if (tabBar == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            startMargin = height - tabBar.getHeight();
        } else {
            RelativeLayout root = owner.rootLayout;
            if (root == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            int height = root.getHeight();
            RelativeLayout tabBar = owner.notificationTitleTabBar;
            if (tabBar == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            endMargin = height - tabBar.getHeight();
            startMargin = 0;
        }

        AppUtils appUtils = AppUtils.INSTANCE;
        LinearLayout slideUp = owner.slideUpLayout;
        // Any of the three layouts being null throws a NullPointerException before anything
        // animates.
        if (slideUp == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        appUtils.animateTopMargin(startMargin, endMargin, slideUp, 500);
        owner.needsReset = !owner.needsReset;
    }

    public SlideToggleListener(CamerasFragment owner) {
        this.owner = owner;
    }
}
