package app.ref;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List of weak references.
 * Elements are stored wrapped in {@link WeakRef}; {@link #get(int)} returns the referent,
 * or {@code null} once it has been collected.
 * NOTE: never use the add(int, E) method, always prefer the add(E)
 * NOTE: This class - or its methods - is not safe for multi-threaded access.
 */
public class WeakList extends ArrayList<Object> {

    /**
     * Receives the elements of a WeakList one by one.
     */
    public interface ElementVisitor {

        /**
         * @param element The element being visited.
         * @param index The index of the element.
         * @return Return true to continue iteration, false to stop iteration.
         */
        boolean visit(Object element, int index);
    }

    /**
     * @return The live elements referenced by this WeakList.
     */
    public List<Object> getLiveElements() {
        List<Object> arrayList = new ArrayList<>();
        // Skips collected entries without removing them.
        for(int count = 0;count < super.size();count++) {
            Object element = ((WeakRef<?>) super.get(count)).get();
            if(element != null) {
                arrayList.add(element);
            }
        }
        return arrayList;
    }

    /**
     * @param elementVisitor An object to pass each element to.
     *                       This callback is not invoked for a {@code null} entry.
     */
    public void visitElements(ElementVisitor elementVisitor) {
        // Collected entries are skipped. The loop stops when the visitor returns false.
        for(int count = 0;count < super.size() && (get(count) == null || elementVisitor
                .visit(get(count), count));count++);
    }

    /**
     * Appends the specified element to the end of this list.
     * We ensure that only one weak version of the object [{@param element}] exists.
     * @param element element to be appended to this list
     * @return {@code true} if the element was added, {@code false} if it already is in this list
     */
    @Override
    public boolean add(Object element) {
        // The duplicate check runs indexOf, which may first purge collected entries.
        return !contains(element) && super.add(new WeakRef<>(element));
    }

    /**
     * Returns the index of the first live element equal to the specified element,
     * or -1 if there is none. If a collected entry was passed during the search,
     * all collected entries are removed from this list.
     * @param o element to search for
     * @return the index of the first occurrence of the specified element in
     * this list, or -1 if this list does not contain the element
     */
    @Override
    public int indexOf(Object o) {
        // This search can remove elements while it runs, so contains, add and remove all change
        // size. Indices read before a call may go stale.
        boolean containsNull = false;
        int index = -1;
        for (int i = 0; i < size(); i++) {
            Object element = get(i);
            if(element != null) {
                if(element.equals(o)) {
                    index = i;
                    break;
                }
            } else {
                containsNull = true;
            }
        }

        // Each pass removes one collected entry and rescans from the start.
        if(containsNull) {
            boolean stillContainsNull = true;
            while(stillContainsNull) {
                stillContainsNull = false;
                for(int i = 0;i < size();i++) {
                    if(get(i) == null) {
                        stillContainsNull = true;
                        break;
                    }
                }
                if(!stillContainsNull) {
                    break;
                } else {
                    for (int i = 0; i < size(); i++) {
                        if(get(i) == null) {
                            super.remove(i);
                            // keep the found index pointing at the same element
                            if (i < index) {
                                index--;
                            }
                            break;
                        }
                    }
                }
            }
        }
        return index;
    }

    /**
     * Appends weak references to the elements of the specified collection that are
     * not already in this list, in the order that they are returned by the
     * specified collection's iterator.
     * @param collection collection containing elements to be added to this list
     * @return {@code true} unless adding one of the elements failed.
     */
    @Override
    public boolean addAll(Collection<?> collection) {
        boolean allAdded = true;
        for (Object o : collection) {
            if(!this.contains(o)) {
                // Duplicates inside the collection itself are skipped as well, because each one is
                // checked after the previous one was added.
                boolean added = super.add(new WeakRef<>(o));

                // Once we find an object that is not added to this list, we cannot consider this method
                // successful.
                if(allAdded && !added)
                    allAdded = false;
            }
        }
        return allAdded;
    }

    /**
     * Returns {@code true} if {@param o} is in this list. Use this method to determine
     * if a particular object is already in this list as all elements are weak references.
     * @param o element whose presence in this list is to be tested
     * @return {@code true} if this list contains the specified element
     */
    @Override
    public boolean contains(Object o) {
        return this.indexOf(o) >= 0;
    }

    /**
     * @return The referent at {@code index}, or {@code null} if it has been collected
     * or the index is past the end of this list.
     */
    @Override
    public Object get(int index) {
        // Past the end returns null instead of throwing.
        return index < super.size() ? ((WeakRef<?>) super.get(index)).get() : null;
    }

    /**
     * Removes the first occurrence of {@param o} in this WeakList.
     * @return Returns true if this Collection was modified, false if not.
     */
    @Override
    public boolean remove(Object o) {
        int index = this.indexOf(o);
        // Removes the wrapper at the found index.
        return index >= 0 && super.remove(index) != null;
    }
}
