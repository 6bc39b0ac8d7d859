package app.playback.timeline;

import app.camera.session.SessionManager;
import app.ref.AppUtils;
import app.ref.WeakRef;
import app.timeline.dialog.TimelinePlaybackController;

import java.util.HashMap;

public class StartState extends TimelineStateBase {
    public StartState(TimelineStateBase.SubstateKind substateKind, TimelinePlaybackController navigator, WeakRef<TimelinePlaybackController.PlaybackListener> stateHolder, HashMap<String, Object> params) {
        super(substateKind, navigator, stateHolder, params);
    }

    @Override
    public String getStateName() {
        return "TIMELINESTATE_START";
    }

    /**
     * When the app reports ready, its flag is cleared and the tutorial is shown first. Otherwise
     * the camera starts in live mode at once.
     */
    @Override
    public void notifyFinish() {
        super.notifyFinish();
        if (AppUtils.INSTANCE.isApplicationReady(SessionManager.instance.context)) {
            // Clearing the flag means the tutorial branch is taken at most once until the flag is
            // set again.
            AppUtils.INSTANCE.setAppFlag(SessionManager.instance.context, false);
            changeState(TimelineStateBase.SubstateKind.TIMELINESTATE_TUTORIAL);
            return;
        }
        HashMap<String, Object> params_camera_loading = new HashMap<>();
        params_camera_loading.put("isLive", true);
        this.navigator.switchState(TimelineStateBase.SubstateKind.TIMELINESTATE_CAMERA_START, params_camera_loading);
    }
}
