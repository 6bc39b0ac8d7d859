/*
 * Decides, on each run of this callback, whether to ask the user to rate the app. If the cameras
 * are not loaded yet, it loads them, refreshes the views and stops there. Otherwise it goes on
 * only when the rating resource flag is on and the user is not a free user. In that case it counts
 * down a stored counter and, when the counter reaches zero, shows a Yes/No dialog through
 * CloudEvent.helper, with a FeedbackDialogListener handling the answer.
 */
package app.camera.settings

import android.content.Context
import com.fenvotor.android.R
import app.dialog.CloudEvent
import app.camera.session.SessionManager as Model
import app.ref.FeedbackDialogListener
import app.ref.PrefsStore
import app.ref.AppUtils.Callback
import com.fenvotor.android.controller.activity.camera.CamerasActivity
import com.fenvotor.android.model.user.User
import com.fenvotor.android.model.user.UserModel
import com.fenvotor.android.view.CCDialog

class RateAppTask(val activity: CamerasActivity, val parentActivity: CamerasActivity) : Callback {

    override fun run() {
        // On this branch the rating check is skipped for the whole run; the run only loads and
        // redraws.
        if (!CamerasActivity.isLoaded(activity))
        {
            activity.loadCameras()
            activity.updateViews()
            return
        }
        val context: Context = Model.getInstance().context
        val shouldRate = context.resources.getBoolean(R.bool.APP_RATING_SUPPORTED)
        var showRateDialog = false
        if (shouldRate) {
            val userModel: UserModel = Model.getInstance().userModel
            val user: User = userModel.user
            val isFree = user.isFreeUser
            if (!isFree)
                showRateDialog = true
        }
        if (!showRateDialog)
            return

        // The counter and dialog run only while the stored flag differs from this fixed string; a
        // missing flag reads as the empty default and so counts as different.
        val rateAppFlag = PrefsStore.INSTANCE.get<Any?>("rateAppByVersion", "") as String?
        if (rateAppFlag != "3.5.5.3") {
            // Check count
            val key2 = "showAlertCountByVersion"
            val alertCount = PrefsStore.INSTANCE.get<Any?>(key2, 10) as Int
            // The counter defaults to 10, drops by one on each qualifying run and never goes below
            // 0. Reads of 10, 9, … mean the tenth run stores 0 and shows the dialog, and every
            // later run also computes 0 and shows it again.
            val degradedCount = Math.max(0, alertCount - 1)
            PrefsStore.INSTANCE.put(key2, degradedCount)
            if (degradedCount == 0) {
                val format = parentActivity.getString(R.string.label_rate_service_provider_format)
                val messageText = String.format(format, parentActivity.getString(R.string.app_name))
                var list = ArrayList<Any>()
                // Two buttons, keyed "YES" and "NO", with localized labels, passed to the dialog
                // as an array.
                list.add(CCDialog.StringPair("YES", parentActivity.getString(R.string.label_rate_us_rate)))
                list.add(CCDialog.StringPair("NO", parentActivity.getString(R.string.label_rate_us_no_thanks)))

                val listener = FeedbackDialogListener(parentActivity)
                CloudEvent.helper.show(parentActivity, messageText, "", list.toTypedArray(), listener)
           }
        }
    }
}
