package com.fenvotor.android.controller.activity.camera;

import android.content.Intent;
import android.os.Bundle;

import app.base.BaseActivity;
import app.camera.add.CameraStepForm;
import app.camera.session.SessionManager;
import app.camera.wifi.RetrieveType;
import app.camera.wifi.SaveButtonType;
import app.camera.wifi.SaveResponseAction;
import app.camera.wifi.WirelessSettingsActivitySetup;
import app.ids.StringResources;

import com.fenvotor.android.controller.activity.camera.wireless.WirelessSettingsActivity;

import java.util.HashMap;

/**
 * The add-camera Wi-Fi step without the phone's own Wi-Fi scan: sets up the wireless settings screen
 * for the camera being added (the networks listed are those the camera finds, asked by its serial)
 * and opens it in its place.
 */
public class AddCameraWirelessSettings_NoScan_Activity extends BaseActivity {

    @Override
    @SuppressWarnings("unchecked")
    public void onSetupViews() {
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        CameraStepForm model = SessionManager.instance.recordings;
        String cameraType = extras.getString(getResources().getString(StringResources.add_camera_camera_type));
        if (cameraType == null && model != null) {
            cameraType = (String) model.getSetting("camera_type");
        }
        String token = model != null ? (String) model.getSetting("camera_token") : null;
        // A step's Next opens Wi-Fi before its actions store the typed serial: it is in the step's output.
        HashMap<String, Object> output = (HashMap<String, Object>) extras.getSerializable(getResources().getString(StringResources.add_camera_last_output));
        if (output != null && output.get("camera_token") != null) token = (String) output.get("camera_token");
        WirelessSettingsActivity.Companion.setSettingsState(new WirelessSettingsActivitySetup(
                getResources().getString(StringResources.wireless_settings),
                extras.getInt(getResources().getString(StringResources.add_camera_step_number), 0),
                model != null && model.isAutoConfig(), cameraType != null ? cameraType : "", token, null,
                extras.getStringArrayList(getResources().getString(StringResources.add_camera_last_actions)),
                output,
                false, RetrieveType.TOKEN, RetrieveType.TOKEN, RetrieveType.TOKEN,
                SaveResponseAction.ADD, SaveButtonType.NEXT_BUTTON));
        startActivity(new Intent(this, WirelessSettingsActivity.class));
        finish();
    }
}
