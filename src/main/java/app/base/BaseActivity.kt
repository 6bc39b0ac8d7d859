/*
 * Provides a base FragmentActivity that runs a fixed setup sequence in onCreate and gives
 * subclasses open hooks to override. onCreate handles intent extras, sets the layout, updates the
 * logo, configures the action bar, sets up views and finally the orientation. onStart and onStop
 * report to Google Analytics when a boolean resource enables it. Two flags record whether a pause
 * or stop came from a configuration change and are passed to the matching hooks. The alert and
 * progress helpers forward to dialog classes, and their shorter overloads fill in default button
 * labels, durations and the content view as parent.
 */
package app.base

import android.app.ActionBar
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.dialog.OkDialog
import app.dialog.TextFieldDialog
import app.dialog.TwoButtonDialog
import app.ids.StringResources
import app.ids.ViewIds
import com.fenvotor.android.FenvotorApplication
import com.fenvotor.android.view.CCDialog
import com.fenvotor.android.view.CCDialogSpinner
import com.fenvotor.android.view.CCView
import app.log.AppLogger
import androidx.fragment.app.FragmentActivity

open class BaseActivity : FragmentActivity() {
    /**
     * Nullable, so updateLogoVisibility does nothing when the binding yields no view.
     */
    private val logo_image_small: View? by AppLogger.bindView(this, ViewIds.logo_image_small)
    /**
     * Set in onPause from isChangingConfigurations and passed to onResumeChanged. It is then
     * cleared, so an ordinary later resume reports false.
     */
    var wasChangingConfigs = false
    /**
     * Set in onStop and passed to onConfigChanged, then cleared again in onStart after onRefresh
     * has run.
     */
    var changingConfigs = false

    /**
     * A value of 0, or any non-positive value, makes initLayout skip setContentView, leaving the
     * subclass to build its own content.
     */
    open fun getLayoutResId(): Int {
        return 0
    }

    /**
     * On tablets the system decides the orientation; on other devices the sensor may rotate only
     * between the two portrait directions.
     */
    open fun getPreferredOrientation(): Int {
        return if (CCView.isTablet())
            android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        else
            android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
    }

    open fun handleIntentExtras(extras: Bundle?) {}

    open fun isFullscreen(): Boolean {
        return false
    }

    open fun onSetupViews() {}

    open fun hasActionBar(): Boolean {
        return true
    }

    open fun onRefresh() {}

    /**
     * Runs the default back behaviour, then plays the reverse of the push_left_in/fadeout pair
     * used by startActivityWithTransition.
     */
    open fun onReset() {
        super.onBackPressed()
        overridePendingTransition(app.ids.AnimRes.fadein, app.ids.AnimRes.push_right_out)
    }

    open fun onResumeChanged(isChangingConfigurations: Boolean) {}

    open fun onPauseChanged(isChangingConfigurations: Boolean) {}

    open fun onConfigChanged(isChangingConfigurations: Boolean) {}

    open fun setupActionBar(actionBar: ActionBar?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (resources.getBoolean(app.ids.BoolIds.GOOGLE_ANALYTICS_ENABLED)) {
            (application as FenvotorApplication).getTracker(FenvotorApplication.TrackerId.APP_TRACKER)
        }
        // Extras are handled first, so that getLayoutResId, setupActionBar and onSetupViews
        // overrides can depend on values read from the intent.
        this.handleIntentExtras(intent.extras)
        initLayout()
        updateLogoVisibility()
        this.setupActionBar(actionBar)
        onSetupViews()

        // The orientation request is made last, after every view hook has run.
        requestedOrientation = getPreferredOrientation()
    }

    override fun onPause() {
        super.onPause()
        // Captured before the hook runs, so onPauseChanged and the following onResumeChanged see
        // the same value.
        wasChangingConfigs = isChangingConfigurations
        onPauseChanged(wasChangingConfigs)
    }

    override fun onResume() {
        super.onResume()
        onResumeChanged(wasChangingConfigs)
        wasChangingConfigs = false
    }

    override fun onStart() {
        super.onStart()
        if (resources.getBoolean(app.ids.BoolIds.GOOGLE_ANALYTICS_ENABLED)) {
            val analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this)
            analytics.reportActivityStart(this)
        }
        onRefresh()

