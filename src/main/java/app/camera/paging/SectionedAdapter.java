/*
 * A RecyclerView adapter, built on the sectioned adapter library, that shows a SectionList of page
 * sections and tracks which row items are selected. Each section wraps a Section whose entries
 * list holds the row items. The constructor binds the adapter to the RecyclerView with a vertical
 * linear layout, and reloadSections registers the list's wrapped sections with the library. Item
 * and footer views send clicks to onClick. onClick tells footers from items by view tags, maps the
 * adapter position to a row and section index path, and applies the selection mode: NONE only
 * reports the click, SINGLE replaces the earlier choice, and MULTI toggles. Subclasses hear of
 * changes through didSelectItem, didDeselectItem and didSelectFooter.
 */
package app.camera.paging;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.BoolIds;
import app.ids.ColorRes;
import app.ids.Integers;
import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.ref.WeakList;
import app.camera.session.SessionManager;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.model.reseller.ResellerInfoModel;
import com.fenvotor.android.view.CCTextView;

import app.log.AppLogger;

import androidx.recyclerview.widget.SimpleItemAnimator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;

import io.github.luizgrp.sectionedrecyclerviewadapter.CustomViewType;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

public abstract class SectionedAdapter extends SectionedRecyclerViewAdapter implements View.OnClickListener, Bindable {

    /**
     * Holds the view weakly. recyclerView() reads it without a null check, so onCreateView must
     * have set it first.
     */
    public WeakReference<RecyclerView> recyclerView;
    /**
     * The list given to reloadSections or setSections. Every lookup by section index reads this
     * list, not the library's registered sections.
     */
    public SectionList sections = null;
    /**
     * Selected items, added by selectItem in SINGLE and MULTI mode and by Section.addEntry with
     * isSelected true in any mode. Both reloadData and each Section's selectedObjects read this
     * shared set.
     */
    public WeakList selections = new WeakList();
    public SelectionMode selectionMode;

    public SectionedAdapter(RecyclerView recyclerView, CustomViewType... supportedViewTypes) {
        this(recyclerView, SelectionMode.NONE, supportedViewTypes);
    }

    /**
     * onCreateView is called from inside the constructor, so a subclass override of it runs before
     * that subclass's own field initialisers.
     */
    public SectionedAdapter(RecyclerView recyclerView, SelectionMode selectionMode, CustomViewType... supportedViewTypes) {
        super(supportedViewTypes);
        this.selectionMode = selectionMode;
        onCreateView(recyclerView);
    }

