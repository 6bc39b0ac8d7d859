/*
 * Drives one step of the add-camera flow as a fragment. onCreate reads the step number, camera
 * type, auto-config flag and any actions and output handed on by the step before, and takes the
 * shared step model from SessionManager. The view shows the step's fields either as a recycler
 * list or as a form in a scroll view. While resumed, the fragment is registered as a model and
 * wireless listener. When the model reports actions ready, it collects and normalises the values,
 * stores them and lets the model run the queue. Completion then leads to the next step, Wi-Fi
 * setup or a help screen, and failures show alerts.
 */
package app.camera.settings

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.recyclerview.widget.RecyclerView
import com.fenvotor.android.R
import app.base.BaseActivity
import app.base.BaseSelectorFragment
import app.camera.add.Camera2
import app.camera.add.CameraController as CameraControl
import app.camera.add.CameraStepForm as CameraControlModel
import app.camera.add.CameraSettings
import app.camera.add.CameraModel as DeviceManager
import app.wifi.WifiNetwork
import app.wifi.WifiNetworkList
import app.camera.command.http.CameraCommandManager
import app.camera.details.CameraDetailsAdapter
import app.camera.paging.ResolutionSelector
import app.camera.paging.settings.ItemObserver
import app.camera.paging.settings.ItemState
import app.camera.paging.settings.SettingsListAdapter
import app.camera.session.CameraEditAction
import app.camera.session.SessionManager
import app.camera.session.UserAccessLevel
import app.camera.wifi.QrCodeGeneratorFragment
import app.dialog.OkDialog
import app.dialog.RecyclerDialog
import app.camera.field.CameraFieldState as FieldState
import app.log.Logger
import app.net.ResultCode
import app.recording.RecordingConfig
import app.ref.AppUtils
import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.controller.activity.CCSelectorActivity
import com.fenvotor.android.controller.activity.QRCodeReaderActivity2
import com.fenvotor.android.controller.activity.camera.AddCameraBaseActivity
import com.fenvotor.android.controller.activity.camera.CamerasActivity
import com.fenvotor.android.controller.activity.camera.EthernetHelpActivity
import com.fenvotor.android.controller.activity.camera.wireless.AddCameraWirelessSetupInfoActivity
import com.fenvotor.android.controller.activity.schedule.SchedulesActivity
import com.fenvotor.android.controller.activity.settings.SettingsActivity
import com.fenvotor.android.controller.activity.timeline.TimelineActivity
import com.fenvotor.android.model.camera.field.CameraField
import com.fenvotor.android.model.camera.field.CameraFieldOption
import com.fenvotor.android.view.camera.CCFieldLabel
import java.io.Serializable
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import java.util.regex.Pattern

/**
 * Open base class for step screens. The open members (loadFields, openWirelessSetup, goToNextStep,
 * navigateToParent, showConnectError) can be overridden per step. Checks against
 * QrCodeGeneratorFragment change how connection failures and handed-on actions are handled.
 * Callbacks that check the edit action ignore anything but ADD.
 */
