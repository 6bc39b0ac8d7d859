/*
 * A screen for reading, scanning and saving a camera's Wi-Fi settings, configured through the
 * shared companion settingsState rather than through intent extras. Each resume registers the
 * activity as a wireless listener on the session's device model, may fill the SSID from the
 * phone's own Wi-Fi after a location permission check, then asks the camera for its current
 * settings or starts a network scan directly. Answers come back through the listener callbacks:
 * the retrieve answer triggers the scan, the scan answer fills and preselects the network list,
 * and the save answer is routed to onSaveResult. operationState lets only one retrieve, scan or
 * save run at a time, and pausing cancels all three and resets it.
 */
package com.fenvotor.android.controller.activity.camera.wireless

import android.Manifest
import android.app.ActionBar
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.fenvotor.android.R
import app.ids.StringResources
import app.ui.wireless.CCWirelessListEntry
import app.ui.wireless.WirelessScanSection
import app.ui.wireless.WirelessSettingsSection
import app.base.BaseConnectivityActivity
import app.camera.wifi.BaseWifiSettingsFragment
import app.camera.wifi.OperationState
import app.camera.wifi.RetrieveType
import app.camera.wifi.SaveButtonType
import app.camera.wifi.SaveResponseAction
import app.camera.wifi.WirelessSettingsActivitySetup
import app.camera.session.SessionManager
import app.camera.session.WifiEncryption
import app.camera.add.CameraModel
import app.wifi.WifiNetwork
import app.wifi.WifiNetworkList
import app.net.ResultCode
import app.ref.AppUtils
import app.dialog.OkDialog

import com.fenvotor.android.adapter.wireless_settings.CCWirelessListHeader
import com.fenvotor.android.controller.activity.camera.AddCameraBaseActivity
import com.fenvotor.android.controller.activity.camera.CamerasActivity
import com.fenvotor.android.controller.activity.timeline.TimelineActivity
import com.fenvotor.android.view.CCDialogSpinner
import com.joanzapata.iconify.widget.IconTextView

import java.util.ArrayList
import java.util.Date

class WirelessSettingsActivity : BaseConnectivityActivity(), CameraModel.WirelessListener {

    /**
     * Passed to requestPermissions and checked again in onRequestPermissionsResult; this is the
     * only permission request the screen makes.
     */
    private val permissionRequestCode: Int = 1
    /**
     * Set just before a permission request so the result handler can measure how quickly the
     * answer came back.
     */
    private var lastPermissionRequestTime: Date = Date()
    /**
     * Created in updateLogoVisibility and null before it; its settingValues map holds the "SSID",
     * "Password" and "Encryption" strings that saving reads.
     */
    private var settingsAdapter: WirelessSettingsSection? = null
    /**
     * Created in updateLogoVisibility; every use goes through ?. or let, so calls made before then
     * do nothing.
     */
    private var wirelessListController: WirelessScanSection? = null
    /**
     * NONE means idle; set to RETRIEVING, SCANNING or SAVING when a request is sent and read by
     * isBusy to reject overlapping work.
     */
    private var operationState: OperationState = OperationState.NONE

    override fun handleIntentExtras(extras: Bundle?) {
        // No need for it as we are grabbing statics variables from static [settingsState] etc.
    }

    override fun getLayoutResId(): Int = R.layout.wireless_settings_activity

    override fun onSetupViews() = Unit

