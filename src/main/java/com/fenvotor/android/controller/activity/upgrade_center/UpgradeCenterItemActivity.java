package com.fenvotor.android.controller.activity.upgrade_center;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.base.BaseConnectivityActivity;
import app.ui.upgradecenter.UpgradeCenterItemFragment;

/**
 * One upgrade center camera's settings (flip, WDR, focus, password...): hosts
 * UpgradeCenterItemFragment with the intent's extras (key_camera_hash, key_user_has_camera).
 */
public class UpgradeCenterItemActivity extends BaseConnectivityActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment fragment = new UpgradeCenterItemFragment();
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
