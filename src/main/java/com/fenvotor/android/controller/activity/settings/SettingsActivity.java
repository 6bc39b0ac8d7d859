package com.fenvotor.android.controller.activity.settings;

import android.os.Bundle;


import app.base.BaseDrawerActivity;
import app.camera.labels.SettingsFragment;
import app.ids.ViewIds;

/**
 * The drawer's "Settings" screen: hosts SettingsFragment, whose rows open the profile, the
 * notification e-mails and the camera groups.
 */
public class SettingsActivity extends BaseDrawerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostFragment(ViewIds.frame_container, savedInstanceState, new SettingsFragment(), new Bundle());
    }

    @Override
    public BaseDrawerActivity.SideMenuCellType getCurrentCellType() {
        return BaseDrawerActivity.SideMenuCellType.SideMenuCellType_Settings;
    }
}
