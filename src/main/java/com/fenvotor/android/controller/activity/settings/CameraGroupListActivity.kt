/*
 * Lists the user's camera labels in a recycler view and lets the user add new ones through a text
 * dialog. The activity registers itself with the session's user model in onCreate and unregisters
 * in onDestroy, so label changes made anywhere come back through onCameraLabelsUpdate. The
 * toolbar's plus button opens the dialog, whose callback calls addCameraLabel on the model. When
 * the model reports a successful add, the list is reloaded, the new entry is found by its
 * "label_id", and its detail screen is opened.
 */
package com.fenvotor.android.controller.activity.settings

import android.app.ActionBar
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseConnectivityActivity
import app.dialog.TextFieldDialog
import app.ids.LayoutIds
import app.ids.StringResources
import app.ids.ViewIds
import app.camera.session.SessionManager
import app.camera.add.Label
import app.net.ResultCode
import app.camera.paging.cameragroup.CameraGroupListAdapter
import app.camera.paging.cameragroup.CameraGroupListItem
import com.fenvotor.android.model.user.UserModel
import com.fenvotor.android.view.CCDialog
import com.joanzapata.iconify.widget.IconTextView
import app.log.AppLogger

class CameraGroupListActivity : BaseConnectivityActivity(), UserModel.CameraLabelsUpdateListener {

    /**
     * Stays null until updateLogoVisibility runs, so every adapter?. call before that does
     * nothing.
     */
    private var adapter: CameraGroupListAdapter? = null

    /**
     * Resolved lazily on first access, so it must not be read before the layout is set.
     */
    private val recyclerview: RecyclerView by AppLogger.bindView(this, ViewIds.recyclerview)


    override fun handleIntentExtras(extras: Bundle?) {
    }

    override fun getLayoutResId(): Int = LayoutIds.activity_camera_group_list

