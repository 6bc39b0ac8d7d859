/*
 * An abstract RecyclerView adapter tied to a mosaic layout manager. The constructor registers a
 * ParentObserver on the adapter itself, so every data-change notification makes the layout manager
 * lay out its cells again.
 */
package app.camera.mosaic;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvotor.android.view.mosaic.CCMosaic;

import kotlin.jvm.internal.Intrinsics;

public abstract class MosaicAdapter<T> extends RecyclerView.Adapter<MosaicViewHolder> {
    public ParentObserver observer;

    public CCMosaic.LayoutManager layoutManager;

    public MosaicAdapter(CCMosaic.LayoutManager layoutManager) {
        super();
        // A null layout manager is rejected with an exception before any field is set.
        if(layoutManager == null){
            Intrinsics.checkNotNullParameter(layoutManager, "layoutManager");
            throw null;
        }
        this.layoutManager = layoutManager;
        this.observer = new ParentObserver(this);
        this.registerAdapterDataObserver(this.observer);
    }
}
