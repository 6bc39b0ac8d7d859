/*
 * The opener fills the shared SelectorParams and starts the activity. onSetupViews reads the title
 * and the multi-choice flag from intent extras keyed by string resources, then loads the source's
 * items into a SelectorRow. Each tap sets the item's selected flag and reports to the params'
 * listener. finish hands a copy of the list to that listener and clears the params.
 * CameraSelectorAdapter is a variant that reads SelectorConfig.current instead and reports to its
 * own SelectionListener.
 */
package com.fenvotor.android.controller.activity;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.camera.paging.SectionList;
import app.camera.paging.SectionedAdapter;
import app.cells.WirelessSettingsCellType;
import app.ids.StringResources;

import com.fenvotor.android.R;
import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_SelectorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The list a selector fragment opens (BaseSelectorFragment.openSelector): shows the items of
 * SelectorParams' source under the title of the intent, single or multiple choice, and hands the
 * items back to the params' listener when the screen closes.
 */
public class CCSelectorActivity extends BaseActivity {

    /**
     * The single view type used by every row, made of the view holder class and the cell layout.
     * It is static so SelectorSection can return it without reaching the activity.
     */
    public static final WirelessSettingsCellType cellType = new WirelessSettingsCellType(ViewHolder_SelectorActivity.ViewHolder.class, R.layout.selector_activity_cell);

    /**
     * Null until onSetupViews runs, which is why finish checks it.
     */
    public SelectorRow adapter;

