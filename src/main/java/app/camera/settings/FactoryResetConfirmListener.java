/*
 * Handles the first delete confirmation. On OK, a camera whose type setting is AXIS_O3C gets a
 * second question through showFactoryResetDialog, and any other camera is deleted at once without
 * its media. A cancel does nothing.
 */
package app.camera.settings;

import app.dialog.OkDialog;
import app.ids.StringResources;

public class FactoryResetConfirmListener implements OkDialog.ResultCallback {
    public final CameraSettingsFragment2 fragment;

    public FactoryResetConfirmListener(CameraSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(boolean isOkay) {
        if (isOkay) {
            if (fragment.cameraControl != null && "AXIS_O3C".equals(fragment.cameraControl.getSettingIfPresent(fragment.getResources().getString(StringResources.json_field_camera_type)))) {
                CameraSettingsFragment2.showFactoryResetDialog(fragment);
            } else {
                CameraSettingsFragment2.deleteCamera(fragment, false);
            }
        }
    }
}
