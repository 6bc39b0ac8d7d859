/*
 * An abstract RecyclerView view holder that rejects a null item view with an exception.
 */
package app.camera.mosaic;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public abstract class MosaicViewHolder extends RecyclerView.ViewHolder {
    public MosaicViewHolder(View itemView) {
        super(itemView);
        if (itemView == null) {
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            throw null;
        }
    }
}
