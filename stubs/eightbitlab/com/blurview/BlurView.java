/*
 * Stand-in for BlurView (eightbitlab.com.blurview, com.eightbitlab:blurview 1.6.x, which no
 * registry serves), the view that shows a blur of what lies behind it. The stand-in renders no
 * blur: once setupWith(root) has been called it paints its overlay colour over its area (the
 * dialogs use a translucent black, so what lies behind is dimmed instead of blurred), then its
 * children. The other settings of the chain are kept but change nothing.
 */
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {

    private ViewGroup rootView;
    private Drawable frameClearDrawable;
    private BlurAlgorithm blurAlgorithm;
    private float blurRadius;
    private int overlayColor;
    private boolean hasFixedTransformationMatrix;

    public BlurView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public BlurViewFacade setupWith(ViewGroup rootView) {
        this.rootView = rootView;
        invalidate();
        return new Facade();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rootView != null && overlayColor != 0) {
            canvas.drawColor(overlayColor);
        }
    }

    private final class Facade implements BlurViewFacade {
        @Override
        public BlurViewFacade setFrameClearDrawable(Drawable drawable) {
            frameClearDrawable = drawable;
            return this;
        }

        @Override
        public BlurViewFacade setBlurAlgorithm(BlurAlgorithm algorithm) {
            blurAlgorithm = algorithm;
            return this;
        }

        @Override
        public BlurViewFacade setBlurRadius(float radius) {
            blurRadius = radius;
            return this;
        }

        @Override
        public BlurViewFacade setOverlayColor(int color) {
            if (overlayColor != color) {
                overlayColor = color;
                invalidate();
            }
            return this;
        }

        @Override
        public BlurViewFacade setHasFixedTransformationMatrix(boolean fixed) {
            hasFixedTransformationMatrix = fixed;
            return this;
        }
    }
}
