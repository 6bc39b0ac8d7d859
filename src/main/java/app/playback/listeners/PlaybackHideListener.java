/*
 * Click handler for the low-bandwidth banner's close control. It hides the banner and flags a
 * pending seek on the shared playback layout, then tells the layout's media control, as a
 * TimelineFragment, that the banner was closed.
 */
package app.playback.listeners;

import android.view.View;
import android.widget.RelativeLayout;

import app.timeline.dialog.TimelineFragment;

import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;

public class PlaybackHideListener implements View.OnClickListener {
    public final MediaPlaybackFrameLayout playbackLayout;

    public PlaybackHideListener(MediaPlaybackFrameLayout layout) {
        playbackLayout = layout;
    }

    @Override
    public void onClick(View view) {
        RelativeLayout banner = playbackLayout.lowBandwidthBanner;
        if (banner != null) {
            // The pending-seek flag is set only when a banner exists; with no banner the layout is
            // left unchanged.
            playbackLayout.hasPendingSeek = true;
            banner.setVisibility(View.GONE);
        }
        // The cast assumes mediaPlayerControl is a TimelineFragment; any other type throws
        // ClassCastException.
        if (playbackLayout.mediaPlayerControl != null) {
            ((TimelineFragment) playbackLayout.mediaPlayerControl).onLowBandwidthBannerClosed();
        }
    }
}
