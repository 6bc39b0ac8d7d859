package com.fenvotor.android.controller.activity.settings;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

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
        Fragment fragment = getSupportFragmentManager().findFragmentById(ViewIds.frame_container);
        if (fragment == null && savedInstanceState == null) {
            fragment = new SettingsFragment();
            fragment.setArguments(new Bundle());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(ViewIds.frame_container, fragment);
            transaction.commit();
        }
    }

    @Override
    public BaseDrawerActivity.SideMenuCellType getCurrentCellType() {
        return BaseDrawerActivity.SideMenuCellType.SideMenuCellType_Settings;
    }
}
