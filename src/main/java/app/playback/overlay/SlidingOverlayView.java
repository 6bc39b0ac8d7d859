/*
 * A panel of fixed height that spans the activity's content view and slides in from, and out
 * toward, the bottom edge. The constructor computes its frame and sets layout params of the type
 * that matches the root layout. slideIn and slideOut move it by frameHeight over the 500 ms
 * duration. The data map is stored for callers and is not read here.
 */
package app.playback.overlay;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.base.BaseActivity;
import app.ref.AppUtils.AnimationCallback;
import app.ref.AppUtils;

import com.fenvotor.android.view.CCView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public class SlidingOverlayView extends CCView {

    public final HashMap<String, Object> data;
    public final int frameHeight;

    public SlidingOverlayView(BaseActivity context, int frameHeight, HashMap<String, Object> data) {
        super(context);
        // A null data map makes checkNotNullParameter throw, so no field is set.
        if (data == null) {
            Intrinsics.checkNotNullParameter(data, "data");
            throw null;
        }

        this.frameHeight = frameHeight;
        this.data = data;

        ViewGroup rootView = context != null ? context.getContentView() : null;
        // Example: root 1080 wide and 1920 high at x 0, with frameHeight 300, gives Rect(0, 1620,
        // 1080, 1920).
        Rect frame = createFrame(rootView, this.frameHeight, OverlayAnchor.DEFAULT);

        // Margins carry the frame's left and top. If the root is null or of any other layout type,
        // no layout params are set here.
        if (rootView instanceof ConstraintLayout) {
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(frame.width(), frame.height());
            params.leftMargin = frame.left;
            params.topMargin = frame.top;
            setLayoutParams(params);

        } else if (rootView instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(frame.width(), frame.height());
            params.leftMargin = frame.left;
            params.topMargin = frame.top;
            setLayoutParams(params);

        } else if (rootView instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(frame.width(), frame.height());
            params.leftMargin = frame.left;
            params.topMargin = frame.top;
            setLayoutParams(params);
        }

        initialize(null);
    }

    public static final long DEFAULT_ANIMATION_DUR = 500;
    /**
     * The companion gives the same 500 ms constant that animationDuration returns.
     */
    public static final OverlayCompanion Companion = new OverlayCompanion(null);

    public static final class OverlayCompanion {
        public OverlayCompanion(DefaultConstructorMarker defaultCtorMarker) {}

        public final long getDefaultAnimationDuration() {
            return DEFAULT_ANIMATION_DUR;
        }
    }

    public final long animationDuration() {
        return DEFAULT_ANIMATION_DUR;
    }

    public final HashMap<String, Object> getData() {
        return data;
    }

    public final int getFrameHeight() {
        return this.frameHeight;
    }

    // Places the overlay at the top or the bottom of the anchor view, spanning its full width.
    private Rect createFrame(ViewGroup anchorView, int height, OverlayAnchor anchor) {
        int x = 0;
        int y = 0;
        int width = 0;

        if (anchorView != null) {
            if (anchor == OverlayAnchor.TOP) {
                x = (int) anchorView.getX();
                y = (int) anchorView.getY();
            } else {
                x = (int) anchorView.getX();
                // For the bottom case, y comes from the anchor's height alone, not from its getY.
                y = anchorView.getHeight() - height;
            }
            width = anchorView.getWidth();
        } else {
            // With no anchor view, the result is the empty Rect(0, 0, 0, 0).
            height = 0;
        }

        return new Rect(x, y, x + width, y + height);
    }

    public final void slideIn(AnimationCallback callback) {
        // A zero-duration translate to (0, frameHeight) sets the start offset. A translate back to
        // (0, 0) over animationDuration then carries the callback.
        AppUtils.INSTANCE.animateTranslate(this, 0L, new Point(0, frameHeight), null);
        AppUtils.INSTANCE.animateTranslate(this, animationDuration(), new Point(0, 0), callback);
    }

    public final void slideOut(AnimationCallback callback) {
        AppUtils.INSTANCE.animateTranslate(this, 0L, new Point(0, 0), null);
        // This is the reverse of slideIn: it starts at offset 0 and ends frameHeight down, and the
        // callback goes with the second call.
        AppUtils.INSTANCE.animateTranslate(this, animationDuration(), new Point(0, frameHeight), callback);
    }
}
