/*
 * Click handler that sends every click to the layout's toggleLock and keeps no state of its own
 * beyond that layout reference.
 */
package app.playback.listeners;

import android.view.View;

import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;

public class PlaybackToggleListener implements View.OnClickListener {
    public final MediaPlaybackFrameLayout playbackLayout;

    public PlaybackToggleListener(MediaPlaybackFrameLayout layout) {
        playbackLayout = layout;
    }

    @Override
    public void onClick(View view) {
        playbackLayout.toggleLock();
    }
}
