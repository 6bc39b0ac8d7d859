/*
 * Camera substates of the timeline state machine, covering a camera start through loading, retry,
 * pause, failure and success. CameraStartState looks at the camera, its model, the navigator's
 * playing flag and the camera settings. From these it either stops video, plays an MJPEG camera
 * directly, or launches a StreamStarterTask and waits in a loading substate. CameraLoadingState
 * subclasses register as pending listeners on the CameraModel and turn each start result into
 * success, a delayed retry through TIMELINESTATE_CAMERA_START, or failure. The navigator's
 * pageNumber is shared across these states as the retry count and is reset to 0 by the failure,
 * pause and success substates. Transitions go through changeState, or through
 * navigator.switchState with an optional parameter map.
 */
package app.playback.timeline;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.camera.add.Camera2;
import app.camera.add.CameraModel;
import app.camera.add.CameraSettings;
import app.camera.session.SessionManager;
import app.camera.snapshot.SnapshotManager;
import app.camera.task.StreamStarterTask;
import app.image.ImageCache;
import app.ids.StringResources;
import app.log.AppLogger;
import app.net.ResultCode;
import app.ref.AppUtils;
import app.ref.WeakRef;
import app.timeline.dialog.TimelinePlaybackController;

import java.util.HashMap;

/**
 * Base for the camera substates; it adds no fields, drops the result map argument and passes the
 * rest to TimelineStateBase.
 */
public class CameraState extends TimelineStateBase {
    /**
     * Entry substate for a camera start; on finish it picks the next substate from the camera, its
     * model, the navigator's playing flag and the camera settings.
     */
    public static class CameraStartState extends CameraState {
        public CameraStartState(TimelineStateBase.SubstateKind substateKind, TimelinePlaybackController navigator, WeakRef<TimelinePlaybackController.PlaybackListener> stateHolder, HashMap<String, Object> params) {
            super(substateKind, navigator, stateHolder, params, null);
        }

        @Override
        public String getStateName() {
            return "TIMELINESTATE_CAMERA_START";
        }

        /**
         * After the base stop, the model's cancelStartCamera is called, but only while the weak
         * reference still yields a listener that has a model.
         */
        @Override
        public void stop() {
            super.stop();
            if (this.stateHolder.get() != null) {
                CameraModel model = this.stateHolder.get().getCameraModel();
                if (model != null) {
                    model.cancelStartCamera();
                }
            }
        }

