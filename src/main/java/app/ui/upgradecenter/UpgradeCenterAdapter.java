/*
 * Shows upgrade-center items as a list with one section. buildSection drops null items and, for
 * two page states, moves the matching items to the top before they become the section's entries.
 * Binding a cell fills it from its item and schedules a max-resolution snapshot for the item's id.
 * Detaching an upgrade cell cancels the snapshot for that id. refresh and refreshWithQuery rebuild
 * the single section and pass it to reloadSections, and findCellForItem finds the visible cell for
 * an item by id.
 */
package app.ui.upgradecenter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.camera.snapshot.SnapshotManager;
import app.upgrade.center.UpgradeCenterManager;
import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.cells.WirelessSettingsCellType;
import app.ids.LayoutIds;
import app.camera.paging.SectionList;
import app.camera.paging.SectionedAdapter;

import com.fenvotor.android.obfuscation.viewholders.ViewHolder_UpgradeCenterScreen;
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_UpgradeCenterScreen.ViewHolder_UpgradeCenterCell;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;

public class UpgradeCenterAdapter extends SectionedAdapter {

    /**
     * Section in which every row uses the shared cellViewType and every entry is an
     * UpgradeCenterItem.
     */
    public static class UpgradeCenterSection extends SectionedAdapter.TitledSection {

        public UpgradeCenterSection(@NotNull SectionedAdapter adapter, @Nullable String title) {
            super(adapter, title);
        }

        @NotNull
        @Override public WirelessSettingsCellType getCustomViewTypeAtPosition(int position) {
            return cellViewType;
        }

        /**
         * The copy keeps the same title and takes whatever adapter the weak reference holds at
         * that moment.
         */
        @NotNull
        @Override public Section makeCopy() {
            return new UpgradeCenterSection(weakReferenceAdapter.get(), title);
        }

        /**
         * Each entry must be an UpgradeCenterItem or the cast fails. The snapshot scheduled here
         * is cancelled by id in onViewDetachedFromWindow when the cell leaves the window.
         */
        @Override public void onBindItemViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
            super.onBindItemViewHolder(holder, position);

            UpgradeCenterItem item = (UpgradeCenterItem) entries.get(position);
            ((ViewHolder_UpgradeCenterScreen.ViewHolder_UpgradeCenterCell) holder).refreshWithItem(item, false);
            SnapshotManager.instance.schedule(item.getId(), item.getCameraQuality(SnapshotManager.ImageSize.MAX_RESOLUTION), null, null, null);
        }
    }

    /**
     * One static cell type, shared by every UpgradeCenterSection and also passed to the base
     * adapter in the constructor.
     */
    public static WirelessSettingsCellType cellViewType = new WirelessSettingsCellType(ViewHolder_UpgradeCenterCell.class, LayoutIds.upgrade_center_item_cell);
    /**
     * Page state that refresh and refreshWithQuery pass to buildSection.
     */
    @SuppressWarnings("WeakerAccess") public UpgradeCenterItem.UpgradePageType state;

    /**
     * state must not be null because its ordinal is read below. A null items list gives a section
     * with no entries.
     */
    @NotNull public final TitledSection buildSection(final UpgradeCenterItem.UpgradePageType state, UpgradeCenterManager.ItemList items) {
        UpgradeCenterSection section = new UpgradeCenterSection(this, null);
        ArrayList<UpgradeCenterItem> items2 = new ArrayList<>();
        if (items != null) {
            for (UpgradeCenterItem i : items) {
                if (i != null) items2.add(i);
            }
        }
        // depending on the page, the items that match its condition are moved to the top
        ArrayList<UpgradeCenterItem> upgradingCameras = new ArrayList<>();
        // Ordinal 1 moves the items flagged as upgrading, and ordinal 3 moves the items in the
        // incorrect-password firmware failure state. Any other ordinal keeps the list order
        // unchanged.
        switch (state.ordinal()) {
            case 1:
                for (int i = 0; i < items2.size(); i++) {
                    UpgradeCenterItem item = items2.get(i);
                    if (item.upgrading) {
                        upgradingCameras.add(item);
                    }
                }
                break;
            case 3:
                for (int i = 0; i < items2.size(); i++) {
                    UpgradeCenterItem item = items2.get(i);
                    if (item.properties.state == UpgradeCenterItem.UpgradeItemState.UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_PASSWORD_INCORRECT) {
                        upgradingCameras.add(item);
                    }
                }
                break;
        }
        // Removing the matches and reinserting them at index 0 keeps the relative order of both
        // groups. For example, with [A, B, C, D] where B and D match, the result is [B, D, A, C].
        if (upgradingCameras.size() > 0) {
            items2.removeAll(upgradingCameras);
            items2.addAll(0, upgradingCameras);
        }
        section.addEntries(items2);
        return section;
    }

    public UpgradeCenterAdapter(@NotNull RecyclerView itemView, UpgradeCenterItem.UpgradePageType state) {
        super(itemView, cellViewType);
        this.state = state;
    }

    /**
     * Only upgrade cells are handled. The item is held weakly, so if it is already gone no cancel
     * is sent.
     */
    @Override public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof ViewHolder_UpgradeCenterCell) {
            UpgradeCenterItem item =((ViewHolder_UpgradeCenterCell) holder).item.get();
            if (item != null) {
                SnapshotManager.instance.cancelEntry(item.getId());
            }
        }
    }

    // returns the visible cell that currently shows the given item, if any
    @Nullable public final ViewHolder_UpgradeCenterCell findCellForItem(RecyclerView rv, UpgradeCenterItem upgradeItem) {
        // Children are scanned only when the adapter has at least one section and position 0 maps
        // to a section.
        int count = getSectionCount();
        if (count > 0) {
            if (getSectionForPosition(0) != null) {

                int childCount = rv.getChildCount();
                // Only attached children are checked, so an item scrolled off screen returns null
                // even though it is in the list. The first cell whose item id equals upgradeItem's
                // id wins, and upgradeItem's id must not be null because equals is called on it.
                for (int i = 0; i < childCount; i++) {
                    View view = rv.getChildAt(i);
                    RecyclerView.ViewHolder holder = rv.getChildViewHolder(view);
                    if (holder instanceof ViewHolder_UpgradeCenterCell) {
                        ViewHolder_UpgradeCenterCell cell = (ViewHolder_UpgradeCenterCell) holder;
                        if (cell.item != null && cell.item.get() != null) {
                            UpgradeCenterItem item = cell.item.get();
                            if (item != null) {
                                if (upgradeItem.getId().equals(item.getId())) {
                                    return cell;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Passing null items makes buildSection return a section with no entries, and that section
     * replaces the current sections.
     */
    public void refresh() {
        SectionList sectionList = new SectionList();
        SectionWrapper section = new SectionWrapper(buildSection(state, null));
        sectionList.add(section);
        reloadSections(sectionList);
    }

    /**
     * Gets the items that match the page state and the query, limited to cameras the user has, and
     * shows them as the single section.
     */
    public void refreshWithQuery(String query) {
        UpgradeCenterManager.ItemList items = UpgradeCenterManager.getInstance().filterItems(state, query, null, UpgradeCenterManager.CameraFilter.USER_DOES_HAVE_CAMERA);
        SectionList sectionList = new SectionList();
        SectionWrapper section = new SectionWrapper(buildSection(state, items));
        sectionList.add(section);
        reloadSections(sectionList);
    }
}
