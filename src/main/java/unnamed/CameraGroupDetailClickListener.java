package unnamed;

import android.view.View;

import com.fenvotor.android.controller.activity.settings.CameraGroupDetailActivity;

/**
 * One listener type serves both modes. The target must be a CameraGroupDetailActivity, or the cast
 * throws ClassCastException on click.
 */
public final class CameraGroupDetailClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    @Override
    public void onClick(View view) {
        // Mode 0 (delete failed) leaves the screen; mode 1 (edit failed) keeps it open for a retry.
        if (this.mode != 0) {
            if (this.mode != 1) {
                // Throwing null raises a NullPointerException. A bad mode is only caught on the
                // first click, not when the listener is built.
                throw null;
            }
            return;
        }
        CameraGroupDetailActivity.navigateBackSuper((CameraGroupDetailActivity) this.target);
    }

    public CameraGroupDetailClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }
}