        @Override
        public void notifyFinish() {
            // The two flags encode the outcome: stopVideo wins over mjpegStream, and both are
            // false only when a non-MJPEG stream start was just launched below.
            TimelineStateBase.SubstateKind substateKind;
            boolean mjpegStream;
            boolean stopVideo;
            super.notifyFinish();
            if (this.stateHolder.get() != null) {
                this.navigator.setHeaderText(null, null, this.stateHolder.get().getTitle(), this.stateHolder.get().getSubtitle());
                this.navigator.batchIndex = 0;
                // The isLive entry is optional: StartState and TutorialState pass true, and when
                // it is absent the selected state is left unchanged. A non-Boolean value would
                // throw ClassCastException at the cast.
                if (this.params.containsKey("isLive") && this.stateHolder.get() != null) {
                    this.navigator.setSelectedState(((Boolean) this.params.get("isLive")).booleanValue(), this.stateHolder.get().getLiveBadge());
                }
                if (this.stateHolder.get() != null) {
                    Camera2 camera = this.stateHolder.get().getCamera();
                    CameraModel model = this.stateHolder.get().getCameraModel();
                    // A missing camera, model or navigator, or a navigator that is not playing,
                    // all end in TIMELINESTATE_VIDEO_STOP.
                    if (camera == null) {
                        mjpegStream = false;
                        stopVideo = true;
                    } else if (model == null) {
                        mjpegStream = false;
                        stopVideo = true;
                    } else if (this.navigator == null) {
                        mjpegStream = false;
                        stopVideo = true;
                    } else if (this.navigator.playing) {
                        CameraSettings settings = camera.settings;
                        String val;
                        boolean cloudStorageOnly;
                        // The cloud-storage-only flag is read from settings.values under the key
                        // that getLabel returns; null settings or a null key count as false.
                        if (settings != null && (val = this.navigator.getLabel(StringResources.json_field_cloud_storage_only)) != null) {
                            cloudStorageOnly = AppUtils.INSTANCE.isTruthyString((String) settings.values.get(val));
                        } else {
                            cloudStorageOnly = false;
                        }
                        // Cloud-only cameras go to the stop state instead of starting a stream.
                        if (cloudStorageOnly) {
                            mjpegStream = false;
                            stopVideo = true;
                        } else {
                            CameraSettings cameraSettings = camera.settings;
                            if (cameraSettings == null) {
                                mjpegStream = false;
                                stopVideo = true;
                            } else if (cameraSettings.isMjpeg()) {
                                mjpegStream = true;
                                stopVideo = false;
                            } else {
                                AppLogger.log(model.context, "CameraModel", "Start camera");
                                // The previous start is cancelled before model.startTask is
                                // overwritten, so the field always holds the newest
                                // StreamStarterTask.
                                model.cancelStartCamera();
                                model.startTask = new StreamStarterTask(model, camera);
                                // The task runs on AsyncTask's shared thread pool rather than the
                                // serial default executor, so this call returns at once.
                                model.startTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                                mjpegStream = false;
                                stopVideo = false;
                            }
                        }
                    } else {
                        mjpegStream = false;
                        stopVideo = true;
                    }
                } else {
                    mjpegStream = false;
                    stopVideo = true;
                }
                // Example: playing, cloud-only false, non-MJPEG settings gives stopVideo=false and
                // mjpegStream=false, so with playing true the next state is
                // TIMELINESTATE_CAMERA_LOADING_SNAPSHOTS.
                if (stopVideo) {
                    substateKind = TimelineStateBase.SubstateKind.TIMELINESTATE_VIDEO_STOP;
                } else if (mjpegStream) {
                    substateKind = TimelineStateBase.SubstateKind.TIMELINESTATE_VIDEO_START;
                } else if (this.navigator.playing) {
                    substateKind = TimelineStateBase.SubstateKind.TIMELINESTATE_CAMERA_LOADING_SNAPSHOTS;
                } else {
                    substateKind = TimelineStateBase.SubstateKind.TIMELINESTATE_CAMERA_LOADING_DIALOG;
                }
                // The next substate gets null params, so it sees no isLive entry.
                this.navigator.switchState(substateKind, null);
            }
        }
    }

    public CameraState(TimelineStateBase.SubstateKind substateKind, TimelinePlaybackController navigator, WeakRef<TimelinePlaybackController.PlaybackListener> stateHolder, HashMap<String, Object> params, CameraResultMap resultMap) {
        super(substateKind, navigator, stateHolder, params);
    }

    /**
     * Pausing any camera substate moves to the pause substate while playing and to video stop
     * otherwise; CameraPauseState overrides this so a second pause does not re-enter itself.
     */
    @Override
    public void notifyPause() {
        super.notifyPause();
        changeState(this.navigator.playing ? TimelineStateBase.SubstateKind.TIMELINESTATE_CAMERA_LOADING_PAUSE : TimelineStateBase.SubstateKind.TIMELINESTATE_VIDEO_STOP);
    }

    /**
     * Waits for a camera start result as a CameraModel.PendingListener; it registers in the
     * constructor and unregisters in stop and notifyStart.
     */
    public static class CameraLoadingState extends CameraState implements CameraModel.PendingListener {
        /**
         * handler and pendingStart are set together for a scheduled retry and cleared together by
         * cancelPendingStart; both null means no retry is pending.
         */
        public Handler handler;
        public Runnable pendingStart;

