/*
 * Ordered, mutable list of arbitrary entries forming one section; PagerAdapterBase reads a
 * section's entries as its pages. getEntries returns the live backing list, so edits through it
 * change the section directly.
 */
package app.camera.paging;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class PageSection {

    public final ArrayList<Object> entries = new ArrayList();

    public void addEntry(@NotNull Object entry) {
        this.entries.add(entry);
    }

    public void removeEntry(@NotNull Object entry) {
        // This removes only the first equal entry.
        this.entries.remove(entry);
    }

    @Nullable
    public Object getEntry(int index) {
        // Throws IndexOutOfBoundsException when index is out of range; callers such as entryAt
        // check bounds first.
        return this.entries.get(index);
    }

    public void clearEntries() {
        this.entries.clear();
    }

    public <T> void addEntries(@Nullable List<? extends T> entries) {
        if(entries != null) {
            this.entries.addAll(entries);
        }
    }

    @NotNull
    public List<Object> getEntries() {
        return this.entries;
    }

    public <T> void removeEntries(@Nullable List<? extends T> entries) {
        if(entries != null) {
            // Unlike removeEntry, this removes every occurrence of each given entry.
            this.entries.removeAll(entries);
        }
    }

    public int getEntryCount() {
        return this.entries.size();
    }
}
