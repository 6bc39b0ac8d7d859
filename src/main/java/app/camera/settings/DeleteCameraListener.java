/*
 * Answers the second factory-reset question by deleting the camera in every case; media is deleted
 * too only when the answer is OK.
 */
package app.camera.settings;

import app.dialog.OkDialog;

public class DeleteCameraListener implements OkDialog.ResultCallback {
    public final CameraSettingsFragment2 fragment;

    public DeleteCameraListener(CameraSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(boolean isOkay) {
       CameraSettingsFragment2.deleteCamera(fragment, isOkay);
    }
}
