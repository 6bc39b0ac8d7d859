/*
 * Shows one section of ItemState entries, and a footer tap toggles between the given settings
 * alone and those merged with defaultItems. On build, the entry at selectedIndex becomes
 * selectedItem and the list scrolls to it. Each toggle or selection rebuilds a SectionList and
 * reloads it. On selection the listener is told first; then, where allowedItems permits, the
 * previous selection moves into defaultItems and the new one out of it, and defaultItems is
 * re-sorted.
 */
package app.camera.paging.settings

import androidx.recyclerview.widget.RecyclerView
import app.camera.paging.SectionList
import app.camera.paging.SectionedAdapter
import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_SettingsKt.CCAdapter_Settings_Cell_Slider
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_SettingsKt.CCAdapter_Settings_Cell_Text
import com.fenvotor.android.obfuscation.viewholders.CCDataSourceSectionSettings

class SettingsListAdapter(
                          view: RecyclerView?,
                          settings: List<ItemState>,
                          var defaultItems: List<ItemState>?,
                          val allowedItems: List<ItemState>?,
                          selectedIndex: Int,
                          val listener: ItemObserver?)
        : SectionedAdapter(view, CCAdapter_Settings_Cell_Text, CCAdapter_Settings_Cell_Slider) {

    var expanded: Boolean = false
    var selectedItem: ItemState? = null

    init {
        // selectedIndex must be a valid index into settings, or this throws.
        selectedItem = settings[selectedIndex]
        val section = SectionWrapper(CCDataSourceSectionSettings(this, listener))
        val sectionList = SectionList()
        section.addEntries(settings)
        sectionList.add(section)
        this.reloadSections(sectionList)
        view?.scrollToPosition(selectedIndex)
    }

    override fun didSelectFooter() {
        expanded = !expanded

        val sectionList = SectionList()

        if (expanded) {
            val section = sectionAtIndex(0, true)
            if (section != null) {
                section.addEntries(defaultItems)
                // Sorted by width, then height, then reversed so the largest comes first:
                // 1280x720, 1920x1080 and 1280x960 come out as 1920x1080, 1280x960, 1280x720.
                val sorted = (section.getEntries() as List<ItemState>?)
                        ?.sortedWith(compareBy<ItemState>(ItemState::width, ItemState::height))
                        ?.asReversed()
                section.clearEntries()
                section.addEntries(sorted)
                sectionList.add(section)
            }
        }
        else {
            val section = sectionAtIndex(0, true)
            if (section != null) {
                // Collapsing takes the defaultItems back out, leaving only the other entries.
                section.removeEntries(defaultItems)
                sectionList.add(section)
            }
        }

        this.reloadSections(sectionList)

        // The listener hears of each toggle only after the reload.
        listener?.onItemLoaded(this)
    }

    override fun didSelectItem(data: Any?, path: CCIndexPath?) {
        listener?.onItemSelected(this, data as? ItemState)

        val list = defaultItems?.toMutableList()
        val oldSelected = selectedItem
        if (allowedItems != null && list != null && oldSelected != null) {
            // The old selection joins defaultItems only if it differs from the tapped data, is
            // allowed and is not already there.
            if (oldSelected != data && allowedItems.contains(oldSelected) && !list.contains(oldSelected)) {
                list.add(oldSelected)

                // while collapsed, the previously selected entry leaves the visible section
                if (!expanded) {
                    val sectionList = SectionList()
                    val section = sectionAtIndex(0, true)
                    if (section != null) {
                        section.removeEntry(oldSelected)
                        sectionList.add(section)

                        this.reloadSections(sectionList)
                    }
                }
            }
        }

        // A tap on data that is not an ItemState leaves selectedItem null.
        selectedItem = data as? ItemState

        if (allowedItems != null && list != null) {
            val selected = selectedItem
            if (selected != null) {
                if (allowedItems.contains(selected) && list.contains(selected)) {
                    list.remove(selected)
                }
            }
            // Keeps the same largest-first order the expanded section uses, so the next expand
            // merges consistently.
            defaultItems = list.sortedWith(compareBy<ItemState>(ItemState::width, ItemState::height)).asReversed()
        }

        this.reloadData()
    }
}
