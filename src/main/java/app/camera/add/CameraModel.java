/*
 * Keeps the app's camera list and an index of cameras by label, starts camera requests on the
 * AsyncTask thread pool, and sends each result back to the listener sets registered for it. Each
 * kind of request has its own task field: starting a new one cancels the task already in that
 * field, so at most one runs per field. The process methods take a finished response, update the
 * shared state, and tell the listeners. Two response ordinals, 3 and 20, make those methods call
 * cancelAllTasks, which empties the camera list and index. Edge storage commands set pending flags
 * when they start; the response handler reads them to choose its alert texts, and notifying clears
 * them.
 */
package app.camera.add;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.camera.session.CameraEditAction;
import app.camera.session.PtzDirection;
import app.camera.session.SessionManager;
import app.camera.session.WifiEncryption;
import app.wifi.WifiNetwork;
import app.wifi.WifiNetworkList;
import app.recording.MediaCache2;
import app.media.task.MediaDataTask;
import app.ref.ByteRange;
import app.net.NetworkTask;
import app.net.ResultCode;
import app.camera.task.CameraAsyncTask;
import app.camera.task.CameraResetResult;
import app.camera.task.CameraResponse;
import app.camera.task.DeleteAllCamerasTask;
import app.camera.task.DeleteCameraDataTask;
import app.camera.task.DeleteCameraResponse;
import app.camera.task.EdgeStorageTask;
import app.camera.task.EmptyResponse;
import app.camera.task.GetCameraDataTask;
import app.camera.task.ModifyCameraDataTask;
import app.camera.task.ModifyCameraResponse;
import app.camera.task.PtzDataResponse;
import app.camera.task.PtzDataTask;
import app.camera.task.RetrieveIpAddressTask;
import app.camera.task.SetMotionAreasTask;
import app.camera.task.SnapshotTask;
import app.camera.task.StreamStarterTask;
import app.camera.task.UpdateCamerasTask;
import app.onvif.discovery.scan.OnvifScanner;
import app.camera.wireless.WirelessInfoTask;
import app.camera.wireless.WirelessListResponse;
import app.camera.wireless.WirelessListTask;
import app.camera.wireless.WirelessScanTask;
import app.camera.wireless.WirelessSetTask;
import app.ids.StringResources;
import app.camera.settings.CameraSettingsFragment2;
import app.camera.settings.CamerasFragment;
import app.timeline.dialog.TimelineFragment;
import app.upgrade.center.UpgradeCenterManager;
import app.mobile.client.upgrade.center.transfer.cache.MediaCache;
import app.upgrade.download.UploadScheduler;

import app.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Holds public state that other classes read and write directly. Every task it starts gets this
 * model, and the model's process and notify methods then pass the results on to the views.
 */
public class CameraModel {

    /**
     * Listener sets are HashSets, so adding a listener twice keeps one copy, and the order in
     * which listeners are told is not fixed. processModifyCameraResponse casts the add and edit
     * sets to CameraController, so every member of those two sets must be one.
     */
    public HashSet<CameraListener> addCameraListeners;
    public HashSet<CameraListener> editCameraListeners;
    /**
     * showResponseError casts each member to CamerasFragment.
     */
    public HashSet<ScanListener> viewCallbacks;
    public HashSet<PendingListener> pendingListeners;
    public HashSet<ResponseListener> responseListeners;
    /**
     * processDeleteMediaResponse casts each member to CameraSettingsFragment2.
     */
    public HashSet<DeleteMediaCallback> deleteMediaViews;
    /**
     * processMoveResponse casts each member to TimelineFragment.
     */
    public HashSet<CameraCallback> streamListeners;
    public HashSet<WirelessListener> wirelessListeners;
    public HashSet<DeviceStatusListener> deviceListeners;
    public HashSet<EdgeStorageListener> edgeStorageListeners;
    /**
     * processNetworkTestResponse casts each member to CameraController, and each one is
     * unregistered once it has been told a test result.
     */
    public HashSet<CameraUpdateListener> cameraUpdateListeners;

    public HashSet<RefreshListener> refreshListeners;

    /**
     * scanning, processing, upgradePending and waiting all start false and are all set back to
     * false by cancelAllTasks; isBusy reads only upgradePending and processing.
     */
    public boolean scanning;

    public boolean processing;

    public boolean upgradePending;

    public boolean waiting;

    public CameraList cameraList;
    /**
     * Maps each label to the cameras that carry it. rebuildCameraIndex fills it from cameraList,
     * and cancelAllTasks empties it.
     */
    public HashMap<String, CameraList> cameraMapByToken;
    public SessionManager cameraManager = null;
    public Context context = null;
    public GetCameraDataTask discoverTask = null;
    public StreamStarterTask startTask = null;
    public DeleteCameraDataTask mountTask = null;
    public ModifyCameraDataTask cameraTask = null;
    /**
     * Either 0 or 60. executeAction sets it before each request, and processModifyCameraResponse
     * uses it to decide whether a failed request is sent again.
     */
    public long reconnectWindowSeconds = 0;
    /**
     * The start of the retry window. Retries keep it unchanged, so the window counts from the
     * first attempt.
     */
    public long startTimeMillis = 0;
    public DeleteAllCamerasTask formatTask = null;
    /**
     * Each task in this list is cancelled by cancelAllTasks, which then clears the list.
     */
    public ArrayList<CameraAsyncTask> pendingTasks;
    public UpdateCamerasTask wifiTask = null;
    public WirelessListTask retrieveWirelessTask = null;
    public WirelessInfoTask wirelessRetrieveTask = null;
    public WirelessScanTask wirelessScanTask = null;
    public WirelessSetTask wirelessSetTask = null;
    public EdgeStorageTask edgeStorageTask = null;
    public SetMotionAreasTask motionAreaTask = null;