    /**
     * Fills the custom toolbar: the back button (index 0) and the close button (index 1) share
     * ToolbarClickListener, while the badge, second right button and group selector are hidden.
     */
    override fun setupActionBar(supportActionBar: ActionBar?) {
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
            setCustomView(R.layout.upgrade_center_toolbar)

            val backIcon: IconTextView = customView.findViewById<IconTextView>(R.id.back_button)!!
            backIcon.setText(getString(StringResources.fa_chevron_left), TextView.BufferType.NORMAL)

            val badgeIcon: TextView = customView.findViewById<TextView>(R.id.badgeIcon)!!
            badgeIcon.visibility = View.GONE

            backIcon.setOnClickListener(ToolbarClickListener(0, this@WirelessSettingsActivity))
            val rightIcon: IconTextView = customView
                    .findViewById<IconTextView>(R.id.right_button)!!
            rightIcon.setText(getString(StringResources.fa_close),
                              TextView.BufferType.NORMAL)
            rightIcon.setOnClickListener(ToolbarClickListener(1, this@WirelessSettingsActivity))

            val right2Icon: IconTextView = customView
                    .findViewById<IconTextView>(R.id.right_button_2)!!
            right2Icon.visibility = View.GONE

            val title: TextView? = customView.findViewById<TextView>(R.id.title)
            // The toolbar title comes from the shared settingsState, so it must be set before the
            // activity starts.
            title?.text = settingsState.title

            val selectorIcon: IconTextView = customView
                    .findViewById<IconTextView>(R.id.groupSelectorIcon)!!
            selectorIcon.visibility = View.GONE
            // Clears the activity's own title so only the custom view's title text is shown.
            this@WirelessSettingsActivity.title = ""
        }
    }

    /**
     * Builds both list sections; the encryption choices on offer depend on
     * settingsState.cameraType.
     */
    override fun updateLogoVisibility() {
        super.updateLogoVisibility()
        val settingsValueList: RecyclerView = findViewById<RecyclerView>(R.id.currentSettings)!!
        val encryptionOptions = AppUtils.getEncryptionOptions(settingsState.cameraType)
        settingsAdapter = WirelessSettingsSection(settingsValueList, this@WirelessSettingsActivity,
                                                  encryptionOptions)
        val wirelessList: RecyclerView = findViewById<RecyclerView>(R.id.wirelessList)!!
        val wirelessListParent: ConstraintLayout = findViewById<ConstraintLayout>(R.id.wirelessListParent)!!
        wirelessListController = WirelessScanSection(wirelessList, wirelessListParent,
                                                     this@WirelessSettingsActivity)
        val headerView: CCWirelessListHeader = findViewById<CCWirelessListHeader>(R.id.wirelessListHeader)!!
        headerView.setParent(this@WirelessSettingsActivity)
    }

    override fun onResume() {
        super.onResume()

        val camModel = SessionManager.getInstance().devices
        // The contains check keeps repeated resumes from adding this listener twice; onPause
        // removes it again.
        if (!camModel.wirelessListeners.contains(this)) {
            camModel.wirelessListeners.add(this)
        }
        wirelessListController?.showScanProgress()

        // Reused as a flag for "defer the scan": true after a permission request or after a
        // retrieve is sent, in which case the scan starts later from onWirelessStatus.
        var obtainWifiSsid: Boolean = false
        if(settingsState.obtainSsidFromDevice) {
            // Runtime permissions exist only from Android M; below it the SSID is read at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val permissionState = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                if(permissionState != PackageManager.PERMISSION_GRANTED) {
                    lastPermissionRequestTime = Date()
                    requestPermissions(arrayOf<String>(Manifest.permission.ACCESS_COARSE_LOCATION), permissionRequestCode)
                    obtainWifiSsid = true
                }
            }
            // When a permission request is pending, loadCurrentWifi runs from
            // onRequestPermissionsResult instead.
            if (!obtainWifiSsid) {
                loadCurrentWifi()
            }
        }

        // The else branch sets the flag back to false, so a pending permission request never
        // delays the scan; for example retrieveType NONE with a request pending still starts the
        // scan below.
        when (settingsState.retrieveType) {
            RetrieveType.TOKEN -> {
                operationState = OperationState.RETRIEVING
                SessionManager.getInstance().devices
                        .retrieveWirelessForCamera(settingsState.cameraType,
                                                   settingsState.cameraToken)
                obtainWifiSsid = true
            }

            RetrieveType.CAMERA_SETTINGS -> {
                operationState = OperationState.RETRIEVING
                SessionManager.getInstance().devices.retrieveWireless(settingsState.cameraSettings)
                obtainWifiSsid = true
            }
            else            -> obtainWifiSsid = false
        }

        if (!obtainWifiSsid) {
            startWirelessScan()
        }

    }

    /**
     * Mirrors onResume: unregisters the listener, stops outstanding camera requests and clears the
     * model's handler.
     */
    override fun onPause() {
        super.onPause()

        val camModel = SessionManager.getInstance().devices
        if (camModel.wirelessListeners.contains(this)) {
            camModel.wirelessListeners.remove(this)
        }

        // Pending retrieve, scan and save calls are cancelled so no callback reaches a paused
        // activity; operationState is reset so onResume can start them again.
        SessionManager.getInstance().devices.cancelRetrieveWireless()
        SessionManager.getInstance().devices.cancelScanWireless()
        SessionManager.getInstance().devices.cancelSetWireless()
        operationState = OperationState.NONE

        val cameraModel: CameraModel = SessionManager.getInstance().devices
        if (cameraModel.cameraHandler != null) {
            // Drops queued messages with code 1 before the handler reference is cleared.
            cameraModel.cameraHandler!!.removeMessages(1)
            cameraModel.cameraHandler = null
        }
    }

    /**
     * On a grant the current SSID is loaded; on a denial the response depends on how long the
     * answer took after the request.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == permissionRequestCode) {
                loadCurrentWifi()
            }

        } else {
            val now = Date()
            // if it happened right now, the system automatically denied it
            val timeDifference = now.time - lastPermissionRequestTime.time
            // For example, a request sent at 1000 ms and denied at 1300 ms gives 300, under 500,
            // so the user is offered the app settings page, because no dialog was likely shown.
            if (timeDifference < 500) {
                showConfirmAlert(SessionManager.getInstance().context.getString(StringResources.permission_title),
                                 SessionManager.getInstance().context.getString(
                                         StringResources.permission_description_source_location),
                                 object : OkDialog.ResultCallback {
                                     override fun onResult(decision: Boolean) {
                                         if (decision) {
                                             openAppDetailsSettings()
                                         }
                                     }
                                 }
                                )
            } else {
                val title: String = SessionManager.getInstance().context.getString(StringResources.permission_title)
                val description = SessionManager.getInstance().context.getString(
                        StringResources.source_location_error_permission_issue)
                // The plain alert is posted through runOnMainThread, unlike the settings prompt
                // above.
                AppUtils.runOnMainThread(object : AppUtils.Callback {
                    override fun run() {
                        showAlertMessage(title, description)
                    }
                })
            }
        }
    }

    /**
     * Handles the retrieve answer; operationState is cleared first so the scan at the end is not
     * rejected by isBusy.
     */
    override fun onWirelessStatus(resultCode: ResultCode?, network: WifiNetwork?) {
        operationState = OperationState.NONE
        if (resultCode === ResultCode.SUCCESS && network != null) {
            val retSsid = network.ssid
            // The retrieve gives its encryption as the enum (encryptType is the scan list's); a
            // network read back with neither counts as an open one.
            val retEncryption = network.encryptType ?: network.encryption?.toString() ?: "NONE"
            if (settingsAdapter != null) {
                settingsAdapter?.setSsid(retSsid)
            }
            if (settingsAdapter != null) {
                settingsAdapter?.setEncryptionType(retEncryption)
            }
            // One reload after both values are set redraws the settings list once.
            settingsAdapter?.reloadData()
        }

        // The scan starts whether the retrieve succeeded or failed.
        startWirelessScan()
    }

    /**
     * The save answer arrives here and is passed on as success only when the code is exactly
     * SUCCESS, with its localized text as the message.
     */
    override fun onWirelessFailure(resultCode: ResultCode?) {
        onSaveResult(resultCode === ResultCode.SUCCESS, resultCode?.toLocalizedString(this))
    }

    /**
     * Handles the scan answer; an empty network list counts as a failure, just like an error code
     * or a null list.
     */
    override fun onWirelessUpdate(resultCode: ResultCode?, networkList: WifiNetworkList?) {
        wirelessListController?.let {
            val success = resultCode === ResultCode.SUCCESS && networkList != null && networkList.size > 0

            // operationState is reset only when the spinner finishes, so new scans and saves stay
            // blocked while it is still shown.
            val callback: CCDialogSpinner.DoneCallback = object : CCDialogSpinner.DoneCallback {
                override fun run() {
                    operationState = OperationState.NONE
                }
            }

            val stringResult = it.getStringResource(
                    (if (success) StringResources.spinner_text_success else StringResources.spinner_text_failure))
            val spinner = CCDialogSpinner.showSpinner(it.parentLayout, CCDialogSpinner.AnimationType.FADE, 0.5f, callback)
            if (spinner != null && spinner.labelView != null) {
                spinner.labelView.setText(stringResult)
            }
            // On failure the list stays empty, because startWirelessScan cleared it before sending
            // the scan.
            if (success && networkList != null) {
                val entries: ArrayList<CCWirelessListEntry> = ArrayList()
                for (n in networkList) {
                    entries.add(CCWirelessListEntry(n.ssid, n.encryptType, n.quality))
                }
                it.updateEntries(entries)
            }
        }

        // Preselect the scanned network matching the current SSID
        var autoselect: CCWirelessListEntry? = null
        wirelessListController?.let {
            // The comparison is exact, so a stored SSID that differs only in case or spacing
            // selects nothing; only the first match in section 0 is selected.
            val ssid = settingsAdapter!!.settingValues.get("SSID")!! as String
            val wirelessListEntries = it.entriesForSection(0)
            if (wirelessListEntries != null) {
                loop@ for (hc in wirelessListEntries) {
                    val item = hc as? CCWirelessListEntry
                    if (item != null && item.ssid == ssid) {
                        autoselect = item
                        break@loop
                    }
                }
            }

            autoselect?.let {
                wirelessListController?.selectItem(autoselect!!, true)
            }
        }

    }

    /**
     * Clears the busy state, shows a success or failure label, then follows
     * settingsState.saveResponseAction; an action other than ADD or EDIT only shows the label.
     */
    fun onSaveResult(success: Boolean, message: String?) {
        operationState = OperationState.NONE
        onFieldUpdated(getString(if (success) StringResources.spinner_text_success
                                 else StringResources.spinner_text_failure), null)

        if (success) {
            when (settingsState.saveResponseAction) {
                SaveResponseAction.ADD  -> {
                    // In the add-camera flow a successful save moves on to the next setup step.
                    proceedToNextStep()
                }
                SaveResponseAction.EDIT -> onBackPressed()
             else -> {}
            }
        } else {
            when (settingsState.saveResponseAction) {
                // In the add-camera flow a failed save offers to try again or skip; a positive
                // decision proceeds to the next step without Wi-Fi saved.
                SaveResponseAction.ADD  -> showConfirmAlertWithLabels(
                        getString(R.string.label_camera_wireless_saving_failed_title),
                        getString(R.string.label_add_camera_wireless_saving_failed_on_next),
                        object : OkDialog.ResultCallback {
                            override fun onResult(decision: Boolean) {
                                if (decision) {
                                    proceedToNextStep()
                                }
                            }
                        },
                        getString(StringResources.label_alert_try_again),
                        getString(R.string.Button_Text_skip_wifi_setup))
                // When editing, the failure is shown with the camera's own message and the screen
                // stays open.
                SaveResponseAction.EDIT -> showAlertMessage(
                        getString(R.string.label_camera_wireless_saving_failed_title),
                        message)
              else -> {}

            }
        }
    }

    /**
     * Copies the phone's current SSID into the settings; a null SSID leaves the fields unchanged.
     */
    fun loadCurrentWifi() {
        val currentSsid = AppUtils.getWifiSsid(this)
        currentSsid?.let {
            settingsAdapter?.setSsid(currentSsid)
            settingsAdapter?.reloadData()
        }
    }

    /**
     * Copies a list entry's SSID and encryption into the settings and blanks the password; a null
     * entry or a missing settings section does nothing.
     */
    fun fillFromNetwork(entry: CCWirelessListEntry?) {
        entry?.let {
            settingsAdapter?.let {
                val ssid = entry.ssid
                settingsAdapter?.setSsid(ssid!!)
                val encryption = entry.getEncryptionType()
                settingsAdapter?.setEncryptionType(encryption!!)
                // The scan result carries no key, so the password is blanked and the user must
                // type it.
                settingsAdapter?.settingValues?.put("Password", "") // Set empty as we don't receive it
                settingsAdapter?.reloadData()
            }
        }
    }

    /**
     * Opens the system page for this app's details, where the user can grant the location
     * permission by hand.
     */
    fun openAppDetailsSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    fun startWirelessScan() {
        // Scans are skipped while any retrieve, scan or save is in flight; operationState is reset
        // to NONE by onWirelessStatus, onSaveResult, the spinner's done callback or onPause.
        if (isBusy()) {
            return
        }

        // Clearing the entries before sending the request keeps the old scan from showing while a
        // new one runs.
        wirelessListController?.let {
            it.showScanProgress()
            it.updateEntries(null)
        }

        // Sets SCANNING before sending, so a second call made before the answer returns early.
        when (settingsState.scanType) {
            RetrieveType.TOKEN           -> {
                operationState = OperationState.SCANNING
                val cameraModel: CameraModel = SessionManager.getInstance().devices
                cameraModel.scanWirelessForCamera(settingsState.cameraType,
                                                  settingsState.cameraToken)
            }
            RetrieveType.CAMERA_SETTINGS -> {
                operationState = OperationState.SCANNING
                SessionManager.getInstance().devices.scanWireless(settingsState.cameraSettings)
            }
            else                         -> {
            }

        }
    }

    /**
     * Adds the fade-in and push-right-out transition to the normal back behaviour.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.fadein, R.anim.push_right_out)
    }

    fun isBusy(): Boolean {
        return operationState != OperationState.NONE
    }

    /**
     * Hides the keyboard, then asks for the next add-camera step from the camera type, the current
     * step and autoConfig, and passes the flow's state on to AddCameraBaseActivity.
     */
    fun proceedToNextStep() {
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val focusedView = this.currentFocus
        if (focusedView != null) {
            imm.hideSoftInputFromWindow(focusedView.windowToken, 0)
        }
        val step = SessionManager.getInstance().recordings.getNextStep(settingsState.cameraType, settingsState.step,
                                     settingsState.autoConfig)
        if (step != null) {
            val intent = Intent(this, AddCameraBaseActivity::class.java)
            intent.putExtra(resources.getString(StringResources.add_camera_step_number), step.value)
            intent.putExtra(resources.getString(StringResources.add_camera_camera_type),
                            settingsState.cameraType)
            intent.putExtra(resources.getString(StringResources.add_camera_auto_config),
                            settingsState.autoConfig)
            intent.putStringArrayListExtra(resources.getString(StringResources.add_camera_last_actions),
                                           settingsState.lastActions)
            intent.putExtra(resources.getString(StringResources.add_camera_last_output),
                            settingsState.lastOutput)
            // When the next step must not return here, the camera list is started first with
            // clear-top, removing this screen, and the new step opens above it.
            if (!step.doesAllowPrevious()) {
                navigateToCameraList()
            }
            startActivity(intent)
            overridePendingTransition(R.anim.push_up_in, R.anim.fadeout)
        } else {
            navigateToCameraList()
            overridePendingTransition(R.anim.fadein, R.anim.push_down_out)
        }
    }

    /**
     * Editing returns to the timeline, any other action to the camera list; CLEAR_TOP with
     * SINGLE_TOP brings back an instance already on the stack and finishes the screens above it.
     */
    fun navigateToCameraList() {
        lateinit var nextIntent: Intent
        if (settingsState.saveResponseAction == SaveResponseAction.EDIT) {
            nextIntent = Intent(this@WirelessSettingsActivity, TimelineActivity::class.java)
        } else {
            nextIntent = Intent(this@WirelessSettingsActivity, CamerasActivity::class.java)
        }
        nextIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(nextIntent)
    }

    /**
     * Reads the three settings, validates them and saves only on success; a call while busy is
     * ignored.
     */
    fun saveSettings() {
        if (isBusy()) {
            return
        }

        // Only the SSID is trimmed; the password is passed exactly as typed.
        val ssid = settingsAdapter?.let { (it.settingValues.get("SSID")!! as String).trim() }
        val password = settingsAdapter?.let { it.settingValues.get("Password")!! as String }
        val encryption = settingsAdapter?.let { it.settingValues.get("Encryption")!! as String }
        // The encryption display name is mapped back to its enum; an unknown name, or no settings
        // section at all, falls back to WifiEncryption.NONE.
        val encryptionType = WifiEncryption.fromDisplayName(encryption ?: "NONE") ?: WifiEncryption.NONE

        validateSettings(ssid, password, encryptionType, object : BaseWifiSettingsFragment.SaveCallback {
            override fun onResult(success: Boolean, title: String?, message: String?) {
                if (success) {
                    // The blocking progress is shown before the request is sent; onSaveResult
                    // handles what follows.
                    showBlockingProgress(getString(StringResources.label_saving), null, true)
                    saveWirelessSettings(ssid, password, encryptionType)
                } else {
                    showAlertMessage(title, message)
                }
            }
        })
    }

    /**
     * Checks in order: SSID present, SSID length, then key length for the chosen encryption; only
     * the first failure is reported, and on success the title and message are both null.
     */
    fun validateSettings(ssid: String?, password: String?, encryptType: WifiEncryption,
                         callback: BaseWifiSettingsFragment.SaveCallback?) {
        var title: String? = null
        var success = false
        val message: String?

        if (ssid != null && ssid.isNotEmpty()) {
            // SSIDs are limited to 32 characters
            if (ssid.length <= 32) {
                // Which key lengths are valid is decided by the encryption type, and its error
                // text comes from the same enum.
                if (!encryptType.isValidKeyLength(password!!.length)) {
                    title = getString(R.string.label_camera_wireless_saving_failed_title)
                    message = encryptType.getLengthErrorMessage(this)
                } else {
                    message = null
                    success = true
                }
            } else {
                // For example, a 33-character SSID reaches this branch and reports the
                // maximum-length message.
                title = getString(R.string.label_camera_wireless_saving_failed_title)
                message = getString(R.string.label_alert_camera_wireless_ssid_max_chars)
            }
        } else {
            title = getString(R.string.label_camera_wireless_saving_failed_title)
            message = getString(R.string.label_alert_camera_wireless_ssid_required)
        }

        callback?.onResult(success, title, message)
    }

    /**
     * Repeats the busy check because the validation callback runs between saveSettings and here.
     */
    private fun saveWirelessSettings(ssid: String?, password: String?, encrypt: WifiEncryption) {
        if (isBusy()) {
            return
        }

        when (settingsState.saveType) {
            RetrieveType.TOKEN           -> {
                // SAVING is set before sending; it is cleared in onSaveResult after the answer
                // comes back through onWirelessFailure.
                operationState = OperationState.SAVING
                val camModel: CameraModel = SessionManager.getInstance().devices
                camModel.setWirelessForCamera(settingsState.cameraType,
                                              settingsState.cameraToken, ssid, encrypt,
                                              password)
            }
            RetrieveType.CAMERA_SETTINGS -> {
                operationState = OperationState.SAVING
                SessionManager.getInstance().devices.setWireless(settingsState.cameraSettings,
                                                                 ssid, encrypt, password)
            }
            else                         -> {
            }
        }
    }

    /**
     * Maps a toolbar button index to an action: 0 goes back, 1 goes to the camera list, and any
     * other index throws when clicked.
     */
    class ToolbarClickListener(buttonIndex: Int,
                               source: WirelessSettingsActivity) :
            View.OnClickListener {
        private val index: Int = buttonIndex
        private val source: WirelessSettingsActivity = source


        override fun onClick(v: View?) {

            when (index) {
                0    -> source.onBackPressed()
                1    -> {
                    source.navigateToCameraList()
                }
                else -> throw NullPointerException()
            }
        }
    }

    companion object {

        /**
         * Static state shared by every instance; callers must fill it before starting the screen,
         * since handleIntentExtras reads nothing, and its values stay in place for later launches.
         */
        var settingsState = WirelessSettingsActivitySetup("", 0, false, "", "",
                                                          null, null, null, false, RetrieveType.NONE,
                                                          RetrieveType.NONE,
                                                          RetrieveType.NONE, SaveResponseAction.NONE,
                                                          SaveButtonType.NAV_SAVE_BUTTON
        )
    }
}
