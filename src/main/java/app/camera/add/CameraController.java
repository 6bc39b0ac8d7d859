/*
 * Drives a camera add or edit flow. It reads values from a tree of field views into a per-step
 * SettingsHistory, queues named actions and hands them one at a time to owner.devices, and reports
 * progress to two sets of view listeners and a set of CameraControlListener callbacks. A button
 * click (FieldClickListener) validates the form and keeps the actions that the user's capabilities
 * and the stored settings allow. It then either reports them as ready, opens the wireless step, or
 * first sets a camera password. Queued actions run through runNextAction, and handleResult stores
 * each result under stepNumber before calling runNextAction again, so the queue drains until
 * onItemLoaded fires. The password step builds a per-type HTTP request; one type runs a
 * two-request exchange in which an RSA public key is sent, the reply's key is decrypted, and that
 * key AES-encrypts the password for the second request.
 */
package app.camera.add;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import app.camera.command.http.CameraCommandManager;
import app.camera.command.http.HttpCommandResult;
import app.camera.command.http.HttpCommandTask;
import app.camera.field.CameraFieldState;
import app.camera.field.FieldButton;
import app.camera.session.CameraEditAction;
import app.camera.session.EnabledState;
import app.camera.session.SessionManager;
import app.camera.task.CameraAsyncTask;
import app.camera.task.RetrieveIpAddressTask;
import app.net.ResultCode;
import app.onvif.discovery.scan.OnvifScanner;
import app.recording.RecordingConfig;
import app.ids.StringResources;
import app.ref.Logger;
import app.ref.MathUtils;
import app.upgrade.center.UpgradeCenterManager;
import app.log.AppLogger;

import com.fenvotor.android.controller.activity.camera.AddCameraWirelessSettings_NoScan_Activity;
import com.fenvotor.android.model.camera.field.CameraButtonAction;
import com.fenvotor.android.model.camera.field.CameraCapability;
import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraFieldOption;
import com.fenvotor.android.model.camera.field.CameraRequirement;
import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.camera.CCFieldButton;
import com.fenvotor.android.view.camera.CCFieldListSelectionLabel;
import com.fenvotor.android.view.camera.CCFieldListView;
import com.fenvotor.android.view.camera.CCFieldSlider;
import com.fenvotor.android.view.camera.CCFieldSwitch;
import com.fenvotor.android.view.camera.CCFieldTextField;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.interfaces.RSAKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base controller that binds camera field views to the camera model.
 */
public abstract class CameraController implements CameraModel.CameraListener, OnvifScanner.ScanListener, CameraModel.CameraUpdateListener {

    /**
     * Shared by every controller. requirementsMet records each requirement name it checks here,
     * and SwitchCheckListener only reports a settings change when the switched field's name is in
     * this list.
     */
    public static ArrayList<String> checkedRequirementNames = new ArrayList<>();

    /**
     * Listener for view-level field events
     */
    public static interface CameraControlViewListener {
        void onFieldSelected(CameraFieldState fieldState);
        public void onMessage(String message);
        public void onDone(CameraEditAction editAction);
        public void onReset();
        public void onFieldBound(CameraField cameraField);
        /**
         * Sent through notifyFieldValue, which reaches uiListeners only.
         */
        void onFieldUpdated(String fieldName, String fieldValue);
        /**
         * Sent by notifyResponseCode, which reaches viewListeners only.
         */
        void onResponse(CameraEditAction editAction, ResultCode responseCode);
    }

    /**
     * Listener for the results of actions run by this controller
     */
    public static interface CameraControlListener {
        /**
         * Receives notifyCompleted's data from three cases: a passed test or default-credentials
         * test, or a camera that the activation check reports as not yet activated.
         */
        public void onDataReady(CameraEditAction action, HashMap<String, Object> outputData);
        public void onFieldClicked(CameraEditAction editAction, String fieldName);
        /**
         * Comes from notifyError with the action name as actionType; handleResponse and
         * handleResult pass null outputData.
         */
        public void onError(CameraEditAction action, ResultCode responseCode, String actionType, HashMap<String, Object> outputData);
        void onBusyChanged(boolean isBusy, String message);
        /**
         * The actions have been filtered by collectActionTypes, and outputData is null when the
         * form failed validation.
         */
        public void onActionsReady(CameraEditAction action, ArrayList<String> actionTypes, HashMap<String, Object> outputData);
        /**
         * Fired by runNextAction once the queue is null or empty.
         */
        public void onItemLoaded(CameraEditAction editAction);
        public void onSettingsChanged(CameraEditAction action, HashMap<String, Object> settingUpdates);
        public void onActionStarted(CameraEditAction action, String actionType);
        public void onDimensionsChanged(int width, int height);
        public void onStartActivity(Class<?> activityType, Bundle params);
        public void onErrorMessage(CameraEditAction action, String messageText);
        /**
         * Fired by handleResult when a test reports a "0" result and no default-credentials retry
         * is pending.
         */
        public void onTestFailed(CameraEditAction action, HashMap<String, Object> params);
    }

    /** The UI listeners */
    public HashSet<CameraControlViewListener> uiListeners = new HashSet<>();
    /** The owning session */
    public SessionManager owner = null;
    /** Activity context for resource fetching */
    public Context context = null;
    /** List of pending actions */
    public ArrayList<String> pendingActions = null;
    /** Settings collected per step */
    public SettingsHistory settings = new SettingsHistory();
    /** The current step number */
    public int stepNumber = 0;
    /** RSA key pair, to be generated */
    public KeyPair keyPair;
    /** Set while polling after a reboot */
    public boolean rebooting = false;
    /**
     * Counts the "connected" runs made by the reboot timer in handleResponse; at 5, rebooting is
     * cleared and the next tick cancels the timer.
     */
    public int rebootPollCount = 0;

    /** View listeners notified of responses and completion */
    public HashSet<CameraControlViewListener> viewListeners = new HashSet<>();
    /** All listeners interested in the output of this object */
    public HashSet<CameraControlListener> callbacks = new HashSet<>();

    /**
     * getCameraTypes returns this live list, so callers share it. hasCameraTypes treats null and
     * empty alike.
     */
    public List<CameraType> cameraTypes = new ArrayList<>();

    public boolean ready = false;

    /** State machine vars */
    public boolean active = false;
    /**
     * The action name popped by runNextAction. getActiveAction exposes it only while active is
     * true.
     */
    public String currentAction = null;

    /** Flag to activate default credentials */
    public boolean needsDefaultCredentials = false;

    /** The user interface field container */
    public ViewGroup fieldContainer = null;

    /** New password */
    public String password = null;

    /** Last requested actions and output, kept across the password and wireless steps */
    public ArrayList<String> lastActions;
    /**
     * Both are read back by openWirelessSettings. After a password request, handleResponse
     * releases them through notifyActionsReady.
     */
    public HashMap<String, Object> lastOutput;

    /**
     * Creates a new instance
     * @param owner the owning session
     */
    public CameraController(SessionManager owner, Context context) {
        // owner must be set before addCallback, cancelPending or any action runs, because those
        // reach owner.devices.
        this.owner = owner;
        this.context = context;
    }

    /**
     * Leaves owner and context null, so both fields must be set before any method that uses them.
     */
    public CameraController() {

    }

    public void addCallback(CameraControlListener callback) {
        callbacks.add(callback);
        // Registers with owner.devices only when the set grows from empty to one entry. Re-adding
        // a callback already present leaves the size unchanged, so it does not register twice.
        if(callbacks.size() == 1)
            owner.devices.registerCameraListener(getMode(), this);
    }

