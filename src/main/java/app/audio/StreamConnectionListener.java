/*
 * Audio command listener whose result handler does nothing, so any command result passed to it is
 * dropped.
 */
package app.audio;

public class StreamConnectionListener implements TwoWayAudioController.TwoWayAudioListener {

    public StreamConnectionListener(TwoWayAudioManager parent) {
    }

    @Override
    public void onResult(boolean passed, TwoWayAudioController.TwoWayAudioCommandType commandType, org.json.JSONObject response) {
    }
}
