/*
 * Shows the filter items as one multi-select section and keeps each item's enabled flag equal to
 * its row's selection. Selecting or deselecting a row sets the flag, redraws the list and tells
 * that item's own listener. setCheck sets every flag at once without notifying anyone.
 */
package com.fenvotor.android.obfuscation.viewholders

import androidx.recyclerview.widget.RecyclerView
import app.camera.paging.SectionList
import app.camera.paging.SectionedAdapter
import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_EdgeAnalyticFilterKt.FilterCell

class CCAdapterEdgeAnalyticFilter(recyclerView: RecyclerView, items: List<EdgeAnalyticFilterItem>) :
    SectionedAdapter(recyclerView, SectionedAdapter.SelectionMode.MULTI, FilterCell) {

    init {
        populate(items)
    }

    private fun populate(items: List<EdgeAnalyticFilterItem>) {
        val list = SectionList()
        val section = FilterItemSection(this, "Selector")
        for (item in items) {
            section.addEntry(item, item.enabled)
        }
        list.add(SectionWrapper(section))
        this.reloadSections(list)
    }

    fun setCheck(check: Boolean) {
        // Assumes the single section built by populate sits at position 0; the !! throws if it
        // does not.
        val section = getSectionForPosition(0) as FilterItemSection?
        section!!.entries.forEach { item ->
            val typedItem = item as EdgeAnalyticFilterItem
            typedItem.enabled = check
        }
        this.notifyDataSetChanged()
    }

    override fun didSelectItem(data: Any?, path: CCIndexPath?) {
        super.didSelectItem(data, path)
        val item = data as EdgeAnalyticFilterItem
        // The flag is set before the redraw and the callback, so both see the new state.
        item.enabled = true
        this.notifyDataSetChanged()
        item.listener?.onFilterUpdated()
    }

    override fun didDeselectItem(data: Any?, path: CCIndexPath?) {
        val item = data as EdgeAnalyticFilterItem
        item.enabled = false

        this.notifyDataSetChanged()

        item.listener?.onFilterUpdated()
    }
}