    public org.json.JSONObject getVideoQuality() {
        // The cast expects the stored value to be a JSONObject.
        return (org.json.JSONObject) settings.find("video_quality");
    }

    public org.json.JSONArray getVideoQualityCapabilities() {
        // runNextAction strips this key from the add request's parameters, so it only feeds the
        // form.
        return (org.json.JSONArray) settings.find("video_quality_capabilities");
    }

    /**
     * Pops the head of pendingActions and runs it if its name is in CameraModel.ACTION_NAMES; an
     * unknown name is dropped by recursing to the next entry. For example, with [test, bogus, add]
     * it runs test; when handleResult calls back, bogus is skipped and add executes. A null or
     * empty queue resets the state and tells callbacks the item is loaded.
     */
    public void runNextAction() {
        if(pendingActions != null && pendingActions.size() > 0) {
            currentAction = pendingActions.get(0);
            pendingActions.remove(0);
            boolean execute = false;
            for(String action : CameraModel.ACTION_NAMES) {
                if(action.equals(currentAction)) {
                    execute = true;
                    break;
                }
            }
            if(execute) {
                if(currentAction.equals("add")) {

                    // The add request gets its own copy of all settings, so the removals below do
                    // not touch the map that getAll returned.
                    HashMap<String, Object> params = new HashMap<>(settings.getAll());
                    params.remove("camera_resolution");
                    params.remove("video_quality_capabilities");

                    // When a video_quality object is present, the separate quality field (its key
                    // comes from resources) is dropped, so the request carries only the object.
                    if(params.containsKey("video_quality")) {
                        params.remove(context.getResources().getString(StringResources.json_field_camera_quality));
                    }

                    Logger.INSTANCE.logFormatted(Logger.LogType.CC_LOG_TYPE_ADD_CAMERA, "attempting to add camera with : %s", params);

                    executeAction(currentAction, params);
                }
                else
                    runAction(currentAction);
            } else {
                // Clearing currentAction before recursing keeps a skipped name from being reported
                // by getActiveAction.
                currentAction = null;
                runNextAction();
            }
        } else {
            // The flow ends here, including when handleResult's skip branch has nulled the queue.
            pendingActions = null;
            active = false;
            currentAction = null;
            // Over a copy: a listener of one edit (EdgeStorageFragment, UpgradeCenterFragment) removes itself here.
            for(CameraControlListener callback : new ArrayList<>(callbacks))
                callback.onItemLoaded(getMode());
        }
    }

    @Override
    public void onScanComplete() {
        // Ends the searching busy state. It then sends a first password request to the address the
        // scanner holds for the manager's pendingUsername, using the fixed type string given here.
        notifyBusy(false, context.getResources().getString(StringResources.label_searching_for_camera_message));
        CameraCommandManager manager = CameraCommandManager.getInstance(context, this);
        sendPasswordCommand(OnvifScanner.attach(context).findIdByValue(manager.pendingUsername), true, "AMCREST", 0);

    }

    /**
     * The skip action receives the config that SettingsHistory builds for the current step; every
     * other action receives all stored settings. runNextAction and the reboot timer's
     * dispatchAction both come through here.
     */
    public final void runAction(String action) {

        HashMap<String, Object> params;
        if("skip".equals(action)) {
            params = settings.buildConfig(context, stepNumber);
        } else
            params = settings.getAll();
        executeAction(action, params);
    }

    public final void openWirelessSettings() {
        // Hands the saved actions, their collected output and the step number to the wireless
        // settings activity through the callbacks' onStartActivity. FieldClickListener sets
        // lastActions and lastOutput before calling this.
        Bundle params = new Bundle();
        params.putStringArrayList(context.getResources().getString(StringResources.add_camera_last_actions), lastActions);
        params.putSerializable(context.getResources().getString(StringResources.add_camera_last_output), lastOutput);
        params.putInt(context.getResources().getString(StringResources.add_camera_step_number), stepNumber);

        notifyActivityLaunch(AddCameraWirelessSettings_NoScan_Activity.class, params);
    }

    /**
     * Validates the password fields and starts setting the camera password
     */
    public void submitPasswordSetup() {

        // Reads the visible form, and the password and confirmation must match before any request
        // starts. For most types the camera address is needed: a stored ip_address goes straight
        // to sendPasswordCommand, otherwise a RetrieveIpAddressTask is started with this
        // controller as an update listener.
        HashMap<String, Object> params = new HashMap<>();
        String errors = null;
        if(fieldContainer != null)
            errors = collectFormValues(fieldContainer, params);
        if(errors == null) {
            String password = (String) params.get("camera_pass");
            String passwordConfirm = (String) params.get("camera_confirm_pass");
            if (password.equals(passwordConfirm)) {
                notifyBusy(true, context.getResources().getString(StringResources.label_setting_camera_password));
                // Kept in the field because sendPasswordCommand and encryptPassword read it from
                // there rather than from a parameter.
                this.password = password;
                String cameraType = (String) settings.find("camera_type");
                String cameraToken = (String) settings.find("camera_token");
                // The type compared here sends its request to a host taken from resources, so no
                // camera address is needed (needsNode is false).
                if(!cameraType.equals("SPECO")) {
                    String ipAddress = (String) settings.find("ip_address");
                    if(ipAddress == null) {
                        CameraModel devices = owner.devices;
                        // The guard keeps repeated submissions from adding this controller to the
                        // list twice.
                        if (!devices.cameraUpdateListeners.contains(this))
                            devices.cameraUpdateListeners.add(this);
                        AppLogger.log(devices.context, "CameraModel", "executeRetrieveCameraIPCommand");
                        // Only one pairing task is kept: a running one is cancelled before the new
                        // one replaces it.
                        if (devices.pairingTask != null) {
                            devices.pairingTask.cancel(true);
                            devices.pairingTask = null;
                        }
                        devices.pairingTask = new RetrieveIpAddressTask(devices, cameraToken, cameraType);
                        // Runs on the shared thread pool instead of the serial default executor,
                        // so it does not queue behind other AsyncTasks.
                        devices.pairingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                    } else {
                        sendPasswordCommand(ipAddress, true, cameraType, 0);
                    }
                } else {
                    sendPasswordCommand(null, false, cameraType, 0);
                }
            } else
                notifyErrorMessage(context.getResources().getString(StringResources.error_password_match_message));
        } else {
            // The generic label goes to the log, and the actual validation message goes to the
            // callbacks.
            AppLogger.log(context, "ModifyCameraControlModel", context.getResources().getString(StringResources.label_error_password_message));
            notifyErrorMessage(errors);
        }
    }

    public void removeCallback(CameraControlListener callback) {
        callbacks.remove(callback);
        // Unregisters from owner.devices once the last callback is gone, mirroring addCallback.
        if(callbacks.size() < 1)
            owner.devices.unregisterCameraListener(getMode(), this);
    }

    public boolean isAmcrestType(String type) {
        // The comparison is case-sensitive, and a null type gives false.
        return "AMCREST".equals(type);
    }

    /**
     * Empties the queue and cancels, with interruption, the device model's current task and each
     * pending task, then clears that list. currentAction is left as it was.
     */
    public void cancelPending() {
        pendingActions = null;
        CameraModel devices = owner.devices;
        if (devices.cameraTask != null) {
            devices.cameraTask.cancel(true);
            devices.cameraTask = null;
        }
        for (CameraAsyncTask task : devices.pendingTasks)
            task.cancel(true);
        devices.pendingTasks.clear();
        active = false;
    }

