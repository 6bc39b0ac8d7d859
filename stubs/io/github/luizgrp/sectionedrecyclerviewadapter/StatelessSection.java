/*
 * Stand-in for StatelessSection of the sectioned RecyclerView adapter (the app's in-house fork of
 * luizgrp's SectionedRecyclerViewAdapter, not served by any registry): a Section that always shows
 * its items. See Section.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

public abstract class StatelessSection extends Section {

    public StatelessSection(SectionParameters parameters) {
        super(parameters);
    }
}
