package com.fenvotor.android.controller.activity.camera;

import androidx.fragment.app.Fragment;

import app.camera.settings.EthernetHelpFragment;

/**
 * Helps connect an Ethernet camera after a failed "connected" step: retry, scan, reboot.
 */
public class EthernetHelpActivity extends AddCameraBaseActivity {

    @Override
    public Fragment createFragment() {
        return new EthernetHelpFragment();
    }
}
