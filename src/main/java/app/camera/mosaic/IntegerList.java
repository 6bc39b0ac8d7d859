/*
 * An Integer list whose contains, indexOf, lastIndexOf and remove-by-object return false or -1 for
 * any argument that is not an Integer, without searching the list.
 */
package app.camera.mosaic;

import java.util.ArrayList;

public final class IntegerList extends ArrayList<Integer> {
    public final boolean contains(Object obj) {
        if ((obj instanceof Integer)) {
            return super.contains(obj);
        }
        return false;
    }

    public final int indexOf(Object obj) {
        if ((obj instanceof Integer)) {
            return super.indexOf(obj);
        }
        return -1;
    }

    public final int lastIndexOf(Object obj) {
        if ((obj instanceof Integer)) {
            return super.lastIndexOf(obj);
        }
        return -1;
    }

    /**
     * Only the Object overload is guarded; passing a primitive int selects remove by position
     * instead.
     */
    public final boolean remove(Object obj) {
        if ((obj instanceof Integer)) {
            return super.remove(obj);
        }
        return false;
    }

    public final int size() {
        return super.size();
    }
}