open class AddCameraBaseFragment : BaseSelectorFragment(), CameraControl.CameraControlViewListener,
    DeviceManager.WirelessListener, CameraControl.CameraControlListener, ItemObserver {
    /**
     * Shared step model taken from SessionManager.instance.recordings in onCreate. Most methods
     * force-unwrap it, so they rely on onCreate having found it.
     */
    @JvmField var controlModel: CameraControlModel? = null

    /**
     * Step read from the arguments. 1 takes the model's first camera type. Any other non-zero
     * value reads type, auto-config and handed-on actions from the arguments. 0 marks the fragment
     * invalid.
     */
    @JvmField var stepNumber: Int = 0
    /**
     * Chooses the screen navigateToParent opens: 2 is schedules, 3 is settings, and any other
     * value is the camera list.
     */
    @JvmField var parentActivityId = 0
    @JvmField var cameraType: String? = null
    /**
     * Used for building fields and the title. Navigation and the Wi-Fi and help screens pass the
     * model's isAutoConfig instead.
     */
    @JvmField var autoConfig = false
    /**
     * Cleared by onCreate when arguments, session, model or camera types are missing, or the step
     * is 0. onCreateView then returns no view.
     */
    @JvmField var isValid = false
    /**
     * Set at the end of onCreateView and cleared on pause. onResume calls setStepIndex only when
     * it is false, so the index is reset after a pause but not on the first resume.
     */
    @JvmField var isViewCreated = false

    /**
     * Filled from the form on pause and handed to showStep, so a rebuilt form gets back what the
     * user had typed.
     */
    @JvmField var formValues: HashMap<String, Any?> = HashMap()
    var scrollView: ScrollView? = null
    @JvmField var formLayout: LinearLayout? = null
    var buttonContainer: LinearLayout? = null
    /**
     * When true, pause and resume leave listener registration and value gathering alone.
     */
    var skipUpdates = false

    /**
     * Non-null means the step is shown in list mode. onSettingsChanged then rebuilds through
     * loadFields instead of re-inflating the form.
     */
    var listAdapter: CameraDetailsAdapter? = null
    /**
     * Bound in onCreateView. loadFields touches it, so it must not run before the view exists.
     */
    lateinit var recyclerView: RecyclerView

    /**
     * First-level resolution dialog. The SettingsListAdapter callbacks compare the adapter they
     * receive with this field and with settingsPopup to tell the two dialogs apart.
     */
    var advancedVideoPopup: SettingsListAdapter? = null
    var settingsPopup: SettingsListAdapter? = null

    /**
     * Key of the field waiting for a QR scan. onActivityResult writes the scanned text into that
     * field and then clears it.
     */
    var pendingQrKey: String? = null
    /**
     * Handed on from the step before through the arguments. onResume replays them once through
     * onActionsReady together with lastOutput.
     */
    @JvmField var lastActions: ArrayList<String>? = null
    @JvmField var lastOutput: HashMap<String, Any>? = null
    /** True while the actions that the step before handed on (its Wi-Fi setup put them off) run. */
    private var runningLastActions = false

    /**
     * Shown only for ADD. Hides the overlay with the "complete" label and logs the failing result
     * data.
     */
    @SuppressLint("InflateParams")
    override fun onTestFailed(editAction: CameraEditAction, data: HashMap<String, Any>)
    {
        if (editAction != CameraEditAction.ADD) {
            return
        }
        updateProgressLabel(false)
        Logger.logResult(activity, data, null, null)
    }

    /**
     * Shows the busy overlay. Its label comes from the model's activeAction, as chosen in
     * updateProgressLabel.
     */
    override fun onActionStarted(editAction: CameraEditAction, action: String)
    {
        if (editAction != CameraEditAction.ADD) {
            return
        }
        updateProgressLabel(true)
    }

    /**
     * Entry point when the model has a batch of actions for this step. It settles the data (given,
     * merged, or read from the form), rejects form errors, and normalises the token. It flags
     * default credentials for "connected" and builds the cloud recording JSON for "add". It then
     * stores everything and starts the queue. Fragments whose step differs from the model's
     * current step do nothing beyond the merge.
     */
    override fun onActionsReady(editAction: CameraEditAction, actions: ArrayList<String>?, result: HashMap<String, Any>?)
    {
        if (editAction != CameraEditAction.ADD) {
            return
        }
        var data = result
        // With "add" queued, the step's stored settings are merged into the result. Each merged
        // entry is logged. The merge must return a map, because it is used without a null check.
        if (actions != null && actions.contains("add")) {
            data = this.controlModel!!.mergeStepSettings(data, stepNumber)

            data!!.forEach {
                Logger.debug("DEBUG_LOG", "${it.key}:${it.value}")
            }
        }

        val model = this.controlModel!!
        val formLayout = this.formLayout
        var refresh = false
        var err: String? = null
        // Only the fragment for the model's current step handles the batch. The busy overlay is
        // shown only when the actions were actually started.
        if (stepNumber == model.stepNumber) {
            model.active = true
            // No data means the values come from the form. A "skip" in the list instead cuts the
            // list down to just "skip" with empty data. For example, ["test","skip"] with null
            // data becomes ["skip"] and {}. The list must be non-null on this path.
            if (data == null) {
                data = HashMap()
                if (!actions!!.contains("skip")) {
                    err = if (formLayout != null) {
                        model.collectFormValues(formLayout, data)
                    } else {
                        "no view!"
                    }
                } else {
                    actions.clear()
                    actions.add("skip")
                }
            }
            // A non-empty message from collectFormValues stops the step: the model goes inactive,
            // its current action is cleared, and the message is reported. Nothing is stored. An
            // empty string counts as success.
            if (err != null && err.isNotEmpty()) {
                model.active = false
                model.currentAction = null
                model.notifyErrorMessage(err)
            } else {
                // The token is stored upper-cased in the default locale. The cast requires the
                // stored value to be a String.
                if (data!!.containsKey("camera_token")) {
                    val token = data["camera_token"] as String
                    data["camera_token"] = token.uppercase(Locale.getDefault())
                }

                // AMCREST and SPECO always need default credentials. UNIDEN needs them only when
                // both token and WifiRegexStr are present and the pattern finds no match. Any
                // other type, or UNIDEN with either value missing, never does. When needed, the
                // upper-cased token becomes the command manager's pending username.
                if (actions!!.contains("connected")) {
                    val token = data["camera_token"] as String?
                    val regEx = data["WifiRegexStr"] as String?
                    val enforceToken = "AMCREST" == cameraType || "SPECO" == cameraType
                    // Uniden tokens that don't match the wifi pattern still need default credentials
                    val needsCredentials =
                        if (!enforceToken && "UNIDEN" == cameraType && token != null && regEx != null)
                            !Pattern.compile(regEx).matcher(token).find()
                        else
                            enforceToken
                    if (needsCredentials) {
                        model.needsDefaultCredentials = true
                        CameraCommandManager.getInstance(model.context, model).pendingUsername =
                            data["camera_token"] as String?
                    }
                }
                // Builds the cloud recording config sent under "cloud_event". It is enabled only
                // when the model's camera_status equals ENABLED, ignoring case. Quality comes from
                // the model's camera_quality, or low bandwidth when that is absent.
                if (actions.contains("add")) {
                    val config = RecordingConfig(
                        RecordingConfig.StorageLocation.STORAGE_CLOUD,
                        true
                    )
                    config.enabled =
                        model.getSetting("camera_status") != null && (model.getSetting(
                            "camera_status"
                        ) as String)
                            .equals("ENABLED", ignoreCase = true)
                    // A continuous record mode also forces video capture. Other modes leave
                    // capture mode as the config sets it.
                    if (data["record_mode"] != null) {
                        config.recordMode =
                            RecordingConfig.parseRecordMode(data["record_mode"] as String)
                        if (config.recordMode == RecordingConfig.RecordMode.RECORD_MODE_CONTINUOUS) {
                            config.captureMode =
                                RecordingConfig.CaptureMode.CAPTURE_MODE_VIDEO
                        }
                    }
                    config.quality =
                        if (model.getSetting("camera_quality") != null) RecordingConfig.parseQuality(model.getSetting("camera_quality") as String) else RecordingConfig.CameraQuality.QUALITY_LOW_BANDWIDTH
                    // Triggers are comma-split. NONE (any case) and entries already in the list
                    // are skipped. For example, "MOTION,NONE,MOTION,SOUND" adds MOTION once and
                    // SOUND once.
                    if (data["event_triggers"] != null) {
                        val triggers = Pattern.compile(",").split(data["event_triggers"] as String)
                        val len = triggers.size

                        for (i: Int in 0 until len)
                        {
                            val val1 = triggers[i]
                            if (!config.mediaTriggers.contains(val1) && !val1.equals(
                                    "NONE",
                                    ignoreCase = true
                                )
                            ) {
                                config.mediaTriggers.add(val1)
                            }
                        }
                    }
                    // Applied after the model setting, so a camera_quality in the incoming data
                    // wins over it.
                    if (data["camera_quality"] != null) {
                        config.quality =
                            RecordingConfig.parseQuality(data["camera_quality"] as String)
                    }
                    val json = config.toJson().toString()
                    data["cloud_event"] = json
                }
                // Settings are saved under the model's step number, which equals this fragment's
                // step on this path. They are saved before the first action runs, so the actions
                // can read them.
                model.settings.putAllSettings(data, model.stepNumber)
                // The action list is queued on the model, which runs the actions in turn.
                model.pendingActions = actions
                model.runNextAction()
                refresh = true
            }
        }
        if (refresh) {
            updateProgressLabel(true)
        }
    }

    /**
     * While busy, the label follows the model's activeAction: "test", "register" and "connected"
     * each have their own text, and anything else, or no model, gets the generic processing text.
     * When not busy, the "complete" label is passed while the overlay is hidden.
     */
    fun updateProgressLabel(busy: Boolean) {
        val model = this.controlModel
        val stringIndex: Int
        if (busy) {
            if (model != null && "test" == model.activeAction) {
                stringIndex = R.string.label_testing_camera_connection
            } else if (model != null && "register" == model.activeAction) {
                stringIndex = R.string.label_registering_camera
            } else if (model != null && "connected" == model.activeAction) {
                stringIndex = R.string.label_connecting_camera
            } else {
                stringIndex = R.string.label_add_camera_processing
            }
        } else {
            stringIndex = R.string.label_complete
        }
        val title = resources.getString(stringIndex)
        if (busy) {
            showBlockingProgress(title, null, true)
        } else {
            hideBlockingProgress(title, null, true)
        }
    }

    /**
     * Plain messages from the model are ignored here.
     */
    override fun onMessage(text: String) {

    }

    /**
     * For ADD, hides the overlay and shows the cannot-connect alert, with the model's text as
     * details.
     */
    override fun onErrorMessage(editAction: CameraEditAction, text: String?)
    {
        if (editAction != CameraEditAction.ADD) {
            return
        }
        updateProgressLabel(false)
        showAlertMessage(getString(R.string.label_camera_action_failed_cannot_connect), text)
    }

    /**
     * Chooses the alert for a failed action. For AMCREST, UNIDEN and SPECO, the action that would
     * have come next decides the outcome. Every other case shows the generic failure title with
     * the localised result code. An AXIS_O3C camera_type in the settings replaces the details with
     * its login message.
     */
    override fun onError(
        editAction: CameraEditAction,
        code: ResultCode,
        nextAction: String,
        data: HashMap<String, Any>?
    )
    {
        if (editAction != CameraEditAction.ADD) {
            return
        }
        // Cleared so that a later completion is not taken as the end of replaying handed-on
        // actions.
        runningLastActions = false
        var msg: String? = null
        var details: String? = code.toLocalizedString(activity)
        if (cameraType != null && (cameraType == "AMCREST" || cameraType == "UNIDEN" || cameraType == "SPECO"))
        {
            if (nextAction == "connected")
            {
                // The QR code step stays on screen with a Wi-Fi failure alert. Any other step
                // leaves for the Ethernet help screen and returns without an alert.
                if (this is QrCodeGeneratorFragment)
                {
                    updateProgressLabel(false)
                    showAlertMessage(getString(R.string.Wifisetup_Connection_Failure_Title), getString(R.string.Wifisetup_Connection_Failure_Message))
                }
                else
                {
                    val addCameraEthernetNoWifiActivityIntent =
                            Intent(requireActivity(), EthernetHelpActivity::class.java)
                    val model = this.controlModel!!
                    // The help screen gets the current step's value, not the next step's. findStep
                    // must find the step here.
                    addCameraEthernetNoWifiActivityIntent.putExtra(
                            resources.getString(R.string.add_camera_step_number),
                            model.findStep(cameraType, stepNumber, model.isAutoConfig)!!.value
                    )
                    addCameraEthernetNoWifiActivityIntent.putExtra(
                            resources.getString(R.string.add_camera_camera_type),
                            cameraType
                    )
                    addCameraEthernetNoWifiActivityIntent.putExtra(
                            resources.getString(R.string.add_camera_auto_config),
                            this.controlModel!!.isAutoConfig
                    )

                    requireActivity().startActivity(addCameraEthernetNoWifiActivityIntent)
                }

                return
            }
            else if (nextAction == "doActivationCheck")
            {
                updateProgressLabel(false)
                showAlertMessage(getString(R.string.UnidenEthernetSetup_Connection_Failure_Title), getString(R.string.UnidenEthernetSetup_Connection_Failure_Message))
                return
            }
            else if (nextAction == "setPassword")
            {
                // Password failures keep their own title and message unless the AXIS_O3C check
                // below replaces the details.
                msg = resources.getString(R.string.error_password_set_title)
                details = resources.getString(R.string.error_password_set_message)
            }
        }
        val model = this.controlModel
        if (model != null && model.getSettings() != null)
        {
            if (model.getSettings()["camera_type"] != null && model.getSettings()["camera_type"] as String == "AXIS_O3C")
            {
                details = getString(R.string.LOGIN_INVALID_AxisO3C)
            }
        }

        updateProgressLabel(false)
        // The generic failure title is used when no specific title was chosen above.
        showAlertMessage(if (msg == null) resources.getString(R.string.label_camera_action_failed) else msg, details)
    }

    /**
     * Result codes on their own need no handling here.
     */
    override fun onResponse(editAction: CameraEditAction, code: ResultCode)
    {
    }

    /**
     * Same alert as onErrorMessage, without any edit-action check.
     */
    open fun showConnectError(details: String?) {
        updateProgressLabel(false)
        showAlertMessage(getString(R.string.label_camera_action_failed_cannot_connect), details)
    }

    /**
     * Acts only when onActionsReady has flagged that default credentials are needed. It does not
     * check the edit action. The user confirms the network check. Confirming with a live
     * connection marks both step values as "1", clears the flag and moves on.
     */
    override fun onDataReady(editAction: CameraEditAction, data: HashMap<String, Any>)
    {
        Logger.log(context, "AddCameraBaseFragment", "onTestActionSuccess")
        if (controlModel!!.needsDefaultCredentials) {
            val resultCallback: OkDialog.ResultCallback =
                object : OkDialog.ResultCallback {
                    override fun onResult(ok: Boolean) {
                        if (ok) {
                            // With no network, a Wi-Fi check alert is shown instead and the flag
                            // stays set, so the next data callback asks again.
                            if (AppUtils.isNetworkConnected(requireContext())) {
                                controlModel!!.setStepValue("uses_default_credentials", "1")
                                controlModel!!.setStepValue("__should_set_password", "1")
                                controlModel!!.needsDefaultCredentials = false
                                goToNextStep()
                                return
                            } else {
                                val message =
                                    resources.getString(R.string.add_camera_wifi_check_message)
                                val title =
                                    resources.getString(R.string.add_camera_wifi_check_title)
                                updateProgressLabel(false)
                                showAlertMessage(
                                    title ?: resources.getString(R.string.label_camera_action_failed),
                                    message
                                )
                            }
                        }

                        // Reached on cancel and after the no-network alert. The confirmed and
                        // connected path has already returned.
                        updateProgressLabel(false)
                    }
                }
            showConfirmAlert(getString(R.string.add_camera_network_check_title), getString(R.string.add_camera_network_check_message), resultCallback)
        }
    }

    /**
     * Completion is handled in onItemLoaded, so this and onReset do nothing.
     */
    override fun onDone(editAction: CameraEditAction)
    {
    }

    override fun onReset() {}

    /**
     * Validates the arguments and session before the fragment is created. Any missing piece clears
     * isValid instead of throwing. super.onCreate runs only after the fields are set.
     */
    override fun onCreate(savedInstanceState: Bundle?)
    {

        // A retained fragment is kept across configuration changes, so the step fields and form
        // values set here survive rotation.
        setRetainInstance(true)
        isValid = true

        val args = arguments
        if (args != null)
        {
            val controller = SessionManager.instance
            if (controller != null)
            {
                this.controlModel = controller.recordings
                val model = this.controlModel

                if (model != null) {
                    if (model.hasCameraTypes())
                    {
                        this.stepNumber = args.getInt(
                            resources.getString(
                                R.string.add_camera_step_number
                            ), 0
                        )
                        this.parentActivityId =
                            args.getInt(resources.getString(R.string.key_parent_activity_id), 0)
                        // The first step takes the model's first camera type and always starts
                        // with auto-config off. There is no step before it to hand anything on.
                        if (this.stepNumber == 1) {
                            this.cameraType = model.cameraTypes[0].value
                            this.autoConfig = false
                        } else if (this.stepNumber > 1) {
                            this.cameraType = args.getString(
                                resources.getString(
                                    R.string.add_camera_camera_type
                                ), null
                            )
                            this.autoConfig = args.getBoolean(
                                resources.getString(R.string.add_camera_auto_config),
                                false
                            )
                            this.lastActions = args.getStringArrayList(
                                resources.getString(
                                    R.string.add_camera_last_actions
                                )
                            )
                            val last: Serializable? = args.getSerializable(
                                resources.getString(
                                    R.string.add_camera_last_output
                                )
                            )
                            if (last is HashMap<*, *>) {
                                lastOutput = last as HashMap<String, Any>?
                            }
                        } else if (this.stepNumber >= 0) {
                            Logger.log(
                                activity,
                                "AddCameraBaseFragment",
                                "Unknown step"
                            )
                            isValid = false
                        } else {
                            this.cameraType = args.getString(
                                resources.getString(
                                    R.string.add_camera_camera_type
                                ), null
                            )
                            this.autoConfig = args.getBoolean(
                                resources.getString(R.string.add_camera_auto_config),
                                false
                            )
                            this.lastActions = args.getStringArrayList(
                                resources.getString(
                                    R.string.add_camera_last_actions
                                )
                            )
                            val last: Serializable? = args.getSerializable(
                                resources.getString(
                                    R.string.add_camera_last_output
                                )
                            )
                            if (last is HashMap<*, *>) {
                                lastOutput = last as HashMap<String, Any>?
                            }
                        }
                    } else {
                        Logger.log(activity, "AddCameraBaseFragment", "No camera types")
                        isValid = false
                    }
                } else {
                    Logger.log(activity, "AddCameraBaseFragment", "Null control model")
                    isValid = false
                }
            } else {
                Logger.log(activity, "AddCameraBaseFragment", "Null model")
                isValid = false
            }
        } else {
            // Without arguments the fragment is invalid and shows no view.
            isValid = false
        }

        super.onCreate(savedInstanceState)
    }

    /**
     * The form is saved into formValues before the listeners are removed, so loadFields can refill
     * it. After pause the fragment gets no model or wireless callbacks until onResume registers it
     * again.
     */
    public override fun onPause() {
        Logger.log(activity, "AddCameraBaseFragment", "onPause")

        super.onPause()
        isViewCreated = false
        val model = this.controlModel
        if (model != null && !skipUpdates) {
            formValues.clear()
            model.gatherFieldValues(formLayout, formValues)
            model.removeCallback(this)
            model.uiListeners.remove(this)
            SessionManager.instance.devices.wirelessListeners.remove(this)
        }
        updateProgressLabel(false)
    }

    /**
     * Registration is skipped while the activity reports a configuration change. The wireless
     * listener is added only when absent. The model callbacks are added on every resume.
     */
    public override fun onResume() {
        Logger.log(activity, "AddCameraBaseFragment", "onResume")

        super.onResume()
        if (!requireActivity().isChangingConfigurations) {
            val model = this.controlModel
            if (model != null && !skipUpdates) {
                model.addCallback(this)
                model.uiListeners.add(this)
                val devices = SessionManager.instance.devices
                if (!devices.wirelessListeners.contains(this)) {
                    devices.wirelessListeners.add(this)
                }
                if (!isViewCreated) {
                    model.setStepIndex(this.stepNumber)
                }
                // The Wi-Fi screen opens this step with the step before's actions and values (the
                // QR code step runs them itself): they run once here, and this step stays.
                val actions = lastActions
                // Copies are passed because onActionsReady edits the map in place, upper-casing
                // the token and adding cloud_event. lastOutput itself is left as it was.
                if (actions != null && lastOutput != null && this !is QrCodeGeneratorFragment) {
                    lastActions = null
                    runningLastActions = true
                    onActionsReady(CameraEditAction.ADD, ArrayList(actions), HashMap(lastOutput))
                }
            }
        }
        // The overlay follows model.active, so a resume while actions are running shows progress
        // again.
        updateProgressLabel(controlModel!!.active)
    }

    /**
     * Points the model at the form container, which stays null until onCreateView has run.
     */
    public override fun onStart() {
        super.onStart()
        val model = this.controlModel
        if (model != null) {
            model.fieldContainer = formLayout
        }
    }

    /**
     * Does nothing when findStep has no match. If the model gives list sections, the recycler is
     * shown, the scroll view and buttons are hidden, and a fresh adapter replaces listAdapter.
     * Otherwise the model builds the form into formLayout, refilled from formValues.
     */
    open fun loadFields() {
        val model = this.controlModel!!
        val step = model.findStep(cameraType, stepNumber, autoConfig)
        if (step != null) {
            model.setStepIndex(stepNumber)
            val sections = model.getStepItems(cameraType, stepNumber, autoConfig, true)
            if (sections != null)
            {
                recyclerView.visibility = View.VISIBLE
                scrollView!!.visibility = View.GONE
                buttonContainer!!.visibility = View.GONE
                val listAdapter = CameraDetailsAdapter(this.recyclerView, model)
                this.listAdapter = listAdapter
                listAdapter.reloadSections(listAdapter.buildEntries(sections, true))
            } else {
                recyclerView.visibility = View.GONE
                scrollView!!.visibility = View.VISIBLE
                buttonContainer!!.visibility = View.VISIBLE
                model.showStep(cameraType, stepNumber, autoConfig, formLayout, activity, formValues, buttonContainer)
            }
        }
    }

    /**
     * Opens the Wi-Fi setup info screen for the current step, using the model's auto-config flag,
     * with a slide-up transition.
     */
    open fun openWirelessSetup() {
        val model = this.controlModel!!
        val step = model.findStep(cameraType, stepNumber, model.isAutoConfig)
        val myIntent = Intent(requireActivity(), AddCameraWirelessSetupInfoActivity::class.java)
        myIntent.putExtra(resources.getString(R.string.add_camera_step_number), step!!.value)
        myIntent.putExtra(resources.getString(R.string.add_camera_camera_type), cameraType)
        myIntent.putExtra(
            resources.getString(R.string.add_camera_auto_config),
            this.controlModel!!.isAutoConfig
        )
        startActivity(myIntent)

        requireActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fadeout)
    }

    override fun onWirelessUpdate(result: ResultCode, ssids: WifiNetworkList)
    {
        // Not Implemented
    }

    /**
     * Answer to the wireless lookup started in onItemLoaded. Success with a non-empty SSID and a
     * non-null encryption moves to the next step. Anything else opens Wi-Fi setup. For example,
     * SUCCESS with SSID "" opens setup.
     */
    override fun onWirelessStatus(result: ResultCode, network: WifiNetwork?)
    {
        if (result === ResultCode.SUCCESS && network != null)
        {
            val ssid = network.ssid
            val band = network.encryption
            if (ssid != null && band != null && ssid.isNotEmpty()) {
                goToNextStep()
                return
            }
        }

        openWirelessSetup()
    }

    override fun onWirelessFailure(result: ResultCode)
    {
        // Not Implemented
    }

    /**
     * With a next step, a new AddCameraBaseActivity is opened for it. A next step that does not
     * allow going back first brings the parent screen up with clear-top, which removes the earlier
     * steps above it when it is already in the task. Without a next step, the named camera is
     * added to the device list and its timeline is opened by hash.
     */
    open fun goToNextStep() {
        hideKeyboard()
        val model = this.controlModel!!
        val nextStep = model.getNextStep(cameraType, stepNumber, model.isAutoConfig)
        val intent: Intent
        if (nextStep != null) {
            intent = Intent(requireActivity(), AddCameraBaseActivity::class.java)

            intent.putExtra(resources.getString(R.string.add_camera_step_number), nextStep.value)
            intent.putExtra(resources.getString(R.string.add_camera_camera_type), cameraType)
            intent.putExtra(
                resources.getString(R.string.add_camera_auto_config),
                this.controlModel!!.isAutoConfig
            )
            if (!nextStep.doesAllowPrevious()) navigateToParent()
        } else {
            navigateToParent()
            // A camera without a name is not added to the list, but its timeline is still opened
            // with the settings' hash.
            val cameraSettings = CameraSettings(this.controlModel!!.getSettings())
            if (cameraSettings.name != null) {
                val camera = Camera2(cameraSettings)
                SessionManager.instance.devices.cameraList
                        .add(camera)
            }

            intent = Intent(requireActivity(), TimelineActivity::class.java)
            intent.putExtra(
                resources.getString(R.string.key_camera_hash),
                cameraSettings.hash
            )
        }
        startActivity(intent)
        requireActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fadeout)
    }

    /**
     * Brings up the parent screen chosen by parentActivityId. Clear-top with single-top reuses an
     * instance already in the task instead of stacking a new one.
     */
    open fun navigateToParent() {
        val intent = when (parentActivityId) {
            2 -> Intent(requireActivity(), SchedulesActivity::class.java)
            3 -> Intent(requireActivity(), SettingsActivity::class.java)
            else -> Intent(requireActivity(), CamerasActivity::class.java)
        }
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }

    /**
     * Runs when the model has finished the action queue. A replay of handed-on actions only hides
     * the overlay and stays on this step. An AMCREST network step with Wi-Fi support asks for the
     * camera's wireless status, and onWirelessStatus picks the next screen. Every other case moves
     * on.
     */
    override fun onItemLoaded(editAction: CameraEditAction) {
        if (editAction != CameraEditAction.ADD) {
            return
        }
        Logger.log(activity, "AddCameraBaseFragment", "onActionsComplete")
        if (runningLastActions) {
            runningLastActions = false
            updateProgressLabel(false)
            return
        }

        if ("AMCREST" == cameraType) {
            val model = this.controlModel!!
            // The reboot flag is cleared once the queue has finished.
            if (model.rebooting) {
                model.rebooting = false
            }

            val step = model.findStep(cameraType, stepNumber, model.isAutoConfig)
            if ("network_fields" == step!!.type && AppUtils.isTruthyString(
                    model.getSettings()[resources.getString(R.string.json_field_wifi_supported)] as String?
                )
            ) {
                SessionManager.instance.devices.retrieveWirelessForCamera(
                    model.getSettings()[resources.getString(R.string.json_field_camera_type)] as String?,
                    model.getSettings()[resources.getString(R.string.json_field_camera_token)] as String?
                )
                return
            }
        }
        goToNextStep()
    }

    /**
     * List mode rebuilds the whole list. Form mode re-inflates the fields into formLayout with the
     * changed data. This needs an attached activity for the inflater.
     */
    override fun onSettingsChanged(editAction: CameraEditAction, data: HashMap<String, Any>?)
    {
        if (editAction != CameraEditAction.ADD) {
            return
        }
        Logger.debug("DEBUG_LOG", "!!!!REFRESH VIEWS!!!!!")
        val model = this.controlModel
        if (model != null) {
            if (listAdapter != null) {
                loadFields()
            } else {
                val context: Context? = activity
                val formLayout = this.formLayout
                if (formLayout != null) {
                    val inflater: LayoutInflater =
                        context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as (LayoutInflater)
                    model.inflateLayout(inflater, formLayout, data)
                }
            }
        }
    }

    /**
     * Returns no view when onCreate marked the fragment invalid or the user lacks ADMIN access.
     * Otherwise it binds the views, clears any overlay, loads the fields and sets the activity
     * title for the step.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Logger.log(activity, "AddCameraBaseFragment", "onCreateView")

        if (!isValid || !SessionManager.instance.user.getUser().hasUserAccess(UserAccessLevel.ADMIN)) {
            return null
        }

        val rootView = inflater.inflate(R.layout.activity_add_camera, container, false)

        scrollView = rootView.findViewById(R.id.scrollView)
        formLayout = rootView.findViewById<LinearLayout>(R.id.add_camera_layout)
        buttonContainer = rootView.findViewById<LinearLayout>(R.id.button_container)
        recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView)!!
        updateProgressLabel(false)

        loadFields()

        isViewCreated = true
        requireActivity().setTitle(controlModel!!.getStepTitle(cameraType, stepNumber, autoConfig))


        return rootView
    }

    /**
     * Both arguments are string resource ids, shown as alert title and details.
     */
    override fun onDimensionsChanged(title: Int, details: Int)
    {
        showAlertMessage(resources.getString(title), resources.getString(details))
    }

    /**
     * The key is shown as the overlay text as it stands, without a resource lookup.
     */
    override fun onBusyChanged(value: Boolean, detailsKey: String)
    {
        val details = detailsKey
        if (value) {
            showBlockingProgress(details, null, true)
        } else {
            hideBlockingProgress(details, null, true)
        }
    }

    /**
     * Popup fields open a resolution dialog, but only for the customQuality data source. All other
     * fields open a selector listing the model's filtered options. Each option is pre-checked when
     * its value is among the comma-split current setting. The extra map carries key and type back
     * to onItemsSelected.
     */
    override fun onFieldBound(field: CameraField)
    {
        val name = field.name
        val type = field.type
        val message = CCFieldLabel.buildLabel(name, null, true)
        if (field.isPopup())
        {
            // Passed to buildResolutionSettings and read afterwards as the index of the current
            // entry. The same holder is then passed to the filter and adapter.
            val idx = AtomicInteger()
            var settings: MutableList<ItemState>? = null

            if (field.datasource == "customQuality") {
                val model = this.controlModel!!
                val definitions = model.videoQualityCapabilities
                val videoSettings = model.videoQuality
                settings = ResolutionSelector.buildResolutionSettings(definitions, videoSettings, idx, model.getSettings())
            }
            // With no resolution entries, no dialog is shown.
            if (settings != null && settings.size > 0)
            {
                val title = CCFieldLabel.buildLabel(field.name, null, false)
                val dialog = RecyclerDialog.factory.showRecyclerDialog(activity as BaseActivity?, true, true, true, false, title, null, null)

                val value = settings[idx.get()]

                val list = ResolutionSelector.filterBracketedSettings(settings, value, idx)
                advancedVideoPopup = SettingsListAdapter(dialog, list, ResolutionSelector.filterOtherSettings(settings, value), ResolutionSelector.filterOtherSettings(settings, null), idx.get(), this)
            }
        }
        else
        {
            val extra = HashMap<String, Any>()
            extra["key"] = name
            extra["type"] = type

            val list = CCSelectorActivity.SelectorItems()
            val model = this.controlModel!!
            val options = model.getFilteredOptions(field)
            for (option in options) {
                var selectedValue: String?
                if (type == "md_schedules") {
                    selectedValue = model.getSettingIfPresent(
                        "schedule_hash"
                    ) as String?
                    if (selectedValue == null) {
                        selectedValue = model.getSettingIfPresent(name) as String?
                        if (selectedValue == null)
                        {
                            selectedValue = "ENABLED"
                        }
                    }
                } else {
                    selectedValue = model.getSettingIfPresent(name) as String?
                }
                // For example, a setting of "MOTION,SOUND" checks the SOUND option and leaves a
                // PIR option unchecked.
                val selectedValues: List<String> =
                    if (selectedValue != null) Arrays.asList(*Pattern.compile(",").split(selectedValue))
                    else ArrayList()
                list.add(
                    FieldSelectorItem(selectedValues.contains(option.value), field, option)
                )
            }
            // Only fields of type "multilist" allow several choices.
            openSelector(message, list, type == "multilist", extra)
        }
    }

    /**
     * Joins the chosen option values with commas, for example A and B give "A,B". With nothing
     * chosen, an "alt" value from the extras is used if present, otherwise "". Schedule fields are
     * written to schedule_hash. Settings listed in checkedRequirementNames re-render the step,
     * since other fields may depend on them.
     */
    override fun onItemsSelected(items: ArrayList<CCSelectorActivity.SelectorItem>, extra: HashMap<String, Any>)
    {
        val values = ArrayList<String?>()
        val type = extra["type"] as String?
        val key = extra["key"] as String?
        for (item in items) {
            if (item.selected) {
                values.add((item as FieldSelectorItem).option.value)
            }
        }
        if (values.size <= 0 && extra.containsKey("alt")) {
            values.add(extra["alt"] as String?)
        }
        var value: String? = if (values.size > 0) {
            TextUtils.join(",", values)
        } else {
            ""
        }
        val settingKey: String?
        if (type == "md_schedules") {
            settingKey = "schedule_hash"
            // "ENABLED" means no specific schedule is chosen
            if (value == "ENABLED") {
                value = null
            }
        } else {
            settingKey = key
        }
        controlModel!!.setSetting(settingKey, value as Any?)
        if (CameraControl.checkedRequirementNames.contains(settingKey)) {
            onSettingsChanged(CameraEditAction.ADD, null)
        }
    }

    override fun onFieldUpdated(name: String, value: String)
    {
    }

    override fun onFieldSelected(field: FieldState)
    {
        // Not implemented
    }

    /**
     * Remembers which field asked for a scan and opens the QR reader with request code 1.
     * onActivityResult matches that code.
     */
    override fun onFieldClicked(editAction: CameraEditAction, key: String)
    {
        if (editAction != CameraEditAction.ADD) {
            return
        }
        pendingQrKey = key
        val sdkVersion = Build.VERSION.SDK_INT
        startActivityForResult(Intent(requireActivity(), QRCodeReaderActivity2::class.java), 1)
    }

    /**
     * Only RESULT_OK results are handled. Request 1 needs a result intent and writes its QR text
     * into the pending field. Other codes go to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            Logger.log(activity, "AddCameraBaseFragment", "onActivityResult")
            when (requestCode)
            {
                1 -> {
                    val model = this.controlModel
                    if (model != null && pendingQrKey != null)
                    {
                        val key = resources.getString(R.string.qr_code_activity_result_key)
                        val url = data!!.getStringExtra(key)

                        model.setFieldText(formLayout, activity, pendingQrKey, url)
                        pendingQrKey = null
                    }
                }
                else -> {
                    super.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }

    /**
     * A normal row being picked leaves the list with at least one choice: if no row in the first
     * section is selected, the first alt row is selected. Picking an alt row makes it the only
     * selected row.
     */
    override fun onRowSelected(path: CCIndexPath, adapter: CCSelectorActivity.SelectorRow) {
        val setting = adapter.objectAtIndexPath(path) as FieldSelectorItem?
        if (setting != null)
        {
            if (!setting.option.isAlt)
            {
                var isNoneChecked = false
                for (obj in adapter.entriesForSection(0)) {
                    val selectorItem = obj as FieldSelectorItem
                    if (selectorItem.selected) {
                        isNoneChecked = true
                        break
                    }
                }
                if (!isNoneChecked) {
                    for (obj in adapter.entriesForSection(0)) {
                        val selectorItem = obj as FieldSelectorItem
                        if (selectorItem.option.isAlt) {
                            selectorItem.selected = true
                            break
                        }
                    }
                }
            } else {
                for (obj in adapter.entriesForSection(0))
                {
                    val selectorItem = obj as FieldSelectorItem
                    if (selectorItem === setting) {
                        selectorItem.selected = true
                    } else {
                        selectorItem.selected = false
                    }
                }
            }
            adapter.reloadData()
        }
    }

    /**
     * Dropping a normal row clears the first alt row. Dropping an alt row clears every other row
     * and leaves the alt row's own state to the selector.
     */
    override fun onRowDeselected(path: CCIndexPath, adapter: CCSelectorActivity.SelectorRow) {
        val setting = adapter.objectAtIndexPath(path) as FieldSelectorItem?
        if (setting != null)
        {
            if (!setting.option.isAlt)
            {
                for (obj in adapter.entriesForSection(0)) {
                    val selectorItem = obj as FieldSelectorItem
                    if (selectorItem.option.isAlt) {
                        selectorItem.selected = false
                        break
                    }
                }
            } else {
                for (obj in adapter.entriesForSection(0))
                {
                    val selectorItem = obj as FieldSelectorItem
                    if (selectorItem !== setting) {
                        selectorItem.selected = false
                    }
                }
            }
            adapter.reloadData()
        }
    }

    /**
     * From the resolution dialog, the item's value names a table. A second dialog lists that
     * table's field settings, with the item text in the subtitle, and it becomes settingsPopup.
     */
    override fun onItemChanged(adapter: SettingsListAdapter, item: ItemState?) {
        if (adapter == advancedVideoPopup && item != null) {
            val title = getString(R.string.AdvancedVideoSettings)
            val subTitle = String.format(
                getString(R.string.AdvancedVideoSettingsSubTitle),
                item.text
            )
            val model = this.controlModel!!
            val definitions = model.videoQualityCapabilities
            val videoSettings = model.videoQuality
            val table = item.value as String?
            if (table != null) {
                val items = ResolutionSelector.getFieldSettings(
                    definitions, table, videoSettings
                )
                val dialog = RecyclerDialog.factory.showRecyclerDialog(
                    activity as BaseActivity?,
                    true,
                    true,
                    false,
                    true,
                    title,
                    subTitle,
                    null
                )
                settingsPopup =
                    SettingsListAdapter(dialog, items, null, null, 0, this)
            }
        }
    }

    /**
     * Choosing a resolution in the first dialog stores the JSON that ResolutionSelector builds for
     * it as the video quality.
     */
    override fun onItemSelected(adapter: SettingsListAdapter, item: ItemState?)
    {
        if (adapter == advancedVideoPopup)
        {
            val model = this.controlModel!!
            val definitions = model.videoQualityCapabilities
            val videoSettings = model.videoQuality
            if (item != null)
            {
                val resolution = item.value as String?
                if (resolution != null)
                {
                    val json = ResolutionSelector.getResolutionJson(
                            videoSettings, definitions, resolution
                    )
                    model.settings.setVideoQuality(json)
                }
            }
        }
    }

    /**
     * From the second dialog, the removed item's extra replaces the value under its key. Keys
     * missing from the JSON are left alone. Nothing happens when the model has no video quality.
     */
    override fun onItemRemoved(adapter: SettingsListAdapter, setting: ItemState)
    {
        if (adapter == settingsPopup)
        {
            val model = this.controlModel!!
            val videoSettings = model.videoQuality ?: return
            val settings: List<ItemState> =
                Collections.singletonList(setting)
            // work on a copy of the current video settings
            val json = org.json.JSONObject(videoSettings.toString())
            for (item in settings) {
                if (json.has(item.value as String)) {
                    json.put(item.value as String, item.extra)
                }
            }
            model.settings.setVideoQuality(json)
        }
    }

    override fun onItemLoaded(adapter: SettingsListAdapter) {}

    /**
     * Needs a focused view for its window token; without focus nothing is hidden.
     */
    fun hideKeyboard() {
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (imm != null && requireActivity().currentFocus != null) {
            imm.hideSoftInputFromWindow(requireActivity().currentFocus!!.windowToken, 0)
        }
    }

    /**
     * Adds the camera type and the scan camera type to the bundle before starting the requested
     * screen. A passed-in bundle is changed in place.
     */
    override fun onStartActivity(activityClass: Class<*>, data: Bundle?) {
        val addCameraIntent = Intent(requireActivity(), activityClass)
        val args = data ?: Bundle()
        args.putString(
            resources.getString(R.string.add_camera_camera_type),
            cameraType
        )
        args.putString(
            resources.getString(R.string.add_camera_for_scan_camera_type),
            "CAMC_SDK"
        )
        addCameraIntent.putExtras(args)
        hideKeyboard()
        startActivity(addCameraIntent)
    }

    /**
     * Selector rows built in onFieldBound. onItemsSelected and the row callbacks cast every item
     * to this type. The label falls back to the option identifier when formatting gives null.
     */
    class FieldSelectorItem(selected: Boolean, var field: CameraField, var option: CameraFieldOption) :
        CCSelectorActivity.SelectorItem(selected) {
        override fun getLabel(): String {
                val label = Logger.formatLabel(
                    SessionManager.instance.context, field.name, option.value, option.identifier
                )
                return label ?: option.identifier
            }

    }
}