        public CameraLoadingState(TimelineStateBase.SubstateKind substateKind, TimelinePlaybackController navigator, WeakRef<TimelinePlaybackController.PlaybackListener> stateHolder, HashMap<String, Object> params) {
            super(substateKind, navigator, stateHolder, params, null);
            if (stateHolder.get() != null && stateHolder.get().getCameraModel() != null) {
                CameraModel cm = stateHolder.get().getCameraModel();
                // The contains check keeps this state from being added twice to the model's
                // pendingListeners.
                if (!cm.pendingListeners.contains(this)) {
                    cm.pendingListeners.add(this);
                }
            }
        }

        @Override
        public void stop() {
            super.stop();
            if (this.stateHolder.get() != null && this.stateHolder.get().getCameraModel() != null) {
                CameraModel cm = this.stateHolder.get().getCameraModel();
                if (cm.pendingListeners.contains(this)) {
                    cm.pendingListeners.remove(this);
                }
            }
            // Cancelling the delayed retry keeps a posted Runnable from switching to
            // TIMELINESTATE_CAMERA_START after this state has stopped.
            cancelPendingStart();
        }

        /**
         * Does the same detaching as stop: it leaves the model's listener list and drops any
         * queued retry.
         */
        @Override
        public void notifyStart() {
            super.notifyStart();
            if (this.stateHolder.get() != null && this.stateHolder.get().getCameraModel() != null) {
                CameraModel cm = this.stateHolder.get().getCameraModel();
                if (cm.pendingListeners.contains(this)) {
                    cm.pendingListeners.remove(this);
                }
            }
            cancelPendingStart();
        }

        /**
         * Maps a start result to the next substate: success, a delayed retry, or
         * TIMELINESTATE_CAMERA_LOADING_FAILURE with the ResultCode put in the params under Result.
         */
        public void onCameraResult(Camera2 camera, ResultCode result) {
            HashMap<String, Object> options_failure;
            AppLogger.log(SessionManager.context, this.logTag, "onCameraStart");
            // ordinal 1 means the camera started; ordinal 8 is retried up to three times before failing
            switch (result.ordinal()) {
                case 1:
                    changeState(TimelineStateBase.SubstateKind.TIMELINESTATE_CAMERA_LOADING_SUCCESS);
                    return;
                case 8:
                    // pageNumber acts as the retry counter. Starting from 0, values 0, 1 and 2
                    // each schedule a retry and raise it, so the fourth such result, at 3, fails.
                    if (this.navigator.pageNumber < 3) {
                        // Any earlier retry is cancelled first so that only one delayed start is
                        // ever queued.
                        cancelPendingStart();
                        // The no-argument Handler binds to the calling thread's Looper, so this
                        // must run on a thread that has one, and the retry runs on that same
                        // thread.
                        this.handler = new Handler();
                        this.pendingStart = new Runnable() {
                            @Override
                            public void run() {
                                CameraLoadingState.this.changeState(TimelineStateBase.SubstateKind.TIMELINESTATE_CAMERA_START);
                            }
                        };
                        // The retry fires after 3000 ms and re-enters TIMELINESTATE_CAMERA_START,
                        // which runs the settings check again and may launch a fresh start task.
                        this.handler.postDelayed(this.pendingStart, 3000);
                        this.navigator.pageNumber++;
                        return;
                    }
                    options_failure = new HashMap<>();
                    break;
                default:
                    options_failure = new HashMap<>();
                    break;
            }
            // Exhausted retries and every other non-success result arrive here with a fresh map.
            options_failure.put("Result", result);
            this.navigator.switchState(TimelineStateBase.SubstateKind.TIMELINESTATE_CAMERA_LOADING_FAILURE, options_failure);
        }

        /**
         * Does nothing when no retry is pending, so stop, notifyStart and the retry path can all
         * call it unconditionally.
         */
        public final void cancelPendingStart() {
            if (this.handler != null) {
                this.handler.removeCallbacks(this.pendingStart);
                this.handler = null;
                this.pendingStart = null;
            }
        }