    @Override
    public void onSetupViews() {
        RecyclerView recyclerView = new RecyclerView(this);
        setContentView(recyclerView);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra(getString(StringResources.key_cc_selector_title)));
        // A missing extra means single choice.
        boolean multi = intent.getBooleanExtra(getString(StringResources.key_cc_selector_is_multi), false);
        this.adapter = new SelectorRow(recyclerView, multi ? SectionedAdapter.SelectionMode.MULTI : SectionedAdapter.SelectionMode.SINGLE);
        SelectorSource source = SelectorParams.getInstance().source;
        // With no source, the list stays empty.
        if (source != null) {
            this.adapter.setItems(source.selectorItems());
        }
    }

    @Override
    public void finish() {
        SelectorParams params = SelectorParams.getInstance();
        // The listener gets every item, chosen or not, so it reads the selected flags to find the
        // choices. The list is a new ArrayList, but its items are the same objects the rows
        // changed.
        if (params.listener != null && this.adapter != null) {
            params.listener.onItemsSelected(new ArrayList<SelectorItem>(this.adapter.items), params.options);
        }
        // The params are cleared even when there is no listener, so the next selector does not
        // reuse a stale source. A second call to finish then finds no listener and reports
        // nothing.
        params.listener = null;
        params.source = null;
        params.options = null;
        super.finish();
    }

    /** A row of the list: its label and whether it is chosen. */
    public abstract static class SelectorItem {
        /**
         * Read by setItems as a row's first state, then changed by each tap.
         */
        public boolean selected;

        public SelectorItem(boolean selected) {
            this.selected = selected;
        }

        public abstract String getLabel();
    }

    /** What the selector lists. */
    public interface SelectorSource {
        List<? extends SelectorItem> selectorItems();
    }

    /**
     * The list is its own source, so a filled SelectorItems can be set directly as
     * SelectorParams.source.
     */
    public static class SelectorItems extends ArrayList<SelectorItem> implements SelectorSource {
        @Override
        public List<SelectorItem> selectorItems() {
            return this;
        }
    }

    /** Told of each tap in the selector screen, and of the items when it closes. */
    public interface SelectorListener {
        void onRowSelected(CCIndexPath whichItem, SelectorRow requester);

        void onRowDeselected(CCIndexPath whichItem, SelectorRow requester);

        void onItemsSelected(ArrayList<SelectorItem> availableItems, HashMap<String, Object> options);
    }

    /** Told of each tap in a CameraSelectorAdapter. */
    public interface SelectionListener {
        void onItemSelected(CCIndexPath indexPath, CameraSelectorAdapter adapter);

        void onItemDeselected(CCIndexPath indexPath, CameraSelectorAdapter adapter);

        void onSelectionResult(ArrayList items, HashMap extras);
    }

    /** What the next CCSelectorActivity shows; set by the opener before it starts the activity. */
    public static class SelectorParams {
        private static SelectorParams instance;
        public SelectorListener listener;
        public SelectorSource source;
        public HashMap<String, Object> options;

        /**
         * Synchronized so the lazy creation happens only once, even when two threads call it at
         * the same time.
         */
        public static synchronized SelectorParams getInstance() {
            if (instance == null) {
                instance = new SelectorParams();
            }
            return instance;
        }
    }

    /** What the next CameraSelectorAdapter lists, and whom it tells; create() makes it the current one. */
    public static class SelectorConfig {
        private static SelectorConfig current;
        public SelectionListener listener;
        public SelectorItems items;
        public HashMap<String, Object> extras;

        /**
         * Each call replaces current. Fields filled in after create() still reach any adapter
         * built afterwards, because it reads that same object.
         */
        public static synchronized SelectorConfig create() {
            current = new SelectorConfig();
            return current;
        }
    }

    /** The selector's list: one section of SelectorItems, whose selected flags follow the taps. */
    public static class SelectorRow extends SectionedAdapter {
        public SelectorItems items = new SelectorItems();

        public SelectorRow(RecyclerView recyclerView, SelectionMode selectionMode) {
            super(recyclerView, selectionMode, cellType);
        }

        /**
         * Rebuilds everything from one fresh section. Each entry starts with the item's own
         * selected flag, so pre-chosen rows show as chosen. An empty list gives one empty section.
         */
        public void setItems(List<? extends SelectorItem> items) {
            this.items = new SelectorItems();
            this.items.addAll(items);
            // Selections left over from the previous item set would point at rows that no longer
            // exist.
            this.selections.clear();
            SectionList sections = new SectionList();
            SelectorSection section = new SelectorSection(this);
            sections.add(new SectionWrapper(section));
            for (SelectorItem item : this.items) {
                section.addEntry(item, item.selected);
            }
            reloadSections(sections);
        }

        @Override
        public void didSelectItem(Object item, CCIndexPath indexPath) {
            ((SelectorItem) item).selected = true;
            notifyDataSetChanged();
            // The listener is looked up after the flag is set, so it sees the new state. After
            // finish it is null and taps are no longer reported.
            SelectorListener listener = SelectorParams.getInstance().listener;
            if (listener != null) {
                listener.onRowSelected(indexPath, this);
            }
        }

        @Override
        public void didDeselectItem(Object item, CCIndexPath indexPath) {
            ((SelectorItem) item).selected = false;
            notifyDataSetChanged();
            SelectorListener listener = SelectorParams.getInstance().listener;
            if (listener != null) {
                listener.onRowDeselected(indexPath, this);
            }
        }
    }

    /** A SelectorRow in a screen of its own, filled from the current SelectorConfig. */
    public static class CameraSelectorAdapter extends SelectorRow {
        public SelectionListener listener;

        public CameraSelectorAdapter(RecyclerView recyclerView, SelectionMode selectionMode) {
            super(recyclerView, selectionMode);
            // Read once, when the adapter is built, so a later create() does not affect an adapter
            // that already exists. Null items leave the list empty.
            SelectorConfig config = SelectorConfig.current;
            if (config != null) {
                this.listener = config.listener;
                if (config.items != null) {
                    setItems(config.items);
                }
            }
        }

        @Override
        public void didSelectItem(Object item, CCIndexPath indexPath) {
            ((SelectorItem) item).selected = true;
            notifyDataSetChanged();
            if (this.listener != null) {
                this.listener.onItemSelected(indexPath, this);
            }
        }

        @Override
        public void didDeselectItem(Object item, CCIndexPath indexPath) {
            ((SelectorItem) item).selected = false;
            notifyDataSetChanged();
            if (this.listener != null) {
                this.listener.onItemDeselected(indexPath, this);
            }
        }
    }

    /**
     * A section with an empty title that holds all of the selector's rows.
     */
    public static class SelectorSection extends SectionedAdapter.TitledSection {
        public SelectorSection(SectionedAdapter adapter) {
            super(adapter, "");
        }

        @Override
        public SectionedAdapter.Section makeCopy() {
            // The copy is tied to the same adapter through its weak reference. If that adapter has
            // been collected, null is passed on.
            return new SelectorSection(this.weakReferenceAdapter.get());
        }

        @Override
        public io.github.luizgrp.sectionedrecyclerviewadapter.CustomViewType getCustomViewTypeAtPosition(int contentIndex) {
            // Every row gets the same cell type, whatever its index.
            return cellType;
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The entries are the SelectorItems that setItems added, so the cast holds for any row
            // of this section.
            super.onBindItemViewHolder(holder, position);
            ((ViewHolder_SelectorActivity.ViewHolder) holder).setup((SelectorItem) this.entries.get(position));
        }
    }
}
