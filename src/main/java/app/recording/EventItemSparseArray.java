package app.recording;

import android.util.LongSparseArray;

import com.fenvotor.android.model.media.EventItem;

import java.util.ArrayList;

/**
 * Sparse array specialized for holding ArrayList objects of EventItems,
 * and can search using a binary search within the array.
 */
public class EventItemSparseArray extends LongSparseArray<ArrayList<EventItem>> {

    /**
     * Returns the index of the exact key if present, otherwise near the last key at or below time.
     * Returns -1 only when empty.
     */
    public int indexOfTime(long time) {
        if(size() == 0) {
            return -1;
        }

        int result = binarySearchIndex(time, 0, size() - 1);
        return result;
    }

    /**
     * Recursive search over sorted keys. When the window is too small to split, it clamps max into
     * range and steps back while that key is above time. At index 0 it stays put, so a time
     * before every key yields 0 rather than -1.
     */
    public final int binarySearchIndex(long time, int min, int max) {
        int idx = (max + min) / 2;
        long testValue = keyAt(idx);
        if(testValue == time)
        {
            return idx;
        }

        if((min <= (idx - 1)) && (max >= (idx + 1))) {

            boolean greater = testValue > time;
            int result = greater ? binarySearchIndex(time, min, idx - 1)
                    : binarySearchIndex(time, idx + 1, max);
            return result;
        }

        if(max < 0)
        {
            max = 0;
        }
        if(max > (size() - 1))
        {
            max = size() - 1;
        }

        long testValue2 = keyAt(max);
        while((testValue2 != time) && (testValue2 >= time) && (max > 0)) {
            max -= 1;
            testValue2 = keyAt(max);
        }

        return max;
    }
}
