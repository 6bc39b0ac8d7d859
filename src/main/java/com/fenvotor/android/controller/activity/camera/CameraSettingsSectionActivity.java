package com.fenvotor.android.controller.activity.camera;

import app.camera.settings.CameraSettingsFragment;
import app.camera.settings.CameraSettingsSectionFragment;

/**
 * One section of a camera's settings: hosts a CameraSettingsSectionFragment, which reads the
 * camera hash and key_edit_settings_section, _identifier and _depth from this activity's extras.
 */
public class CameraSettingsSectionActivity extends CameraSettingsActivity {

    @Override
    public CameraSettingsFragment newFragment() {
        return new CameraSettingsSectionFragment();
    }
}
