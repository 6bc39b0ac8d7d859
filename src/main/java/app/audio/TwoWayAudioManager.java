/*
 * Runs one phone-to-camera audio talk session over RTMP and reports its progress to timeline
 * fragments. startTwoWayAudio checks the microphone permission and asks the server, through
 * controller, to create a stream. The reply is kept in lastResponse and used to start a muted
 * RtmpOnlyAudio push. When the RTMP library reports a connection, onConnectionSuccessRtmp asks the
 * server to connect the camera, and checkServerStatus then polls each second until the server
 * answers 200; at that point audio is unmuted and the state becomes PHONE_STREAM_BUSY. Every state
 * or mute change is broadcast to the fragments in audioQueue, any failure ends in showError, and
 * stopTwoWayAudio hangs up.
 */
package app.audio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import app.camera.add.Camera2;
import app.camera.session.SessionManager;
import app.ids.StringResources;
import app.ref.AppUtils;
import app.ref.WeakList;
import app.timeline.dialog.DeferredCallTask;
import app.timeline.dialog.TimelineFragment;

public class TwoWayAudioManager implements net.ossrs.rtmp.ConnectCheckerRtmp {

    /**
     * Eagerly built shared instance; the session fields below live on it, so each instance tracks
     * a single talk session.
     */
    public static volatile TwoWayAudioManager instance = new TwoWayAudioManager();

    /**
     * Camera of the current session, set by startTwoWayAudio once permission is granted and then
     * used by the connect, poll and disconnect commands.
     */
    public Camera2 currentCamera;
    /**
     * Create-stream reply from the server; its data object supplies the URLs and ids for later
     * commands, and it is sent as the body of each status poll.
     */
    public org.json.JSONObject lastResponse;
    /**
     * This class changes it only through setState, which notifies fragments; NONE and STOPPED make
     * pending status polls exit.
     */
    public TwoWayAudioManagerState state = TwoWayAudioManagerState.TwoWayAudioManagerState_NONE;
    /**
     * Fragments to notify; the visitors here cast every element to TimelineFragment, so only
     * fragments may be added.
     */
    public WeakList audioQueue = new WeakList();
    /**
     * Created lazily by tryStream and reused across its retries; release stops it and sets it back
     * to null.
     */
    public com.pedro.rtplibrary.rtmp.RtmpOnlyAudio streamer = null;
    public TwoWayAudioController controller = new TwoWayAudioController();

    public interface TwoWayAudioListener {
    }

    /**
     * Supplies the context for the permission check and the create command, and is told when the
     * microphone permission is missing.
     */
    public interface TwoWayAudioHost {
        Context getContext();
        void onPermissionDenied();
    }

    /**
     * RTMP disconnects leave the state and streamer unchanged.
     */
    public void onDisconnectRtmp() {
    }

    /**
     * NONE is the starting value of state.
     */
    public enum TwoWayAudioManagerState {
        TwoWayAudioManagerState_NONE,
        TwoWayAudioManagerState_PHONE_CONNECTION_WAITING,
        TwoWayAudioManagerState_CAMERA_CONNECTION_WAITING,
        TwoWayAudioManagerState_PHONE_STREAM_BUSY,
        TwoWayAudioManagerState_STOPPED,
        TwoWayAudioManagerState_FAILURE,
    }

    /**
     * Stops the RTMP push and cancels the controller's pending command; each is nulled afterwards,
     * so a second call does nothing.
     */
    public void release() {
        if (streamer != null) {
            streamer.stopStream();
            streamer = null;
        }

        if (controller.currentTask != null) {
            controller.currentTask.cancel(true);
            controller.currentTask = null;
        }
    }

    // The given text is not shown; a generic server error is.
    public void onConnectionFailedRtmp(String extra) {
        // Strings come from the session context, so SessionManager.instance.context must be set
        // when the RTMP library reports a failure.
        String title = SessionManager.instance.context.getString(app.ids.StringResources.two_way_audio_error_title);
        String message = SessionManager.instance.context.getString(app.ids.StringResources.two_way_audio_error_server_issue);
        showError(title, message);
    }

