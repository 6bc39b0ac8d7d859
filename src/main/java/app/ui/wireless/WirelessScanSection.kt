/*
 * Shows scanned wireless networks as a single-selection list made of one section without header or
 * footer. The list starts empty, and updateEntries replaces it wholesale with each new result.
 * Selecting a row hands the entry to the settings activity and rebinds every row of section 0, so
 * that only the selected row is drawn as selected. showScanProgress overlays a spinner stretched
 * over the whole parent layout, labelled with the scan title.
 */
package app.ui.wireless

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import app.camera.paging.SectionList
import app.camera.paging.SectionedAdapter
import app.ids.StringResources
import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.controller.activity.camera.wireless.WirelessSettingsActivity
import com.fenvotor.android.obfuscation.viewholders.CCWirelessListEntryCell
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_WirelessSettingsKt
import com.fenvotor.android.view.CCDialogSpinner

class WirelessScanSection(
    recyclerView: RecyclerView,
    val parentLayout: ConstraintLayout,
    private val settingsActivity: WirelessSettingsActivity?,
) :
    SectionedAdapter(recyclerView, SectionedAdapter.SelectionMode.SINGLE, ViewHolder_WirelessSettingsKt.CCWirelessListEntryCustomView) {
    init {
        // Gives the adapter one empty section before any scan results arrive.
        updateEntries(null)
    }

    fun showScanProgress() {
        val resourceString = getStringResource(StringResources.WirelessScreen_ScanProcess_Title)
        val spinnerDialog = CCDialogSpinner.getOrCreate(
            parentLayout, CCDialogSpinner.AnimationType.FADE, null, false
        )
        // ConstraintSet connections need a real view id. One is generated only when missing, so a
        // reused spinner keeps its id.
        if (spinnerDialog.id == View.NO_ID) {
            spinnerDialog.id = View.generateViewId()
        }
        spinnerDialog.layoutParams =
            ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        // Pin the spinner to all four edges of the parent layout
        ConstraintSet().run {
            // Cloning first copies the current constraints of every child, so applyTo changes only
            // the spinner's edges.
            clone(parentLayout)
            connect(spinnerDialog.id, ConstraintSet.TOP, parentLayout.id, ConstraintSet.TOP, 0)
            connect(spinnerDialog.id, ConstraintSet.RIGHT, parentLayout.id, ConstraintSet.RIGHT, 0)
            connect(spinnerDialog.id, ConstraintSet.BOTTOM, parentLayout.id, ConstraintSet.BOTTOM, 0)
            connect(spinnerDialog.id, ConstraintSet.LEFT, parentLayout.id, ConstraintSet.LEFT, 0)
            applyTo(parentLayout)
        }
        spinnerDialog.labelView.text = resourceString
    }

    /**
     * Passing null yields a single empty section; entries are never merged with earlier ones.
     */
    fun updateEntries(entries: List<CCWirelessListEntry?>?) {
        val newSections = SectionList()
        val entriesSection = EntriesSection(this)
        entries?.let {
            entriesSection.addEntries(it)
        }
        newSections.add(SectionWrapper(entriesSection))
        reloadSections(newSections)
    }

    override fun didSelectItem(item: Any?, indexPath: CCIndexPath?) {
        // An item that is not a CCWirelessListEntry arrives at fillFromNetwork as null.
        val entry = item as? CCWirelessListEntry
        settingsActivity?.fillFromNetwork(entry)
        // Every row of section 0 is rebound so the old highlight is cleared and the new one drawn.
        // Items with no position are skipped.
        val previousItems = entriesForSection(0)
        if (previousItems != null) {
            for (item in previousItems) {
                val newIndexPath = positionForItem(item)
                newIndexPath?.let {
                    updateItemAtIndexPath(it)
                }
            }
        }
    }

    class EntriesSection(adapter: SectionedAdapter?) : TitledSection(adapter, null) {
        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            super.onBindItemViewHolder(holder, position)

            // This cast throws if the section holds any other item type.
            val entry = entries[position] as CCWirelessListEntry
            val entryCell = holder as? CCWirelessListEntryCell
            val selectedObjects = selectedObjects()
            var isSelected = false
            // Only the first selected object counts, and only its row is compared. Example: with
            // the selected item at row 2, only the cell bound at position 2 gets isSelected true.
            if (selectedObjects != null && selectedObjects.isNotEmpty()) {
                val selectedItem = selectedObjects.getOrNull(0)
                val selectedIndex = weakReferenceAdapter.get()?.positionForItem(selectedItem)
                isSelected = selectedIndex?.row == position
            }
            entryCell?.initialize(entry, isSelected)
        }

        override fun makeCopy(): Section? {
            // Builds a fresh section on the same adapter, if it is still reachable, without
            // passing on any entries.
            return EntriesSection(weakReferenceAdapter.get())
        }

        override fun getCustomViewTypeAtPosition(position: Int): io.github.luizgrp.sectionedrecyclerviewadapter.CustomViewType? {
            return ViewHolder_WirelessSettingsKt.CCWirelessListEntryCustomView
        }

        override fun shouldShowHeader(): Boolean {
            return false
        }

        override fun shouldShowFooter(): Boolean {
            return false
        }
    }
}
