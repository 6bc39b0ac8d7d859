/*
 * Stand-in for BlurView's BlurViewFacade (com.eightbitlab:blurview 1.6.x, which no registry
 * serves): the setter chain that BlurView.setupWith(root) returns. See BlurView.
 */
package eightbitlab.com.blurview;

import android.graphics.drawable.Drawable;

public interface BlurViewFacade {

    BlurViewFacade setFrameClearDrawable(Drawable frameClearDrawable);

    BlurViewFacade setBlurAlgorithm(BlurAlgorithm algorithm);

    BlurViewFacade setBlurRadius(float radius);

    BlurViewFacade setOverlayColor(int overlayColor);

    BlurViewFacade setHasFixedTransformationMatrix(boolean hasFixedTransformationMatrix);
}
