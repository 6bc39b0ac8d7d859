/*
 * Stand-in for BlurView's RenderScriptBlur (com.eightbitlab:blurview 1.6.x, which no registry
 * serves). The stand-in BlurView renders no blur (RenderScript is deprecated), so this algorithm
 * only marks the choice. See BlurView.
 */
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur implements BlurAlgorithm {

    public RenderScriptBlur(Context context) {
    }
}
