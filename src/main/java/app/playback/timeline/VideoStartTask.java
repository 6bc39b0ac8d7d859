/*
 * Runnable that, when run, moves the given VideoPlaybackState.StopState to
 * TIMELINESTATE_VIDEO_START.
 */
package app.playback.timeline;

public class VideoStartTask implements Runnable {
    public final VideoPlaybackState.StopState state;

    public VideoStartTask(VideoPlaybackState.StopState state) {
        this.state = state;
    }

    @Override
    public void run() {
        this.state.changeState(TimelineStateBase.SubstateKind.TIMELINESTATE_VIDEO_START);
    }
}
