/*
 * Runnable that asks the media cache to load a thumbnail for the playlist item in the navigator's
 * current render state, using the cache and camera of the owning VideoPlaybackState's listener. It
 * does nothing if the listener, cache, camera, render state, playlist item or media is missing.
 */
package app.playback.timeline;

import app.camera.add.Camera2;
import app.playback.player.VideoPlayer;
import app.recording.MediaCache2;

import com.fenvotor.android.model.media.MediaItem;

public class MediaLoadTask implements Runnable {
    public final VideoPlaybackState owner;

    public MediaLoadTask(VideoPlaybackState owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.stateHolder.get() != null) {
            MediaCache2 mediaCache = this.owner.stateHolder.get().getMediaCache();
            Camera2 camera = this.owner.stateHolder.get().getCamera();
            if (mediaCache != null && camera != null) {
                VideoPlayer.RenderState state = this.owner.navigator.mediaState;
                if (state != null && state.playlistItem != null) {
                    MediaItem media = state.playlistItem.media;
                    if (media != null) {
                        mediaCache.loadThumbnail(media, state.playlistItem.index, camera);
                    }
                }
            }
        }
        // These fields are cleared even when nothing was loaded, so the owner holds no pending
        // task after any run.
        this.owner.dismissHandler = null;
        this.owner.dismissTask = null;
    }
}