        /**
         * Loading substate that shows the starting label and the loading view and hides the image
         * view while the start result is awaited.
         */
        public static class DialogState extends CameraLoadingState {
            public DialogState(TimelineStateBase.SubstateKind substateKind, TimelinePlaybackController navigator, WeakRef<TimelinePlaybackController.PlaybackListener> stateHolder, HashMap<String, Object> params) {
                super(substateKind, navigator, stateHolder, params);
            }

            @Override
            public void notifyFinish() {
                super.notifyFinish();
                if (this.stateHolder.get() != null) {
                    // Each navigator call is tagged with the camera's hash along with the view it
                    // affects.
                    this.navigator.setText(this.navigator.getLabel(StringResources.label_starting), this.stateHolder.get().getStatusText(), this.stateHolder.get().getCamera().getHash());
                    this.navigator.setVisible(true, this.stateHolder.get().getLoadingView(), this.stateHolder.get().getCamera().getHash());
                    this.navigator.setImageVisible(false, this.stateHolder.get().getImageView(), this.stateHolder.get().getCamera().getHash());
                }
            }

            @Override
            public String getStateName() {
                return "TIMELINESTATE_CAMERA_LOADING_DIALOG";
            }
        }

        /**
         * Failure substate that clears the retry counter, hides the loading view and marks the
         * live badge unselected.
         */
        public static class CameraFailureState extends CameraState {
            public CameraFailureState(TimelineStateBase.SubstateKind substateKind, TimelinePlaybackController navigator, WeakRef<TimelinePlaybackController.PlaybackListener> stateHolder, HashMap<String, Object> params) {
                super(substateKind, navigator, stateHolder, params, null);
            }

            @Override
            public String getStateName() {
                return "TIMELINESTATE_CAMERA_LOADING_FAILURE";
            }

            @Override
            public void notifyFinish() {
                super.notifyFinish();
                // Resetting the counter lets the next start attempt get its full three retries.
                this.navigator.pageNumber = 0;
                if (this.stateHolder.get() != null) {
                    // The loading view is hidden only when a camera is present, because the call
                    // needs its hash; the live badge is unselected either way.
                    if (this.stateHolder.get().getCamera() != null) {
                        this.navigator.setVisible(false, this.stateHolder.get().getLoadingView(), this.stateHolder.get().getCamera().getHash());
                    }
                    this.navigator.setSelectedState(false, this.stateHolder.get().getLiveBadge());
                }
            }
        }

        /**
         * Substate entered when a camera substate is paused while playing; resuming restarts the
         * camera.
         */
        public static class CameraPauseState extends CameraState {
            public CameraPauseState(TimelineStateBase.SubstateKind substateKind, TimelinePlaybackController navigator, WeakRef<TimelinePlaybackController.PlaybackListener> stateHolder, HashMap<String, Object> params) {
                super(substateKind, navigator, stateHolder, params, null);
            }

            /**
             * Replaces the base pause without calling super, so pausing while already paused
             * releases the navigator instead of switching to this same substate again.
             */
            @Override
            public void notifyPause() {
                this.navigator.release();
            }

            @Override
            public void notifyResume() {
                super.notifyResume();
                changeState(TimelineStateBase.SubstateKind.TIMELINESTATE_CAMERA_START);
            }

            @Override
            public String getStateName() {
                return "TIMELINESTATE_CAMERA_LOADING_PAUSE";
            }

            @Override
            public void notifyFinish() {
                super.notifyFinish();
                // The retry counter is reset before the base class's pause() is called.
                this.navigator.pageNumber = 0;
                pause();
            }
        }

        /**
         * On finish, resets the retry counter and hands off to video start with a playback
         * position.
         */
        public static class CameraSuccessState extends CameraState {
            public CameraSuccessState(TimelineStateBase.SubstateKind substateKind, TimelinePlaybackController navigator, WeakRef<TimelinePlaybackController.PlaybackListener> stateHolder, HashMap<String, Object> params) {
                super(substateKind, navigator, stateHolder, params, null);
            }

