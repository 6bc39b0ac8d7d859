/*
 * When a layout animation finishes, moves the cameras page one step forward to the mode that
 * nextLayoutMode returns, then clears the animation state and lays the cells out again.
 */
package app.camera.grid.gesture;

import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.camera.adapter.CameraGridViewAdapter.CameraGridLayoutManager;
import com.fenvotor.android.controller.activity.camera.adapter.CameraGridViewAdapter.CameraGridLayoutManager.AnimationEndListener;

public final class GridAssignFirstCallback implements AnimationEndListener {
    public final CameraGridLayoutManager layoutManager;

    public GridAssignFirstCallback(CameraGridLayoutManager manager) {
        this.layoutManager = manager;
    }

    @Override
    public void onAnimationEnd() {
        CamerasActivity.CamerasPage c = this.layoutManager.getCamerasPage();
        CameraGridLayoutManager manager = this.layoutManager;
        // The page's mode is looked up with the manager's current mode as its argument. The result
        // is set before layoutCells runs, so the new layout uses it.
        c.setLayoutMode(manager.nextLayoutMode(manager.getCamerasPage().getLayoutMode(this.layoutManager.getLayoutMode())));
        this.layoutManager.resetAnimation();
        this.layoutManager.layoutCells();
    }
}
