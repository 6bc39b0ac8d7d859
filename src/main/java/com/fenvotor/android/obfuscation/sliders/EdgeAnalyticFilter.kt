/*
 * Shows a sliding overlay with a checkable list of filter items and close and check-all buttons,
 * and reports changes to a listener. The caller passes the listener and the items in the data map
 * under "listener" and "items". initialize finds and colours the views and wires the buttons, then
 * calls setup, which builds the adapter over the recycler view. Check-all asks the listener which
 * state to apply, pushes that state into every row, then fires onFilterUpdated.
 */
package com.fenvotor.android.obfuscation.sliders

import android.content.res.Configuration
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseActivity
import app.ids.LayoutIds
import app.ids.StringResources
import app.ids.ViewIds
import app.playback.overlay.SlidingOverlayView
import app.ref.AppUtils
import com.fenvotor.android.obfuscation.viewholders.CCAdapterEdgeAnalyticFilter
import com.fenvotor.android.obfuscation.viewholders.EdgeAnalyticFilterItem
import com.fenvotor.android.view.CCView
import com.joanzapata.iconify.widget.IconButton

class EdgeAnalyticFilter(activity: BaseActivity?, id: Int, data: HashMap<String, Any>) : SlidingOverlayView(activity, id, data) {

    var listener: EdgeAnalyticFilterListener? = null
    /**
     * Callbacks the overlay raises; the result of onFilterCheckAllClick is the checked state
     * applied to every item.
     */
    interface EdgeAnalyticFilterListener {
        fun onFilterCloseButtonClicked()
        fun onFilterCheckAllClick(): Boolean
        fun onFilterUpdated()
    }

    var line: View? = null
    var recyclerView: RecyclerView? = null
    var adapter: CCAdapterEdgeAnalyticFilter? = null

    var closeButton: IconButton? = null
    var checkAllButton: IconButton? = null

    var aTitle : TextView? = null

    override fun initialize(config: Configuration?)  {
        super.initialize(config)
        CCView.skin(this)

        this.line = findViewById(ViewIds.line)
        this.aTitle = findViewById(ViewIds.aTitle)
        this.recyclerView = findViewById(ViewIds.recyclerView)
        this.closeButton = findViewById(ViewIds.closeButton)
        this.checkAllButton = findViewById(ViewIds.checkAllButton)

        this.aTitle?.text = AppUtils.getAppString(StringResources.edge_analytic_filter_title)

        this.aTitle?.setTextColor(CCView.BodyTextColor())

        this.closeButton?.setTextColor(CCView.BodyTextColor())
        this.closeButton?.setOnClickListener { override ->
            this.onCloseClick()
        }

        this.checkAllButton?.setTextColor(CCView.BodyTextColor())
        this.checkAllButton?.setOnClickListener { override ->
            this.onCheckAllClick()
        }
        this.line?.setBackgroundColor(CCView.BodyTextColor())

        adapter?.onCreateView(recyclerView)

        // Both entries must be present with these types, or the casts throw; list entries that are
        // not EdgeAnalyticFilterItem are dropped silently.
        val listener = data["listener"] as EdgeAnalyticFilterListener
        val tempList = data["items"] as List<*>
        val items = ArrayList<EdgeAnalyticFilterItem>()
        tempList.forEach { item ->
            if (item is EdgeAnalyticFilterItem) { items.add(item) }
        }
        this.setup(listener, items)
    }

    private fun onCloseClick() {
        listener?.onFilterCloseButtonClicked()
    }

    private fun onCheckAllClick() {
        if (listener != null) {
            adapter?.setCheck(listener!!.onFilterCheckAllClick())
            listener?.onFilterUpdated()
        }
    }
    private fun setup(listener: EdgeAnalyticFilterListener, items: List<EdgeAnalyticFilterItem>) {
        this.listener = listener
        // The recycler view must have been found in the layout, or the !! throws.
        adapter = CCAdapterEdgeAnalyticFilter(recyclerView!!, items)
        // Fires once so the listener sees the initial selection before any user input.
        listener.onFilterUpdated()
    }

    override fun layoutRes(): Int {
        return LayoutIds.edge_analytic_filter
    }

}
