/*
 * Tutorial state that waits for the tutorial to hide. Showing a step does nothing; hiding one
 * switches to TIMELINESTATE_CAMERA_START with isLive true, the same handoff StartState makes when
 * it skips the tutorial.
 */
package app.playback.timeline;

import app.ref.WeakRef;
import app.timeline.dialog.TimelinePlaybackController;
import app.timeline.dialog.TimelineTutorial;

import java.util.HashMap;

public class TutorialState extends TimelineStateBase implements TimelineTutorial.TutorialListener {
    public TutorialState(TimelineStateBase.SubstateKind substateKind, TimelinePlaybackController navigator, WeakRef<TimelinePlaybackController.PlaybackListener> stateHolder, HashMap<String, Object> params) {
        super(substateKind, navigator, stateHolder, params);
    }

    @Override
    public void onStepShown(TimelineTutorial pdf) {
    }

    @Override
    public void onStepHidden(TimelineTutorial pdf) {
        // A new map is built on each call, so every hidden step triggers its own switch.
        HashMap<String, Object> params_camera_loading = new HashMap<>();
        params_camera_loading.put("isLive", true);
        this.navigator.switchState(TimelineStateBase.SubstateKind.TIMELINESTATE_CAMERA_START, params_camera_loading);
    }

    @Override
    public String getStateName() {
        return "TIMELINESTATE_TUTORIAL";
    }
}