    /**
     * Failure path shared by the callbacks. The stream and pending command are released first,
     * then the change to FAILURE resets each fragment's controls through setState. Finally each
     * fragment leaves its loading state and gets a DeferredCallTask with the title and message
     * posted to the main thread.
     */
    public void showError(final String title, final String message) {
        release();
        setState(TwoWayAudioManagerState.TwoWayAudioManagerState_FAILURE);
        audioQueue.visitElements(new WeakList.ElementVisitor() {
            @Override
            public boolean visit(Object element, int index) {
                TimelineFragment fragment = (TimelineFragment)element;
                fragment.setLoading(false);
                AppUtils.INSTANCE.runOnMainThread(new DeferredCallTask(fragment, title, message));
                return true;
            }
        });
    }

    /**
     * Returns true only when prepareAudio succeeds and startStream runs without an exception; any
     * exception is swallowed and reported as false. The rate is scaled by 1000 and the bit rate by
     * 1024, so rate 16 and bitRate 32 become 16000 and 32768.
     */
    public boolean tryStream(String url, String name, int rate, int bitRate,
                  boolean enableAudio, boolean enableVideo) {

        // Reused when an earlier attempt built it, so the fallback calls in startTwoWayAudio share
        // one streamer.
        if (streamer == null) {
            streamer = new com.pedro.rtplibrary.rtmp.RtmpOnlyAudio(this);
        }

        boolean ok = false;

        try {
            boolean started = streamer.prepareAudio(bitRate * 1024, rate * 1000, false, enableAudio, enableVideo);

            if (started) {
                // Muted before the stream starts; checkServerStatus unmutes once a status poll
                // returns 200.
                setMuted(true);
                // The "/_definst_" segment is removed and the name appended: "base/live/_definst_"
                // with name "s1" gives "base/live/s1".
                String streamURL = String.format("%s/%s", url.replace("/_definst_", ""), name);
                streamer.startStream(streamURL);
            }

            ok = started;
        }

        catch (Exception ignored) {
        }

        return ok;
    }

    /**
     * Expects streamer to have been set by tryStream, since it is used without a check. The new
     * flag is also passed to every fragment in audioQueue.
     */
    public void setMuted(final boolean muted) {
        if (muted) {
            streamer.disableAudio();
        }

        else {
            streamer.enableAudio();
        }

        audioQueue.visitElements(new WeakList.ElementVisitor() {
            @Override
            public boolean visit(Object element, int index) {
                TimelineFragment fragment = (TimelineFragment)element;
                fragment.setMuted(muted);
                return true;
            }
        });
    }

    /**
     * Reads data.bit_rate and returns 0 when data or the key is missing or not an int;
     * startTwoWayAudio rejects 0.
     */
    public int getBitRate(org.json.JSONObject response) {
        int bitRate = 0;

        try {
            org.json.JSONObject dataObject = response.getJSONObject("data");
            bitRate = dataObject.getInt("bit_rate");
        }

        catch (Exception ignored) {
        }

        return bitRate;
    }

    /**
     * Same as getBitRate, for data.sample_rate; 0 means missing.
     */
    public int getSampleRate(org.json.JSONObject response) {
        int sampleRate = 0;

        try {
            org.json.JSONObject dataObject = response.getJSONObject("data");
            sampleRate = dataObject.getInt("sample_rate");
        }

        catch (Exception ignored) {
        }

        return sampleRate;
    }

