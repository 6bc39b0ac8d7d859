/*
 * Hosts CameraLabelsFragment and mirrors its selection in labelSelected. setLabelSelected updates
 * the flag and invalidates the menu, so the delete action is rebuilt with the new flag. Add goes
 * through onMenuAction to the fragment's dialog. Delete reads the selected label from the
 * fragment's adapter at tap time, asks for confirmation, and only then asks the fragment's
 * userModel to remove it.
 */
package com.fenvotor.android.controller.activity.settings;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;


import app.base.BaseConnectivityActivity;
import app.camera.add.Label;
import app.camera.labels.CameraLabelsFragment;
import app.dialog.OkDialog;
import app.ids.AnimRes;
import app.ids.StringResources;
import app.ids.ViewIds;

/**
 * The older camera labels screen: hosts CameraLabelsFragment; Add opens its dialog, Delete removes
 * the selected label after a confirmation and is shown only while one is selected.
 */
public class CameraLabelsActivity extends BaseConnectivityActivity {
    public boolean labelSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostFragment(savedInstanceState, new CameraLabelsFragment(), new Bundle());
    }

    public CameraLabelsFragment getLabelsFragment() {
        return hostedFragment();
    }

    public void setLabelSelected(Boolean selected) {
        // Takes a boxed Boolean; Boolean.TRUE.equals turns null into false instead of throwing on
        // unboxing.
        this.labelSelected = Boolean.TRUE.equals(selected);
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addMenuActions(menu, ViewIds.action_add_camera_label, StringResources.label_camera_labels_add_camera_label,
                ViewIds.action_delete_camera_label, StringResources.label_camera_labels_delete_camera_label, labelSelected);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final CameraLabelsFragment fragment = getLabelsFragment();
        // The lambda checks the fragment itself, because this call is reached even when no
        // fragment is hosted.
        if (onMenuAction(item, ViewIds.action_add_camera_label, () -> { if (fragment != null) fragment.showAddLabelDialog(); })) {
            return true;
        }
        if (fragment != null && fragment.labelsAdapter != null && item.getItemId() == ViewIds.action_delete_camera_label) {
            // Kept as a final capture, so the label selected at tap time is the one removed, even
            // if the selection changes while the dialog is open.
            final Label label = fragment.labelsAdapter.getSelectedLabel();
            // With no selection the tap is still consumed, so super never sees the delete id and
            // no dialog appears.
            if (label == null) return true;
            showConfirmAlert(getString(StringResources.label_alert_confirm_camera_label_delete_title),
                    getString(StringResources.label_alert_confirm_camera_label_delete_message),
                    new OkDialog.ResultCallback() {
                        @Override
                        public void onResult(boolean confirmed) {
                            // A cancel leaves the label in place; userModel is read when the
                            // answer arrives, not at tap time.
                            if (confirmed && fragment.userModel != null) {
                                fragment.userModel.removeCameraLabel(label);
                            }
                        }
                    });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(AnimRes.fadein, AnimRes.push_down_out);
    }
}
