/*
 * Lists EdgeAnalyticFilterItem entries under a title as a SectionedAdapter section, with one
 * EdgeAnalyticFilterCell per entry. Every position reports the same custom view type. Binding
 * casts the holder and the entry, then hands all styling to the cell's setup.
 */
package com.fenvotor.android.obfuscation.viewholders;

import androidx.recyclerview.widget.RecyclerView;

import app.camera.paging.SectionedAdapter;
import app.cells.WirelessSettingsCellType;

import kotlin.jvm.internal.Intrinsics;

public final class FilterItemSection extends SectionedAdapter.TitledSection {
    @Override
    public WirelessSettingsCellType getCustomViewTypeAtPosition(int position) {
        // All rows share the single cell type ViewHolder_EdgeAnalyticFilterKt.FilterCell, whatever
        // the position.
        return ViewHolder_EdgeAnalyticFilterKt.FilterCell;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        // Entries must be EdgeAnalyticFilterItem and holders must be EdgeAnalyticFilterCell, or
        // these casts throw ClassCastException.
        EdgeAnalyticFilterItem item = (EdgeAnalyticFilterItem)this.entries.get(position);
        EdgeAnalyticFilterCell cell = (EdgeAnalyticFilterCell)holder;
        if (cell != null) {
            cell.setup(item);
        }
    }

    @Override
    public SectionedAdapter.Section makeCopy() {
        // The copy uses the adapter held by the weak reference and the same title. If that adapter
        // has been garbage collected, the reference is empty and Intrinsics.throwNpe raises a
        // NullPointerException.
        SectionedAdapter sectionedAdapter = this.weakReferenceAdapter.get();
        FilterItemSection section;
        if (sectionedAdapter != null) {
            section = new FilterItemSection(sectionedAdapter, this.title);
        } else {
            section = null;
        }
        if (section == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        return section;
    }

    public FilterItemSection(SectionedAdapter sectionedAdapter, String title) {
        super(sectionedAdapter, title);
    }
}