    /**
     * All three fields are read before the branch, so a missing id_hash or uuid yields null even
     * when image is true. With image true, only audio_url fills the WOWZA_AUDIO_URL format.
     * Otherwise audio_url, id_hash and uuid fill SERVER_AUDIO_URL in that order. Any missing field
     * or format error returns null.
     */
    public String buildAudioUrl(org.json.JSONObject response, boolean image) {
        String audioUrl = null;

        try {
            org.json.JSONObject dataObject = response.getJSONObject("data");

            String audioString = dataObject.getString("audio_url");
            String idHash = dataObject.getString("id_hash");
            String uuid = dataObject.getString("uuid");

            if (image) {
                audioUrl = String.format(SessionManager.instance.context.
                        getString(StringResources.WOWZA_AUDIO_URL), audioString);
            }

            else {
                audioUrl = String.format(SessionManager.instance.context.
                        getString(StringResources.SERVER_AUDIO_URL), audioString, idHash, uuid);
            }
        }

        catch (Exception ignored) {
        }

        return audioUrl;
    }

    /**
     * Fills the WOWZA_AUDIO_STREAM_NAME format with id_hash, then uuid; returns null on any
     * missing field.
     */
    public String buildStreamName(org.json.JSONObject response) {
        String streamName = null;

        try {
            org.json.JSONObject dataObject = response.getJSONObject("data");
            String idHash = dataObject.getString("id_hash");
            String uuid = dataObject.getString("uuid");

            streamName = String.format(SessionManager.instance.context.
                    getString(StringResources.WOWZA_AUDIO_STREAM_NAME), idHash, uuid);
        }

        catch (Exception ignored) {

        }

        return streamName;
    }

    // Asks the server to connect the camera to the audio stream.
    public void onConnectionSuccessRtmp() {
        org.json.JSONObject request = buildCommand(TwoWayAudioController.TwoWayAudioCommandType.TwoWayAudioServerControllerCommandType_Camera_ConnecToToServer,
                currentCamera, lastResponse);

        TwoWayAudioController.TwoWayAudioListener listener = new TwoWayAudioController.TwoWayAudioListener() {

            @Override
            public void onResult(boolean passed, TwoWayAudioController.TwoWayAudioCommandType commandType,
                                 org.json.JSONObject response) {
                if (passed) {

                    try {
                        // A passed transport result is not enough: the server's own http_status
                        // must also be 200 before polling begins.
                        int status = response.getInt("http_status");

                        if (status == 200) {
                            // Polling reuses the stored camera and create-stream reply.
                            checkServerStatus(currentCamera, lastResponse);
                        }

                        else {
                            String message = controller.getErrorTitle();
                            String errorMsg = controller.getServerIssueMessage();
                            showError(message, errorMsg);
                        }
                    }

                    catch (Exception e) {
                        showError(controller.getErrorTitle(), controller.getServerIssueMessage());
                    }
                }

                else {
                    showError(controller.getErrorTitle(), controller.getServerIssueMessage());
                }
            }
        };

        controller.sendCommand(SessionManager.instance.context, currentCamera,
                request, TwoWayAudioController.TwoWayAudioCommandType.TwoWayAudioServerControllerCommandType_Camera_ConnecToToServer, listener);
    }

    /**
     * Returns null for any type whose ordinal is neither 1 nor 3, and also when camera.settings or
     * a put throws.
     */
    public org.json.JSONObject buildCommand(TwoWayAudioController.TwoWayAudioCommandType type, Camera2 camera, org.json.JSONObject response) {
        org.json.JSONObject request = null;

        try {
            // Cases are ordinals of the command type
            switch (type.ordinal()) {

                case 1: {
                    request = new org.json.JSONObject();
                    // Uses the server URL form (image false), so audioUrl is null unless
                    // audio_url, id_hash and uuid are all present.
                    String audioUrl = buildAudioUrl(response, false);
                    String hash = camera.settings.getHash();

                    request.put("action", "start");
                    request.put("audio_url", audioUrl);
                    request.put("camera_hash", hash);
                }

                break;

                case 3: {
                    request = new org.json.JSONObject();
                    String hash = camera.settings.getHash();

                    request.put("action", "stop");
                    request.put("camera_hash", hash);
                }

                break;

                default:
                    break;
            }
        }

        catch (Exception ignored) {
        }

        return request;
    }