    public RetrieveIpAddressTask pairingTask = null;
    /**
     * One slot per PTZ direction ordinal. Ordinals 0 to 3 each own a slot. Ordinals 8, 9 and 10
     * share extraTask, lastTask and finalTask, as startCameraTask assigns them. A slot that is not
     * null blocks a new move for its direction until processMoveResponse clears it.
     */
    public PtzDataTask primaryTask = null;
    public PtzDataTask secondaryTask = null;
    public PtzDataTask tertiaryTask = null;
    public PtzDataTask quaternaryTask = null;
    public PtzDataTask extraTask = null;
    public PtzDataTask lastTask = null;
    public PtzDataTask finalTask = null;
    public SnapshotTask nasTask = null;

    // state of the running edge storage command
    public String edgeStorageDevice;
    /**
     * runEdgeStorageCommand only sets these flags and never clears them. Only
     * resetEdgeStorageFlags clears them, and both edge storage notify methods call it. nasMode and
     * edgeStorageDevice are not cleared there; each new command overwrites them.
     */
    public boolean edgeStatusQuery = false;
    public boolean formatPending = false;
    public boolean switchMountPending = false;
    public boolean unmountDeletePending = false;
    public boolean mountPending = false;
    public boolean unmountPending = false;
    public boolean testPending = false;
    public boolean addNasPending = false;
    public boolean removeNasPending = false;
    public boolean configPending = false;
    public boolean nasMode = false;

    /**
     * Set only for an "edit" request. Applied to the matching camera when the response has ordinal
     * 1. Set to null at the end of every processModifyCameraResponse call.
     */
    public HashMap<String, Object> pendingEditParams;

    public Integer retryCount = 0;

    public static final String[] ACTION_NAMES = {"add", "edit", "test", "testDefaultCredentials", "skip", "register", "connected", "reconfig", "obtainIPAddress", "doActivationCheck"};

