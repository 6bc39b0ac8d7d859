/*
 * Stand-in for SectionParameters of the sectioned RecyclerView adapter (the app uses an in-house
 * fork of luizgrp's SectionedRecyclerViewAdapter; io.github.luizgrp.sectionedrecyclerviewadapter is
 * not served by any registry): the layout resources of a section's items, header and footer.
 * A resource id of 0 means the section has no such row.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

public final class SectionParameters {

    public final int itemResourceId;
    public final int headerResourceId;
    public final int footerResourceId;

    private SectionParameters(Builder builder) {
        itemResourceId = builder.itemResourceId;
        headerResourceId = builder.headerResourceId;
        footerResourceId = builder.footerResourceId;
    }

    public static class Builder {
        private final int itemResourceId;
        private int headerResourceId;
        private int footerResourceId;

        public Builder(int itemResourceId) {
            this.itemResourceId = itemResourceId;
        }

        public Builder headerResourceId(int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public Builder footerResourceId(int footerResourceId) {
            this.footerResourceId = footerResourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