            @Override
            public String getStateName() {
                return "TIMELINESTATE_CAMERA_LOADING_SUCCESS";
            }

            @Override
            public void notifyFinish() {
                super.notifyFinish();
                this.navigator.pageNumber = 0;
                HashMap<String, Object> options_play = new HashMap<>();
                // The value 0 is autoboxed to Integer when stored under PlaybackPosition.
                options_play.put("PlaybackPosition", 0);
                this.navigator.switchState(TimelineStateBase.SubstateKind.TIMELINESTATE_VIDEO_START, options_play);
            }
        }

        /**
         * Loading substate used while a non-MJPEG camera is playing. It shows the stored bitmap,
         * registers with SnapshotManager and schedules a new snapshot, and its SnapshotListener
         * callbacks update the preview.
         */
        public static class SnapshotsState extends CameraLoadingState implements SnapshotManager.SnapshotListener {
            public SnapshotsState(TimelineStateBase.SubstateKind substateKind, TimelinePlaybackController navigator, WeakRef<TimelinePlaybackController.PlaybackListener> stateHolder, HashMap<String, Object> params) {
                super(substateKind, navigator, stateHolder, params);
            }

            @Override
            public String getStateName() {
                return "TIMELINESTATE_CAMERA_LOADING_SNAPSHOTS";
            }

            /**
             * When an entry changes, the preview is hidden, the camera is asked to play a
             * thumbnail, and the starting label and loading view are shown again.
             */
            @Override
            public void onEntryUpdated(SnapshotManager.SnapshotEntry entry) {
                if (this.stateHolder.get() != null) {
                    ImageView preview = this.stateHolder.get().getImageView();
                    Camera2 camera = this.stateHolder.get().getCamera();
                    if (camera != null) {
                        this.navigator.setImageVisible(false, preview, camera.getHash());
                        camera.play(SnapshotManager.ImageSize.THUMBNAIL);
                        this.navigator.setText(this.navigator.getLabel(StringResources.label_starting), this.stateHolder.get().getStatusText(), camera.getHash());
                        this.navigator.setVisible(true, this.stateHolder.get().getLoadingView(), camera.getHash());
                    }
                }
            }

            /**
             * The passed bitmap is not set directly; the entry's URI is fetched again through
             * ImageCache into the image view. An entry without a key or URI is ignored, and a
             * cleared listener moves to failure.
             */
            @Override
            public void onBitmapLoaded(final SnapshotManager.SnapshotEntry entry, Bitmap bitmap) {
                if (entry != null && entry.key != null && entry.buildUri() != null) {
                    if (this.stateHolder.get() != null) {
                        final ImageView view2 = this.stateHolder.get().getImageView();
                        if (view2 != null) {
                            // post queues the load on the view's message queue, so the ImageCache
                            // call runs on the UI thread whichever thread delivered this callback.
                            view2.post(new Runnable() {
                                @Override
                                public void run() {
                                    SnapshotsState.this.loadImage(view2, entry.buildUri(), new ImageCache.ImageCallback() {
                                        @Override
                                        public void onBitmapLoaded(Bitmap loaded) {
                                            // The image is shown and the loading view hidden only
                                            // while the listener and camera still exist; the entry
                                            // is notified in either case.
                                            if (!(SnapshotsState.this.stateHolder.get() == null || SnapshotsState.this.stateHolder.get().getCamera() == null)) {
                                                SnapshotsState.this.navigator.setImageVisible(true, view2, SnapshotsState.this.stateHolder.get().getCamera().getHash());
                                                SnapshotsState.this.navigator.setVisible(false, SnapshotsState.this.stateHolder.get().getLoadingView(), SnapshotsState.this.stateHolder.get().getCamera().getHash());
                                            }
                                            entry.onBitmapLoaded(loaded);
                                        }

                                        @Override
                                        public void onLoadError(Exception e, long duration) {
                                            if (!(SnapshotsState.this.stateHolder.get() == null || SnapshotsState.this.stateHolder.get().getCamera() == null)) {
                                                // A failed load asks the camera to play at
                                                // MAX_RESOLUTION before the entry gets the error.
                                                SnapshotsState.this.stateHolder.get().getCamera().play(SnapshotManager.ImageSize.MAX_RESOLUTION);
                                            }
                                            entry.onLoadError(e, duration);
                                        }

                                        @Override
                                        public long getTimestamp() {
                                            return 5;
                                        }
                                    });
                                }
                            });
                        }
                    } else {
                        changeState(TimelineStateBase.SubstateKind.TIMELINESTATE_CAMERA_LOADING_FAILURE);
                    }
                }
            }

