/*
 * Drives the camera list end to end under AppTestRunner against a CloudStandIn that each test
 * starts fresh in startCloud and stops in stopCloud. The static helpers seed cameras and labels
 * into the CloudStandIn's maps so CameraListRulesTest can build the same account. The test adds a
 * label and three cameras, then signs in and waits until the grid holds all five. It then checks
 * which streams were started first, and finally uses the search dialog to move the pager to the
 * label's page and back to the page of every camera.
 */
package com.fenvotor.android.controller.activity.camera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import app.ScreenSteps;
import app.AppTestRunner;
import app.camera.add.Camera2;
import app.camera.settings.CamerasFragment;
import app.ids.ViewIds;
import cloud.CloudStandIn;
import cloud.TimelineEndpoints;

import com.fenvotor.android.controller.activity.camera.adapter.CameraGridViewAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 9, the camera list: from the launcher through sign-in to the account's cameras (the first
 * streams started ahead), then by the search to a label's page. (Its rules: CameraListRulesTest.)
 */
@RunWith(AppTestRunner.class)
public class CamerasActivityTest {
    private CloudStandIn cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = startCloudWithTwoCameras();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** The stand-in every camera-list test starts from (CameraListRulesTest too): two cameras, no label. */
    static CloudStandIn startCloudWithTwoCameras() throws Exception {
        CloudStandIn cloud = new CloudStandIn(CloudStandIn.PORT);
        addCamera(cloud, "hash-front", "Front door");
        addCamera(cloud, "hash-yard", "Back yard");
        // The instance handed back by start() is the one the tests keep and later stop.
        return cloud.start();
    }

    static JSONObject addCamera(CloudStandIn cloud, String hash, String name) throws Exception {
        // No camera_labels key is set, so a camera belongs to no label unless the caller puts one
        // on the returned object, as the Garage camera below does; that object is the one stored
        // in the map.
        JSONObject camera = new JSONObject().put("camera_hash", hash).put("camera_name", name)
                .put("camera_type", "RTSP").put("camera_manufacturer", "RTSP");
        cloud.cameras.put(hash, camera);
        return camera;
    }

    static void addLabel(CloudStandIn cloud, String id, String name) throws Exception {
        // The label's cameras array stays empty; membership in these tests comes from a camera's
        // camera_labels field naming the label id.
        cloud.labels.put(id, new JSONObject().put("label_id", id).put("label", name).put("cameras", new JSONArray()));
    }

    /** The names the page's grid holds, in order. */
    static List<String> names(CamerasFragment page) {
        List<String> names = new ArrayList<>();
        // A missing page or grid yields an empty list instead of throwing, so settle conditions
        // can poll before the fragment is built.
        CameraGridViewAdapter grid = page == null ? null : page.getGridAdapter();
        if (grid != null) for (Camera2 camera : grid.cameraList) names.add(camera.settings.getName());
        return names;
    }

    @Test
    public void signedInUserSeesTheCamerasAndOpensALabelsPageBySearch() throws Exception {
        // The two base cameras plus the three added here make the five the settle below waits for.
        addLabel(cloud, "7", "Garage");
        addCamera(cloud, "hash-garage", "Garage cam").put("camera_labels", "7");
        addCamera(cloud, "hash-hall", "Hall");
        addCamera(cloud, "hash-drive", "Drive");
        // get() throws if the CloudStandIn registered no TimelineEndpoints.
        TimelineEndpoints streams = (TimelineEndpoints) cloud.endpoints.stream().filter(e -> e instanceof TimelineEndpoints).findFirst().get();
        streams.startingPolls = 1000;
        ScreenSteps app = new ScreenSteps().signIn();
        assertTrue(app.settle(() -> app.activity instanceof CamerasActivity
                && names(((CamerasActivity) app.activity).getCamerasFragment()).size() == 5));
        CamerasActivity list = (CamerasActivity) app.activity;
        // the first four cameras' streams are started ahead, in the list's order
        // (the first four of the list as it stands once settled: the grid may be bound again meanwhile)
        Set<String> first = new HashSet<>();
        // The set is rebuilt on every retry from the grid's current first four, so a rebind that
        // reorders the grid is followed; subList(0, 4) needs at least four cameras, and five are
        // loaded.
        boolean started = app.settle(() -> {
            first.clear();
            for (Camera2 camera : list.getCamerasFragment().getGridAdapter().cameraList.subList(0, 4)) first.add(camera.getHash());
            synchronized (cloud) { // the stand-in answers under its own lock
                // The key set is copied while holding the lock; set equality checks which four
                // were started, not their order.
                return new HashSet<>(streams.startPolls.keySet()).equals(first);
            }
        });
        assertTrue("started " + streams.startPolls.keySet() + ", the list's first four " + first, started);

        app.view("groupSelectorIcon").performClick();
        assertTrue(app.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(ViewIds.search_list_view) != null));
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(ViewIds.search_edit_text)).setText("gar");
        ListView found = search.findViewById(ViewIds.search_list_view);
        assertTrue(app.settle(() -> found.getCount() == 1 && "Garage".equals(found.getItemAtPosition(0))));
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        // Advances the main looper's clock by two seconds so that delayed posts from the item
        // click run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Pager index 1 is the label's page, showing only the one camera that carries label 7.
        assertTrue(app.settle(() -> list.pager.getCurrentItem() == 1
                && names(list.getCamerasFragment()).equals(List.of("Garage cam"))));
        // the search's "All" goes back to the page of every camera
        app.view("groupSelectorIcon").performClick();
        assertTrue(app.settle(() -> ScreenSteps.dialogText("All") != null));
        ScreenSteps.dialogText("All").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Index 0 is the page of every camera, back to all five.
        assertTrue(app.settle(() -> list.pager.getCurrentItem() == 0 && names(list.getCamerasFragment()).size() == 5));
    }
}
