package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.camera.paging.SectionedAdapter;
import app.camera.paging.settings.ItemObserver;
import app.camera.paging.settings.ItemState;
import app.camera.paging.settings.ItemType;
import app.camera.paging.settings.SettingsListAdapter;
import app.cells.WirelessSettingsCellType;
import app.ids.LayoutIds;
import app.ids.StringResources;

/**
 * The one section of a SettingsListAdapter: a slider row for a RANGE item, a text row for any
 * other, each bound through SettingsCellCell.initialize with the selection of the adapter. Its
 * footer, shown when the adapter has default items, toggles them (SettingsListAdapter.didSelectFooter)
 * and says which way: MoreEntries while they are hidden, LessEntries while they are listed.
 */
public final class CCDataSourceSectionSettings extends SectionedAdapter.Section {
    public final SettingsListAdapter adapter;
    public final ItemObserver observer;

    public CCDataSourceSectionSettings(SettingsListAdapter adapter, ItemObserver observer) {
        super(adapter, 0, adapter.getDefaultItems() != null && !adapter.getDefaultItems().isEmpty() ? LayoutIds.section_footer_more : 0);
        this.adapter = adapter;
        this.observer = observer;
    }

    @Override
    public WirelessSettingsCellType getCustomViewTypeAtPosition(int position) {
        ItemState item = (ItemState) entries.get(position);
        return item.type == ItemType.RANGE ? ViewHolder_SettingsKt.CCAdapter_Settings_Cell_Slider : ViewHolder_SettingsKt.CCAdapter_Settings_Cell_Text;
    }

    @Override
    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return new FooterViewHolderMore(view);
    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
        super.onBindFooterViewHolder(holder);
        ((FooterViewHolderMore) holder).title.setText(adapter.getExpanded() ? StringResources.LessEntries : StringResources.MoreEntries);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        ItemState item = (ItemState) entries.get(position);
        ((SettingsCellCell) holder).initialize(adapter, item, observer, item == adapter.getSelectedItem());
    }

    @Override
    public SectionedAdapter.Section makeCopy() {
        return new CCDataSourceSectionSettings(adapter, observer);
    }
}
