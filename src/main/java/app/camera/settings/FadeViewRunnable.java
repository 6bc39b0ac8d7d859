/*
 * Holds its view weakly, so the pending callback does not keep the view alive; when run it
 * animates the view's alpha to 1.0 over 500 ms with no completion callback, and does nothing if
 * the view is already gone.
 */
package app.camera.settings;

import android.view.View;

import app.ref.AppUtils;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;

/**
 * Callback that fades a view in while it is still referenced.
 */
public final class FadeViewRunnable implements AppUtils.Callback {
    public final WeakReference viewRef;

    public FadeViewRunnable(WeakReference viewRef) {
        this.viewRef = viewRef;
    }

    @Override
    public void run() {
        if (viewRef.get() != null) {
            AppUtils appUtils = AppUtils.INSTANCE;
            View view = (View) viewRef.get();
            if (view == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            View targetView = view;
            Intrinsics.checkExpressionValueIsNotNull(targetView, "weakView.get()!!");
            appUtils.animateAlpha(targetView, 500L, 1.0F, (AppUtils.AnimationCallback) null);
        }

    }
}
