package com.fenvotor.android.controller.activity.upgrade_center;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.base.BaseDrawerActivity;
import app.camera.add.Label;
import app.camera.session.SessionManager;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.ui.upgradecenter.UpgradeCenterFragment;
import app.upgrade.center.UpgradeCenterManager;

import com.fenvotor.android.controller.activity.settings.CameraGroupListActivity;
import com.fenvotor.android.model.user.User;
import app.camera.session.UserAccessLevel;

/**
 * The drawer's Upgrade Center: hosts UpgradeCenterFragment, whose pages list the cameras of the
 * selected label (all cameras at first), and starts the upgrade center's refresh.
 */
public class UpgradeCenterActivity extends BaseDrawerActivity {
    public Label selectedLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedLabel = findLabel(getString(StringResources.filter_all_cameras));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(ViewIds.frame_container, new UpgradeCenterFragment()).commit();
        }
        UpgradeCenterManager.getInstance().refreshItems();
    }

    @Override
    public BaseDrawerActivity.SideMenuCellType getCurrentCellType() {
        return BaseDrawerActivity.SideMenuCellType.SideMenuCellType_UpgradeCenter;
    }

    public UpgradeCenterFragment getUpgradeCenterFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(ViewIds.frame_container);
        return fragment instanceof UpgradeCenterFragment ? (UpgradeCenterFragment) fragment : null;
    }

    /** Shows the pages again for the selected label. */
    public void reloadCameras() {
        UpgradeCenterFragment fragment = getUpgradeCenterFragment();
        if (fragment != null && fragment.pagerAdapter != null) {
            fragment.refreshPages();
        }
    }

    /** Selects the label of that name (all cameras when there is none) and shows its cameras. */
    public void selectLabel(String labelName) {
        selectedLabel = findLabel(labelName);
        reloadCameras();
    }

    /** Labels are for owners whose account has camera_labels_supported, as on the camera list. */
    public boolean canManageLabels() {
        User user = SessionManager.instance != null && SessionManager.instance.user != null ? SessionManager.instance.user.user : null;
        return user != null && user.hasUserAccess(UserAccessLevel.OWNER) && user.isCapabilityMet("camera_labels_supported", "1");
    }

    public void showLabelManager() {
        startActivity(new Intent(this, CameraGroupListActivity.class));
    }

    /** The user's label of that name; "all cameras" (and any other name) is the label without an id. */
    public Label findLabel(String labelName) {
        User user = SessionManager.instance != null && SessionManager.instance.user != null ? SessionManager.instance.user.user : null;
        if (user != null && user.getCameraLabels() != null) {
            for (Label label : user.getCameraLabels()) {
                if (label.getLabel() != null && label.getLabel().equals(labelName)) {
                    return label;
                }
            }
        }
        return new Label(getString(StringResources.filter_all_cameras), null);
    }
}
