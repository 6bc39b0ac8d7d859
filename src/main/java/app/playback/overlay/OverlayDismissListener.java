/*
 * Click handler that closes all of the host's sliders for the stored activity, passing true to
 * closeAllSliders.
 */
package app.playback.overlay;

import android.view.View;

import app.base.BaseActivity;

public final class OverlayDismissListener implements View.OnClickListener {
    public final SliderManager host;
    public final BaseActivity anchor;

    public OverlayDismissListener(SliderManager host, BaseActivity anchor) {
        this.host = host;
        this.anchor = anchor;
    }

    @Override
    public void onClick(View view) {
        host.closeAllSliders(anchor, true);
    }
}