    /**
     * Walks the visible children depth-first, writing each field's value into out, and returns the
     * first validation message it finds, or null. A required list field needs a selection inside
     * visibleOptions with a non-empty value. Text fields use their own validation, and switches
     * add their value plus any extra options for their state.
     */
    public String collectFormValues(ViewGroup fieldContainer, HashMap<String, Object> out) {
        String result = null;
        for(int i = 0; i < fieldContainer.getChildCount(); i++) {
            View child = fieldContainer.getChildAt(i);
            // Invisible fields and everything under them are neither validated nor collected.
            if(child.getVisibility() == View.VISIBLE) {
                CameraFieldState fieldState = null;
                if(child instanceof CCFieldListView) {
                    fieldState = ((CCFieldListView) child).getWrapper();
                } else if(child instanceof CCFieldListSelectionLabel) {
                    fieldState = ((CCFieldListSelectionLabel) child).getWrapper();
                }
                if(fieldState != null) {
                    // A field that is not required counts as valid as it is. A required one needs
                    // a selected index and a non-null visibleOptions list.
                    boolean isValid = !fieldState.required || (!CameraFieldState.NO_INDEX.equals(fieldState.getFirstSelectedIndex()) && fieldState.visibleOptions != null);
                    if(isValid && fieldState.required && !CameraFieldState.NO_INDEX.equals(fieldState.getFirstSelectedIndex())) {
                        // An index past the visible options counts as no selection; for example,
                        // index 3 with 3 visible options fails.
                        if(fieldState.getFirstSelectedIndex() >= fieldState.visibleOptions.size())
                            isValid = false;
                        else {
                            CameraFieldOption option = fieldState.getSelectedOption();
                            isValid = option != null && option.getValue() != null && option.getValue().length() >= 1;
                        }
                    }
                    if(!isValid) {
                        String fieldName = AppLogger.describeField(fieldState.context, fieldState.name, fieldState.identifier);
                        // Repeats the checks above to pick the message. A missing or unusable
                        // index gives the must-select text; an empty option gives the
                        // invalid-option text, naming the option, or a pair of quotes when there
                        // is none.
                        if(fieldState.required && (CameraFieldState.NO_INDEX.equals(fieldState.getFirstSelectedIndex()) || fieldState.visibleOptions == null))
                            return String.format(fieldState.context.getResources().getString(StringResources.cc_field_must_select_option), fieldName);
                        else if(fieldState.required && !CameraFieldState.NO_INDEX.equals(fieldState.getFirstSelectedIndex())) {
                            if(fieldState.getFirstSelectedIndex() >= fieldState.visibleOptions.size())
                                return String.format(fieldState.context.getResources().getString(StringResources.cc_field_must_select_option), fieldName);
                            else {
                                CameraFieldOption option = fieldState.getSelectedOption();
                                isValid = option != null && option.getValue() != null && option.getValue().length() >= 1;
                                if(!isValid) {
                                    String optionName = option == null ? "\"\"" : AppLogger.describeOption(fieldState.context, fieldState.name, option.getValue(), option.getIdentifier());
                                    return String.format(fieldState.context.getResources().getString(StringResources.cc_field_invalid_option), optionName, fieldName);
                                }
                            }
                        }
                        return null;
                    }
                    if (fieldState.isMdScheduleList()) {
                        // a value that is not an enabled state is a schedule hash; the feature is then ENABLED
                        String selectedOption = fieldState.getSelectedOption().getValue();
                        EnabledState enabledState = EnabledState.fromDisplayName(selectedOption);
                        if (enabledState != null) {
                            out.put(fieldState.name, selectedOption);
                            // out is shared across the whole walk, so this also drops a hash that
                            // another field put there earlier.
                            out.remove("schedule_hash");
                        } else {
                            out.put(fieldState.name, EnabledState.ENABLED.toString());
                            out.put("schedule_hash", selectedOption);
                        }
                    }
                    else if (fieldState.isMultiSelectList()) {
                        // Joins the selected values with commas; for example, options a and b give
                        // "a,b".
                        String value = "";
                        for (CameraFieldOption option : fieldState.getSelectedOptions()) {
                            if (value.length() > 0)
                                value = value + ",";
                            if(option.getValue().length() > 0)
                                value = value + option.getValue();
                        }
                        // With a stored cloud_event, event_triggers is not written under its own
                        // name. Instead, out gets cloud_event as the JSON of a cloud-storage
                        // RecordingConfig built from the stored value.
                        if(fieldState.name.equals("event_triggers") && settings.find("cloud_event") != null) {
                            RecordingConfig recordingConfig =
                                    new RecordingConfig(
                                            (String) settings.find("cloud_event"),
                                            RecordingConfig.StorageLocation.STORAGE_CLOUD);
                            out.put("cloud_event", recordingConfig.toJson().toString());
                        } else {
                            out.put(fieldState.name, value);
                        }
                    } else {
                        CameraFieldOption option = fieldState.getSelectedOption();
                        if(option != null) {
                            // The option's data map is merged first, so the field's own value,
                            // written next, wins over a same-named key in it.
                            HashMap<String, Object> dataMap = option.getDataMap();
                            if (dataMap != null) {
                                out.putAll(dataMap);
                            }
                            String value = option.getValue();
                            // A null value removes the key, including one that the data map has
                            // just added.
                            if(value == null)
                                out.remove(fieldState.name);
                            else {
                                // Same substitution as for event_triggers: with a stored
                                // cloud_event, the quality selection itself is not put in out.
                                if(fieldState.name.equals("camera_quality") && settings.find("cloud_event") != null) {
                                    RecordingConfig recordingConfig =
                                            new RecordingConfig(
                                                    (String) settings.find("cloud_event"),
                                                    RecordingConfig.StorageLocation.STORAGE_CLOUD);
                                    out.put("cloud_event", recordingConfig.toJson().toString());
                                } else
                                    out.put(fieldState.name, value);
                            }
                        }
                    }
                } else if(child instanceof CCFieldTextField) {
                    CCFieldTextField field = (CCFieldTextField) child;
                    // A failing text field stops the whole walk at once with its own message.
                    if(!field.isValid())
                        return field.getValidationError();
                    out.put(field.getName(), field.getText().toString());
                    // if a camera has a wireless token
                    if(field.getWifiRegexStr() != null) {
                        // The regex travels in out under WifiRegexStr so FieldClickListener can
                        // test camera_token against it; a later text field with a regex overwrites
                        // it.
                        out.put("WifiRegexStr", field.getWifiRegexStr());
                    }
                } else if(child instanceof CCFieldSwitch) {
                    CCFieldSwitch field = (CCFieldSwitch) child;
                    out.put(field.getName(), field.valueFor(field.isChecked()));
                    // The extra options depend on the checked state, the stored settings and the
                    // signed-in user; null means there are none.
                    HashMap<String, Object> extraOptions = field.findOption(field.isChecked(), settings, owner.user.getUser());
                    if(extraOptions != null)
                        out.putAll(extraOptions);
                }
                // Recursing into every visible ViewGroup, list views included, lets nested
                // containers hold fields. result is replaced by each child's call, so only a
                // non-empty message stops the loop.
                if(child instanceof ViewGroup)
                    result = collectFormValues((ViewGroup) child, out);
                if(result != null && result.length() > 0)
                    return result;
            }
        }
        return result;
    }

    /**
     * Tags every listener notification and picks the channel that this controller registers on and
     * runs actions through in the device model.
     */
    public abstract CameraEditAction getMode();

