/*
 * Finishes a tile swap once its animation ends. It reorders the camera list held by the grid
 * adapter, sorts it, records new active, drop and target paths on the layout manager, and redraws.
 * The view comes from the long-press callback's weak reference. If that view is gone or its
 * adapter is not a CameraGridViewAdapter, nothing changes. The swaps read the manager's old
 * dropPath and targetPath, so they must run before those fields are overwritten.
 */
package app.camera.grid.gesture;

import androidx.recyclerview.widget.RecyclerView;

import app.camera.settings.CamerasFragment;
import app.camera.add.CameraList;
import app.ref.CameraSorter;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.controller.activity.camera.adapter.CameraGridViewAdapter;
import com.fenvotor.android.controller.activity.camera.adapter.CameraGridViewAdapter.CameraGridLayoutManager;
import com.fenvotor.android.controller.activity.camera.adapter.CameraGridViewAdapter.CameraGridLayoutManager.AnimationEndListener;
import com.fenvotor.android.controller.activity.camera.adapter.CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;
import java.util.Collections;

public final class PinchSwapCallback implements AnimationEndListener {
    public final LongPressCallback owner;
    /**
     * The row the active tile moves to; it becomes the manager's active path and its targetPath.
     */
    public final CCIndexPath targetPath;

    @Override
    public void onAnimationEnd() {
        RecyclerView recyclerView = (RecyclerView) this.owner.recyclerRef.get();
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            String str = null;
            // Any other adapter type becomes null, so the cast below cannot fail and the whole
            // body is skipped.
            if (!(adapter instanceof CameraGridViewAdapter))
                adapter = null;
            CameraGridViewAdapter cameraGridViewAdapter = (CameraGridViewAdapter) adapter;
            if (cameraGridViewAdapter != null) {
                if (this.owner.owner.getActivePath() != null) {
                    CameraList cameraList = cameraGridViewAdapter.cameraList;
                    CCIndexPath activePath = this.owner.owner.getActivePath();
                    if (activePath != null) {
                        // Example: active row 2 and target row 5 exchange list entries 2 and 5.
                        // When there is no active path, this swap is skipped.
                        int i = activePath.row;
                        Collections.swap(cameraList, i, this.targetPath.row);
                    } else {
                        // Reached only if the active path turns null between the two reads;
                        // Intrinsics.throwNpe throws a NullPointerException.
                        Intrinsics.throwNpe();
                        throw null;
                    }
                }
                CameraGridLayoutManager cameraGridLayoutManager = this.owner.owner;
                // Runs only when dropPath and targetPath are both set and this target differs from
                // dropPath. It exchanges the rows those two fields held before they are replaced
                // below.
                if (!(cameraGridLayoutManager.dropPath == null || cameraGridLayoutManager.targetPath == null || Intrinsics.areEqual(this.targetPath, cameraGridLayoutManager.dropPath))) {
                    CameraList cameraList2 = cameraGridViewAdapter.cameraList;
                    CCIndexPath ccIndexPath = this.owner.owner.dropPath;
                    if (ccIndexPath != null) {
                        int i2 = ccIndexPath.row;
                        CCIndexPath ccIndexPath2 = this.owner.owner.targetPath;
                        if (ccIndexPath2 != null) {
                            Collections.swap(cameraList2, i2, ccIndexPath2.row);
                        } else {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                }
                RecyclerView recyclerView2 = (RecyclerView) this.owner.recyclerRef.get();
                // Each step of the fragment lookup falls back to null, so a missing view, adapter,
                // parent reference or fragment leaves the hashes string null.
                CamerasFragment camerasFragment = null;
                if (recyclerView2 != null) {
                    RecyclerView.Adapter adapter2 = recyclerView2.getAdapter();
                    if (!(adapter2 instanceof CameraGridViewAdapter)) {
                        adapter2 = null;
                    }
                    CameraGridViewAdapter cameraGridViewAdapter2 = (CameraGridViewAdapter) adapter2;
                    if (cameraGridViewAdapter2 != null) {
                        CamerasFragment camerasFragment2;
                        WeakReference<CamerasFragment> weakReference = cameraGridViewAdapter2.parent;
                        if (weakReference != null) {
                            camerasFragment2 = weakReference.get();
                        } else {
                            camerasFragment2 = null;
                        }
                        camerasFragment = camerasFragment2;
                    }
                }
                if (camerasFragment != null) {
                    str = camerasFragment.getCameraHashes();
                }
                // Sorting runs after both swaps and before notifyDataSetChanged, so the redraw
                // shows the sorted order.
                CameraSorter.INSTANCE.sortCameras(cameraGridViewAdapter.cameraList, str, true);
                this.owner.owner.setActivePath(this.targetPath);
                CameraGridLayoutManager cameraGridLayoutManager2 = this.owner.owner;
                // The pending path becomes the next drop path and this target becomes the next
                // target path, which a later callback's second swap reads.
                cameraGridLayoutManager2.dropPath = cameraGridLayoutManager2.pendingPath;
                cameraGridLayoutManager2.targetPath = this.targetPath;
                cameraGridLayoutManager2.animationMode = CameraGridViewAdapter.AnimationMode.ANIMATION_MODE_PINCH;
                GridGestureListener gridGestureListener = cameraGridLayoutManager2.gestureHelper;
                if (gridGestureListener != null) {
                    gridGestureListener.enabled = true;
                }
                cameraGridLayoutManager2.pinchProgress = 0.0F;
                cameraGridViewAdapter.notifyDataSetChanged();
                GridGestureListener gridGestureListener2 = this.owner.owner.gestureHelper;
                if (gridGestureListener2 != null) {
                    gridGestureListener2.enabled = true;
                }
                LongPressCallback longPressCallback = this.owner;
                // As in GridCallbackHolder.onEnd, a pending cleanup runs now, and the flag is
                // cleared after the call.
                if (longPressCallback.owner.cleanupPending) {
                    longPressCallback.onLongPress2();
                    this.owner.owner.cleanupPending = false;
                }
            }
        }
    }

    /**
     * The long-press callback supplies the layout manager through its owner field and the grid
     * view through recyclerRef.
     */
    public PinchSwapCallback(LongPressCallback longPressCallback, CCIndexPath ccIndexPath) {
        this.owner = longPressCallback;
        this.targetPath = ccIndexPath;
    }
}
