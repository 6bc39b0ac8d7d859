/*
 * Drives a camera's settings screen. initModels takes the session's device, user and sync models,
 * finds the camera from the hash argument and seeds settingValues; onCreateView builds the
 * recycler only when that succeeded and the user has operator access. On resume the fragment
 * registers with the shared control model, rebuilds sections through the overridable buildSections
 * and copies the quality row into the cloud_event recording config; on pause it gathers field
 * values back into settingValues and unregisters. Field taps open child screens, a selector
 * activity or a resolution popup, and what is picked there is written back through the control
 * model. Control callbacks act only on EDIT actions and drive the blocking progress and the result
 * or error dialogs, with pendingAction holding the name of the running action.
 */
package app.camera.settings

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.AnimRes
import app.ids.LayoutIds
import app.ids.StringResources
import app.ids.ViewIds
import app.base.BaseActivity
import app.base.BaseSelectorFragment
import app.camera.add.Camera2
import app.camera.add.CameraController as CameraControlModel
import app.camera.add.CameraModel
import app.camera.add.CameraSettingsView as EditCameraControlModel
import app.camera.details.CameraDetailsAdapter
import app.camera.field.CameraFieldState
import app.camera.paging.Pageable
import app.camera.paging.SectionList
import app.camera.paging.ResolutionSelector
import app.camera.paging.settings.ItemObserver
import app.camera.paging.settings.ItemState
import app.camera.paging.settings.SettingsListAdapter
import app.camera.session.CameraEditAction
import app.camera.session.SessionManager
import app.camera.session.UserAccessLevel
import app.camera.wifi.RetrieveType
import app.camera.wifi.SaveButtonType
import app.camera.wifi.SaveResponseAction
import app.camera.wifi.WirelessSettingsActivitySetup
import app.dialog.RecyclerDialog
import app.log.AppLogger
import app.net.ResultCode
import app.recording.RecordingConfig
import app.ref.AppUtils
import com.fenvotor.android.controller.activity.StringSelectorActivity
import com.fenvotor.android.controller.activity.camera.CameraSettingsActivity
import com.fenvotor.android.controller.activity.camera.CameraSettingsSectionActivity
import com.fenvotor.android.controller.activity.camera.EdgeStorageActivity
import com.fenvotor.android.controller.activity.camera.SoldaLor.SoldaLorActivity
import com.fenvotor.android.controller.activity.camera.edge_analytic.EdgeAnalyticActivity
import com.fenvotor.android.controller.activity.camera.wireless.EditCameraWirelessSettingsQRActivity
import com.fenvotor.android.controller.activity.camera.wireless.WirelessSettingsActivity
import com.fenvotor.android.model.camera.field.CameraCapability
import com.fenvotor.android.model.camera.field.CameraField
import com.fenvotor.android.model.camera.field.CameraType
import com.fenvotor.android.model.user.User
import com.fenvotor.android.model.user.UserModel
import com.fenvotor.android.view.camera.CCFieldLabel
import java.util.concurrent.atomic.AtomicInteger

/**
 * Base fragment showing and editing the settings sections of a camera.
 */
abstract class CameraSettingsFragment : BaseSelectorFragment(), CameraControlModel.CameraControlListener, CameraControlModel.CameraControlViewListener, ItemObserver, Pageable {
  /**
   * Shared edit model taken from the session's syncManager in initModels. Many handlers
   * dereference it with !!, so they rely on initModels having reached that assignment.
   */
  @JvmField var cameraControl: EditCameraControlModel? = null
  @JvmField var cameraRepository: CameraModel? = null
  @JvmField var userModel: UserModel? = null

  /**
   * Read from the arguments under key_camera_hash. When it is null or empty, no lookup is made,
   * camera stays null and initModels fails.
   */
  @JvmField var cameraHash: String? = null

