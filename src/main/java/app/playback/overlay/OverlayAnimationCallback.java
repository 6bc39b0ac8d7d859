/*
 * Runs when an overlay's exit animation ends. It removes that overlay from the activity's content
 * view, then slides in the overlay at the head of the shared queue. The host's animating flag
 * stays true until the last slide-in in this chain finishes.
 */
package app.playback.overlay;

import android.view.ViewGroup;

import app.base.BaseActivity;
import app.ref.AppUtils.AnimationCallback;

import java.util.ArrayDeque;

public final class OverlayAnimationCallback implements AnimationCallback {
    public final SliderManager host;
    public final BaseActivity anchor;
    public final SlidingOverlayView overlay;
    public final ArrayDeque queue;

    public OverlayAnimationCallback(SliderManager host, BaseActivity anchor, SlidingOverlayView overlay, ArrayDeque queue) {
        this.host = host;
        this.anchor = anchor;
        this.overlay = overlay;
        this.queue = queue;
    }

    // Removes the finished overlay and slides in the next queued one, if any.
    @Override
    public void onComplete() {
        if (anchor != null) {
            ViewGroup rootView = anchor.getContentView();
            if (rootView != null) {
                rootView.removeView(overlay);
            }
        }

        // peek leaves the next overlay at the head of the queue; this callback does not remove it.
        SlidingOverlayView nextOverlay = (SlidingOverlayView) queue.peek();
        if (nextOverlay != null) {
            ViewGroup contentView = anchor != null ? anchor.getContentView() : null;
            // Android's addView throws IllegalStateException for a child that already has a
            // parent, so an overlay that is already attached is not added again.
            if (contentView != null && nextOverlay.getParent() == null) {
                contentView.addView(nextOverlay);
            }
            nextOverlay.slideIn(new AnimationCallback() {
                @Override
                public void onComplete() {
                    // The flag is cleared only after the next overlay has fully slid in.
                    host.animating = false;
                }
            });
        } else {
            host.animating = false;
        }
    }
}
