/*
 * Shows the current user's camera labels as rows in a RecyclerView and hands a tapped row to the
 * owning activity to open its detail. reloadData builds a fresh SectionList on every call, holding
 * a single CameraGroupSection with one CameraGroupListItem per label. That section shows no header
 * or footer and binds each row by passing its entry to the cell's setup.
 */
package app.camera.paging.cameragroup

import androidx.recyclerview.widget.RecyclerView
import app.camera.paging.SectionList
import app.camera.paging.SectionedAdapter
import app.camera.session.SessionManager
import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.controller.activity.settings.CameraGroupListActivity
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_CameraGroupKt.CVTCameraGroupListItemCell
import com.fenvotor.android.obfuscation.viewholders.CameraGroupListItemCell

class CameraGroupListAdapter(recyclerView: RecyclerView, parent: CameraGroupListActivity) : SectionedAdapter(recyclerView, CVTCameraGroupListItemCell) {

    var activity: CameraGroupListActivity = parent

    init {
        // Fills the rows as soon as the adapter is built, so the first layout already has data.
        reloadData()
    }

    override fun reloadData() {
        val sections = SectionList()
        val section = CameraGroupSection(this)
        // If any step of this chain is null, the loop is skipped and an empty section is still
        // added, so the list shows no rows.
        val cameraLabels = SessionManager.instance?.user?.user?.cameraLabels
        if (cameraLabels != null) {
            for (cameralabel in cameraLabels) {
                section.addEntry(CameraGroupListItem(cameralabel))
            }
        }
        sections.add(SectionWrapper(section))
        this.reloadSections(sections)
    }

    override fun didSelectItem(data: Any?, path: CCIndexPath?) {
        // Data that is not a CameraGroupListItem reaches the activity as null.
        activity.openCameraGroupDetail(data as? CameraGroupListItem)
    }

    class CameraGroupSection(adapter: SectionedAdapter?) : TitledSection(adapter, null) {

        override fun makeCopy(): SectionedAdapter.Section {
            return CameraGroupSection(weakReferenceAdapter.get())
        }

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            super.onBindItemViewHolder(holder, position)
            // The entry is cast without a check, so only CameraGroupListItem entries may be added
            // to this section.
            val item = this.entries[position] as CameraGroupListItem
            (holder as? CameraGroupListItemCell)?.setup(item)
        }

        override fun shouldShowHeader(): Boolean {
            return false
        }

        override fun shouldShowFooter(): Boolean {
            return false
        }

        override fun getCustomViewTypeAtPosition(position: Int): io.github.luizgrp.sectionedrecyclerviewadapter.CustomViewType {
            return CVTCameraGroupListItemCell
        }
    }
}
