/*
 * Shows a three-choice rating prompt through the shared CloudEvent dialog helper, with an empty
 * second text, and passes the choice to a RateAppDialogListener bound to the same activity.
 */
package app.ref

import app.base.BaseActivity
import app.dialog.CloudEvent
import com.fenvotor.android.R
import com.fenvotor.android.view.CCDialog

object RateDialog {
    fun showRateDialog(activity: BaseActivity) {
        val message = String.format(activity.getString(R.string.label_rate_please_rate))
        // Each option pairs a fixed key with its localized label, and the order of adding sets the
        // order passed to the helper.
        val dialogOptions = ArrayList<Any>()
        dialogOptions.add(CCDialog.StringPair("YES", activity.getString(R.string.label_rate_us_rate)))
        dialogOptions.add(CCDialog.StringPair("LATER", activity.getString(R.string.label_rate_us_later)))
        dialogOptions.add(CCDialog.StringPair("NO", activity.getString(R.string.label_rate_us_no_thanks)))
        CloudEvent.helper.show(
            activity,
            message,
            "",
            dialogOptions.toTypedArray(),
            RateAppDialogListener(activity)
        )
    }
}
