package com.fenvotor.android.controller.activity.schedule;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;


import app.base.BaseConnectivityActivity;
import app.camera.add.Camera2;
import app.camera.add.CameraList;
import app.camera.add.CameraModel;
import app.camera.task.UpdateCamerasTask;
import app.ids.AnimRes;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.schedule.ScheduleManager;
import app.schedule.task.EditScheduleTask;
import app.schedule.ui.ScheduleProfileFragment;

import java.util.ArrayList;

/**
 * One schedule profile: hosts ScheduleProfileFragment for the group whose hash comes in the
 * key_schedule_hash extra; Save renames the profile, and the camera picker's result lands here.
 */
public class ScheduleProfileActivity extends BaseConnectivityActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMenuAction(ViewIds.action_save_schedule, StringResources.label_schedule_save, this::saveProfileName);
        String key = getString(StringResources.key_schedule_hash);
        Bundle arguments = new Bundle();
        arguments.putString(key, getIntent().getStringExtra(key));
        hostFragment(savedInstanceState, new ScheduleProfileFragment(), arguments);
    }

    public ScheduleProfileFragment getProfileFragment() {
        return hostedFragment();
    }

    /**
     * Sends the new name (PUT schedules/hash) when it differs from the profile's; an empty name
     * is refused. ForbiddenCharFilter already keeps forbidden characters out of the field. The
     * cameras picked or dropped since the profile opened are saved first.
     */
    public void saveProfileName() {
        ScheduleProfileFragment fragment = getProfileFragment();
        if (fragment == null || fragment.profile == null || fragment.profileNameEdit == null) return;
        String name = fragment.profileNameEdit.getText().toString().trim();
        if (name.isEmpty()) {
            showAlertMessage(getString(StringResources.profile_title), getString(StringResources.label_schedules_add_profile_message));
            return;
        }
        saveSelectedCameras(fragment);
        ScheduleManager schedules = fragment.schedules;
        if (name.equals(fragment.profile.name) || schedules == null || !schedules.ready) {
            finish();
            return;
        }
        if (schedules.loadTask != null) {
            schedules.loadTask.cancel(true);
        }
        schedules.canSave = true;
        schedules.loadTask = new EditScheduleTask(schedules, fragment.profile, name);
        schedules.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        finish();
    }

    /**
     * Each camera whose membership changed carries the profile's hash, or none, in its
     * schedule_hash: a camera edit (PUT cameras) for each, as reloadSelectedCameras reads them back.
     */
    private void saveSelectedCameras(ScheduleProfileFragment fragment) {
        String key = getString(StringResources.json_field_schedule_hash);
        CameraList changed = new CameraList();
        for (Camera2 camera : fragment.cameras) {
            boolean selected = fragment.selectedCameras.contains(camera);
            if (selected != fragment.profile.hash.equals(camera.settings.getValue(key))) {
                camera.settings.setValue(key, selected ? fragment.profile.hash : null);
                changed.add(camera);
            }
        }
        CameraModel devices = fragment.cameraModel;
        if (changed.isEmpty() || devices == null) return;
        if (devices.wifiTask != null) {
            devices.wifiTask.cancel(true);
        }
        devices.updating = true;
        devices.wifiTask = new UpdateCamerasTask(devices, changed);
        devices.wifiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    /**
     * Request code 1 is the camera picker: row 0 is the deselect row, so row i is camera i - 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ScheduleProfileFragment fragment = getProfileFragment();
        if (requestCode != 1 || resultCode != RESULT_OK || data == null || fragment == null) return;
        ArrayList<Integer> rows = data.getIntegerArrayListExtra(getString(StringResources.key_string_selector_selected_list_response));
        ArrayList<Camera2> selected = new ArrayList<>();
        if (rows != null) {
            for (Integer row : rows) {
                if (row != null && row > 0 && row <= fragment.cameras.size()) {
                    selected.add(fragment.cameras.get(row - 1));
                }
            }
        }
        fragment.selectedCameras = selected;
        fragment.updateSelectedCamerasLabel();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(AnimRes.fadein, AnimRes.push_down_out);
    }
}