        changingConfigs = false
    }

    override fun onStop() {
        super.onStop()
        if (resources.getBoolean(app.ids.BoolIds.GOOGLE_ANALYTICS_ENABLED)) {
            val analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this)
            analytics.reportActivityStop(this)
        }

        changingConfigs = isChangingConfigurations
        onConfigChanged(changingConfigs)
    }

    /**
     * Only positive resource ids are inflated.
     */
    fun initLayout() {
        val layoutId = getLayoutResId()
        if (layoutId > 0) {
            setContentView(layoutId)
        }
    }

    // The small logo is only shown in reseller builds
    open fun updateLogoVisibility() {
        val isReseller = resources.getBoolean(app.ids.BoolIds.RESELLER_APP)
        logo_image_small?.visibility = if (isReseller) View.VISIBLE else View.GONE
    }

    /**
     * Returns the android.R.id.content frame of the window. addSubview and removeSubview add or
     * remove children directly on this frame.
     */
    fun getContentView(): ViewGroup {
        return window.decorView.findViewById<View>(android.R.id.content) as ViewGroup
    }

    fun addSubview(view: View?) {getContentView().addView(view) }

    fun removeSubview(view: View?) {getContentView().removeView(view) }

    /**
     * Removing and then re-adding appends the view as its parent's last child, which draws above
     * its siblings. A view without a ViewGroup parent is left unchanged.
     */
    fun bringSubviewToFront(view: View) {
        val parent = view.parent as? ViewGroup
        parent?.let {
            it.removeView(view)
            it.addView(view)
        }
    }

    /**
     * Re-adding at index 0 makes the view the first child, so it draws beneath its siblings.
     */
    fun sendSubviewToBack(view: View) {
        val parent = view.parent as? ViewGroup
        parent?.let {
            it.removeView(view)
            it.addView(view, 0)
        }
    }

    fun startActivityWithTransition(activityClass: Class<*>, marker: FenvotorApplication.Marker?) {
        // The marker is stored on the application singleton before the launch, because the intent
        // below carries no extras.
        FenvotorApplication.instance.task = marker

        val intent = Intent(this, activityClass)
        startActivity(intent)
        overridePendingTransition(app.ids.AnimRes.push_left_in, app.ids.AnimRes.fadeout)
    }

    fun showDialog(title: String?, message: String?, buttonPairs: List<CCDialog.StringPair>, type: TextFieldDialog.TextFieldType, currentValue: String?, callback: TextFieldDialog.TextFieldCallback?) {
        TextFieldDialog.show(this, title, message, buttonPairs, null, type, currentValue, callback)
    }

    fun showAlert(title: String?, message: String?, callback: View.OnClickListener?) {
        OkDialog.showOkDialog(this, title, message, callback)
    }

    fun showAlertMessage(title: String?, message: String?) {
        showAlert(title, message, null)
    }

    /**
     * The confirm helpers chain down to showTitledConfirmAlertWithLabels. The shorter ones pass
     * the cancel and ok string resources as labels and a null subtitle.
     */
    fun showConfirmAlert(title: String?, message: String?, callback: OkDialog.ResultCallback?) {
        showConfirmAlertWithLabels(title, message, callback, getString(StringResources.label_alert_cancel), getString(StringResources.label_alert_ok))
    }

    fun showConfirmAlertWithLabels(title: String?, message: String?, callback: OkDialog.ResultCallback?, cancelLabel: String?, okLabel: String?) {
        showTitledConfirmAlertWithLabels(title, message, null, callback, cancelLabel, okLabel)
    }

    fun showTitledConfirmAlert(title: String?, message: String?, subtitle: String?, callback: OkDialog.ResultCallback?) {
        showTitledConfirmAlertWithLabels(title, message, subtitle, callback, getString(StringResources.label_alert_cancel), getString(StringResources.label_alert_ok))
    }

    fun showTitledConfirmAlertWithLabels(title: String?, message: String?, subtitle: String?, callback: OkDialog.ResultCallback?, cancelLabel: String?, okLabel: String?) {
        TwoButtonDialog.show(this, title, message, subtitle, callback, cancelLabel, okLabel)
    }

    fun showProgressTimed(title: String?, message: String?, animated: Boolean, duration: Float) {
        showSpinner(title, message, animated, duration, findViewById(android.R.id.content))
    }

    fun showProgress(title: String?, message: String?, animated: Boolean) {
        // A duration of 0 is passed on to CCDialogSpinner.showSpinner.
        showProgressTimed(title, message, animated, 0f)
    }

    fun showBlockingProgressTimed(title: String?, message: String?, animated: Boolean, seconds: Float) {
        showBlockingProgressIn(title, message, animated, seconds, findViewById(android.R.id.content))
    }

    fun showBlockingProgress(title: String?, message: String?, animated: Boolean) {
        // A duration of -1 makes showBlockingProgressIn create the blocking spinner without
        // starting a timed one.
        showBlockingProgressTimed(title, message, animated, -1f)
    }

    fun showBlockingProgressIn(title: String?, message: String?, animated: Boolean, seconds: Float, parent: ViewGroup?) {
        // The parent!! assertion throws when the parent is null, for example when findViewById
        // finds no content view. The title and message are written even when null.
        val spinnerDialog = CCDialogSpinner.getOrCreate(parent!!, if (animated) CCDialogSpinner.AnimationType.FADE else CCDialogSpinner.AnimationType.NONE, null, true)
        if (spinnerDialog != null) {
            spinnerDialog.labelView?.text = title
            spinnerDialog.descriptionView?.text = message
        }

        // Example: with seconds = 2, showSpinner also runs with duration 2; with seconds = -1 it
        // does not. Null texts are passed so that the labels set above are kept.
        if (seconds >= 0) {
            showSpinner(null, null, animated, seconds, parent)
        }
    }

    fun showSpinner(title: String?, message: String?, animated: Boolean, seconds: Float, parent: ViewGroup?) {
        val spinnerDialog = CCDialogSpinner.showSpinner(parent!!, if (animated) CCDialogSpinner.AnimationType.FADE else CCDialogSpinner.AnimationType.NONE, seconds, null)
        if (spinnerDialog != null) {
            // Only non-null texts overwrite the labels, so a spinner reused with null texts keeps
            // its earlier labels.
            if (spinnerDialog.labelView != null && title != null) {
                spinnerDialog.labelView.text = title
            }
            if (spinnerDialog.descriptionView != null && message != null) {
                spinnerDialog.descriptionView.text = message
            }
        }
    }

    fun onFieldUpdated(title: String?, message: String?) {
        showProgress(title, message, true)
    }

    fun showBlockingMessage(title: String?, message: String?) {
        showBlockingProgress(title, message, true)
    }
}
