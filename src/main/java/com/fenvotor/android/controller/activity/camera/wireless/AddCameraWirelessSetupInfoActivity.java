package com.fenvotor.android.controller.activity.camera.wireless;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.camera.add.CameraStepForm;
import app.camera.field.QrCodeGeneratorView;
import app.camera.session.SessionManager;
import app.camera.session.WifiEncryption;
import app.camera.wifi.QrCodeGeneratorFragment;
import app.camera.wifi.WirelessQrCodeFragment;
import app.ids.StringResources;

import com.fenvotor.android.controller.activity.camera.AddCameraBaseActivity;
import com.fenvotor.android.model.camera.field.CameraButton;
import com.fenvotor.android.model.camera.field.CameraButtonAction;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The "wireless setup info" step: shows the camera a QR code of the Wi-Fi network typed in the
 * step, then goes on with the step's actions.
 */
public class AddCameraWirelessSetupInfoActivity extends AddCameraBaseActivity {

    @Override
    public Fragment createFragment() {
        return new QrCodeGeneratorFragment();
    }

    @Override
    public Bundle createArguments() {
        Bundle args = super.createArguments();
        CameraStepForm model = SessionManager.instance != null ? SessionManager.instance.recordings : null;
        String actionsKey = getResources().getString(StringResources.add_camera_last_actions);
        String outputKey = getResources().getString(StringResources.add_camera_last_output);
        if (model != null && !args.containsKey(actionsKey)) {
            // The caller passes none: the step's own actions run again once the camera has seen
            // the code (its values are in the model already).
            ArrayList<String> actions = new ArrayList<>();
            for (CameraButton button : model.findStep(args.getString(getResources().getString(StringResources.add_camera_camera_type)),
                    args.getInt(getResources().getString(StringResources.add_camera_step_number)), model.isAutoConfig()).getButtons()) {
                for (CameraButtonAction action : button.getActions()) actions.add(action.getType());
            }
            args.putStringArrayList(actionsKey, actions);
            args.putSerializable(outputKey, new HashMap<String, Object>());
            // QrCodeGeneratorView shows the image set before it is inflated.
            QrCodeGeneratorView.setImage(WirelessQrCodeFragment.drawQrCode(this, (String) model.getSetting("camera_wireless_network_ssid"),
                    (String) model.getSetting("camera_wireless_network_ssid_password"),
                    WifiEncryption.fromDisplayName((String) model.getSetting("camera_wireless_network_encrypt_type_set"))));
        }
        return args;
    }
}
