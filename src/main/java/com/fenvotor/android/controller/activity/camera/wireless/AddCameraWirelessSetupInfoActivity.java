package com.fenvotor.android.controller.activity.camera.wireless;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.camera.add.CameraStepForm;
import app.camera.session.SessionManager;
import app.camera.wifi.QrCodeGeneratorFragment;
import app.ids.StringResources;

import com.fenvotor.android.controller.activity.camera.AddCameraBaseActivity;

/**
 * The "wireless setup info" step: shows the camera a QR code of the Wi-Fi network, then goes on
 * with the step's actions.
 */
public class AddCameraWirelessSetupInfoActivity extends AddCameraBaseActivity {

    @Override
    public Fragment createFragment() {
        return new QrCodeGeneratorFragment();
    }

    @Override
    public Bundle createArguments() {
        Bundle args = super.createArguments();
        // The step's last actions and output come from the add-camera model when the caller
        // passed none, so the next button can run them again.
        CameraStepForm model = SessionManager.instance != null ? SessionManager.instance.recordings : null;
        String actionsKey = getResources().getString(StringResources.add_camera_last_actions);
        String outputKey = getResources().getString(StringResources.add_camera_last_output);
        if (model != null && !args.containsKey(actionsKey)) {
            args.putStringArrayList(actionsKey, model.lastActions);
            args.putSerializable(outputKey, model.lastOutput);
        }
        return args;
    }
}
