package app.playback.timeline;

import app.ref.WeakRef;
import app.timeline.dialog.TimelinePlaybackController;
import app.util.text.StringUtils;
import app.log.AppLogger;

import java.util.HashMap;

/**
 * Defines a timeline simple state intended to be used to simplify the timeline loading workflow.
 * TimelineState class represents the state of the timeline playback.
 */
public class TimelineStateBase implements TimelineStateContract {
    public String logTag = "TimelineState";

    // enums the states to which this client state can advance
    public enum SubstateKind {
        TIMELINESTATE_NONE,
        TIMELINESTATE_START,
        TIMELINESTATE_CAMERA_START,
        TIMELINESTATE_CAMERA_LOADING_DIALOG,
        TIMELINESTATE_CAMERA_LOADING_SNAPSHOTS,
        TIMELINESTATE_CAMERA_LOADING_SUCCESS,
        TIMELINESTATE_CAMERA_LOADING_FAILURE,
        TIMELINESTATE_CAMERA_LOADING_PAUSE,
        TIMELINESTATE_VIDEO_START,
        TIMELINESTATE_VIDEO_LOADING_DIALOG,
        TIMELINESTATE_VIDEO_LOADING_SNAPSHOTS,
        TIMELINESTATE_VIDEO_PLAYING,
        TIMELINESTATE_VIDEO_STOP,
        TIMELINESTATE_TUTORIAL,
    }

    // enums the internal states
    public enum TimelineSubState {
        SUBSTATE_NONE,
        SUBSTATE_START,
        SUBSTATE_PAUSE,
        SUBSTATE_RESUME,
        SUBSTATE_STOP,
        SUBSTATE_FINISH,
    }

    // used to store and pass state transition data
    public class StateTransition {
        public SubstateKind  stage;
        /**
         * This is a raw map, so the keys and value types are not checked by the compiler.
         */
        public HashMap       params;

        public StateTransition(SubstateKind stage, HashMap params) {
            this.stage = stage;
            this.params = params;
        }
    }

    // timeline controller object
    public TimelinePlaybackController navigator;
    // parameters used for transitioning
    public HashMap params;
    // this state
    public SubstateKind stage;
    // substate inside the timeline state
    public TimelineSubState substate = TimelineSubState.SUBSTATE_NONE;
    // weak reference to the state listener
    public WeakRef<TimelinePlaybackController.PlaybackListener> stateHolder;

    public TimelineStateBase(SubstateKind stage,
                             TimelinePlaybackController controller,
                             WeakRef<TimelinePlaybackController.PlaybackListener> holder,
                             HashMap params){
        this.stage = stage;
        this.navigator = controller;
        this.stateHolder = holder;
        this.params = params;
    }

    /**
     * This transition carries no parameters. The controller receives null for params.
     */
    public void changeState(SubstateKind state) {
        navigator.switchState(state, null);
    }

    /**
     * The listener is held weakly and may already be collected. get() is called twice, so each
     * notify method does nothing if the listener is gone at the check.
     */
    public void notifyStart() {
        if (stateHolder.get() != null) {
            stateHolder.get().onStateStart(this, this.params);
        }
    }

    /**
     * Only a started state can pause. Calling it again while paused, or in any other substate,
     * does nothing and sends no notification.
     */
    public void pause() {
        // if the state is started
        if (this.substate == TimelineSubState.SUBSTATE_START) {
            // set pause substate
            this.substate = TimelineSubState.SUBSTATE_PAUSE;
            AppLogger.log(this.logTag, StringUtils.newBuilder("TIMELINE PAUSE:").append(getStateName()).toString());

            // notify listener of pause
            notifyPause();
        }
    }

    public void notifyPause() {
        if (stateHolder.get() != null) {
            stateHolder.get().onStatePause(this, this.params);
        }
    }

    public void notifyResume() {
        if (stateHolder.get() != null) {
            stateHolder.get().onStateResume(this, this.params);
        }
    }

    public void notifyFinish() {
        if (stateHolder.get() != null) {
            stateHolder.get().onStateFinish(this, this.params);
        }
    }

    /**
     * The controller is released before the listener hears onStop. The listener should not expect
     * the controller to still be usable then.
     */
    public void stop() {
        // release the controller
        this.navigator.release();

        if (stateHolder.get() != null) {
            stateHolder.get().onStateStop(this, this.params);
        }
    }

    public String getStateName(){
        throw new NullPointerException();
    }
}
