/*
 * ArrayList of PageSection whose search and remove-by-object methods return not-found for any
 * argument that is not a PageSection.
 */
package app.camera.paging;

import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;

public final class SectionList extends ArrayList<PageSection>
{
    @Override
    public final boolean contains(@Nullable Object o) {
        return o instanceof PageSection ? super.contains((PageSection) o) : false;
    }

    @Override
    public final int indexOf(@Nullable Object o) {
        return o instanceof PageSection ? super.indexOf((PageSection) o) : -1;
    }

    @Override
    public final int lastIndexOf(@Nullable Object o) {
        return o instanceof PageSection ? super.lastIndexOf((PageSection) o) : -1;
    }

    @Override
    public final boolean remove(@Nullable Object o) {
        // Because null is not a PageSection, remove(null) returns false even when the list holds a
        // null section.
        return o instanceof PageSection ? super.remove((PageSection) o) : false;
    }

    @Override
    public final int size() {
        return super.size();
    }
}
