/*
 * Stand-in for SectionedRecyclerViewAdapter (the app uses an in-house fork of luizgrp's
 * io.github.luizgrp.sectionedrecyclerviewadapter, which no registry serves): a RecyclerView
 * adapter whose rows are the rows of its sections, in the order they were added. The fork's
 * addition: the adapter is made with a list of CustomViewTypes, and a section's item may use one
 * of them (Section.getItemViewType returning getCustomViewTypeKey(type)); the view holder is then
 * made from that type's layout and holder class.
 *
 * View types: 0..n-1 are the custom types; each added section gets its own block of three
 * (header, footer, item) above them.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEADER = 0;
    private static final int FOOTER = 1;
    private static final int ITEM = 2;
    private static final int TYPES_PER_SECTION = 3;

    private final List<CustomViewType> customViewTypes;
    private final List<String> tags = new ArrayList<>();
    private final List<Section> sections = new ArrayList<>();
    private final List<Integer> sectionViewTypes = new ArrayList<>();
    private int nextViewType;

    public SectionedRecyclerViewAdapter(CustomViewType... customViewTypes) {
        this.customViewTypes = customViewTypes != null ? Arrays.asList(customViewTypes) : new ArrayList<CustomViewType>();
        this.nextViewType = this.customViewTypes.size();
    }

    /** The view type of a custom type given to the constructor; -1 for null or an unknown type. */
    public int getCustomViewTypeKey(CustomViewType type) {
        return type == null ? -1 : customViewTypes.indexOf(type);
    }

    /** Adds a section under a tag; tags may be null or repeat (lookups take the first match). */
    public void addSection(String tag, Section section) {
        tags.add(tag);
        sections.add(section);
        sectionViewTypes.add(nextViewType);
        nextViewType += TYPES_PER_SECTION;
    }

    /** Adds a section under a new tag of its own, and gives that tag. */
    public String addSection(Section section) {
        String tag = UUID.randomUUID().toString();
        addSection(tag, section);
        return tag;
    }

    public void removeAllSections() {
        tags.clear();
        sections.clear();
        sectionViewTypes.clear();
    }

    /** The index of the section among this adapter's sections, or -1. */
    public int getSectionPosition(Section section) {
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i) == section) {
                return i;
            }
        }
        return -1;
    }

    /** The section that holds an adapter position, or null when no section does. */
    public Section getSectionForPosition(int position) {
        int index = sectionIndexForPosition(position);
        return index >= 0 ? sections.get(index) : null;
    }

    /** The item index inside its section of an adapter position (-1 for a header row). */
    public int getPositionInSection(int position) {
        int index = sectionIndexForPosition(position);
        if (index < 0) {
            return -1;
        }
        Section section = sections.get(index);
        return position - firstPosition(index) - (section.hasHeader() ? 1 : 0);
    }

    public void notifyItemChangedInSection(String tag, int position) {
        int index = tags.indexOf(tag);
        if (index < 0) {
            throw new IllegalArgumentException("Invalid tag: " + tag);
        }
        notifyItemChangedInSection(sections.get(index), position);
    }

    public void notifyItemChangedInSection(Section section, int position) {
        int index = getSectionPosition(section);
        notifyItemChanged(firstPosition(index) + (sections.get(index).hasHeader() ? 1 : 0) + position);
    }

    private int firstPosition(int sectionIndex) {
        int position = 0;
        for (int i = 0; i < sectionIndex; i++) {
            position += sections.get(i).getSectionItemsTotal();
        }
        return position;
    }

    private int sectionIndexForPosition(int position) {
        if (position < 0) {
            return -1;
        }
        int start = 0;
        for (int i = 0; i < sections.size(); i++) {
            int end = start + sections.get(i).getSectionItemsTotal();
            if (position < end) {
                return i;
            }
            start = end;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return firstPosition(sections.size());
    }

    @Override
    public int getItemViewType(int position) {
        int index = sectionIndexForPosition(position);
        if (index < 0) {
            throw new IndexOutOfBoundsException("Invalid position " + position);
        }
        Section section = sections.get(index);
        int base = sectionViewTypes.get(index);
        int offset = position - firstPosition(index);
        if (section.hasHeader() && offset == 0) {
            return base + HEADER;
        }
        if (section.hasFooter() && offset == section.getSectionItemsTotal() - 1) {
            return base + FOOTER;
        }
        int custom = section.getItemViewType(offset - (section.hasHeader() ? 1 : 0));
        return custom >= 0 && custom < customViewTypes.size() ? custom : base + ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType < customViewTypes.size()) {
            return customViewTypes.get(viewType).createViewHolder(parent);
        }
        for (int i = 0; i < sections.size(); i++) {
            int base = sectionViewTypes.get(i);
            if (viewType >= base && viewType < base + TYPES_PER_SECTION) {
                Section section = sections.get(i);
                switch (viewType - base) {
                    case HEADER:
                        return section.getHeaderViewHolder(inflate(section.getHeaderResourceId(), parent));
                    case FOOTER:
                        return section.getFooterViewHolder(inflate(section.getFooterResourceId(), parent));
                    default:
                        if (section.getItemResourceId() == 0) {
                            throw new IllegalStateException("Section " + section + " has no item layout and names no registered custom view type");
                        }
                        return section.getItemViewHolder(inflate(section.getItemResourceId(), parent));
                }
            }
        }
        throw new IllegalArgumentException("Invalid viewType " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int index = sectionIndexForPosition(position);
        if (index < 0) {
            throw new IndexOutOfBoundsException("Invalid position " + position);
        }
        Section section = sections.get(index);
        int offset = position - firstPosition(index);
        if (section.hasHeader() && offset == 0) {
            section.onBindHeaderViewHolder(holder);
        } else if (section.hasFooter() && offset == section.getSectionItemsTotal() - 1) {
            section.onBindFooterViewHolder(holder);
        } else {
            section.onBindItemViewHolder(holder, offset - (section.hasHeader() ? 1 : 0));
        }
    }

    private static View inflate(int layoutResId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }

    /** The holder of a header or footer whose section gives none of its own. */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
