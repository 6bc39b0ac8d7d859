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
        // Modes 0 and 1 both run the same action; any other mode is invalid.
        if (this.mode != 0) {
            if (this.mode != 1) {
                // Throwing null raises a NullPointerException. A bad mode is only caught on the
                // first click, not when the listener is built.
                throw null;
            }
            ((CameraGroupDetailActivity) this.target).onReset();
            return;
        }
        ((CameraGroupDetailActivity) this.target).onReset();
    }

    public CameraGroupDetailClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }
}
