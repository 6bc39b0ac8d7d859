package com.fenvotor.android.controller.activity.camera;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.base.BaseActivity;
import app.camera.settings.AddCameraBaseFragment;

/**
 * Hosts one step of the add-camera flow. The intent extras (step number, camera type, auto config,
 * last actions and output) become the step fragment's arguments.
 */
public class AddCameraBaseActivity extends BaseActivity {

    /** The fragment that shows this activity's step. */
    public Fragment createFragment() {
        return new AddCameraBaseFragment();
    }

    /** The fragment's arguments: the intent extras. */
    public Bundle createArguments() {
        Bundle args = getIntent().getExtras();
        return args != null ? new Bundle(args) : new Bundle();
    }

    @Override
    public void onSetupViews() {
        // A fragment restored by the system is kept; a new one is added only on a fresh start.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            Fragment fragment = createFragment();
            fragment.setArguments(createArguments());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
