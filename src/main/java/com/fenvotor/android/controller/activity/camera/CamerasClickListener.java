/*
 * Sends a view click to one of two CamerasActivity handlers, chosen by the mode set at
 * construction: 0 calls handleClickPrimary and 1 calls handleClickSecondary.
 */
package com.fenvotor.android.controller.activity.camera;

import android.view.View;

public final class CamerasClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * Cast to CamerasActivity only when clicked, so a target of another type fails at click time,
     * not at construction.
     */
    public final Object target;

    @Override
    public void onClick(View view) {
        int mode = this.mode;
        if (mode == 0) {
            ((CamerasActivity) this.target).handleClickPrimary();
        } else if (mode != 1) {
            // Any mode other than 0 or 1 ends here; throwing null raises a NullPointerException.
            throw null;
        } else {
            ((CamerasActivity) this.target).handleClickSecondary();
        }
    }

    public CamerasClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }
}