    /**
     * Reuses a shared toolbar layout: the back and plus icons are wired to ToolbarClickListener,
     * and the badge, second right button and group selector are hidden.
     */
    override fun setupActionBar(bar: ActionBar?) {
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true)
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
            bar.setCustomView(LayoutIds.upgrade_center_toolbar)
            val backButton = bar.customView.findViewById<IconTextView>(ViewIds.back_button)!!
            backButton.setText(this.getString(StringResources.fa_chevron_left), TextView.BufferType.NORMAL)
            val menuReminderIcon = bar.customView.findViewById<TextView>(ViewIds.badgeIcon) as TextView
            menuReminderIcon.visibility = View.GONE
            // Action 0 calls onReset, action 1 opens the add-label dialog; any other action code
            // throws when clicked.
            backButton.setOnClickListener(ToolbarClickListener(action = 0, target = this))
            val rightButton = bar.customView.findViewById<IconTextView>(ViewIds.right_button)!!
            rightButton.setText(this.getString(StringResources.fa_plus), TextView.BufferType.NORMAL)
            rightButton.setOnClickListener(ToolbarClickListener(action = 1, target = this))
            val rightButton2 = bar.customView.findViewById<IconTextView>(ViewIds.right_button_2)!!
            rightButton2.visibility = View.GONE
            val title = bar.customView.findViewById<TextView>(ViewIds.title)
            title?.setText(this.getString(StringResources.action_manage_labels))
            val groupDivider = bar.customView.findViewById<IconTextView>(ViewIds.groupSelectorIcon)!!
            groupDivider.visibility = View.GONE
            // Blanks the activity title, so the only visible title is the text set in the custom
            // view.
            this.title = ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sessionManager = SessionManager.getInstance()
        val model = sessionManager?.user
        // Without a signed-in user nothing is registered, and this screen then receives no label
        // updates.
        model?.addCameraLabelsUpdateListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        val sessionManager = SessionManager.getInstance()
        val model = sessionManager?.user
        // Unregistering here keeps the model from calling back into a destroyed activity.
        model?.removeCameraLabelsUpdateListener(this)
    }

    override fun updateLogoVisibility() {
        super.updateLogoVisibility()
        // The adapter is built here, not in onCreate; it takes this activity so it can call back
        // into it, for example to open a detail screen.
        adapter = CameraGroupListAdapter(recyclerview, this)
    }

    fun openCameraGroupDetail(label: CameraGroupListItem?) {
        CameraGroupDetailActivity.start(this, label)
    }

    override fun onCameraLabelsUpdate(
        resultCode: ResultCode?,
        type: UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType?,
        label: Label?
    ) {
        // Only a SUCCESS result reloads the list; failures never refresh it.
        if (resultCode === ResultCode.SUCCESS) {
            adapter?.reloadData()
            if (type != null) {
                when (type) {
                    UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType.ADD -> {
                        adapter?.reloadData()

                        // Look up the list entry of the newly added label to open its details
                        var addedLabel: CameraGroupListItem? = null
                        // Only section 0 is searched, and only when the model passed the added
                        // label; with a null label the loop never runs and no detail screen opens.
                        val iterator =
                            if (label != null) adapter?.entriesForSection(0)?.iterator() else null
                        while (iterator != null && iterator.hasNext()) {
                            val item =
                                iterator.next() as? CameraGroupListItem
                            if (item is CameraGroupListItem) {
                                // Entries are matched by comparing the "label_id" value of the
                                // list item with that of the added label, both read as strings.
                                val labelId = item.cameraGroup["label_id"] as String
                                if (labelId == label!!.get("label_id") as String) {
                                    addedLabel = item
                                    break
                                }
                            }
                        }

                        // If no entry matched, for example because the reloaded data does not
                        // contain it yet, the screen simply stays on the list.
                        addedLabel?.let { openCameraGroupDetail(it) }
                    }
                    else -> {
                    }
                }
            }
        } else {
            // On failure, only an ADD shows an alert; other types and a null type are ignored.
            when (type) {

                UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType.ADD -> {
                    showAlertMessage(
                        getString(StringResources.Error_Add_Title),
                        getString(StringResources.Error_Add_Description)
                    )
                }
                else -> {
                }
            }
        }
    }

    // action 0 is the back button, action 1 the add button
    private class ToolbarClickListener(
        private val action: Int,
        private val target: Any
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (action) {
                0 -> {
                    (target as CameraGroupListActivity).onReset()
                }
                1 -> {
                    onAddButtonClicked(target as CameraGroupListActivity)
                }
                else -> {
                    throw NullPointerException()
                }
            }
        }
    }

    private class CameraLabelNameListener(private val model: UserModel) :
        TextFieldDialog.TextFieldCallback {
        override fun onSubmit(confirmed: Boolean, textFieldId: String?, textFieldText: String?) {
            // Empty text is ignored, but whitespace counts: a single space has length 1 and is
            // sent as a new label.
            if (confirmed && textFieldText!!.length > 0) {
                model.addCameraLabel(textFieldText)
            }
        }
    }

    /**
     * The dialog only opens once the model has loaded its labels and is not refreshing; otherwise
     * the tap does nothing.
     */
    private fun showAddLabelDialog() {
        val model =
            SessionManager.getInstance()!!.user ?: return
        if (model.isRefreshing || !model.isCameraLabelsLoaded) {
            return
        }
        val buttonTitles = ArrayList<CCDialog.StringPair>()
        val pair2 = CCDialog.StringPair(
            "ADD",
            this.getString(StringResources.Add)
        )
        buttonTitles.add(pair2)
        this.showDialog(
            this.getString(StringResources.label_camera_labels_add_camera_label),
            this.getString(StringResources.label_camera_labels_add_camera_label_message),
            buttonTitles,
            TextFieldDialog.TextFieldType.TEXTFIELD_DIALOG_TYPE_DEFAULT,
            this.getString(StringResources.addGroupHint),
            CameraLabelNameListener(
                model
            )
        )
    }

    companion object {
        /**
         * The static entry point lets the nested ToolbarClickListener reach the private
         * showAddLabelDialog.
         */
        fun onAddButtonClicked(activity: CameraGroupListActivity) {
            activity.showAddLabelDialog()
        }
    }
}