    public void executeAction(String actionType, HashMap<String, Object> params) {
        AppLogger.log(context, "ModifyCameraControlModel", "Executing " + actionType + " action");
        // Callbacks hear onActionStarted before the device model receives the request.
        notifyActionStarted(actionType);
        owner.devices.executeAction(getMode(), actionType, params, true);
    }

    /** Queues the given actions and runs them one after another, see {@link #runNextAction()}. */
    public void executeAction(ArrayList<String> actionTypes, HashMap<String, Object> params) {
        // The list is copied, so runNextAction does not drain the caller's list.
        pendingActions = new ArrayList<>(actionTypes);
        runNextAction();
    }

    public void executeActionWithListener(String actionType, HashMap<String, Object> params, CameraControlListener listener) {
        AppLogger.log(context, "ModifyCameraControlModel", "Executing " + actionType + " action");
        // Adding the listener first lets it hear onActionStarted for this action, and it may
        // trigger registration with the device model.
        addCallback(listener);
        notifyActionStarted(actionType);
        owner.devices.executeAction(getMode(), actionType, params, true);
    }

    /**
     * Reads the visible field tree into out like collectFormValues does, but without validation,
     * and it also reads sliders. List selections are joined with commas after each option's data
     * map is merged. Nothing is returned, so empty selections are collected as they are.
     */
    public void gatherFieldValues(ViewGroup view, HashMap<String, Object> out) {
        if(view == null)
            return;
        for(int itemCount = 0; itemCount < view.getChildCount(); itemCount++) {
            View child = view.getChildAt(itemCount);
            if(child.getVisibility() == View.VISIBLE) {
                if(child instanceof CCFieldListView) {
                    CCFieldListView listView = (CCFieldListView) child;
                    List<CameraFieldOption> optionList = listView.getSelectedItems();
                    // A null selection list leaves the field's key out of the map, while an empty
                    // list stores an empty string.
                    if(optionList != null) {
                        String selections = "";
                        Iterator<CameraFieldOption> it = optionList.iterator();
                        while(it.hasNext()) {
                            CameraFieldOption option = it.next();
                            if (option.getDataMap() != null) {
                                out.putAll(option.getDataMap());
                            }
                            if (selections.length() > 0)
                                selections = selections + ",";
                            selections = selections + option.getValue();
                        }
                        out.put(listView.getName(), selections);
                    }
                } else if(child instanceof CCFieldListSelectionLabel) {
                    CCFieldListSelectionLabel listField = (CCFieldListSelectionLabel) child;
                    List<CameraFieldOption> selectedItems = listField.getWrapper().getSelectedOptions();
                    String value = "";
                    for(CameraFieldOption option : selectedItems) {
                        if (option.getDataMap() != null) {
                            out.putAll(option.getDataMap());
                        }
                        if (value.length() > 0)
                            value = value + ",";
                        value = value + option.getValue();
                    }
                    String name = listField.getWrapper().name;
                    // A camera_status selection other than ENABLED or DISABLED is a schedule.
                    // camera_status becomes ENABLED and the selection goes under the schedule-hash
                    // key from resources; for example, selection "abc" gives camera_status=ENABLED
                    // plus that key set to "abc".
                    if("camera_status".equals(name) && !value.equals("ENABLED") && !value.equals("DISABLED")) {
                        out.put(name, "ENABLED");
                        name = context.getResources().getString(StringResources.json_field_schedule_hash);
                    }
                    out.put(name, value);
                } else if(child instanceof CCFieldTextField){
                    CCFieldTextField field = (CCFieldTextField) child;
                    out.put(field.getName(), field.getText().toString());
                } else if(child instanceof CCFieldSwitch) {
                    CCFieldSwitch bSwitch = (CCFieldSwitch) child;
                    out.put(bSwitch.getName(), bSwitch.valueFor(bSwitch.isChecked()));
                } else if(child instanceof CCFieldSlider) {
                    CCFieldSlider slider = (CCFieldSlider) child;
                    // Slider values are stored as strings, matching SliderChangeListener.
                    out.put(slider.getName(), String.valueOf(slider.getValue()));
                }
                if(child instanceof ViewGroup)
                    gatherFieldValues((ViewGroup) child, out);
            }
        }
    }

