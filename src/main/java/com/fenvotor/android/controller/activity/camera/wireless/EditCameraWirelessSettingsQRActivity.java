package com.fenvotor.android.controller.activity.camera.wireless;

import androidx.fragment.app.Fragment;

import app.camera.wifi.WirelessQrCodeFragment;

import com.fenvotor.android.controller.activity.camera.AddCameraBaseActivity;

/**
 * Edits a camera's Wi-Fi by showing it a QR code; the extras are the camera settings screen's
 * arguments.
 */
public class EditCameraWirelessSettingsQRActivity extends AddCameraBaseActivity {

    @Override
    public Fragment createFragment() {
        return new WirelessQrCodeFragment();
    }
}
