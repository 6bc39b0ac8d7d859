package app.camera.grid.gesture;

import app.ref.Payload;

import com.fenvotor.android.controller.activity.camera.adapter.CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback;

/**
 * Carries a LongPressCallback as a Payload. The reference is stored as given and may be null.
 */
public final class GridCallbackHolder implements Payload {
    public final LongPressCallback holder;

    public GridCallbackHolder(LongPressCallback longPressCallback) {
        this.holder = longPressCallback;
    }

    /**
     * The lifted tile has settled: gestures come back, and a finger lifted while it was settling
     * (cleanupPending) puts the tile down now.
     */
    @Override
    public void onEnd() {
        if (holder.owner.gestureHelper != null) {
            holder.owner.gestureHelper.enabled = true;
        }
        if (holder.owner.cleanupPending) {
            holder.onLongPress2();
            holder.owner.cleanupPending = false;
        }
    }
}
