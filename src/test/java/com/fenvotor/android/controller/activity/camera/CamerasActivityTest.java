package com.fenvotor.android.controller.activity.camera;

import static org.junit.Assert.assertTrue;

import android.view.View;

import app.ScreenSteps;
import app.AppTestRunner;
import cloud.CloudStandIn;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 9, the camera list: from the launcher through sign-in to the account's cameras. */
@RunWith(AppTestRunner.class)
public class CamerasActivityTest {
    private CloudStandIn cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = new CloudStandIn(CloudStandIn.PORT);
        addCamera("hash-front", "Front door");
        addCamera("hash-yard", "Back yard");
        cloud.start();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    private void addCamera(String hash, String name) throws Exception {
        cloud.cameras.put(hash, new JSONObject().put("camera_hash", hash).put("camera_name", name)
                .put("camera_type", "RTSP").put("camera_manufacturer", "RTSP"));
    }

    @Test
    public void signedInUserSeesTheAccountsCameras() throws Exception {
        ScreenSteps app = new ScreenSteps().signIn();
        assertTrue(app.settle(() -> app.activity instanceof CamerasActivity
                && app.texts().containsAll(List.of("Front door", "Back yard"))));
    }

    @Test
    public void withNoCameraTheEmptyStateLeadsToAddingOne() throws Exception {
        cloud.cameras.clear();
        ScreenSteps app = new ScreenSteps().signIn();
        assertTrue(app.settle(() -> app.activity instanceof CamerasActivity
                && app.view("no_cameras_added_layout").getVisibility() == View.VISIBLE));
        app.view("no_camera_add_camera_button").performClick();
        assertTrue(app.settle(() -> app.activity instanceof AddCameraStepOneActivity));
    }
}
