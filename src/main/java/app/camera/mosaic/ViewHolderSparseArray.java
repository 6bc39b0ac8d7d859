/*
 * A SparseArray of mosaic view holders keyed by int, with helpers that report the smallest and
 * largest key, or -1 when empty.
 */
package app.camera.mosaic;

import android.util.SparseArray;

import kotlin.jvm.internal.Intrinsics;

public final class ViewHolderSparseArray extends SparseArray<MosaicViewHolder> {
    /**
     * The boxed key is unboxed, so a null key throws; a null holder is rejected with an exception.
     */
    public final void putView(Integer key, MosaicViewHolder value) {
        if (value != null) {
            int index = key.intValue();
            super.put(index, value);
        } else {
            Intrinsics.checkNotNullParameter(value, "value");
            throw null;
        }
    }

    public final int getMaxKey() {
        // Scans every key; with keys 3, 7 and 5 the result is 7.
        int max = 0;
        int i;
        int j;
        if(this.size() > 0){
            int size = this.size();
            for(i = 0; i < size; i = i + 1){
                j = this.keyAt(i);
                max = Math.max(j, max);
            }
            return max;
        }else{
            return -1;
        }
    }

    public final void removeView(Integer key) {
        int index = key.intValue();
        super.delete(index);
    }

    public final int getMinKey() {
        int i;
        int j;
        if(this.size() > 0){
            // Starts from the largest int so any key replaces it; with keys 3, 7 and 5 the result
            // is 3.
            i = Integer.MAX_VALUE;
            for(int j1 = 0; j1 < this.size(); j1 = j1+1){
                j = this.keyAt(j1);
                i = Math.min(j, i);
            }
            return i;
        }else{
            return -1;
        }
    }
}
