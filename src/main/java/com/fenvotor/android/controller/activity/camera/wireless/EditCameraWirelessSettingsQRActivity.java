package com.fenvotor.android.controller.activity.camera.wireless;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.camera.wifi.BaseWifiSettingsFragment;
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

    /** The encryption list the fragment opened (StringSelectorActivity, request code 1) answers with the row picked. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && fragment instanceof BaseWifiSettingsFragment) {
            ((BaseWifiSettingsFragment) fragment).onSelectorResult(data);
        }
    }
}
