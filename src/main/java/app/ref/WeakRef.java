package app.ref;

import java.lang.ref.WeakReference;

/**
 * Wraps an object and contains a weak reference to it.
 * @param <T> Object Type
 */
public class WeakRef<T> extends WeakReference<T> {

    /**
     * @param referent The object to create a weak reference of.
     */
    public WeakRef(T referent) {
        super(referent);
    }

    /**
     * @param object Weak reference
     * @return True if the referent of {@param object} equals the referent of this weak reference.
     */
    @Override
    public boolean equals(Object object) {
        // Throws when object is not a WeakRef, or when either referent has been collected.
        WeakRef<T> weakRef = (WeakRef<T>) object;
        return weakRef.get().equals(this.get());
    }
}
