/*
 * Stand-in for Section of the sectioned RecyclerView adapter (the app's in-house fork of luizgrp's
 * SectionedRecyclerViewAdapter, not served by any registry): a run of rows in the adapter, an
 * optional header, getContentItemsTotal() items and an optional footer. The fork's addition:
 * getItemViewType(position) may name one of the adapter's custom view types for an item (as
 * given by SectionedRecyclerViewAdapter.getCustomViewTypeKey); -1 uses the section's own item
 * layout and getItemViewHolder.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Section {

    private final int itemResourceId;
    private final int headerResourceId;
    private final int footerResourceId;

    public Section(SectionParameters parameters) {
        itemResourceId = parameters.itemResourceId;
        headerResourceId = parameters.headerResourceId;
        footerResourceId = parameters.footerResourceId;
    }

    public final boolean hasHeader() {
        return headerResourceId != 0;
    }

    public final boolean hasFooter() {
        return footerResourceId != 0;
    }

    public final int getItemResourceId() {
        return itemResourceId;
    }

    public final int getHeaderResourceId() {
        return headerResourceId;
    }

    public final int getFooterResourceId() {
        return footerResourceId;
    }

    /** All rows of the section: header, items and footer. */
    public final int getSectionItemsTotal() {
        return (hasHeader() ? 1 : 0) + getContentItemsTotal() + (hasFooter() ? 1 : 0);
    }

    public abstract int getContentItemsTotal();

    public int getItemViewType(int position) {
        return -1;
    }

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new SectionedRecyclerViewAdapter.EmptyViewHolder(view);
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return new SectionedRecyclerViewAdapter.EmptyViewHolder(view);
    }

    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
    }
}
