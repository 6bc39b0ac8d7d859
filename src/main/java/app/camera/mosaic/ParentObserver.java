/*
 * Relays every change notification from a mosaic adapter to that adapter's layout manager by
 * calling layoutCells. It holds the adapter through a weak reference, so the observer alone does
 * not keep the adapter reachable.
 */
package app.camera.mosaic;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;

public final class ParentObserver extends RecyclerView.AdapterDataObserver {
    public WeakReference<MosaicAdapter<?>> parentRef;

    public ParentObserver(MosaicAdapter<?> parent) {
        if (parent != null) {
            this.parentRef = new WeakReference(parent);
            return;
        } else {
            Intrinsics.checkNotNullParameter(parent, "parent");
            throw null;
        }
    }

    @Override
    public void onChanged() {
        super.onChanged();
        WeakReference localWeakReference = this.parentRef;
        // Once the adapter has been collected, the notification is ignored and nothing is laid
        // out.
        if ((localWeakReference != null) && (localWeakReference.get() != null)) {
            localWeakReference = this.parentRef;
            if (localWeakReference != null) {
                MosaicAdapter adapter = (MosaicAdapter) localWeakReference.get();
                if (adapter != null) {
                    adapter.layoutManager.layoutCells();
                }
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
    }

    /**
     * Range notifications ignore their positions and counts and trigger the same full relayout as
     * onChanged.
     */
    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        onChanged();
    }
}
