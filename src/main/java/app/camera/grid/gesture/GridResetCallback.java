/*
 * Ends an animation without changing the layout mode. The animation state is cleared first, so
 * layoutCells then runs on the settled state.
 */
package app.camera.grid.gesture;

import com.fenvotor.android.controller.activity.camera.adapter.CameraGridViewAdapter.CameraGridLayoutManager;
import com.fenvotor.android.controller.activity.camera.adapter.CameraGridViewAdapter.CameraGridLayoutManager.AnimationEndListener;

public final class GridResetCallback implements AnimationEndListener {
    public final CameraGridLayoutManager layoutManager;

    public GridResetCallback(CameraGridLayoutManager manager) {
        this.layoutManager = manager;
    }

    @Override
    public void onAnimationEnd() {
        this.layoutManager.resetAnimation();
        this.layoutManager.layoutCells();
    }
}