  @JvmField var headerTitle: String? = null
  @JvmField var headerSubtitle: String? = null
  /**
   * Nesting level of this settings screen. In initModels, 0 resets the control model and loads the
   * camera's stored settings, and any other value, including this default, copies the control's
   * current settings. Child section screens are opened with this value plus one.
   */
  @JvmField var settingsDepth = -1
  @JvmField var camera: Camera2? = null

  @JvmField var cameraType: CameraType? = null

  /**
   * Name of the action reported by onActionStarted. onItemLoaded reads it to choose between a
   * reconfigure alert and finishing the edit. onItemLoaded, onActionsReady and onError clear it.
   */
  @JvmField var pendingAction: String? = null
  @JvmField var settingsRecycler: RecyclerView? = null
  @JvmField var sectionsAdapter: CameraDetailsAdapter? = null

  /**
   * Working copy of field values keyed by setting name. onCreateView and onPause clear it and
   * refill it from the recycler, and onResume passes it to buildSections.
   */
  @JvmField var settingValues: HashMap<String, Any?> = HashMap<String, Any?>()

  /**
   * Holds the result of initModels. When it is false, onCreateView inflates nothing and returns
   * null.
   */
  @JvmField var dataLoaded = false
  @JvmField var initialized = false

  /**
   * The resolution popup opened by onFieldSelected. The selector callbacks compare the adapter
   * they receive against this field and settingsSelector to tell the two dialogs apart.
   */
  @JvmField var popupSelector: SettingsListAdapter? = null
  @JvmField var settingsSelector: SettingsListAdapter? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    AppLogger.log(activity, screenName, "onCreate")
    // initModels sets dataLoaded to true itself, but its return value is assigned here, so any
    // failed check leaves the flag false. It runs before super.onCreate.
    dataLoaded = initModels(savedInstanceState)
    super.onCreate(savedInstanceState)
  }

  abstract val screenName: String

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    AppLogger.log(activity, screenName, "onCreateView")
    // A true dataLoaded means initModels got past its userModel null check, so the !! holds here.
    // Without operator access the screen also gets no view.
    if (dataLoaded && userModel!!.user.hasUserAccess(UserAccessLevel.OPERATOR)) {
      val view = inflater.inflate(LayoutIds.activity_camera_settings, container, false)
      settingsRecycler = view.findViewById<View>(ViewIds.camera_settings_recycler_view) as RecyclerView?
      val adapter = this.sectionsAdapter
      // The adapter outlives the view. The first time, it is built on the new recycler; after a
      // view recreation, the existing adapter is reattached to the new recycler.
      if (adapter == null) {
        this.sectionsAdapter = CameraDetailsAdapter(settingsRecycler, cameraControl)
      } else {
        adapter.onCreateView(settingsRecycler)
      }
      showStatus(false)
      cameraControl!!.setIndex(settingsDepth)
      // The values are rebuilt from scratch: the argument hash goes in under
      // json_field_camera_hash, the control adds the recycler's current field values, and the
      // combined map is pushed into control.settings for the current step.
      settingValues.clear()
      val bundle = arguments
      if (bundle != null) {
        settingValues.put(resources.getString(StringResources.json_field_camera_hash),
            bundle.getString(resources.getString(StringResources.key_camera_hash)))
      }
      cameraControl!!.gatherFieldValues(settingsRecycler, settingValues)
      val control = cameraControl!!
      control.settings.putAllSettings(settingValues, control.stepNumber)
      val activity = activity
      if (activity != null) {
        val actionBar = activity.actionBar
        if (actionBar != null) {
          val titleView = actionBar.customView.findViewById<View>(ViewIds.mytext) as TextView?
          if (titleView != null) {
            // A null headerTitle gives the generic settings title; otherwise the title and
            // subtitle are formatted together.
            titleView.text = if (headerTitle == null) resources.getString(StringResources.title_camera_settings)
            else AppLogger.formatCameraTitle(context, headerTitle, headerSubtitle)
          }
        }
      }
      return view
    }
    return null
  }

  override fun onResume() {
    AppLogger.log(activity, screenName, "onResume")
    super.onResume()
    val control = cameraControl
    if (control != null) {
      // Paired with removeCallback in onPause, so the fragment receives edit callbacks only while
      // it is resumed.
      control.addCallback(this)
      // Register only once
      if (!control.uiListeners.contains(this))
        control.uiListeners.add(this)
      control.setIndex(settingsDepth)
      // When the control is still running an action, the blocking progress comes back on return to
      // the screen.
      showStatus(control.active)
      val details = this.cameraType
      val title = this.headerTitle
      val values = this.settingValues
      val adapter = this.sectionsAdapter

      if (adapter != null) {
        // Sections are rebuilt from settingValues on every resume, so values changed on child
        // screens or in the selector appear in the list.
        val sections = buildSections(details, title, values, control, adapter)
        adapter.reloadSections(sections)
      }

      val detailsAdapter = this.sectionsAdapter
      if (detailsAdapter != null) {
        // When a quality row exists, its selected value is parsed into the quality of the
        // cloud_event RecordingConfig, which is serialized back. The row's own setting is also
        // written, so both places hold the same selection.
        val qualityOption = detailsAdapter.findOptionByIdentifier("camera_quality")
        if (qualityOption != null) {
          val cloudConfig = RecordingConfig(control.getSetting("cloud_event") as String?, RecordingConfig.StorageLocation.STORAGE_CLOUD)
          cloudConfig.quality = RecordingConfig.parseQuality(qualityOption.selectedOption.value)
          control.setSetting("cloud_event", cloudConfig.toJson().toString())
          control.setSetting(qualityOption.field.getName(), qualityOption.selectedOption.value)
        }
      }
    }
  }

  /**
   * Hook for subclasses; the base screen supplies no extra values.
   */
  open fun getExtraValues(): Map<String, Any>? {
    return null
  }

  /**
   * Hook for subclasses; the base screen reports no customization.
   */
  open fun isCustomized(): Boolean {
    return false
  }

  /**
   * Whether the screen offers saving; the base screen does not.
   */
  open fun canSave(): Boolean {
    return false
  }

  /**
   * Resolves a string resource through the fragment.
   */
  fun getLabel(id: Int): String {
    return getString(id)
  }

  /**
   * The base returns an empty SectionList, so the list stays empty until a subclass supplies the
   * sections.
   */
  open fun buildSections(type: CameraType?, hash: String?, settings: HashMap<String, Any?>, control: EditCameraControlModel?, adapter: CameraDetailsAdapter?): SectionList {
    return SectionList()
  }

  override fun onPause() {
    AppLogger.log(activity, screenName, "onPause")
    super.onPause()
    val control = cameraControl
    if (control != null) {
      // Field values are gathered before the callbacks are removed, so the next onResume rebuilds
      // the sections with what the user had entered.
      settingValues.clear()
      control.gatherFieldValues(settingsRecycler, settingValues)
      control.removeCallback(this)
      if (control.uiListeners.contains(this))
        control.uiListeners.remove(this)
      control.uiListeners.remove(this)
    }
    // The progress is hidden on every pause, whatever the control's state.
    showStatus(false)
  }

  /**
   * Routes a tapped section. For wireless, the wifi flag opens the regular editor; failing that,
   * the QR flag opens the QR screen; with neither flag nothing opens. md_area, analytics and
   * edge_storage open their dedicated activities, and any other section opens a nested section
   * screen. Each screen gets the camera hash. Nothing happens without a host activity and
   * arguments.
   */
  override fun onFieldUpdated(section: String?, identifier: String?) {
    val activity = activity
    val bundle = arguments
    if (activity != null && bundle != null) {
      if ("wireless_settings" == section) {
        if (AppUtils.isTruthyString(cameraControl!!.getSetting(resources.getString(StringResources.json_field_wifi_supported)) as String?)) {
          openWirelessSettings(false)
        } else if (AppUtils.isTruthyString(cameraControl!!.getSetting(resources.getString(StringResources.json_field_wifi_qr_supported)) as String?)) {
          openWirelessSettings(true)
        }
      } else {
        if ("md_area" == section) {
          val intent = Intent(activity, SoldaLorActivity::class.java)
          val hash = bundle.getString(resources.getString(StringResources.key_camera_hash))
          intent.putExtra(resources.getString(StringResources.key_camera_hash), hash)
          startActivity(intent)
        } else if ("analytics" == section) {
          val intent = Intent(activity, EdgeAnalyticActivity::class.java)
          val hash = bundle.getString(resources.getString(StringResources.key_camera_hash))
          intent.putExtra(resources.getString(StringResources.key_camera_hash), hash)
          startActivity(intent)
        } else if ("edge_storage" != section) {
          val sectionIntent = Intent(activity, CameraSettingsSectionActivity::class.java)
          val sectionHash = bundle.getString(resources.getString(StringResources.key_camera_hash))
          sectionIntent.putExtra(resources.getString(StringResources.key_camera_hash), sectionHash)
          sectionIntent.putExtra(resources.getString(StringResources.key_edit_settings_section), section)
          sectionIntent.putExtra(resources.getString(StringResources.key_edit_settings_section_identifier), identifier)
          // For example, tapping a section at depth 0 opens it at depth 1, where initModels copies
          // the control's settings instead of resetting them.
          sectionIntent.putExtra(resources.getString(StringResources.key_edit_settings_section_depth), settingsDepth + 1)
          startActivity(sectionIntent)
        } else {
          val intent = Intent(activity, EdgeStorageActivity::class.java)
          val hash = bundle.getString(resources.getString(StringResources.key_camera_hash))
          intent.putExtra(resources.getString(StringResources.key_camera_hash), hash)
          startActivity(intent)
        }
        // Only the non-wireless branches apply the transition here; openWirelessSettings applies
        // its own.
        activity.overridePendingTransition(AnimRes.push_left_in, AnimRes.fadeout)
      }
    }
  }

  /**
   * Popup fields with the customQuality datasource show a resolution dialog. Any other popup
   * datasource gives a null list and shows nothing. Non-popup fields open the string selector
   * through the host activity's startActivityForResult, so the result reaches the activity's
   * onActivityResult and not this fragment's.
   */
  override fun onFieldSelected(option: CameraFieldState) {
    if (option.field.isPopup) {
      val field = option.field
      // Used as an out-parameter: buildResolutionSettings stores the selected row in it, and its
      // value after filterBracketedSettings becomes the adapter's starting position.
      val index = AtomicInteger()
      val list: MutableList<ItemState>?
      if (field.datasource.equals("customQuality")) {
        val availableEncodings = cameraControl!!.videoQualityCapabilities
        val quality = cameraControl!!.videoQuality
        list = ResolutionSelector.buildResolutionSettings(availableEncodings, quality, index, cameraControl!!.getSettings())
      } else {
        list = null
      }
      if (list != null && list.size > 0) {
        val title = CCFieldLabel.buildLabel(field.getName(), null, false)
        val view = RecyclerDialog.factory.showRecyclerDialog(activity as BaseActivity?, true, true, true, false, title, null, null)
        // Expects buildResolutionSettings to leave index inside the list's bounds.
        val selected = list[index.get()]
        val groupedItems = ResolutionSelector.filterBracketedSettings(list, selected, index)
        val selectedItems = ResolutionSelector.filterOtherSettings(list, selected)
        val allItems = ResolutionSelector.filterOtherSettings(list, null)
        popupSelector = SettingsListAdapter(view, groupedItems, selectedItems, allItems, index.get(), this)
      }
    } else {
      val activity = activity
      if (activity != null) {
        val intent = Intent(activity, StringSelectorActivity::class.java)
        StringSelectorActivity.launchFromConfig(this.activity, intent, 5, option)
        activity.startActivityForResult(intent, 1)
        activity.overridePendingTransition(AnimRes.push_left_in, AnimRes.fadeout)
      }
    }
  }

  /**
   * The rows picked in a list field's option list become its value (as gatherFieldValues joins a
   * list's values), so the sections rebuilt on resume show them and the save sends them; a picked
   * quality also goes into the cloud_event config, from which the quality row reads its value.
   */
  fun onOptionsPicked(data: Intent) {
    val control = cameraControl ?: return
    // Returns quietly when no adapter exists or no row matches the selector name in the result.
    val option = sectionsAdapter?.findOptionByIdentifier(data.getStringExtra(getString(StringResources.key_string_selector_name))) ?: return
    option.setSelection(data.getIntegerArrayListExtra(getString(StringResources.key_string_selector_selected_list_response)))
    // Multiple picks are joined in order; rows valued "a" and "b" are stored as "a,b".
    control.setSetting(option.field.getName(), option.getSelectedOptions().joinToString(",") { it.getValue() })
    // Unlike onResume, this checks for cloud_event first, so the cloud config is updated only when
    // one already exists.
    if ("camera_quality" == option.field.getName() && control.getSetting("cloud_event") != null) {
      val cloudConfig = RecordingConfig(control.getSetting("cloud_event") as String?, RecordingConfig.StorageLocation.STORAGE_CLOUD)
      cloudConfig.quality = RecordingConfig.parseQuality(option.selectedOption.value)
      control.setSetting("cloud_event", cloudConfig.toJson().toString())
    }
  }

  /**
   * The QR screen receives only the camera hash. The regular editor also needs a
   * WirelessSettingsActivitySetup built from the camera's type and settings, passed through the
   * static settingsState, so that field must be set before startActivity.
   */
  fun openWirelessSettings(showQr: Boolean) {
    val activity = activity
    val bundle = arguments
    if (activity != null && bundle != null) {
      val intent: Intent
      if (showQr)
        intent = Intent(activity, EditCameraWirelessSettingsQRActivity::class.java)
      else {
        val setup =
            WirelessSettingsActivitySetup(getString(StringResources.wireless_settings), 0, false, camera!!.type, null, camera!!.settings, null, null, false, RetrieveType.CAMERA_SETTINGS, RetrieveType.CAMERA_SETTINGS, RetrieveType.CAMERA_SETTINGS, SaveResponseAction.EDIT, SaveButtonType.SAVE_BUTTON
            )
        WirelessSettingsActivity.settingsState = setup
        intent = Intent(activity, WirelessSettingsActivity::class.java)
      }
      val hash = bundle.getString(resources.getString(StringResources.key_camera_hash))
      intent.putExtra(resources.getString(StringResources.key_camera_hash), hash)
      startActivity(intent)
      activity.overridePendingTransition(AnimRes.push_left_in, AnimRes.fadeout)
    }
  }

  override fun onDimensionsChanged(titleRes: Int, messageRes: Int) {
    // Turns the resource ids into an alert.
    showAlertMessage(resources.getString(titleRes), resources.getString(messageRes))
  }

  /**
   * Inflates the editor layout again with the new values for EDIT actions. This is skipped when
   * there is no recycler, and the host activity must be attached for context!!.
   */
  override fun onSettingsChanged(action: CameraEditAction, values: HashMap<String, Any>) {
    // Dispatch only events meant for us
    when (action) {
      CameraEditAction.EDIT -> {
      }
      else -> return
    }
    val control = cameraControl
    if (control != null) {
      val context = activity
      val recycler = settingsRecycler
      if (recycler != null) {
        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        control.inflateLayout(inflater, recycler, values)
      }
    }
  }

  override fun onFieldClicked(action: CameraEditAction, v: String?) {
    // Do nothing in this implementation
  }

  override fun onFieldBound(field: CameraField) {
    // Do nothing in this implementation
  }

  override fun onMessage(message: String?) {
    // Do nothing in this implementation
  }

  override fun onActionStarted(action: CameraEditAction, actions: String?) {
    // Dispatch only events meant for us
    when (action) {
      CameraEditAction.EDIT -> {
      }
      else -> return
    }
    // Stores the action name for onItemLoaded and shows the progress; showStatus picks its text
    // from control.activeAction.
    pendingAction = actions
    showStatus(true)
  }

  override fun onBusyChanged(b: Boolean, r: String?) {
    // Do nothing in this implementation
  }

  override fun onDataReady(action: CameraEditAction, values: HashMap<String, Any>) {
    // Dispatch only events meant for us
    when (action) {
      CameraEditAction.EDIT -> {
      }
      else -> return
    }
    AppLogger.log(activity, screenName, "onTestActionSuccess")
    // A successful test ends the progress and shows the returned values in a result dialog.
    showStatus(false)
    AppLogger.showResultDialog(activity, values, null, null)
  }

  @SuppressLint("InflateParams")
  override fun onTestFailed(action: CameraEditAction, result: HashMap<String, Any>?) {
    // Dispatch only events meant for us
    when (action) {
      CameraEditAction.EDIT -> {
      }
      else -> return
    }
    AppLogger.log(activity, screenName, "onTestActionFailed")
    showStatus(false)
    AppLogger.showResultDialog(activity, result, null, null)
  }

  override fun onResponse(action: CameraEditAction, result: ResultCode?) {
    // Do nothing in this implementation
  }

  /**
   * Returns true for a null or empty list and false at the first capability the user does not
   * meet. With caps [A, B] and a user meeting only A, the result is false.
   */
  fun hasCapabilities(caps: List<CameraCapability>?, u: User): Boolean {
    if (caps != null) {
      for (cn in caps) {
        if (!u.isCapabilityMet(cn))
          return false
      }
    }
    return true
  }

  override fun onItemLoaded(action: CameraEditAction) {
    // Dispatch only events meant for us
    when (action) {
      CameraEditAction.EDIT -> {
      }
      else -> return
    }

    // A finished reconfigure shows a success alert, and a finished edit asks the host to finish
    // editing. The cast gives null only when there is no host, and then nothing happens.
    if ("reconfig" == pendingAction) {
      val message = getString(StringResources.label_camera_reconfigure_camera_success)
      val title = getString(StringResources.label_camera_reconfigure_camera)
      showAlertMessage(title, message)
    } else if ("edit" == pendingAction) {
      val parent = activity as CameraSettingsActivity?
      if (parent != null) {
        parent.finishEditing()
      }
    }

    // Any other pending name just clears the state and hides the progress.
    pendingAction = null
    AppLogger.log(activity, screenName, "onActionsComplete")
    showStatus(false)
  }

  override fun onDone(action: CameraEditAction) {
    // Do nothing in this implementation
  }

  override fun onActionsReady(action: CameraEditAction, actions: ArrayList<String>, values: HashMap<String, Any>) {
    // Dispatch only events meant for us
    when (action) {
      CameraEditAction.EDIT -> {
      }
      else -> return
    }
    // A non-null result from validateAndCollect means work has started, so the progress is shown;
    // a null result leaves the progress unchanged.
    pendingAction = null
    if (cameraControl!!.validateAndCollect(actions, settingsRecycler) != null) {
      showStatus(true)
    }
  }

  override fun onErrorMessage(action: CameraEditAction, message: String?) {
    // Dispatch only events meant for us
    when (action) {
      CameraEditAction.EDIT -> {
      }
      else -> return
    }
    // Validation failures hide the progress and show the message under the action-failed title.
    AppLogger.log(activity, screenName, "onValidationFailed")
    showStatus(false)
    val title = getString(StringResources.label_camera_action_failed)
    showAlertMessage(title, message)
  }

  override fun onError(action: CameraEditAction, result: ResultCode?, actions: String?, values: HashMap<String, Any>?) {
    // Dispatch only events meant for us
    when (action) {
      CameraEditAction.EDIT -> {
      }
      else -> return
    }
    AppLogger.log(activity, screenName, "onActionsFailed")
    showStatus(false)
    val title: String
    var body: String
    // Chooses the dialog by action name: reconfigure and test get fixed alerts. Values carrying
    // test_result get a result dialog whose button finishes editing. All other cases show the
    // localized ResultCode and finish editing on click, and that branch requires a non-null
    // result.
    if ("reconfig" == actions) {
      title = getString(StringResources.label_camera_reconfigure_camera)
      body = getString(StringResources.label_edit_camera_error_message)
      showAlertMessage(title, body)
    } else if ("test" == actions) {
      title = getString(StringResources.label_camera_test_connection)
      body = getString(StringResources.label_camera_action_failed)
      showAlertMessage(title, body)
    } else if (values != null && values["test_result"] != null) {
      AppLogger.showResultDialog(activity, values, null, DialogInterface.OnClickListener { dialog, which ->
        val parent = activity as CameraSettingsActivity?
        if (parent != null) {
          parent.finishEditing()
        }
      })
    } else {
      title = getString(StringResources.label_camera_action_failed)
      body = result!!.toLocalizedString(activity)
      showAlert(title, body, View.OnClickListener {
        val parent = activity as CameraSettingsActivity?
        if (parent != null) {
          parent.finishEditing()
        }
      })
    }
    pendingAction = null
  }

  override fun onReset() {
    // Do nothing in this implementation
  }

  /**
   * Shows or hides the blocking progress. The text follows control.activeAction: "test",
   * "register", "connected" and "reconfig" each have their own label, and anything else, including
   * a missing control, gets the generic processing label. For example, "register" gives
   * label_registering_camera. Hiding passes the complete label.
   */
  fun showStatus(show: Boolean) {
    val message: String
    if (show) {
      val activity = if (cameraControl == null) "" else cameraControl!!.activeAction
      val resources = resources
      if (cameraControl != null && "test" == activity)
        message = resources.getString(StringResources.label_testing_camera_connection)
      else if (cameraControl != null && "register" == activity)
        message = resources.getString(StringResources.label_registering_camera)
      else if (cameraControl != null && "connected" == activity)
        message = resources.getString(StringResources.label_connecting_camera)
      else if (cameraControl != null && "reconfig" == activity)
        message = resources.getString(StringResources.label_camera_reconfiguring_camera)
      else
        message = resources.getString(StringResources.label_add_camera_processing)
    } else {
      message = resources.getString(StringResources.label_complete)
    }

    if (show)
      showBlockingProgress(message, null, true)
    else
      hideBlockingProgress(message, null, true)
  }

  override fun onStartActivity(activityClass: Class<*>, data: Bundle?) {
    // Starts the given activity class from the host activity.
    startActivity(Intent(activity, activityClass))
  }

  override fun onItemLoaded(selector: SettingsListAdapter) {
    // Do nothing in this implementation
  }

  override fun onItemChanged(selector: SettingsListAdapter, item: ItemState?) {
    // Choosing a stream in the resolution popup opens a second dialog listing that stream's
    // settings, subtitled with the item text. That dialog replaces settingsSelector.
    if (selector == popupSelector && item != null) {
      val title = getString(StringResources.AdvancedVideoSettings)
      val subTitle = String.format(getString(StringResources.AdvancedVideoSettingsSubTitle), item.text)
      val availableEncodings = cameraControl!!.videoQualityCapabilities
      val quality = cameraControl!!.videoQuality
      val stream = item.value as String?
      if (stream != null) {
        val settings = ResolutionSelector.getFieldSettings(availableEncodings, stream, quality)
        val config = RecyclerDialog.factory.showRecyclerDialog(activity as BaseActivity?, true, true, false, true,
            title, subTitle, null)
        settingsSelector = SettingsListAdapter(config, settings, null, null, 0, this)
      }
    }
  }

  override fun onItemSelected(selector: SettingsListAdapter, value: ItemState?) {
    // Only picks from the resolution popup apply; the chosen stream becomes resolution JSON set as
    // the video quality.
    if (selector == popupSelector) {
      val availableEncodings = cameraControl!!.videoQualityCapabilities
      val quality = cameraControl!!.videoQuality

      if (value != null) {
        val stream = value.value as String?
        if (stream != null) {
          val resolution = ResolutionSelector.getResolutionJson(quality, availableEncodings, stream)
          cameraControl!!.settings.setVideoQuality(resolution)
        }
      }
    }
  }

  override fun onItemRemoved(selector: SettingsListAdapter, item: ItemState) {
    // A slider moved in the stream settings list writes its new value (extra) into the current
    // video quality under its key, which is then applied to the editor again.
    if (selector == settingsSelector) {
      val quality = cameraControl!!.videoQuality
      val removeCodecKeys = listOf(item)
      if (quality != null) {
        // The quality is copied through its JSON text, and only keys it already holds are
        // overwritten. For example, an item with value "fps" and extra 15 sets fps to 15 only if
        // fps is present.
        val updatedCodecs = org.json.JSONObject(quality.toString())
        for (codecKey in removeCodecKeys) {
          val selectedKey = codecKey.value as String
          if (updatedCodecs.has(selectedKey))
            updatedCodecs.put(codecKey.value as String, codecKey.extra)
        }

        cameraControl!!.settings.setVideoQuality(updatedCodecs)
      }
    }
  }

  /**
   * The checks run in order: session, device and user models, camera lookup, control model, camera
   * types. Each failure logs and returns false, which leaves the later fields unset. initialized
   * is always set to true.
   */
  open fun initModels(savedInstanceState: Bundle?): Boolean {
    initialized = true

    dataLoaded = true

    val sm: SessionManager? = SessionManager.instance
    if (sm == null) {
      AppLogger.log(activity, screenName, "Null model")
      return false;
    }

    cameraRepository = sm.devices
    userModel = sm.user
    if (cameraRepository == null || userModel == null) {
      AppLogger.log(activity, screenName, "Null submodel(s)")
      return false;
    }
    camera = null
    var bundle: Bundle? = arguments
    if (bundle != null) {
      cameraHash = bundle.getString(resources.getString(StringResources.key_camera_hash))
    }
    if (cameraHash != null && cameraHash!!.length > 0)
      camera = cameraRepository!!.findCameraByToken(cameraHash)
    if (camera == null) {
      AppLogger.log(activity, screenName, "Bad camera hash: " + cameraHash)
      return false;
    }

    cameraControl = sm.syncManager
    if (cameraControl == null) {
      AppLogger.log(activity, screenName, "Null control model")
      return false;
    }

    if (!cameraControl!!.hasCameraTypes()) {
      AppLogger.log(activity, screenName, "No camera types")
      return false;
    }

    // Depth 0 resets the control and loads the camera's stored settings into settingValues and the
    // control for the current step. Deeper screens copy the control's current settings instead, so
    // edits made on the parent carry down.
    if (settingsDepth == 0) {
      cameraControl!!.reset()
      // Apply current camera settings
      val settings = camera!!.settings
      settingValues.putAll(settings.toMap())
      cameraControl!!.settings.putAllSettings(settingValues, cameraControl!!.stepNumber)
    } else {
      settingValues.putAll(cameraControl!!.getSettings())
    }


    return true;
  }
}