    // restarts a wireless request that was posted as a message
    public static class CameraHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            if (message.obj instanceof CameraSettings) {
                CameraSettings settings = (CameraSettings) message.obj;
                CameraModel.startWirelessRetrieval(SessionManager.instance.devices, settings);
            } else if (message.obj instanceof WirelessListResponse.ConnectionInfo) {
                WirelessListResponse.ConnectionInfo connectionInfo = (WirelessListResponse.ConnectionInfo) message.obj;
                CameraModel.startWirelessCommand(SessionManager.instance.devices, connectionInfo.cameraType, connectionInfo.baseUrl);
            }
        }
    }

    public CameraHandler cameraHandler = null;

    /**
     * Creates every collection empty and every flag false. Task fields stay null until their
     * request is first started.
     */
    public CameraModel(SessionManager cameraManager, Context context) {
        this.cameraList = new CameraList();

        this.pendingTasks = new ArrayList<>();
        this.cameraMapByToken = new HashMap<>();
        this.refreshListeners = new HashSet<>();

        this.addCameraListeners = new HashSet<>();
        this.editCameraListeners = new HashSet<>();
        this.viewCallbacks = new HashSet<>();
        this.pendingListeners = new HashSet<>();
        this.responseListeners = new HashSet<>();
        this.deleteMediaViews = new HashSet<>();
        this.streamListeners = new HashSet<>();
        this.wirelessListeners = new HashSet<>();
        this.deviceListeners = new HashSet<>();
        this.edgeStorageListeners = new HashSet<>();
        this.cameraUpdateListeners = new HashSet<>();

        this.scanning = false;
        this.processing = false;
        this.upgradePending = false;
        this.waiting = false;


        this.cameraManager = cameraManager;
        this.context = context;
    }

    /**
     * Clears the index and regroups every camera under each of its labels. For example, camera A
     * with labels Home and Front and camera B with label Home give Home → [A, B] and Front → [A].
     * A camera with no labels is in no group. A label listed twice on one camera adds that camera
     * twice. Refresh listeners are told only once the whole index is built.
     */
    public final void rebuildCameraIndex() {
        this.cameraMapByToken.clear();

        for (Camera2 camera : this.cameraList) {
            for (String token : camera.settings.getLabelList()) {
                if (this.cameraMapByToken.get(token) == null)
                    this.cameraMapByToken.put(token, new CameraList());

                this.cameraMapByToken.get(token).add(camera);
            }
        }

        for (RefreshListener listener : this.refreshListeners)
            listener.onRefresh();
    }

    /**
     * Works on the UpgradeCenterManager singleton, not on this model's own tasks. It cancels that
     * manager's network tasks and empties its task list, shuts down the download worker pool and
     * drops the reference to it, then stops every cache loader and marks the cache as inactive.
     */
    public void cancelAllRequests() {
        UpgradeCenterManager manager = UpgradeCenterManager.getInstance();
        for (NetworkTask task : manager.tasks) {
            task.cancel(true);
        }
        manager.tasks.clear();

        UploadScheduler scheduler = manager.downloader;
        UploadScheduler.WorkerPool pool = scheduler.pool;
        if (pool != null) {
            pool.shutdownNow();
            scheduler.pool = null;
        }

        manager.queue.persistAndNotify((Set) null);

        MediaCache cache = manager.cache;
        for (Map.Entry<String, MediaCache.Loader> entry : cache.loaders.entrySet()) {
            MediaCache.Loader value = entry.getValue();
            // Loader entries can be null, so they are checked before stop is called.
            if (value != null) {
                value.stop();
            }
        }
        cache.active = false;
    }

    /**
     * Only one modify task runs at a time, so any earlier one is cancelled first. params must not
     * be null, and for "add" the caller's own map gets protocol RTSP put into it. startTimer is
     * true for a first attempt. processModifyCameraResponse passes false so the retry window keeps
     * its start time.
     */
    public void executeAction(CameraEditAction action, String command, HashMap<String, Object> params, boolean startTimer) {
        Logger.log(this.context, "CameraModel", "Executing " + command + " action");

        if (this.cameraTask != null) {
            this.cameraTask.cancel(true);
            this.cameraTask = null;
        }

        if ("edit".equals(command)) {
            this.pendingEditParams = params;
        }

        if ("add".equals(command)) {
            params.put("protocol", "RTSP");
        }

        // The window is reset on every call, so only a "connected" request can give it a nonzero
        // value.
        this.reconnectWindowSeconds = 0;
        String token = (String) params.get("camera_token");
        String wifi = (String) params.get("WifiRegexStr");
        // WifiRegexStr is compiled as a regular expression, and find accepts a match anywhere in
        // the token, not just a full match. A pattern that does not compile throws
        // PatternSyntaxException here, before any task starts. A request that fails within 60
        // seconds of its first attempt is sent again.
        if ("connected".equals(command) && token != null && wifi != null && Pattern.compile(wifi).matcher(token).find()) {
            this.reconnectWindowSeconds = 60;
        }
        if (startTimer)
            this.startTimeMillis = System.currentTimeMillis();

        this.cameraTask = new ModifyCameraDataTask(this, action, command, params);
        this.cameraTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    /**
     * Looks through the list in order and returns the first camera whose hash equals the argument.
     * It returns null when no camera matches, and also when the argument is null, since
     * equals(null) is false.
     */
    public Camera2 findCameraByToken(String hash) {
        for (Camera2 camera : this.cameraList) {
            if (camera.settings.getHash() != null && camera.settings.getHash().equals(hash)) {
                return camera;
            }
        }
        return null;
    }

    /**
     * Every view is refreshed. A toast with the localized text is shown only when the code is not
     * SUCCESS.
     */
    public final void showResponseError(ResultCode responseCode) {
        for (CamerasFragment view : (HashSet<CamerasFragment>) (HashSet) this.viewCallbacks) {
            view.updateView();

            if (responseCode == ResultCode.SUCCESS)
                continue;
            Toast.makeText(view.getContext(), responseCode.toLocalizedString(view.getContext()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A listener already in the set is not added again.
     */
    public void addResponseListener(ResponseListener listener) {
        if (!this.responseListeners.contains(listener))
            this.responseListeners.add(listener);
    }

    /**
     * Runs after a delete-all-media request. It can reset the model, then drops and reloads the
     * analytics cache for the camera, and finally tells each delete-media view the outcome.
     */
    public void processDeleteMediaResponse(CameraResetResult response) {
        int ordinal = response.getResponseCode().ordinal();
        // response codes that reset the camera state
        if (ordinal == 3 || ordinal == 20) {
            // cancelAllTasks also empties the camera list and the label index.
            this.cancelAllTasks();
            this.cameraManager.notifyMediaChanged();
        }

        // The cached media of this camera is dropped whatever the result. A load asked before the
        // delete may still answer with them, so it is asked again.
        MediaCache2 analytics = this.cameraManager.analytics;
        analytics.itemsByCamera.remove(response.cameraId);
        MediaDataTask range = analytics.rangeFetchTask, page = analytics.pageFetchTask;
        if (range != null)
            analytics.fetchRange(new ByteRange(range.startTime, range.endTime - range.startTime + 1), range.storageLocation, range.cameraHash);
        if (page != null) {
            // The page task is cancelled and its field set to null before loadItems(null, null)
            // starts a fresh load.
            page.cancel(true);
            analytics.pageFetchTask = null;
            analytics.loadItems(null, null);
        }
        analytics.notifyObservers();
        ResultCode code = response.getResponseCode();

        // Each view's blocking progress is hidden before its alert is shown, so the success or
        // error message is not covered by it.
        for (CameraSettingsFragment2 view : (HashSet<CameraSettingsFragment2>) (HashSet) this.deleteMediaViews) {
            view.hideBlockingProgress(view.getResources().getString(StringResources.label_complete), null, true);

            if (code == ResultCode.SUCCESS) {
                view.showAlertMessage(view.getString(StringResources.label_camera_delete_all_media_success_title), view.getString(StringResources.label_camera_delete_all_media_success_message));
            } else {
                view.showAlertMessage(view.getString(StringResources.label_camera_delete_all_media_error_title), view.getString(StringResources.label_camera_delete_all_media_error_message));
            }
        }
    }

    /**
     * processing is cleared first, so isBusy is already false when the listeners run. Ordinals 3
     * and 20 reset the model. Every other ordinal marks the configuration as loaded.
     */
    public void processDeviceResponse(CameraResponse response) {
        ResultCode responseCode = response.getResponseCode();
        this.processing = false;

        int ordinal = responseCode.ordinal();
        if (ordinal != 3 && ordinal != 20) {
            this.cameraManager.markConfigLoaded();
        } else {
            this.cancelAllTasks();
            this.cameraManager.notifyMediaChanged();
        }

        // a copy: a listener may unregister itself while it is told (the settings screen after a delete)
        for (ResponseListener listener : new java.util.ArrayList<>(this.responseListeners))
            listener.onResponse(responseCode);

    }

    /**
     * Ordinal 1 applies a pending edit and calls handleResult on the listeners. Ordinal 21 only
     * shows a toast. Any other ordinal is either retried or reported as an error to the listeners
     * whose mode matches.
     */
    public void processModifyCameraResponse(ModifyCameraResponse response) {
        ResultCode responseCode = response.getResponseCode();
        Logger.log(this.context, "CameraModel", "processModifyCameraDataResponse : " + responseCode.toString());

        int ordinal = responseCode.ordinal();
        if (ordinal != 1) {
            if (ordinal != 21) {
                // Retries while the elapsed time, in whole seconds, is less than the window.
                // Example: a first attempt at 0 ms and a failure at 45 000 ms give 45 < 60, so the
                // request is sent again; a failure at 61 000 ms gives 61, so the listeners are
                // told.
                if ((this.reconnectWindowSeconds > 0) && ((System.currentTimeMillis() - this.startTimeMillis) / 1000) < this.reconnectWindowSeconds) {
                    this.executeAction(response.camera, response.command, response.params, false);
                } else {
                    if (response.camera == CameraEditAction.ADD) {
                        app.ref.Logger.INSTANCE.logFormatted(app.ref.Logger.LogType.CC_LOG_TYPE_ADD_CAMERA, "addCameraFailure : %s", response.responseFields.toString());
                        for (CameraController listener : (HashSet<CameraController>) (HashSet) this.addCameraListeners) {
                            // On failure only a listener whose mode matches the response's action
                            // is told. active and currentAction are then cleared, which ends that
                            // listener's running operation.
                            if (listener.getMode() == response.camera) {
                                listener.notifyError(responseCode, response.command, response.responseFields);
                                listener.active = false;
                                listener.currentAction = null;
                            }
                        }
                    } else if (response.camera == CameraEditAction.EDIT) {
                        for (CameraController listener : (HashSet<CameraController>) (HashSet) this.editCameraListeners) {
                            if (listener.getMode() == response.camera) {
                                listener.notifyError(responseCode, response.command, response.responseFields);
                                listener.active = false;
                                listener.currentAction = null;
                            }
                        }
                    }
                }
            } else {
                // Ordinal 21 is reported only as a toast. Listeners keep active and currentAction
                // unchanged for this code.
                Toast.makeText(this.context, responseCode.toLocalizedString(this.context), Toast.LENGTH_LONG).show();
            }
        } else {
            // The camera is looked up by the hash stored under the key named by the
            // json_field_camera_hash string resource. Its settings are updated in place only if a
            // camera is found.
            if ("edit".equals(response.command) && this.pendingEditParams != null) {
                Camera2 cameraToUpdate = this.findCameraByToken((String) this.pendingEditParams.get(this.context.getResources().getString(StringResources.json_field_camera_hash)));
                if (cameraToUpdate != null) {
                    cameraToUpdate.settings.update(this.pendingEditParams);
                }
            }

            if (response.camera == CameraEditAction.ADD) {
                app.ref.Logger.INSTANCE.logFormatted(app.ref.Logger.LogType.CC_LOG_TYPE_ADD_CAMERA, "addCameraSuccess : %s", response.responseFields.toString());
                // On success every registered listener for this action gets handleResult; unlike
                // the failure path, there is no mode check.
                for (CameraController model : (HashSet<CameraController>) (HashSet) this.addCameraListeners) {
                    model.handleResult(response.camera, response.command, response.responseFields);
                }
            } else if (response.camera == CameraEditAction.EDIT) {
                for (CameraController model : (HashSet<CameraController>) (HashSet) this.editCameraListeners) {
                    model.handleResult(response.camera, response.command, response.responseFields);
                }
            }

            // Of all commands, only add, edit, remove and skip mark the configuration as loaded.
            if ("add".equals(response.command) || "edit".equals(response.command) || "remove".equals(response.command) || "skip".equals(response.command)) {
                this.cameraManager.markConfigLoaded();
            }
        }

        this.pendingEditParams = null;
    }

    public void processMoveResponse(PtzDataResponse response) {
        // Clearing the slot for the answered direction is what lets startCameraTask accept the
        // next move in that direction. Directions with no case here (the diagonals) keep their slot.
        switch (response.direction.ordinal()) {
            case 0:
                if (this.primaryTask != null) {
                    this.primaryTask.cancel(true);
                    this.primaryTask = null;
                }
                break;
            case 1:
                if (this.secondaryTask != null) {
                    this.secondaryTask.cancel(true);
                    this.secondaryTask = null;
                }
                break;
            case 2:
                if (this.tertiaryTask != null) {
                    this.tertiaryTask.cancel(true);
                    this.tertiaryTask = null;
                }
                break;
            case 3:
                if (this.quaternaryTask != null) {
                    this.quaternaryTask.cancel(true);
                    this.quaternaryTask = null;
                }
                break;
            case 8:
            case 9:
            case 10:
                // HOME, IN and OUT share finalTask, extraTask and lastTask (startCameraTask falls
                // through when a slot is busy), so the slot holding this direction is freed.
                if (this.finalTask != null && this.finalTask.direction == response.direction) {
                    this.finalTask.cancel(true);
                    this.finalTask = null;
                } else if (this.extraTask != null && this.extraTask.direction == response.direction) {
                    this.extraTask.cancel(true);
                    this.extraTask = null;
                } else if (this.lastTask != null && this.lastTask.direction == response.direction) {
                    this.lastTask.cancel(true);
                    this.lastTask = null;
                }
                break;
            default:
                break;
        }

        // The reset comes after the slot is cleared. cancelAllTasks does not set the PTZ slot
        // fields to null.
        int ordinal = response.getResponseCode().ordinal();
        // response codes that reset the camera state
        if (ordinal == 3 || ordinal == 20) {
            this.cancelAllTasks();
            this.cameraManager.notifyMediaChanged();
        }

        response.getResponseCode();
        PtzDirection direction = response.direction;

        // A listener with no control listener is skipped. The others are told the direction
        // whatever the response code was.
        for (TimelineFragment callback : (HashSet<TimelineFragment>) (HashSet) this.streamListeners)
            if (callback.getControlListener() != null) {
                callback.getControlListener().onDirection(direction);
            }

    }

    public void processNetworkTestResponse(EmptyResponse response, HashMap<String, Object> fields, String wifi) {
        // On failure, listeners of an AMCREST camera type start an ONVIF probe; the others get the
        // failed-test dialog texts.
        if (response.getResponseCode().ordinal() != 1) {
            response.getResponseCode();

            for (CameraController listener : (HashSet<CameraController>) (HashSet) this.cameraUpdateListeners) {
                // The listener is removed through listener.owner.devices before it acts, so it is
                // told the result of this test only once.
                listener.owner.devices.removeCameraUpdateListener(listener);
                if (listener.isAmcrestType(wifi)) {
                    OnvifScanner scanner = OnvifScanner.attach(listener.context);
                    scanner.addListener(listener);
                    scanner.sendProbe();
                    listener.notifyBusy(true, listener.context.getResources().getString(StringResources.label_searching_for_camera_message));
                    continue;
                }
                // Each of the listener's callbacks receives both string resource ids: the
                // failed-test title and the body saying an IP address could not be obtained.
                int titleId = StringResources.label_network_test_failed, body = StringResources.Error_Password_Cant_Obtain_IP;
                listener.notifyBusy(false, "");
                for (CameraController.CameraControlListener view : listener.callbacks) {
                    view.onDimensionsChanged(titleId, body);
                }
            }
        } else {
            // On this path fields must hold localIpAddress, since toString is called on it
            // straight away. That address and wifi are passed to each listener's
            // sendPasswordCommand.
            String address = fields.get("localIpAddress").toString();
            response.getResponseCode();

            for (CameraController listener : (HashSet<CameraController>) (HashSet) this.cameraUpdateListeners) {
                listener.owner.devices.removeCameraUpdateListener(listener);
                listener.sendPasswordCommand(address, true, wifi, 0);
            }
        }
    }

    /**
     * Cancels only the stream start task and leaves every other request running.
     */
    public void cancelStartCamera() {
        Logger.log(this.context, "CameraModel", "Cancel start camera");

        if (this.startTask != null) {
            this.startTask.cancel(true);
            this.startTask = null;
        }
    }

    /**
     * Cancels the modify, pending, discover, start, mount, format, wifi and motion-area tasks. It
     * then empties the camera list and the label index without notifying refresh listeners, and
     * clears the four state flags. Wireless, edge storage, PTZ, pairing and snapshot tasks are
     * left running.
     */
    public void cancelAllTasks() {
        if (this.cameraTask != null) {
            this.cameraTask.cancel(true);
            this.cameraTask = null;
        }

        for (CameraAsyncTask task : this.pendingTasks)
            task.cancel(true);

        this.pendingTasks.clear();

        if (this.discoverTask != null) {
            this.discoverTask.cancel(true);
            this.discoverTask = null;
        }

        if (this.startTask != null) {
            this.startTask.cancel(true);
            this.startTask = null;
        }

        if (this.mountTask != null) {
            this.mountTask.cancel(true);
            this.mountTask = null;
        }

        if (this.formatTask != null) {
            this.formatTask.cancel(true);
            this.formatTask = null;
        }

        if (this.wifiTask != null) {
            this.wifiTask.cancel(true);
            this.wifiTask = null;
        }

        if (this.motionAreaTask != null) {
            this.motionAreaTask.cancel(true);
            this.motionAreaTask = null;
        }

        this.cameraList.clear();
        this.cameraMapByToken.clear();
        this.scanning = false;
        this.processing = false;
        this.upgradePending = false;
        this.waiting = false;
    }

    /**
     * A mode other than ADD or EDIT registers nothing. A listener that is already registered is
     * not added twice.
     */
    public void registerCameraListener(CameraEditAction mode, CameraListener listener) {
        if (mode == CameraEditAction.ADD) {
            if (!this.addCameraListeners.contains(listener))
                this.addCameraListeners.add(listener);
        }
        if (mode == CameraEditAction.EDIT)
            if (!this.editCameraListeners.contains(listener))
                this.editCameraListeners.add(listener);

    }

    /**
     * Removes the listener only from the set that matches mode. Other modes, or a listener that is
     * not registered, change nothing.
     */
    public void unregisterCameraListener(CameraEditAction mode, CameraListener listener) {
        if (mode == CameraEditAction.ADD && this.addCameraListeners.contains(listener)) {
            this.addCameraListeners.remove(listener);
        } else if (mode == CameraEditAction.EDIT && this.editCameraListeners.contains(listener)) {
            this.editCameraListeners.remove(listener);
        }
    }

    /**
     * cancelScanWireless also cancels the wireless list task, so a new scan replaces both the
     * earlier scan and any list request.
     */
    public void scanWireless(CameraSettings settings) {
        Logger.log(this.context, "CameraModel", "Scan Wireless");

        this.cancelScanWireless();

        this.wirelessScanTask = new WirelessScanTask(this, settings);
        this.wirelessScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    /**
     * Unlike scanning, this cancels only the earlier info task. A list task that is running keeps
     * going.
     */
    public void retrieveWireless(CameraSettings settings) {
        Logger.log(this.context, "CameraModel", "Retrieve Wireless");

        this.cancelRetrieveWireless();

        this.wirelessRetrieveTask = new WirelessInfoTask(this, settings);
        this.wirelessRetrieveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    public void retrieveWirelessForCamera(String cameraType, String baseUrl) {
        Logger.log(this.context, "CameraModel", "Retrieve Wireless");

        this.cancelRetrieveWireless();

        this.wirelessRetrieveTask = new WirelessInfoTask(this, cameraType, baseUrl);
        this.wirelessRetrieveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    public void cancelRetrieveWireless() {
        if (this.wirelessRetrieveTask != null) {
            this.wirelessRetrieveTask.cancel(true);
            this.wirelessRetrieveTask = null;
        }
    }

    public void cancelScanWireless() {
        if (this.wirelessScanTask != null) {
            this.wirelessScanTask.cancel(true);
            this.wirelessScanTask = null;
        }

        this.cancelCurrentCommand();
    }

    /**
     * A new set request replaces one that is still running. The SSID, encryption and password go
     * to the task unchanged.
     */
    public void setWireless(CameraSettings settings, String ssid, WifiEncryption encryption, String password) {
        Logger.log(this.context, "CameraModel", "Set Wireless");

        if (this.wirelessSetTask != null) {
            this.wirelessSetTask.cancel(true);
            this.wirelessSetTask = null;
        }

        this.wirelessSetTask = new WirelessSetTask(this, settings, ssid, encryption, password);
        this.wirelessSetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    /**
     * Same as setWireless, but the camera is named by its type and base URL rather than by its
     * settings.
     */
    public void setWirelessForCamera(String cameraType, String baseUrl, String ssid, WifiEncryption newValue, String password) {
        Logger.log(this.context, "CameraModel", "Set Wireless");

        if (this.wirelessSetTask != null) {
            this.wirelessSetTask.cancel(true);
            this.wirelessSetTask = null;
        }

        this.wirelessSetTask = new WirelessSetTask(this, cameraType, baseUrl, ssid, newValue, password);
        this.wirelessSetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    public void cancelSetWireless() {
        if (this.wirelessSetTask != null) {
            this.wirelessSetTask.cancel(true);
            this.wirelessSetTask = null;
        }
    }

    /**
     * Cancels any running edge storage task, sets the flag that matches action and mode, then
     * starts a task with the mode that may have been rewritten. action must not be null, since
     * switching on a null String throws. For "init", mode must not be null either. retryCount is
     * passed to the task, and processEdgeStorageResponse counts it down.
     */
    public void runEdgeStorageCommand(String name, String model, String action, String mode, String system_type, boolean isUsedByNAS, String mountPoint, int retryCount) {
        Logger.log(this.context, "CameraModel", "edgeStorageCommand");
        this.nasMode = isUsedByNAS;
        this.edgeStorageDevice = mountPoint;

        if (this.edgeStorageTask != null) {
            this.edgeStorageTask.cancel(true);
            this.edgeStorageTask = null;
        }

        switch (action) {
            case "status":
                this.edgeStatusQuery = true;
                break;
            case "init":
                // switchMountedNas and unmount_then_delete are sent to the camera as a plain
                // unmount. Their flags make the response handler return a marker key instead of an
                // alert.
                if (mode.equals("switchMountedNas")) {
                    this.switchMountPending = true;
                    mode = "unmount";
                } else if (mode.equalsIgnoreCase("unmount_then_delete")) {
                    this.unmountDeletePending = true;
                    mode = "unmount";
                } else if (mode.equalsIgnoreCase("mount")) {
                    // For mount and unmount the device name used in the alert texts is uppercased,
                    // for example "sda1" becomes "SDA1". Only switchMountedNas and format are
                    // compared case-sensitively.
                    if (this.edgeStorageDevice != null) {
                        this.edgeStorageDevice = this.edgeStorageDevice.toUpperCase();
                    }
                    this.mountPending = true;
                } else if (mode.equalsIgnoreCase("unmount")) {
                    if (this.edgeStorageDevice != null) {
                        this.edgeStorageDevice = this.edgeStorageDevice.toUpperCase();
                    }
                    this.unmountPending = true;
                } else if (mode.equals("format")) {
                    this.formatPending = true;
                }
                break;
            // delete and config both set configPending. An action that matches no case sets no
            // flag, and its successful response is then not passed to any listener.
            case "delete":
            case "config":
                this.configPending = true;
                break;
            case "add_nas":
                this.addNasPending = true;
                break;
            case "remove_nas":
                this.removeNasPending = true;
                break;
            case "test":
                this.testPending = true;
                break;
        }

        this.edgeStorageTask = new EdgeStorageTask(this, name, model, action, mode, system_type, retryCount);
        this.edgeStorageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    /**
     * A new area request replaces one that is still running. hash and the area list go to the task
     * as they are.
     */
    public void setMotionDetectionAreas(String hash, ArrayList<JsonMap> area) {
        Logger.log(this.context, "CameraModel", "setMotionDetectionAreas");

        if (this.motionAreaTask != null) {
            this.motionAreaTask.cancel(true);
            this.motionAreaTask = null;
        }

        this.motionAreaTask = new SetMotionAreasTask(this, hash, area);
        this.motionAreaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    /**
     * Returns false and starts nothing when token or direction is null, when the slot is busy, or
     * when the ordinal has no case. Returns true after the new task has been started on the thread
     * pool.
     */
    public boolean startCameraTask(String token, PtzDirection direction) {
        if (direction != null && token != null) {
            PtzDataTask task;

            switch (direction.ordinal()) {
                case 0:
                    if (this.primaryTask != null)
                        return false;
                    this.primaryTask = new PtzDataTask(this, token, direction);
                    task = this.primaryTask;
                    break;
                case 1:
                    if (this.secondaryTask != null)
                        return false;
                    this.secondaryTask = new PtzDataTask(this, token, direction);
                    task = this.secondaryTask;
                    break;
                case 2:
                    if (this.tertiaryTask != null)
                        return false;
                    this.tertiaryTask = new PtzDataTask(this, token, direction);
                    task = this.tertiaryTask;
                    break;
                case 3:
                    if (this.quaternaryTask != null)
                        return false;
                    this.quaternaryTask = new PtzDataTask(this, token, direction);
                    task = this.quaternaryTask;
                    break;
                // Ordinal 8 tries finalTask, then extraTask, then lastTask. Ordinal 9 tries
                // extraTask, then lastTask. Ordinal 10 can use only lastTask. For example, ordinal
                // 8 while finalTask is busy and extraTask is free goes into extraTask. This is why
                // processMoveResponse looks for these directions by matching the task's direction.
                case 8:
                    if (this.finalTask == null) {
                        this.finalTask = new PtzDataTask(this, token, direction);
                        task = this.finalTask;
                        break;
                    }
                    // falls through when this slot is busy
                case 9:
                    if (this.extraTask == null) {
                        this.extraTask = new PtzDataTask(this, token, direction);
                        task = this.extraTask;
                        break;
                    }
                    // falls through when this slot is busy
                case 10:
                    if (this.lastTask != null)
                        return false;
                    this.lastTask = new PtzDataTask(this, token, direction);
                    task = this.lastTask;
                    break;
                default:
                    return false;
            }

            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
            return true;
        } else
            return false;
    }

    /**
     * Cancels only retrieveWirelessTask, the list task. The info task in wirelessRetrieveTask is
     * cancelled by cancelRetrieveWireless.
     */
    public final void cancelCurrentCommand() {
        if (this.retrieveWirelessTask != null) {
            this.retrieveWirelessTask.cancel(true);
            this.retrieveWirelessTask = null;
        }
    }

    /**
     * Clears all ten operation flags. nasMode and edgeStorageDevice are left as they are.
     */
    public final void resetEdgeStorageFlags() {
        this.edgeStatusQuery = false;
        this.formatPending = false;
        this.switchMountPending = false;
        this.unmountDeletePending = false;
        this.configPending = false;
        this.addNasPending = false;
        this.removeNasPending = false;
        this.testPending = false;
        this.mountPending = false;
        this.unmountPending = false;
    }

    public final void notifyWirelessStatus(ResultCode responseCode, WifiNetwork network) {
        for (WirelessListener item : this.wirelessListeners) {
            item.onWirelessStatus(responseCode, network);
        }
    }

    public final void notifyWirelessUpdate(ResultCode responseCode, WifiNetworkList networks) {
        for (WirelessListener item : this.wirelessListeners) {
            item.onWirelessUpdate(responseCode, networks);
        }
    }

    /**
     * The flags are cleared before the listeners run. A listener that starts a new command from
     * its callback therefore keeps the flags that command sets.
     */
    public final void notifyEdgeStorageSuccess(ResultCode responseCode, HashMap<String, Object> response, String action) {
        this.resetEdgeStorageFlags();

        for (EdgeStorageListener item : this.edgeStorageListeners) {
            item.onEdgeStorageSuccess(responseCode, response, action);
        }
    }

    public final void notifyEdgeStorageFailure(ResultCode responseCode, HashMap<String, Object> response, String action) {
        this.resetEdgeStorageFlags();

        for (EdgeStorageListener item : this.edgeStorageListeners) {
            item.onEdgeStorageFailure(responseCode, response, action);
        }
    }

    /**
     * The copy is shallow: its CameraList values are the same objects as the index holds, so
     * sortByName also reorders the lists in the model's own index. Adding or removing keys in the
     * copy does not change the index.
     */
    public HashMap<String, CameraList> getCameraMapCopy() {
        HashMap<String, CameraList> hashMap = new HashMap(this.cameraMapByToken);
        for (HashMap.Entry<String, CameraList> entry : hashMap.entrySet()) {
            entry.getValue().sortByName();
        }
        return hashMap;
    }

    /**
     * Ordinal 1 counts as success, and every other ordinal is a failure. A failure other than 40
     * is retried while data.flags is above zero; after that, the listeners get failure texts. On
     * success, a status query passes the fields back with any alert it needs. Any other operation
     * sends a map of its own, chosen by the pending flags.
     */
    public void processEdgeStorageResponse(DeleteCameraResponse response, HashMap<String, Object> fields, EdgeStorageTask.Params data) {
        HashMap<String, Object> params;
        int ordinal = response.getResponseCode().ordinal();
        if (ordinal != 1) {
            if (ordinal != 40) {
                if (data.flags > 0) {
                    // Each retry passes the count (flags) minus one and returns before any listener is
                    // notified. With a count of 2, at most three attempts are made before the
                    // failure alert. The stored nasMode and device are reused, and the status
                    // flags are set again for each retry.
                    this.runEdgeStorageCommand(data.storageId, data.storageType, data.action, data.operation, data.fileSystem, this.nasMode, this.edgeStorageDevice, (data.flags - 1));
                    return;
                }
                // The retries are used up: a pending test gets the test-failure texts with the
                // device name, and every other operation gets the general failure texts.
                params = new HashMap();

                if (this.testPending) {
                    params.put("alert_Title", this.context.getResources().getString(StringResources.Edge_Storage_test_fail_title));
                    params.put("alert_Description", this.context.getResources().getString(StringResources.Edge_Storage_test_fail_description, this.edgeStorageDevice));
                } else {
                    params.put("alert_Title", this.context.getResources().getString(StringResources.Edge_Storage_operation_failed_title));
                    params.put("alert_Description", this.context.getResources().getString(StringResources.Edge_Storage_operation_failed_message));
                }
            } else {
                // the storage is still in use by a NAS
                params = new HashMap();
                params.put("alert_Title", this.context.getResources().getString(StringResources.Edge_Storage_delete_nas_title));
                params.put("alert_Description", this.context.getResources().getString(StringResources.Edge_Storage_delete_nas_in_use, this.edgeStorageDevice));
            }

            this.notifyEdgeStorageFailure(response.getResponseCode(), params, data.action);
        } else if (this.edgeStatusQuery) {
            // In NAS mode the fields go back unchanged. Otherwise, a missing diskType adds
            // not-found texts. A connected value present but not "true", ignoring case, adds
            // no-device texts. connected must be stored as a String for this cast.
            if (!this.nasMode) {
                if (!fields.containsKey("diskType")) {
                    fields.put("alert_Title", this.context.getResources().getString(StringResources.Edge_Storage_not_found_title));
                    fields.put("alert_Description", this.context.getResources().getString(StringResources.Edge_Storage_not_found_message));
                } else if (fields.containsKey("connected")) {
                    boolean connected = Boolean.parseBoolean((String) fields.get("connected"));
                    if (!connected) {
                        fields.put("alert_Title", this.context.getResources().getString(StringResources.Edge_Storage_no_device_title));
                        fields.put("alert_Description", this.context.getResources().getString(StringResources.Edge_Storage_no_device_description));
                    }
                }
            }
            this.notifyEdgeStorageSuccess(response.getResponseCode(), fields, null);
        } else {
            String action = null;

            // switchMount and unmountDelete are checked first and send only their marker key, with
            // no alert texts and no requireRefresh.
            if (this.switchMountPending) {
                params = new HashMap();
                params.put("switchMount", "true");
            } else if (this.unmountDeletePending) {
                params = new HashMap();
                params.put("umountFinishedNowDelete", "true");
            } else if (this.formatPending || this.mountPending || this.unmountPending || this.configPending || this.addNasPending || this.removeNasPending || this.testPending) {
                params = new HashMap();

                // Alert texts are added only outside NAS mode. configPending gets none and still
                // sends requireRefresh. When several flags are set, the first match in this order
                // wins.
                if (!this.nasMode) {
                    if (this.formatPending) {
                        params.put("alert_Title", this.context.getResources().getString(StringResources.Edge_Storage_format_success_title));
                        params.put("alert_Description", this.context.getResources().getString(StringResources.Edge_Storage_format_success_description, this.edgeStorageDevice));
                    } else if (this.testPending) {
                        params.put("alert_Title", this.context.getResources().getString(StringResources.Edge_Storage_test_pass_title));
                        params.put("alert_Description", this.context.getResources().getString(StringResources.Edge_Storage_test_pass_description, this.edgeStorageDevice));
                    } else if (this.mountPending) {
                        params.put("alert_Title", this.context.getResources().getString(StringResources.Edge_Storage_mount_success_title));
                        params.put("alert_Description", this.context.getResources().getString(StringResources.Edge_Storage_mount_success_description, this.edgeStorageDevice));
                    } else if (this.unmountPending) {
                        params.put("alert_Title", this.context.getResources().getString(StringResources.Edge_Storage_unmount_success_title));
                        params.put("alert_Description", this.context.getResources().getString(StringResources.Edge_Storage_unmount_success_description, this.edgeStorageDevice));
                    } else if (this.addNasPending || this.removeNasPending) {
                        // The account's NAS list: the texts the camera's edge storage screen shows
                        // for its own add and remove.
                        params.put("alert_Title", "Nas");
                        params.put("alert_Description", (this.addNasPending ? "Successfully added Device : "
                                : "Successfully removed Device : ") + this.edgeStorageDevice);
                    }
                }

                params.put("requireRefresh", "true");

                // The action passed to listeners is set only for format, mount and unmount. Every
                // other operation passes null.
                if (this.formatPending) {
                    action = "format";
                } else if (this.mountPending) {
                    action = "mount";
                } else if (this.unmountPending) {
                    action = "unmount";
                }
            } else {
                // With no operation flag set, the response reaches no listener and no flags are
                // reset.
                return;
            }

            this.notifyEdgeStorageSuccess(response.getResponseCode(), params, action);
        }

    }

    /**
     * True while an upgrade is pending or a device request is still being processed.
     */
    public boolean isBusy() {
        return this.upgradePending || this.processing;
    }

    /**
     * Replaces any running GetCameraDataTask, which is kept in discoverTask and is also cancelled
     * by cancelAllTasks.
     */
    public void startEdgeStorageStatus() {
        if (this.discoverTask != null) {
            this.discoverTask.cancel(true);
            this.discoverTask = null;
        }
        this.discoverTask = new GetCameraDataTask(this);
        this.discoverTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    /**
     * True while any one of the ten edge storage flags is set; only resetEdgeStorageFlags makes it
     * false again.
     */
    public boolean hasPendingEdgeStorageOp() {
        return (this.edgeStatusQuery || this.formatPending) || this.switchMountPending || this.unmountDeletePending || this.configPending || this.addNasPending || this.removeNasPending || this.testPending || this.mountPending || this.unmountPending;
    }

    public void removeEdgeStorageListener(EdgeStorageListener listener) {
        if (this.edgeStorageListeners.contains(listener)) {
            this.edgeStorageListeners.remove(listener);
        }
    }

    public void removeCameraUpdateListener(CameraUpdateListener listener) {
        if (this.cameraUpdateListeners.contains(listener)) {
            this.cameraUpdateListeners.remove(listener);
        }
    }

    /**
     * Static, so CameraHandler can call it for a model it does not hold. It cancels only the
     * earlier list task before starting the new one.
     */
    public static void startWirelessCommand(CameraModel model, String cameraType, String baseUrl) {
        model.cancelCurrentCommand();

        model.retrieveWirelessTask = new WirelessListTask(model, cameraType, baseUrl, 1);
        model.retrieveWirelessTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    /**
     * Same as startWirelessCommand, but the camera is named by its settings rather than by type
     * and base URL.
     */
    public static void startWirelessRetrieval(CameraModel model, CameraSettings settings) {
        model.cancelCurrentCommand();

        model.retrieveWirelessTask = new WirelessListTask(model, settings, 1);
        model.retrieveWirelessTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    /**
     * Empty interfaces only mark set members. The methods that iterate them cast each member to a
     * concrete class.
     */
    public interface ScanListener {
    }

    public interface RefreshListener {
        void onRefresh();
    }

    public interface DeleteMediaCallback {
    }

    public interface CameraCallback {
    }

    public interface PendingListener {
        void onCameraResult(Camera2 camera, ResultCode result);
    }

    public interface WirelessListener {
        void onWirelessStatus(ResultCode responseCode, WifiNetwork network);

        void onWirelessUpdate(ResultCode responseCode, WifiNetworkList networkList);

        void onWirelessFailure(ResultCode responseCode);
    }

    public interface EdgeStorageListener {

        void onEdgeStorageSuccess(ResultCode code, HashMap<String, Object> status, String operation);

        void onEdgeStorageFailure(ResultCode code, HashMap<String, Object> status, String operation);
    }

    public interface CameraListener {
    }

    public interface CameraUpdateListener {
    }

    public interface DeviceStatusListener {
        void onDeviceResult(ResultCode responseCode, Camera2 camera);
    }

    public interface ResponseListener {
        void onResponse(ResultCode responseCode);
    }

    // cleared by UpdateCamerasTask when it finishes
    public boolean updating = false;
    // set when the user confirms deleting a camera
    public boolean deletingCamera = false;

    /**
     * Adding a listener that is already in the set changes nothing. Both notifyWireless methods
     * tell every listener in the set.
     */
    public void AddWirelessListener(WirelessListener listener) {
        this.wirelessListeners.add(listener);
    }

    public void RemoveWirelessListener(WirelessListener listener) {
        this.wirelessListeners.remove(listener);
    }

    /**
     * Like scanWireless, this also cancels the wireless list task before starting the scan for the
     * given type and base URL.
     */
    public void scanWirelessForCamera(String cameraType, String baseUrl) {
        Logger.log(this.context, "CameraModel", "Scan Wireless");

        this.cancelScanWireless();

        this.wirelessScanTask = new WirelessScanTask(this, cameraType, baseUrl);
        this.wirelessScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }
}