    /**
     * Change animations are turned off so a notified row is redrawn in place. The layout manager
     * and adapter are installed only when the view differs from the one already held, so a repeat
     * call with the same view keeps its scroll state. A null view does nothing.
     */
    public void onCreateView(RecyclerView recyclerView) {
        if (recyclerView != null) {
            SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            if (itemAnimator != null) {
                itemAnimator.setSupportsChangeAnimations(false);
            }
            if (this.recyclerView == null || this.recyclerView.get() != recyclerView) {
                this.recyclerView = new WeakReference<>(recyclerView);
                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false));
                recyclerView.setAdapter(this);
            }
        }
    }

    /**
     * Selections are cleared before the notify, so every row rebinds as unselected. The sections
     * and their entries are kept.
     */
    public void reloadData() {
        selections.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the sections with an empty list, which drops all rows, but selections are left as
     * they are.
     */
    public void clear() {
        reloadSections(new SectionList());
        notifyDataSetChanged();
    }

    public RecyclerView recyclerView() {
        return recyclerView.get();
    }

    public Context getContext() {
        return recyclerView.get() != null  ? recyclerView.get().getContext() : null;
    }

    /**
     * Returns an empty string rather than null when the RecyclerView or its context is gone.
     */
    public String getStringResource(int res) {
        Context context = getContext();
        return context != null ? context.getString(res) : "";
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public CCTextView headerText;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(ViewIds.section_header_text);

            // The tint comes from the app menu's selected text color unless the RESELLER_APP
            // boolean resource is true, in which case the reseller theme color is used.
            int textColor = !headerText.getResources().getBoolean(BoolIds.RESELLER_APP) ? AppLogger.getColor(headerText.getContext(), ColorRes.app_menu_text_tint_color_selected) : ResellerInfoModel.getAppTheme(headerText.getContext());
            headerText.setTextColor(textColor);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
            // onClick reads these two tags: the holder itself, and type 2, which marks an item
            // row.
            itemView.setTag(Integers.TAG_VIEW_HOLDER, this);
            itemView.setTag(Integers.TAG_VIEW_HOLDER_TYPE, 2);
        }

        public String getString(int res) {
            return itemView.getContext().getString(res);
        }
    }

    /**
     * A base for sections whose rows are the objects in entries, so the row count is
     * entries.size(). The parent adapter is held weakly and supplies the context, the click
     * listener, the view type keys and the shared selection set.
     */
    public static abstract class Section extends StatelessSection {

        public WeakReference<SectionedAdapter> weakReferenceAdapter;
        public List<Object> entries = new ArrayList<>();

        public Section(SectionedAdapter parentAdapter, int headerId, int footerId) {
            super(configure(headerId, footerId));
            this.weakReferenceAdapter = new WeakReference<>(parentAdapter);
        }

        // Section parameters with no item layout, only header and footer layouts
        private static SectionParameters configure(int headerId, int footerId) {
            SectionParameters.Builder configurator = new SectionParameters.Builder(0);
            configurator.headerResourceId(headerId);
            configurator.footerResourceId(footerId);
            return configurator.build();
        }

        /**
         * SectionWrapper's copy constructor adds the original's entries to the section returned
         * here. Any entries the new section already holds therefore stay in front of them.
         */
        public abstract Section makeCopy();

        public String getTag() { return null; }

        /**
         * For each content index, getItemViewType passes this result to the parent adapter's
         * getCustomViewTypeKey.
         */
        public CustomViewType getCustomViewTypeAtPosition(int contentIndex) { return null; }

        public boolean shouldShowHeader() { return true; }

        public boolean shouldShowFooter() { return true; }

        // Optional Overrides

        public Context getContext() {
            // Returns null when the adapter has been collected or its RecyclerView is gone.
            return weakReferenceAdapter.get() != null ? weakReferenceAdapter.get().getContext() : null;
        }

        public String getStringResource(int res) {
            Context context = getContext();
            return context != null ? context.getResources().getString(res) : "";
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View rootView) {
            return null;
        }

        @Override
        public int getContentItemsTotal() {
            return entries.size();
        }

        // Overrides & Selectors

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder header) {
            super.onBindHeaderViewHolder(header);
            // A hidden header is still bound but given zero height and made gone, so the adapter's
            // row count and positions stay unchanged and its title (untranslated, for a
            // TitledSection) is not read out as text.
            if (!shouldShowHeader()) {
                final ViewGroup.LayoutParams params = header.itemView.getLayoutParams();
                // Height and visibility are never restored here, so a recycled header that becomes
                // visible again stays hidden unless a subclass resets them.
                params.height = 0;
                header.itemView.setLayoutParams(params);
                header.itemView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
            super.onBindFooterViewHolder(holder);
            // A hidden footer is only given zero height, and its visibility is left unchanged. A
            // shown footer is tagged as type 1, so a tap reaches the adapter's onClick and then
            // didSelectFooter.
            if (!shouldShowFooter()) {
                final ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                params.height = 0;
                holder.itemView.setLayoutParams(params);
            } else {
                SectionedAdapter parentAdapter = weakReferenceAdapter.get();
                if (parentAdapter != null) {
                    holder.itemView.setTag(Integers.TAG_VIEW_HOLDER, holder);
                    holder.itemView.setTag(Integers.TAG_VIEW_HOLDER_TYPE, 1);
                    holder.itemView.setOnClickListener(parentAdapter);
                }
            }
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int compensatedPosition) {
            SectionedAdapter parentAdapter = weakReferenceAdapter.get();
            if (parentAdapter != null) {
                // Only the listener is set here. The tags that onClick needs come from
                // ItemViewHolder's constructor, so clicks on holders that never set them are
                // ignored.
                viewHolder.itemView.setOnClickListener(weakReferenceAdapter.get());
            }
        }

        @Override
        public int getItemViewType(int contentIndex) {
            // This dereferences the parent adapter directly, so it requires the adapter to still
            // be reachable while rows are laid out.
            return weakReferenceAdapter.get().getCustomViewTypeKey(getCustomViewTypeAtPosition(contentIndex));
        }

        // Data Entries Access Model

        public void addEntry(Object entry, boolean isSelected) {
            // The selection is recorded in the adapter whatever its selection mode. If the adapter
            // has been collected, the entry is still added but the selection is dropped.
            addEntry(entry);
            if (isSelected && weakReferenceAdapter.get() != null) {
                weakReferenceAdapter.get().selections.add(entry);
            }
        }

        public void addEntry(Object entry) {
            entries.add(entry);
        }

        public void removeEntry(Object entry) {
            // List.remove(Object) drops only the first element that is equal by equals.
            entries.remove(entry);
        }

        public <T> void addEntries(List<T> entries) {
            this.entries.addAll(entries);
        }

        public <T> void removeEntries(List<T> entries) {
            // removeAll drops every element equal to any given one, so duplicates go too.
            this.entries.removeAll(entries);
        }

        public Object get(int index) {
            return entries.get(index);
        }

        public List<Object> selectedObjects() {
            // This returns the selection of the whole adapter, not just this section's items.
            return weakReferenceAdapter.get().selections.getLiveElements();
        }

        public boolean contains(Object entry) {
            // This compares by identity (==), while removeEntry and the adapter's positionForItem
            // compare by equals.
            for (int z = 0; z < entries.size(); z++) {
                if (entries.get(z) == entry) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The body is empty and does not call the superclass version, so detach events are not passed
     * on to the base adapter.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder){ }

    /**
     * A section that uses the shared header and footer layouts. Its title doubles as the tag it is
     * registered under.
     */
    public abstract static class TitledSection extends Section {

        public String title;

        public TitledSection(SectionedAdapter parentAdapter, String title) {
            super(parentAdapter, LayoutIds.section_header, LayoutIds.section_footer);
            this.title = title;
        }

        @Override
        public String getTag() { return this.title; }

        @Override
        public boolean shouldShowHeader() {
            // The localized title is compared with the raw one, and equal text keeps the header
            // hidden. Localization here uses the session manager's context, not the adapter's.
            String value = AppLogger.localize(SessionManager.instance.context, title, null);
            if (title != null && !value.equals(title)) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean shouldShowFooter() { return false; }

        @Override
        public RecyclerView.ViewHolder getFooterViewHolder(View rootView) {
            return new FooterViewHolder(rootView);
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View rootView) {
            return new HeaderViewHolder(rootView);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            super.onBindHeaderViewHolder(holder);
            if (holder instanceof HeaderViewHolder) {
                // The text is set even after the base bind has hidden the header.
                String displayTitle = AppLogger.localize(holder.itemView.getContext(), title, null);
                ((HeaderViewHolder) holder).headerText.setText(displayTitle);
            } else {
                // This is reached when the header layout was given a holder that is not a
                // HeaderViewHolder.
                AppLogger.log("DEBUG_LOG", "Something Went Wrong with binding CCRecycler View Adapter");
            }
        }
    }

    private void onClickAtAdapterPosition(int adapterPosition) {
        // A position that belongs to no section yields a null index path, which the next call
        // ignores.
        CCIndexPath indexPath = indexPathForPosition(adapterPosition);
        doClickItemAtIndexPath(indexPath, true);
    }

    /**
     * Nothing happens when the RecyclerView is gone, the path is null, or no item sits at the
     * path. Example: in SINGLE mode with A selected, tapping B deselects A and then selects B,
     * while tapping A again returns with no callbacks.
     */
    private void doClickItemAtIndexPath(CCIndexPath indexPath, boolean notify) {
        RecyclerView collectionView = recyclerView();
        if (collectionView != null) {
            if (indexPath != null) {
                Object item = objectAtIndexPath(indexPath);
                if (item != null) {
                    // NONE matches no case and falls through to selectItem, which records nothing
                    // but still reports didSelectItem.
                    switch(selectionMode) {
                        case SINGLE:
                            if (selections.indexOf(item) >= 0) { // Already selected
                                return;
                            }
                            Object lastSelected = selections.get(0);
                            if (lastSelected != null) { // Deselect currently selected item
                                // The indexPath passed here is the old item's position, or null
                                // when it is no longer in the list.
                                deselectItem(collectionView, lastSelected, positionForItem(lastSelected), notify);
                            }
                            break;
                        case MULTI:
                            // In MULTI mode, tapping a selected item only deselects it. Tapping an
                            // unselected item breaks out to selectItem and adds it.
                            if (selections.indexOf(item) >= 0) {
                                deselectItem(collectionView, item, indexPath, notify);
                                return;
                            }
                            break;
                    }
                    selectItem(collectionView, item, indexPath, notify);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only views that carry a holder tag react. The type tag is then unboxed, so such a view
        // must also carry a type tag.
        RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag(Integers.TAG_VIEW_HOLDER);
        if (holder != null) {
            // 1 = footer, 2 = item
            int holderType = (Integer) v.getTag(Integers.TAG_VIEW_HOLDER_TYPE);
            if (holderType == 1) {
                didSelectFooter();
            } else if (holderType == 2) {
                // The holder's position is resolved when it is tapped, so rows inserted or removed
                // since binding are taken into account.
                onClickAtAdapterPosition(holder.getAdapterPosition());
            }
        }
    }

    /**
     * Adapts a Section to the PageSection interface used by SectionList. Every entry operation
     * works directly on the wrapped section's entries list.
     */
    public static class SectionWrapper extends PageSection {

        public Section section;

        public SectionWrapper(SectionWrapper wrapper) {
            // The entry objects are shared with the source, not copied.
            this.section = wrapper.section.makeCopy();
            this.section.addEntries(wrapper.section.entries);
        }

        public SectionWrapper(Section section) {
            this.section = section;
        }

        @Override
        public Object getEntry(int entryNdx) {
            return section.entries.get(entryNdx);
        }

        @Override
        public void clearEntries() {
            section.entries.clear();
        }

        @Override
        public int getEntryCount() {
            return section.entries.size();
        }

        @Override
        public List<Object> getEntries() {
            // This returns the live list, so changes made through it alter the section without
            // notifying the adapter.
            return section.entries;
        }

        @Override
        public void addEntry(Object entry) {
            section.addEntry(entry);
        }

        @Override
        public void removeEntry(Object entry) {
            section.removeEntry(entry);
        }

        @Override
        public <T> void addEntries(List<? extends T> entries) {
            // A null list is ignored here, whereas passing null to Section.addEntries would throw
            // from addAll.
            if (entries != null) {
                section.addEntries(entries);
            }
        }

        @Override
        public <T> void removeEntries(List<? extends T> entries) {
            if (entries != null) {
                section.removeEntries(entries);
            }
        }
    }

    /***   PUBLIC SECTION INTERFACE ***/

    public enum SelectionMode {
        NONE, SINGLE, MULTI
    }

    public SectionList getSections() {
        return sections;
    }

    public void setSections(SectionList sections) {
        this.sections = sections;
    }

    /**
     * Each section is registered under its getTag value, which is the title for a TitledSection.
     * A section with a null or already used tag gets a generated tag instead. Only
     * SectionWrapper items from the list are added.
     */
    public void reloadSections(SectionList sections) {
        // The library's registered sections are removed first, so none from the previous list
        // remain alongside the new ones.
        removeAllSections();
        this.sections = sections;
        Set<String> usedTags = new HashSet<>();
        for (Section section : createInternalSections(sections)) {
            String tag = section.getTag();
            // usedTags.add returns false for a repeated tag. With two sections titled "Photos",
            // the first is registered under that tag and the second goes through the untagged
            // addSection.
            if (tag != null && usedTags.add(tag)) {
                addSection(tag, section);
            } else {
                addSection(section);
            }
        }
        notifyDataSetChanged();
    }

    public Map<String, Object> updateSections(SectionList sections) {
        AppLogger.assertCondition(false, "NEEDS IMPLEMENTATION");
        return null;
    }

    public void updateItemAtIndexPath(CCIndexPath indexPath) {
        if (indexPath != null) {
            // The section index in indexPath selects the section whose row is refreshed.
            if (sections != null && indexPath.section >= 0 && indexPath.section < getSectionCount()) {
                PageSection pageSection = sections.get(indexPath.section);
                if (pageSection instanceof SectionWrapper) {
                    // indexPath.row is passed as the position within the wrapped section.
                    notifyItemChangedInSection(((SectionWrapper) pageSection).section, indexPath.row);
                }
            }
        }
    }

    public PageSection sectionAtIndex(int sectionIndex) {
        return sectionAtIndex(sectionIndex, false);
    }

    public PageSection sectionAtIndex(int sectionIndex, boolean clean) {
        // The element is cast to SectionWrapper. With clean true, the caller receives a new
        // wrapper built by the copy constructor.
        SectionWrapper section = sections != null && sectionIndex < getSectionCount() ? (SectionWrapper) sections.get(sectionIndex) : null;
        return section != null && clean ? new SectionWrapper(section) : section;
    }

    public int getSectionCount() {
        return sections != null ? sections.size() : 0;
    }

    /**
     * This counts through getEntries, so it works for any PageSection type. A null entries list
     * counts as zero rows.
     */
    public int getRowCountForSection(int sectionIndex) {
        if (sections != null && sectionIndex < getSectionCount()) {
            PageSection section = sections.get(sectionIndex);
            List<Object> entries = section.getEntries();
            return entries != null ? entries.size() : 0;
        } else {
            return 0;
        }
    }

    public boolean containsObject(Object item) {
        return positionForItem(item) != null;
    }

    /**
     * Sections are searched in order, and the first match by equals wins. An item at row 2 of
     * section 1 gives the path created from (2, 1). Returns null when no section holds the item.
     */
    public CCIndexPath positionForItem(Object item) {
        int totalSectionCount = getSectionCount();
        for (int z = 0; z < totalSectionCount; z++) {
            SectionWrapper section = (SectionWrapper) sectionAtIndex(z);
            if (section != null) {
                List<Object> entries = section.section.entries;
                if (entries != null) {
                    int i = entries.indexOf(item);
                    if (i >= 0) {
                        return CCIndexPath.CREATOR.create(i, z);
                    }
                }
            }
        }
        return null;
    }

    public Object objectAtIndexPath(CCIndexPath indexPath) {
        return objectAtIndexPath(sections, indexPath);
    }

    private CCIndexPath indexPathForPosition(int adapterPosition) {
        CCIndexPath indexPath = null;
        // Returns null when the position belongs to no section.
        io.github.luizgrp.sectionedrecyclerviewadapter.Section section = getSectionForPosition(adapterPosition);
        if (section != null) {
            int position = getPositionInSection(adapterPosition);
            int sectionIndex = getSectionPosition(section);
            indexPath = CCIndexPath.CREATOR.create(position, sectionIndex);
        }
        return indexPath;
    }

    public List<Object> entriesForSection(int sectionIndex) {
        // A new list is returned, so the caller can change it without touching the section. An
        // index past the end gives an empty list.
        List<Object> entries = new ArrayList<>();
        if (sections != null && sectionIndex < sections.size()) {
            SectionWrapper section = (SectionWrapper) sections.get(sectionIndex);
            if (section != null) {
                entries.addAll(section.section.entries);
            }
        }
        return entries;
    }

    private Object objectAtIndexPath(SectionList sections, CCIndexPath indexPath) {
        if (sections != null && indexPath != null) {
            // Returns null when the list or the path is null, or when the section or row index is
            // not below its count.
            if (indexPath.section < sections.size()) {
                PageSection section = sections.get(indexPath.section);
                if (section != null && indexPath.row < section.getEntryCount()) {
                    return section.getEntry(indexPath.row);
                }
            }
        }
        return null;
    }

    public void selectItem(Object item, boolean notify) {
        // Items not found in any section are ignored. The selection is added without clearing
        // earlier ones, because only the click path drops the previous item in SINGLE mode.
        CCIndexPath indexPath = positionForItem(item);
        if (indexPath != null) {
            selectItem(recyclerView(), item, indexPath, notify);
        }
    }

    public void deselectItem(Object item, boolean notify) {
        // Items not found in any section are ignored, so nothing is removed from selections and no
        // callback fires.
        CCIndexPath indexPath = positionForItem(item);
        if (indexPath != null) {
            deselectItem(recyclerView(), item, indexPath, notify);
        }
    }

    private void selectItem(RecyclerView collectionView, Object item, CCIndexPath indexPath, boolean notify) {
        // NONE matches no case and records nothing. The notify step below still runs.
        switch (selectionMode) {
            case SINGLE:
            case MULTI:
                selections.add(item);
                break;
        }

        if (notify) {
            didSelectItem(item, indexPath);
        }
    }

    private void deselectItem(RecyclerView collectionView, Object item, CCIndexPath indexPath, boolean notify) {
        switch (selectionMode) {
            case SINGLE:
            case MULTI:
                selections.remove(item);
                break;
        }

        // The callback fires even when the item was not in selections.
        if (notify) {
            didDeselectItem(item, indexPath);
        }
    }

    /*           EVENTS BEGIN           */

    public void didSelectItem(Object item, CCIndexPath indexPath) {}

    /**
     * didSelectItem and didDeselectItem are subclass hooks called only when notify is true. The
     * path is the item's row and section at call time.
     */
    public void didDeselectItem(Object item, CCIndexPath indexPath) {}

    /**
     * Called from onClick when a shown footer, tagged as type 1, is tapped.
     */
    public void didSelectFooter() {}

    /*           EVENTS END           */

    private List<Section> createInternalSections(SectionList sections) {
        List<Section> internalSections = new ArrayList<>();
        if (sections != null) {
            // List order is kept, and any PageSection that is not a SectionWrapper is skipped, so
            // it never reaches the library.
            for (PageSection item : sections) {
                if (item instanceof SectionWrapper) {
                    internalSections.add(((SectionWrapper) item).section);
                }
            }
        }
        return internalSections;
    }
}