    /**
     * Schedules one status poll 1000 ms later. The state is checked both now and when the delay
     * ends, so a stop in between (STOPPED) or NONE cancels the poll. A 250 reply schedules the
     * next poll the same way, so polling repeats each second until a 200, another status or a
     * failure.
     */
    public void checkServerStatus(final Camera2 camera, final org.json.JSONObject response) {
        if (state != TwoWayAudioManagerState.TwoWayAudioManagerState_NONE
                && state != TwoWayAudioManagerState.TwoWayAudioManagerState_STOPPED) {
            AppUtils.INSTANCE.runOnMainThreadDelayed(new AppUtils.Callback() {
                @Override
                public void run() {
                    if (state != TwoWayAudioManagerState.TwoWayAudioManagerState_NONE
                            && state != TwoWayAudioManagerState.TwoWayAudioManagerState_STOPPED) {

                        TwoWayAudioController.TwoWayAudioListener listener = new TwoWayAudioController.TwoWayAudioListener() {
                            @Override
                            public void onResult(boolean passed, TwoWayAudioController.TwoWayAudioCommandType commandType, org.json.JSONObject statusResponse) {
                                String title, message;

                                if (passed) {
                                    try {
                                        int status = statusResponse.getInt("http_status");

                                        if (status == 200) {
                                            // Unmuted before the state change, so fragments get
                                            // the mute flag before PHONE_STREAM_BUSY is broadcast.
                                            setMuted(false);
                                            setState(TwoWayAudioManagerState.TwoWayAudioManagerState_PHONE_STREAM_BUSY);
                                        }

                                        else if (status == 250) {
                                            // 250 is treated as pending: another poll is scheduled
                                            // with the same camera and reply.
                                            checkServerStatus(camera, response);
                                        }

                                        else {
                                            title = controller.getErrorTitle();
                                            message = controller.getServerIssueMessage();
                                            showError(title, message);
                                        }
                                    }

                                    catch (Exception ignored) {
                                        title = controller.getErrorTitle();
                                        message = controller.getServerIssueMessage();
                                        showError(title, message);
                                    }
                                }

                                else {
                                    title = controller.getErrorTitle();
                                    message = controller.getServerIssueMessage();
                                    showError(title, message);
                                }
                            }
                        };

                        // The stored create-stream reply is sent as the request body of the status
                        // command.
                        controller.sendCommand(SessionManager.instance.context, camera, response,
                                TwoWayAudioController.TwoWayAudioCommandType.TwoWayAudioServerControllerCommandType_Camera_ServerConnectionStatus, listener);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Permission counts as granted only above LOLLIPOP and with RECORD_AUDIO granted; at LOLLIPOP
     * or lower the host is told it was denied.
     */
    public void startTwoWayAudio(final TwoWayAudioHost host, final Camera2 camera) {
        boolean hasPermission = (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP &&
                (androidx.core.content.ContextCompat.checkSelfPermission(host.getContext(), android.Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED));


        if (hasPermission) {
            // Set before the reply arrives, so onConnectionSuccessRtmp and stopTwoWayAudio use
            // this camera.
            currentCamera = camera;

            TwoWayAudioController.TwoWayAudioListener listener = new TwoWayAudioController.TwoWayAudioListener() {
                @Override
                public void onResult(boolean passed, TwoWayAudioController.TwoWayAudioCommandType commandType,
                                        org.json.JSONObject response) {
                    if (passed) {
                        try {
                            // Stored before parsing, so stopTwoWayAudio can still send a
                            // disconnect if the checks below fail.
                            lastResponse = response;
                            org.json.JSONObject dataObject = response.getJSONObject("data");

                            if (dataObject != null) {
                                String audioUrl = buildAudioUrl(response, true);
                                String streamName = buildStreamName(response);
                                int sampleRate = getSampleRate(response);
                                int bitRate = getBitRate(response);

                                // A missing field makes the build methods return null, and
                                // length() would then throw; the catch below shows the error.
                                if (audioUrl.length() > 0 && streamName.length() > 0
                                        && sampleRate > 0 && bitRate > 0) {

                                    // Tried in order and stopping at the first success: both
                                    // trailing prepareAudio flags on, then the first off, then
                                    // both off. Success moves to PHONE_CONNECTION_WAITING until
                                    // the RTMP library calls onConnectionSuccessRtmp.
                                    if (tryStream(audioUrl, streamName, sampleRate, bitRate, true, true) ||
                                            tryStream(audioUrl, streamName, sampleRate, bitRate, false, true) ||
                                            tryStream(audioUrl, streamName, sampleRate, bitRate, false, false)) {
                                        setState(TwoWayAudioManagerState.TwoWayAudioManagerState_PHONE_CONNECTION_WAITING);
                                    }
                                    else {
                                        String message = controller.getErrorTitle();
                                        String errorMsg = controller.getServerIssueMessage();
                                        showError(message, errorMsg);
                                    }
                                }
                                else {
                                    String message = controller.getErrorTitle();
                                    String errorMsg = controller.getServerIssueMessage();
                                    showError(message, errorMsg);
                                }
                            }
                        }

                        catch (Exception e) {
                            showError(controller.getErrorTitle(), controller.getServerIssueMessage());
                        }
                    }
                    else {
                        String message = controller.getErrorTitle();
                        String errorMsg = controller.getServerIssueMessage();
                        showError(message, errorMsg);
                    }
                }
            };

            // The create command carries no request body; its reply goes to the listener above.
            controller.sendCommand(host.getContext(), camera,
                    null, TwoWayAudioController.TwoWayAudioCommandType.TwoWayAudioServerControllerCommandType_Camera_CreateStreamFromServer, listener);
        }

        else {
            host.onPermissionDenied();
        }
    }

    /**
     * Only a real change is broadcast; setting the same state twice notifies no fragment.
     */
    public final void setState(TwoWayAudioManagerState state) {
        if (this.state != state) {
            this.state = state;
            audioQueue.visitElements(new AudioStateHandler(this));
        }
    }

    /**
     * Hangs up: the phone stream is freed, then the camera is told to stop listening to it.
     */
    public void stopTwoWayAudio() {
        release();
        // The disconnect is sent only when a session got as far as a create-stream reply; its
        // result is ignored.
        if (currentCamera != null && lastResponse != null) {
            org.json.JSONObject request = buildCommand(TwoWayAudioController.TwoWayAudioCommandType.TwoWayAudioServerControllerCommandType_Camera_DisconnectFromServer,
                    currentCamera, lastResponse);
            controller.sendCommand(SessionManager.instance.context, currentCamera, request,
                    TwoWayAudioController.TwoWayAudioCommandType.TwoWayAudioServerControllerCommandType_Camera_DisconnectFromServer,
                    new TwoWayAudioController.TwoWayAudioListener() {
                        @Override
                        public void onResult(boolean passed, TwoWayAudioController.TwoWayAudioCommandType commandType,
                                             org.json.JSONObject response) {
                        }
                    });
        }
        // Set last and unconditionally; STOPPED also makes any pending status poll exit.
        setState(TwoWayAudioManagerState.TwoWayAudioManagerState_STOPPED);
    }

    /**
     * Busy means one of the two waiting states or PHONE_STREAM_BUSY; NONE, STOPPED and FAILURE
     * count as idle.
     */
    public boolean isBusy() {
        boolean result = (state == TwoWayAudioManagerState.TwoWayAudioManagerState_PHONE_CONNECTION_WAITING) ||
                (state == TwoWayAudioManagerState.TwoWayAudioManagerState_CAMERA_CONNECTION_WAITING) ||
                (state == TwoWayAudioManagerState.TwoWayAudioManagerState_PHONE_STREAM_BUSY);
        return result;
    }

    /**
     * Unlike onConnectionFailedRtmp, this only records FAILURE, which resets fragment controls; no
     * message is shown.
     */
    public void onAuthErrorRtmp() {
        setState(TwoWayAudioManagerState.TwoWayAudioManagerState_FAILURE);
    }

    public void onAuthSuccessRtmp() {
    }
}