    /**
     * Handles the reply to an HTTP command, and a failure code goes to the callbacks as an error.
     * A successful reboot starts polling. A successful setPassword, handled only while lastActions
     * is set, either runs the second request of the challenge exchange or finishes the password
     * step.
     */
    public void handleResponse(HttpCommandResult result, String methodName) {

        if(result.getResponseCode() != ResultCode.SUCCESS) {
            notifyError(result.getResponseCode(), methodName, null);
        } else {
            if(methodName.equals("reboot")) {
                rebooting = true;
                rebootPollCount = 0;
                // The timer first fires 30 s after the reboot and then every 30 s. Ticks 1 to 5
                // each post "connected" to the main thread, tick 5 clears rebooting and tick 6
                // cancels the timer, so the last run comes 150 s after the reboot. Clearing
                // rebooting elsewhere also stops it at the next tick.
                new Timer().scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        if (rebooting) {
                            if (rebootPollCount < 5) {
                                rebootPollCount++;
                                if (rebootPollCount == 5) {
                                    rebooting = false;
                                }
                                // run the "connected" action on the main thread
                                (new Handler(context.getMainLooper())).post(new Runnable() {
                                    public void run() {
                                        dispatchAction(CameraController.this, "connected");
                                    }
                                });
                                return;
                            }
                        }
                        this.cancel();
                    }
                }, 30000,30000);
            } else if(lastActions != null && methodName.equals("setPassword")){
                // A non-negative code continues the exchange for the challenge type: the reply's
                // key encrypts the password, which is stored and sent in a second request carrying
                // this code. Other types do nothing here.
                if(result.code >= 0) {
                    String cameraType = (String) settings.find("camera_type");
                    String ipAddress = (String) settings.find("ip_address");
                    if (cameraType.equals("UNIDEN")) {
                        try {
                            String encryptedPassword = encryptPassword(result);
                            // Stored in the current step so that the second request in
                            // sendPasswordCommand can read it back from the settings.
                            settings.putSetting("encryptedPassword", encryptedPassword, stepNumber);
                            sendPasswordCommand(ipAddress, true, cameraType, result.code);
                        } catch (Exception e) {
                            notifyError(ResultCode.FAILURE, "setPassword", null);
                        }
                    }
                } else {

                    // A negative code ends the password step. The flag that routed the click into
                    // password setup is cleared, the user becomes admin, and the actions saved at
                    // the click are released with their collected output.
                    setSetting("__should_set_password", "0");
                    setSetting("camera_user", "admin");
                    notifyActionsReady(lastActions, lastOutput);
                }
            }
        }
    }

    public static void dispatchAction(CameraController controller, String action) {
        // The reboot timer's main-thread runnable uses this static entry, which only forwards to
        // runAction.
        controller.runAction(action);
    }

    public boolean capabilitiesMet(List<CameraCapability> requirements) {
        // The user is taken from the owning session at call time, and a null list counts as met.
        return capabilitiesMetBy(requirements, owner.user.getUser());
    }

    /**
     * Receives the output of an action the device model ran. Most results are stored in the
     * current step and the queue advances. Test failures, the default-credentials path and the two
     * connection-check steps decide for themselves whether and how the queue continues.
     */
    public void handleResult(CameraEditAction action, String methodName, HashMap<String, Object> data) {

        if("skip".equals(methodName)) {
            // Skip drops the settings of steps after this one, marks the camera as not
            // auto-configured and cloud-only, and empties the queue so the final runNextAction
            // ends the flow with onItemLoaded.
            settings.removeAbove(stepNumber);
            settings.putSetting(context.getResources().getString(StringResources.json_field_auto_config), "0", stepNumber);
            settings.putSetting(context.getResources().getString(StringResources.json_field_cloud_storage_only), "1", stepNumber);
            pendingActions = null;
        }

        if("test".equals(methodName) || "testDefaultCredentials".equals(methodName)) {
            boolean testFailed = false;
            // A test fails when any of the six result keys holds the string "0"; other keys are
            // ignored. For example, {rtspResult: "1", httpResult: "0"} fails.
            for(Map.Entry<String, Object> entry : data.entrySet()) {
                if(("credentialsResult".equals(entry.getKey()) ||
                        "rtspResult".equals(entry.getKey()) ||
                        "httpResult".equals(entry.getKey()) ||
                        "p2pResult".equals(entry.getKey()) ||
                        "connectionResult".equals(entry.getKey()) ||
                        "pathResult".equals(entry.getKey()) ) &&
                        "0".equals(entry.getValue())) {
                    testFailed = true;
                    break;
                }
            }
            if(testFailed) {
                // With a default-credentials retry pending, the failure is not reported. The flag
                // is cleared and the queue moves on without storing this result.
                if(needsDefaultCredentials) {
                    needsDefaultCredentials = false;
                    runNextAction();
                    return;
                }
                else {
                    for(CameraControlListener callback : callbacks)
                        callback.onTestFailed(getMode(), data);
                    // The queue is discarded without onItemLoaded, and this result is not stored.
                    pendingActions = null;
                    active = false;
                    currentAction = null;
                    return;
                }
            } else
                notifyCompleted(data);
        } else if("connected".equals(methodName)) {
            // After a connection with the default-credentials flag set, the challenge type goes to
            // the address and activation check. Other types get a testDefaultCredentials run with
            // the type's default user and password stored in this step. In both cases the
            // connected data is not stored.
            if(needsDefaultCredentials) {
                AppLogger.log(context, "TAG", "Execute default credentials");
                String cameraType = (String) settings.find("camera_type");
                String cameraToken = (String) settings.find("camera_token");
                if(cameraType.equals("UNIDEN")) {
                    startConnectionCheck(cameraType, cameraToken, null);
                } else {
                    if(pendingActions == null)
                        pendingActions = new ArrayList<>();
                    // Appended after any queued actions, so those run first. The flag stays set,
                    // so a failing default test continues the queue instead of being reported.
                    pendingActions.add("testDefaultCredentials");

                    HashMap<String, Object> params = new HashMap<>();
                    String username = CameraCommandManager.getInstance(context, this).getDefaultUsername(cameraType);
                    String password = CameraCommandManager.getInstance(context, this).getDefaultPassword(cameraType);
                    params.put("camera_user", username);
                    params.put("camera_pass", password);
                    settings.putAllSettings(params, stepNumber);
                    runNextAction();
                }
                return;
            }
        } else if ("obtainIPAddress".equals(methodName)) {
            // A missing key and a null value are both reported as failures. A found address starts
            // the activation check; the data is stored afterwards but does not advance the queue
            // here.
            if (data.containsKey("localIpAddress")) {
                String localIpAddress = (String) data.get("localIpAddress");
                if (localIpAddress != null) {
                    startConnectionCheck((String) null, (String) null, localIpAddress);
                } else {
                    notifyError(ResultCode.FAILURE, "obtainIPAddress", null);
                }

            } else {
                notifyError(ResultCode.FAILURE, "obtainIPAddress", null);
            }
        } else if ("doActivationCheck".equals(methodName)) {
            if (data.containsKey("data")) {
                String dataStr = (String) data.get("data");
                // Boolean.parseBoolean treats anything other than "true", in any case, as false,
                // so an unexpected value counts as not activated.
                String activated = MathUtils.extractValue(dataStr, "Activated");
                if (activated != null) {
                    boolean isActivated = Boolean.parseBoolean(activated);
                    // A camera that is not yet activated has its data reported as completed and
                    // the queue waits. An activated one drops the default-credentials flag and
                    // continues.
                    if (!isActivated) {
                        notifyCompleted(data);
                    } else {
                        needsDefaultCredentials = false;
                        runNextAction();
                    }
                } else {
                    notifyError(ResultCode.FAILURE, "doActivationCheck", null);
                }
            } else {
                notifyError(ResultCode.FAILURE, "doActivationCheck", null);
            }
        }

        // Results are stored under the current step before the queue advances, so the next
        // action's parameters already include them.
        settings.putAllSettings(data, stepNumber);

        // These three methods either advanced the queue themselves or stop it on purpose, so there
        // is no second advance here.
        if(!"testDefaultCredentials".equals(methodName) && !"obtainIPAddress".equals(methodName) && !"doActivationCheck".equals(methodName))
            runNextAction();
    }

    /**
     * Two-stage check for the challenge type. Without an address it stores the type and token and
     * queues obtainIPAddress. With an address it stores ip_address and queues doActivationCheck.
     * handleResult's obtainIPAddress branch calls back with the address, which chains the stages.
     */
    public final void startConnectionCheck(String cameraType, String cameraToken, String localIpAddress) {
        if (localIpAddress == null) {
            if(pendingActions == null)
                pendingActions = new ArrayList<>();
            pendingActions.add("obtainIPAddress");

            HashMap<String, Object> params = new HashMap<>();
            params.put("camera_type", cameraType);
            params.put("camera_token", cameraToken);
            settings.putAllSettings(params, stepNumber);
            runNextAction();
        } else {
            if (pendingActions == null)
                pendingActions = new ArrayList<>();
            pendingActions.add("doActivationCheck");

            HashMap<String, Object> params = new HashMap<>();
            params.put("ip_address", localIpAddress);
            settings.putAllSettings(params, stepNumber);
            runNextAction();
        }
    }

    /**
     * Keeps a button action only when the user has all its capabilities and the stored settings
     * meet its requirements, in the button's order. Capabilities are checked first, so a rejected
     * action's requirement names are not recorded in checkedRequirementNames.
     */
    public ArrayList<String> collectActionTypes(CCFieldButton button) {
        ArrayList<String> out = new ArrayList<>();
        if(button.getActions() != null) {
            for (CameraButtonAction action : button.getActions()) {
                if (capabilitiesMet(action.getCapabilities()) && meetsRequirements(action.getRequirements()))
                    out.add(action.getType());
            }
        }
        return out;
    }

    public abstract boolean inflateLayout(LayoutInflater inflater, ViewGroup container, HashMap<String, Object> extraData);

    /**
     * Empty or null names are ignored. A null value removes the key only from the current step's
     * map, and only if that step exists; other steps keep theirs.
     */
    public void setSetting(String name, Object value) {
        if(name != null && name.length() > 0) {
            if (value != null)
                settings.putSetting(name, value, stepNumber);
            else {
                // The unchecked cast expects the step entry to be a HashMap.
                HashMap<String, Object> step = (HashMap<String, Object>) settings.get(stepNumber);
                if (step != null)
                    step.remove(name);
            }
        }
    }

    public Object getSetting(String key) {
        return settings.find(key);
    }

    public HashMap<String, Object> getSettings() {
       return settings.getAll();
    }

    /**
     * Uses find, so an unanchored mask may match anywhere in value; for example, mask "AB" matches
     * "XAB1". A null argument gives false, and a malformed mask makes Pattern.compile throw
     * PatternSyntaxException.
     */
    public boolean matchesPattern(String value, String mask) {
        if (value != null && mask != null) {
            Pattern pattern = Pattern.compile(mask);
            return pattern.matcher(value).find();
        } else {
            return false;
        }
    }


    public List<CameraType> getCameraTypes() {
        return cameraTypes;
    }

    public boolean hasCameraTypes() {
        return cameraTypes != null && cameraTypes.size() > 0;
    }

    public String getActiveAction() {
        // cancelPending clears active but not currentAction, so checking active keeps a stale name
        // from being returned.
        return active ? currentAction : null;
    }

    /**
     * Adds the settings stored for the given step to the given map, creating the map if needed;
     * a value the map already holds (typed in the form) is kept.
     *
     * @param options the map to add the settings to
     * @param step selected step
     * @return the map with the step settings added
     */
    public HashMap<String, Object> mergeStepSettings(HashMap<String, Object> options, int step) {
        // For example, options {a=1} with step settings {a=2, b=3} give {a=1, b=3}. A null map
        // becomes a new map holding the step's entries.
        if(options == null) {
            options = new HashMap<>();
        }
        HashMap<String, Object> stepSettings = settings.getSettingsAt(step);
        if(stepSettings != null)
            for(Map.Entry<String, Object> entry : stepSettings.entrySet()) options.putIfAbsent(entry.getKey(), entry.getValue());
        return options;
    }

    /**
     * Called by the XML load task once cameraTypes holds the loaded types; the views rebuild.
     */
    public void onCameraTypesLoaded() {
        // Only viewListeners are reset; uiListeners are not told.
        for(CameraControlViewListener listener : viewListeners)
            listener.onReset();
    }

    public void notifyResponseCode(ResultCode responseCode) {
        for(CameraControlViewListener listener : viewListeners)
            listener.onResponse(getMode(), responseCode);
    }

    public void notifyError(ResultCode responseCode, String methodName, HashMap<String, Object> data) {
        // Iterates over a copy so a listener may remove itself from callbacks while handling the
        // error.
        for(CameraControlListener listener : new ArrayList<>(callbacks))
            listener.onError(getMode(), responseCode, methodName, data);
    }

    public void notifyFieldSelected(CameraFieldState field) {
        // Field selections, field updates and messages go to uiListeners; responses, resets and
        // completion go to viewListeners, a separate set.
        for(CameraControlViewListener listener : uiListeners)
            listener.onFieldSelected(field);
    }

    public void notifyDone() {
        for(CameraControlViewListener listener : viewListeners)
            listener.onDone(getMode());
        // Only the add flow refreshes the upgrade center's items after the views hear onDone.
        if(getMode() == CameraEditAction.ADD) {
            UpgradeCenterManager.getInstance().refreshItems();
        }
    }

    public void notifyActivityLaunch(Class activityType, Bundle params) {
        // This notifier and the ones below loop over callbacks directly, so a listener must not
        // add or remove callbacks while being notified.
        for(CameraControlListener listener : callbacks)
            listener.onStartActivity(activityType, params);
    }

    public void notifyCompleted(HashMap<String, Object> params) {
        for(CameraControlListener listener : callbacks)
            listener.onDataReady(getMode(), params);
    }

    public void notifyFieldValue(String key, String value) {
        for(CameraControlViewListener listener : uiListeners)
            listener.onFieldUpdated(key, value);
    }

    public void notifyMessage(String text) {
        for(CameraControlViewListener listener : uiListeners)
            listener.onMessage(text);
    }

    public void notifyActionsReady(ArrayList<String> actions, HashMap<String, Object> data) {
        // data is null when validateAndCollect found a form error.
        for(CameraControlListener listener : callbacks)
            listener.onActionsReady(getMode(), actions, data);
    }

    public void notifySettingsChanged(HashMap<String, Object> settings) {
        for(CameraControlListener listener : callbacks)
            listener.onSettingsChanged(getMode(), settings);
    }

    public void notifyActionStarted(String actionType) {
        for(CameraControlListener listener : callbacks)
            listener.onActionStarted(getMode(), actionType);
    }

    public void notifyErrorMessage(String message) {
        for(CameraControlListener listener : callbacks)
            listener.onErrorMessage(getMode(), message);
    }

    public void notifyBusy(boolean busy, String message) {
        for(CameraControlListener listener : callbacks) {
            listener.onBusyChanged(busy, message);
        }
    }

    public void bindTextField(CCFieldTextField fieldView, final CameraField field, String fieldValue, String fieldHint) {
        fieldView.setAttributes(field);
        fieldView.setText(fieldValue);
        if(fieldHint != null)
            fieldView.setHint(fieldHint);
        // The watcher is attached on a later pass of the view's message queue, so the setText
        // above does not write into the settings.
        fieldView.post(new FieldTextWatcherSetup(this, fieldView));

    }

    public void bindSlider(CCFieldSlider slider, CameraField field, String fieldValue) {
        slider.setAttributes(field);
        slider.setValue(fieldValue);
        // Same ordering as bindTextField: the listener is attached after setValue, so the initial
        // value does not trigger setSetting.
        slider.post(new Runnable() {
            @Override
            public void run() {
                slider.setOnSeekBarChangeListener(new SliderChangeListener());
            }
        });
    }

    public void bindSwitch(CCFieldSwitch field, CameraField attributes, String fieldValue) {
        field.setAttributes(attributes);
        // The switch is on only when the stored value equals the field's checked value. When the
        // field has no checked value, the switch keeps its current state.
        if(attributes.getValue(true) != null) {
            field.setChecked(attributes.getValue(true).equals(fieldValue));
        }
        field.post(new Runnable() {
            @Override
            public void run() {
                field.setOnCheckedChangeListener(new SwitchCheckListener());
            }
        });
    }

    /**
     * Handles check changes of {@link CCFieldSwitch} user interface objects
     */
    public class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppLogger.log(context, "ModifyCameraControlModel", "onCheckedChanged");
            if(buttonView instanceof CCFieldSwitch) {
                CCFieldSwitch field = (CCFieldSwitch) buttonView;
                // Stores the field's value for the new state, and the extra options for that state
                // join the current step.
                setSetting(field.getName(), field.valueFor(field.isChecked()));
                HashMap<String, Object> extraOptions = field.findOption(field.isChecked(), settings, owner.user.getUser());
                if(extraOptions != null) {
                    settings.putAllSettings(extraOptions, stepNumber);
                }
                String checkedName = field.getName();
                // The notice goes out only for switches whose name a requirement check has
                // recorded, and extraOptions may be null in it.
                if(CameraController.checkedRequirementNames.contains(checkedName))
                    notifySettingsChanged(extraOptions);
            }
        }
    }



    /**
     * A Runnable that, when run, attaches a FieldClickListener to the button, for posting to the
     * view's queue.
     */
    public class ButtonClickBinder implements Runnable {
        public Button button = null;

        public ButtonClickBinder(Button button) {
            this.button = button;
        }

        @Override
        public void run() {
            button.setOnClickListener(new FieldClickListener());
        }
    }

    /**
     * A Runnable that, when run, attaches a ListItemSelectionListener to the list view.
     */
    public class ListViewBinder implements Runnable {

        public CCFieldListView listView = null;

        public ListViewBinder(CCFieldListView view) {
            listView = view;
        }

        @Override
        public void run() {
            listView.setOnListViewItemSelectedListener(new ListItemSelectionListener());
        }
    }

    public boolean meetsRequirements(List<CameraRequirement> requirements) {
        // Also records each checked requirement name in the shared checkedRequirementNames.
        return requirementsMet(requirements, settings);
    }

    public Object getSettingIfPresent(String name) {
        // A null name returns null without searching.
        if(name != null)
            return settings.find(name);
        return null;
    }

    public class ListItemSelectionListener implements CCFieldListView.ListViewItemSelectedListener {
        @Override
        public void onItemSelected(CCFieldListView listView, CameraFieldOption option) {
            // Stores the selected value under the list's name, or removes it when the option's
            // value is null, then merges the option's data map into the current step. A null
            // option changes nothing but is still reported to onSettingsChanged with null.
            HashMap<String, Object> settingsData = null;
            if(option != null) {
                settingsData = option.getDataMap();

                String value = option.getValue();
                String name = listView.getName();
                if (value != null)
                    setSetting(name, value);
                else
                    setSetting(name, null);
            }
            if(settingsData != null)
                settings.putAllSettings(settingsData, stepNumber);
            notifySettingsChanged(settingsData);
        }
    }

    public class SliderChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            AppLogger.log(context, "ModifyCameraControlModel", "onProgressChanged");
            // Runs for programmatic changes too, since fromUser is not checked. The stored value
            // is the slider's own getValue, not the raw progress.
            if(seekBar instanceof CCFieldSlider) {
                CCFieldSlider field = (CCFieldSlider) seekBar;
                setSetting(field.getName(), String.valueOf(field.getValue()));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    public class FieldClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The field-click path is taken only for a FieldButton on a device that reports a
            // camera feature. Any other view, or any view on a device without a camera, goes
            // through the form path.
            if((!context.getPackageManager().hasSystemFeature("android.hardware.camera") &&
                    !context.getPackageManager().hasSystemFeature("android.hardware.camera2")) || !(v instanceof FieldButton)) {

                if(v instanceof CCFieldButton) {
                    CCFieldButton actionButton = (CCFieldButton) v;
                    boolean shouldSetPassword = false;
                    // A value of "1" sends the click into password setup, which takes precedence
                    // over the wireless step.
                    String settingValue = (String) getSettingIfPresent("__should_set_password");
                    if (settingValue != null)
                        shouldSetPassword = settingValue.equals("1");
                    boolean shouldShowWirelessSettings = false;
                    if (fieldContainer != null) {
                        HashMap<String, Object> params = new HashMap<>();
                        // This validation only decides whether the wireless step applies: the
                        // form's camera_token must match the regex that a text field carries. A
                        // failed validation leaves the flag false, and validateAndCollect reads
                        // the form again below.
                        String validationError = collectFormValues(fieldContainer, params);
                        if (validationError == null) {
                            String cameraToken = (String) params.get("camera_token");
                            String wifiRegexStr = (String) params.get("WifiRegexStr");
                            shouldShowWirelessSettings = matchesPattern(cameraToken, wifiRegexStr);
                        }
                    }
                    if (shouldSetPassword) {
                        // Saved so handleResponse can release them once the password is set.
                        // lastOutput is null if the form is invalid.
                        lastActions = collectActionTypes(actionButton);
                        lastOutput = validateAndCollect(lastActions, fieldContainer);
                        submitPasswordSetup();
                    } else {
                        ArrayList<String> actionTypes = collectActionTypes(actionButton);
                        if (shouldShowWirelessSettings) {
                            lastActions = actionTypes;
                            lastOutput = validateAndCollect(lastActions, fieldContainer);
                            openWirelessSettings();
                        } else {
                            HashMap<String, Object> params = validateAndCollect(actionTypes, fieldContainer);
                            notifyActionsReady(actionTypes, params);
                        }
                    }
                }else if(v instanceof CCButton && v.getTag() instanceof Class) {
                    // A plain CCButton whose tag is an activity class asks the callbacks to start
                    // it with no parameters.
                    notifyActivityLaunch((Class) v.getTag(), null);
                }
            } else {
                String fieldName = ((FieldButton) v).getFieldKey();
                for(CameraControlListener listener : callbacks)
                    listener.onFieldClicked(getMode(), fieldName);
            }
        }
    }

    /**
     * With skip among the actions, the caller's list is rewritten to just skip and the form is not
     * read, which returns an empty map; for example, [test, skip, add] becomes [skip]. Otherwise
     * the form is collected and null is returned on an error.
     */
    public HashMap<String , Object> validateAndCollect(List<String> actions, ViewGroup container) {
        HashMap<String, Object> params = new HashMap<>();
        String errors = null;
        if(actions != null && actions.contains("skip")) {
            actions.clear();
            actions.add("skip");
        } else {
            errors = collectFormValues(container, params);
        }
        if(errors == null || errors.length() <= 0) {
            return params;
        }
        return null;
    }

    public void reset() {
        // Settings are cleared first, then the queue and the device tasks are cancelled.
        settings.clear();
        cancelPending();
    }

    public static String toHex(byte[] bytes) {
        // Produces upper-case hex, two characters per byte. Masking with 0xFF keeps negative bytes
        // in range; for example, {0x0F, (byte) 0xA0} gives "0FA0".
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for ( int j = 0; j < bytes.length; j++ ) {
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Builds and starts one setPassword HTTP request for the camera type. needsNode means the
     * request targets the camera at ipAddress, so a null address sends nothing. Code 0 is the
     * first request, and a positive code is the follow-up of the challenge exchange.
     */
    public final void sendPasswordCommand(String ipAddress, boolean needsNode, String cameraType, int code) {

        CameraCommandManager manager = CameraCommandManager.getInstance(context, this);

        if((!needsNode) || (ipAddress != null)) {
            // A first request is dropped while the manager's current task is still running. A
            // follow-up, with a code above 0, goes ahead regardless.
            if(code <= 0 && manager.currentTask != null && manager.currentTask.isRunning())
                return;
            // From here on the manager's brand field holds the target address, and macAddress
            // below is read back from it.
            manager.brand = ipAddress;
            notifyBusy(true, context.getResources().getString(StringResources.label_setting_camera_password));
            String newPassword = password;
            String apiUrl = null;
            String method = null;
            String body = null;
            String queryParams = null;
            cz.msebera.android.httpclient.entity.ContentType bodyFormat = cz.msebera.android.httpclient.entity.ContentType.APPLICATION_JSON;
            int targetCode = -1;
            if (needsNode && manager.brand == null) {
                AppLogger.log(manager.context, "CameraCommandManager", "camera ip null");
                return;
            }
            // The type's default username and password are kept on the manager next to the new
            // password.
            manager.rebootTag = manager.getDefaultUsername(cameraType);
            manager.rebootValue = manager.getDefaultPassword(cameraType);
            manager.pendingPassword = newPassword;
            String cameraUpdateKey = manager.rebootTag;
            String defaultValue = manager.rebootValue;
            String macAddress = manager.brand;


            // The first type uses a GET whose query carries the default user, the URL-encoded new
            // password and the default password, placed into the camera URL with the address.
            if (cameraType.equals("AMCREST")) {
                queryParams = String.format(manager.context.getResources().getString(StringResources.api_url_modify_password_command_amcrest),
                    cameraUpdateKey, Uri.encode(newPassword), defaultValue);
                apiUrl = String.format(manager.context.getResources().getString(StringResources.api_url_camera_command_amcrest), macAddress, queryParams);
            } else if(cameraType.equals("SPECO")) {
                // The next type posts to a host from resources with the manager's pending username
                // and needs no camera address.
                apiUrl = String.format(manager.context.getResources().getString(StringResources.api_url_cameras_set_password), manager.context.getResources().getString(StringResources.api_url_host_name), manager.pendingUsername);
            } else if (cameraType.equals("UNIDEN")) {
                // The challenge type uses one URL to send its public key (code 0) and another to
                // send the encrypted password.
                apiUrl = code == 0 ? String.format(manager.context.getResources().getString(StringResources.CHALLENGE_REQUEST_URL), macAddress) :
                        String.format(manager.context.getResources().getString(StringResources.ACTIVATE_REQUEST_URL), macAddress);
            }
            HashMap<String, Object> passwordMap = new HashMap<>();

            if (cameraType.equals("UNIDEN")) {
                if(code == 0) {
                    KeyPair keyPair;
                    try {
                        // A fresh 1024-bit RSA pair is made for each first request and stored on
                        // the manager's listener. encryptPassword later decrypts the camera's
                        // reply with this controller's keyPair.
                        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
                        kpg.initialize(1024);
                        keyPair = kpg.genKeyPair();
                    } catch (Exception e) {
                        e.printStackTrace();
                        keyPair = null;
                    }
                    try {
                        manager.listener.keyPair = keyPair;
                        // The key sent is the modulus in lower-case hex, Base64-encoded without
                        // line breaks. If generation failed, keyPair is null, the access throws,
                        // and the catch leaves no key.
                        String keyStr = ((RSAKey) keyPair.getPublic())
                                .getModulus().toString(16);
                        passwordMap.put("key", android.util.Base64.encodeToString(
                                keyStr.getBytes(), android.util.Base64.NO_WRAP));
                    } catch (Exception e) {
                        // the request is sent without a key
                    }
                } else {
                    try {
                        // The follow-up sends the encryptedPassword that handleResponse stored in
                        // the settings.
                        passwordMap.put("password", (String) manager.listener.getSettings().get("encryptedPassword"));
                    } catch (Exception e) {
                        // the request is sent without a password
                    }
                }
            } else if (cameraType.equals("SPECO")) {
                passwordMap.put("username", manager.rebootTag);
                passwordMap.put("password", manager.pendingPassword);
            }

            if (cameraType.equals("SPECO")) {
                // This type's body is a JSON object holding username and password.
                org.json.JSONObject map = new org.json.JSONObject();
                try {
                    map.put("username", passwordMap.get("username"));
                    map.put("password", passwordMap.get("password"));
                    body = map.toString();
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            } else if (cameraType.equals("UNIDEN")) {
                try {
                    if(code == 0) {
                        // Without a key or a password, the body stays null.
                        if (passwordMap.containsKey("key")) {
                            body = String.format("<?xml version='1.0' encoding='utf8'?><PublicKey><key>%s</key></PublicKey>", passwordMap.get("key"));
                        }
                    } else {
                        if (passwordMap.containsKey("password")) {
                            body = String.format("<?xml version='1.0' encoding='utf8'?><ActivateInfo>" +
                                    "<password>%s</password></ActivateInfo>", passwordMap.get("password"));
                        }
                    }
                } catch (Exception e) {
                    body = null;
                }
            }

            // The challenge type uses PUT for the follow-up and POST for the key request, the JSON
            // type uses POST, and everything else uses GET.
            if (cameraType.equals("UNIDEN"))
                method = code != 0 ? "PUT" : "POST";
            else if(cameraType.equals("SPECO"))
                method = "POST";
            else
                method = "GET";

            // Only the challenge type changes the content type from JSON: XML for the key request
            // and text XML for the follow-up.
            if (cameraType.equals("UNIDEN"))
                bodyFormat = code == 0 ? cz.msebera.android.httpclient.entity.ContentType.APPLICATION_XML : cz.msebera.android.httpclient.entity.ContentType.TEXT_XML;

            // targetCode is 1 only for the key request and -1 otherwise, and it is handed to
            // HttpCommandTask unchanged.
            if(cameraType.equals("UNIDEN") && code == 0) {
                targetCode = 1;
            }

            // The last argument is true only for the JSON-body type. The task becomes currentTask,
            // which the running check at the top reads.
            manager.currentTask = new HttpCommandTask(apiUrl, manager.context, manager, "setPassword",
                    method, body, bodyFormat, targetCode, cameraType.equals("SPECO"));
            manager.currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);

        }
    }

    /**
     * Completes the challenge. The reply's key field is Base64-decoded to hex text, turned into
     * bytes and RSA-decrypted with keyPair's private key. The decrypted bytes are again hex text:
     * their byte form is the AES key, their first 16 characters are encrypted as one block and the
     * zero-padded password as another. For example, 32 hex characters give an AES-128 key and a
     * 64-character joined message before Base64.
     */
    public final String encryptPassword(HttpCommandResult result) {
        byte[] keyData = android.util.Base64.decode(MathUtils.extractValue(result.body, "key"), android.util.Base64.NO_WRAP);
        byte[] messageData = hexToBytes(new String(keyData));
        byte[] decryptedKey = null;

        PrivateKey privateKey = keyPair.getPrivate();
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            decryptedKey = cipher.doFinal(messageData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String hexDecryptedKey = new String(decryptedKey);
        byte[] hexKeyData = hexToBytes(hexDecryptedKey);
        // the first 16 characters are encrypted as the first part of the message
        String aeskey = hexDecryptedKey.substring(0, 16);
        byte[] userData = toHex(aesEncrypt(hexKeyData, aeskey.getBytes())).toLowerCase().getBytes();
        byte[] passData = new byte[16];
        // The password's bytes must fit the 16-byte block. Shorter passwords are padded with zero
        // bytes, since NoPadding needs whole blocks.
        System.arraycopy(password.getBytes(), 0, passData, 0, password.getBytes().length);
        byte[] encryptedPass = toHex(aesEncrypt(hexKeyData, passData)).toLowerCase().getBytes();
        String msg = new String(userData) + new String(encryptedPass);
        return android.util.Base64.encodeToString(msg.getBytes(), android.util.Base64.NO_WRAP);
    }

    // Method to encrypt given data using AES
    public static byte[] aesEncrypt(byte[] plainAesKeyBytes, byte[] aesKeyData) {
        // The first argument is used as the AES key and the second as the data. ECB without
        // padding needs the data length to be a multiple of 16 bytes.
        byte[] message = aesKeyData;
        System.out.println("Message length: " + message.length);
        // encrypt the message
        byte[] result = null;
        try {
            SecretKeySpec aesKeySpec = new SecretKeySpec(plainAesKeyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NOPADDING");
            cipher.init(Cipher.ENCRYPT_MODE, aesKeySpec);
            result = cipher.doFinal(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("Result length: " + result.length);
        return result;
    }

    public static byte[] hexToBytes(String s) {
        // Two hex digits make one byte, high digit first, so the string needs an even length; for
        // example, "0fA0" gives {0x0F, (byte) 0xA0}.
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    public static boolean requirementsMet(List<CameraRequirement> requirements, SettingsHistory settings) {
        // Records each requirement name it reaches in the shared checkedRequirementNames, once per
        // name. It stops at the first requirement whose stored setting, cast to String, does not
        // satisfy it, so later names are not recorded. A null list counts as met.
        if(requirements != null) {
            for(CameraRequirement requirement : requirements) {
                if(!checkedRequirementNames.contains(requirement.getName()))
                    checkedRequirementNames.add(requirement.getName());
                if(!requirement.isRequirementMet((String) settings.find(requirement.getName())))
                    return false;
            }
        }
        return true;
    }

    public static boolean capabilitiesMetBy(List<CameraCapability> requirements, User user) {
        // Every capability must be met by the given user; a null or empty list counts as met.
        if(requirements != null) {
            for(CameraCapability capability : requirements) {
                if(!user.isCapabilityMet(capability))
                    return false;
            }
        }
        return true;
    }
}
