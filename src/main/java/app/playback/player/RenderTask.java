package app.playback.player;

import com.fenvotor.android.controller.activity.IVE.DemoGLSurfaceView;
import com.fenvotor.android.obfuscation.ijk.VideoRenderedImageData;

/**
 * Draws a single rendered frame onto the player's GL surface view.
 *
 * Only rendering is handled here - no decoding or media logic.
 */
public class RenderTask implements java.lang.Runnable {

    /** Parent playback session */
    final public VideoPlayer player;

    /** Rendered frame to be displayed */
    public final VideoRenderedImageData frame;

    public RenderTask(VideoPlayer player, VideoRenderedImageData frame) {
        this.player = player;
        this.frame = frame;
    }

    /**
     * Renders the frame to the GL surface view if the player is ready.
     */
    @Override
    public void run() {
        // The frame is dropped, not queued, when the player is not ready or has no GL view, so a
        // frame posted before setup never appears.
        if (player.isActive() && player.glView != null) {
            this.player.glView.bindImageData(frame, player.source.extras);
        }
    }
}
