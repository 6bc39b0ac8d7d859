/*
 * When a layout animation finishes, moves the cameras page one step back to the mode that
 * previousLayoutMode returns, then clears the animation state and lays the cells out again.
 */
package app.camera.grid.gesture;

import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.camera.adapter.CameraGridViewAdapter.CameraGridLayoutManager;
import com.fenvotor.android.controller.activity.camera.adapter.CameraGridViewAdapter.CameraGridLayoutManager.AnimationEndListener;

public final class GridAssignSecondCallback implements AnimationEndListener {
    public final CameraGridLayoutManager layoutManager;

    public GridAssignSecondCallback(CameraGridLayoutManager manager) {
        this.layoutManager = manager;
    }

    @Override
    public void onAnimationEnd() {
        CamerasActivity.CamerasPage c = this.layoutManager.getCamerasPage();
        CameraGridLayoutManager manager = this.layoutManager;
        // The page's mode is resolved from the manager's current mode. It is set before
        // resetAnimation and layoutCells, so the relayout uses the earlier mode.
        c.setLayoutMode(manager.previousLayoutMode(manager.getCamerasPage().getLayoutMode(this.layoutManager.getLayoutMode())));
        this.layoutManager.resetAnimation();
        this.layoutManager.layoutCells();
    }
}
