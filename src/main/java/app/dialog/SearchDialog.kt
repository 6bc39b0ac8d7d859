/*
 * Modal dialog offering a searchable list of strings, a sticky entry and a manage button. Each tap
 * dismisses the dialog and then reports to the SearchListener. The init block calls initialize,
 * which sets up the buttons, fills the list through a SearchAdapter, scrolls to the current
 * searchText and attaches a text watcher and an ItemClickListener. show builds the dialog and
 * displays it through AppDialogs.callbacks using the activity's fragment manager.
 */
package app.dialog

import android.app.Activity
import android.content.res.Configuration
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import app.base.BaseActivity
import app.ids.ColorRes
import app.ids.LayoutIds
import app.ids.ViewIds
import app.log.AppLogger
import com.fenvotor.android.model.reseller.ResellerInfoModel
import com.fenvotor.android.view.CCDialog
import com.joanzapata.iconify.widget.IconTextView

class SearchDialog(activity: Activity,
                   var searchList: List<String>,
                   var searchText: String?,
                   var manageEnabled: Boolean,
                   var listener: SearchListener?)
    : CCDialog(activity) {

    /**
     * Callbacks fired after the dialog has dismissed itself: one for the manage button, one for a
     * list row and one for the sticky entry.
     */
    interface SearchListener {
        fun onManageLabels()
        fun onItemSelected(item: String?)
        fun onSearchClick()
    }

    companion object {
        fun show(activity: BaseActivity, searchList: List<String>, searchText: String?, manageEnabled: Boolean, listener: SearchListener?): SearchDialog {
            val dialog = SearchDialog(activity, searchList, searchText, manageEnabled, listener)
            AppDialogs.callbacks.show(activity.supportFragmentManager, dialog)
            return dialog
        }
    }

    init {
        // Runs after the constructor properties are set, so initialize can read manageEnabled,
        // listener, searchText and searchList.
        initialize(null)
    }

    override fun initialize(config: Configuration?) {

        super.initialize(config)

        val root = findViewById<View>(ViewIds.searchView)!!

        val manageButton = findViewById<View>(ViewIds.manageLabelsButton)!!
        // The enabled state follows manageEnabled, but a click handler is attached only when a
        // listener exists.
        manageButton.isEnabled = manageEnabled

        listener?.let { manageListener ->
            manageButton.setOnClickListener {
                dismiss()
                manageListener.onManageLabels()
            }
        }

        val sticky = root.findViewById<View>(ViewIds.sticky) as TextView

        // Highlight the sticky entry when it is the current selection
        if (searchText.equals(sticky.text.toString(), true)) {

            // The comparison above ignores case, and a null searchText never matches. The span
            // colours the whole text, from 0 to its length.
            val spannable = SpannableString(sticky.text)
            val color = if (ResellerInfoModel.hasAppTheme(context)) {
                ForegroundColorSpan(ResellerInfoModel.getAppTheme(context))
            } else {
                ForegroundColorSpan(AppLogger.getColor(context, ColorRes.main_app_button_color_normal))
            }

            spannable.setSpan(color, 0, spannable.length, 0)
            sticky.text = spannable
        }

        (root.findViewById<View>(ViewIds.imageButton) as IconTextView).visibility = View.INVISIBLE

        // With no listener the sticky entry is hidden, because a tap on it would have nothing to
        // call.
        listener?.let {
            sticky.setOnClickListener {
                dismiss()
                // Re-reads the listener property at click time instead of the captured value.
                listener!!.onSearchClick()
            }
        } ?: run {
            sticky.visibility = View.GONE
        }

        val listView = root.findViewById<View>(ViewIds.search_list_view) as ListView

        val adapter = SearchAdapter(listView.context, searchList, searchText, true, false)

        listView.adapter = adapter

        // getPosition gives -1 when searchText is null or not in the list, and then no scroll is
        // queued.
        val pos = adapter.getPosition(searchText)

        if (pos >= 0) {
            // Posted to the view's message queue, so it runs on a later pass, after the adapter
            // has been set.
            listView.post(ListScrollRunnable(listView, pos))
        }

        val searchView = root.findViewById<View>(ViewIds.search_edit_text) as EditText
        searchView.addTextChangedListener(SearchTextWatcher(listView, searchView))

        (root.findViewById<View>(ViewIds.indicator) as IconTextView).setOnClickListener(OwnerClickListener(this))
        listView.onItemClickListener = ItemClickListener(this)
        listView.adapter = adapter
    }

    override fun layoutRes(): Int {
        // This layout must contain every id that initialize looks up, because each lookup is
        // force-unwrapped or cast.
        return LayoutIds.cc_modal_search_view
    }
}
