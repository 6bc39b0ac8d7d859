package app.playback.player;

import app.playback.timeline.VideoPlaybackState;

/**
 * Counts its runs and, on every fifth one, asks the playback listener
 * to retry playback.
 */
public class FrameCounterTask implements Runnable {

    /** Parent playback session */
    final public VideoPlayer player;

    public FrameCounterTask(VideoPlayer player) {
        this.player = player;
    }

    /**
     * Increments the counter and triggers a retry once it reaches five.
     */
    public void run() {
        player.missedFrameCount++;

        // Uses >= rather than == so a counter already past five still triggers a retry and resets
        // to zero.
        if (player.missedFrameCount >= 5) {
            player.missedFrameCount = 0;

            // The listener is cast to VideoPlaybackState, so any other listener type throws
            // ClassCastException on the fifth run.
            if (player.listener != null)
                ((VideoPlaybackState) player.listener).retryPlayback();
        }
    }
}
