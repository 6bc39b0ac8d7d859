package com.fenvotor.android.controller.activity.camera;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.camera.settings.AddCameraStepOneFragment;
import app.ids.StringResources;

/**
 * The first add-camera step, started from the drawer and the camera list's empty state with the
 * extra key_parent_activity_id.
 */
public class AddCameraStepOneActivity extends AddCameraBaseActivity {

    @Override
    public Fragment createFragment() {
        return new AddCameraStepOneFragment();
    }

    @Override
    public Bundle createArguments() {
        Bundle args = super.createArguments();
        args.putInt(getResources().getString(StringResources.add_camera_step_number), 1);
        return args;
    }
}
