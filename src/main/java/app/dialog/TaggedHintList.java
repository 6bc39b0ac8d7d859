/*
 * An ArrayList of TaggedHint that adds a case-insensitive lookup by tag and a setter for every
 * element's sort order. The Object overloads of contains, indexOf, lastIndexOf and remove return
 * false or -1 for anything that is not a TaggedHint, including null, without searching the list.
 */
package app.dialog;

import app.ref.MathUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;

public final class TaggedHintList extends ArrayList<TaggedHint> {
    public final TaggedHint findByTag(String tag) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Iterator<TaggedHint> it = iterator();
        while (it.hasNext()) {
            TaggedHint taggedHint = it.next();
            // Returns the first match in list order, or null; tags match ignoring case.
            if (MathUtils.equalsIgnoreCase(tag, taggedHint.tag, true)) {
                return taggedHint;
            }
        }
        return null;
    }

    public final boolean contains(Object obj) {
        if (obj instanceof TaggedHint) {
            return super.contains((TaggedHint) obj);
        }
        return false;
    }

    /**
     * Gives every element the same value, for example 3 for all of them; an empty list is left
     * unchanged.
     */
    public final void setAllSortOrders(int sortOrder) {
        Iterator<TaggedHint> it = iterator();
        while (it.hasNext()) {
            it.next().sortOrder = sortOrder;
        }
    }

    /**
     * Finds the first element equal to obj; lastIndexOf below finds the last one.
     */
    public final int indexOf(Object obj) {
        if (obj instanceof TaggedHint) {
            return super.indexOf((TaggedHint) obj);
        }
        return -1;
    }

    public final int lastIndexOf(Object obj) {
        if (obj instanceof TaggedHint) {
            return super.lastIndexOf((TaggedHint) obj);
        }
        return -1;
    }

    /**
     * Removes only the first equal element; a non-TaggedHint argument leaves the list unchanged
     * and returns false.
     */
    public final boolean remove(Object obj) {
        if (obj instanceof TaggedHint) {
            return super.remove((TaggedHint) obj);
        }
        return false;
    }

    public final int size() {
        return super.size();
    }
}
