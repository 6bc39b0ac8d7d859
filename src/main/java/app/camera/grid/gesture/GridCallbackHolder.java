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
}