            /**
             * Passes 0 and 0 as the size arguments; with a null view nothing is fetched and the
             * callback is never invoked.
             */
            public final void loadImage(ImageView v, Uri imageUri, ImageCache.ImageCallback callback) {
                if (v != null) {
                    ImageCache.instance.fetchInto(imageUri, v, 0, 0, callback);
                }
            }

            @Override
            public void notifyStart() {
                super.notifyStart();
                // Detaches from SnapshotManager and calls removeAll(false), after super has
                // already left the model's list and cancelled any retry.
                SnapshotManager.instance.listeners.remove(this);
                SnapshotManager.instance.removeAll(false);
            }

            @Override
            public void stop() {
                super.stop();
                // Same cleanup as notifyStart, so this listener is removed from SnapshotManager
                // whichever way the state ends.
                SnapshotManager.instance.listeners.remove(this);
                SnapshotManager.instance.removeAll(false);
            }

            @Override
            public void notifyFinish() {
                super.notifyFinish();
                // The weak reference is read once into base, so every check and use below sees the
                // same listener.
                TimelinePlaybackController.PlaybackListener base = this.stateHolder.get();
                // A cleared listener or missing camera goes straight to failure before any view is
                // touched.
                if (base == null) {
                    changeState(TimelineStateBase.SubstateKind.TIMELINESTATE_CAMERA_LOADING_FAILURE);
                    return;
                }
                Camera2 camera = base.getCamera();
                if (camera == null) {
                    changeState(TimelineStateBase.SubstateKind.TIMELINESTATE_CAMERA_LOADING_FAILURE);
                    return;
                }
                TextView statusLabel = base.getStatusText();
                ImageView preview = base.getImageView();
                View placeholder = base.getLoadingView();
                // The stored MAX_RESOLUTION bitmap, which may be null, is set on the preview
                // before a new snapshot is scheduled.
                Bitmap bmp = camera.loadBitmap(SnapshotManager.ImageSize.MAX_RESOLUTION);
                if (statusLabel != null) {
                    this.navigator.setText(this.navigator.getLabel(StringResources.label_starting), statusLabel, camera.getHash());
                }
                if (preview != null) {
                    this.navigator.setImageVisible(false, preview, camera.getHash());
                    this.navigator.setBitmap(bmp, preview, camera.getHash());
                }
                // A null bitmap keeps the placeholder visible and the preview hidden; otherwise
                // the preview shows and the placeholder hides.
                if (bmp == null) {
                    this.navigator.setImageVisible(false, preview, camera.getHash());
                    this.navigator.setVisible(true, placeholder, camera.getHash());
                } else {
                    this.navigator.setImageVisible(true, preview, camera.getHash());
                    this.navigator.setVisible(false, placeholder, camera.getHash());
                }
                SnapshotManager manager = SnapshotManager.instance;
                // The contains check keeps a repeated finish from adding this listener twice;
                // notifyStart and stop remove it again.
                if (!manager.listeners.contains(this)) {
                    manager.listeners.add(this);
                }
                // Requests a snapshot for the camera's hash at its MAX_RESOLUTION path, after this
                // state is in the listener list.
                SnapshotManager.instance.schedule(camera.getHash(), camera.getPath(SnapshotManager.ImageSize.MAX_RESOLUTION), null, null, null);
            }
        }
    }
}
