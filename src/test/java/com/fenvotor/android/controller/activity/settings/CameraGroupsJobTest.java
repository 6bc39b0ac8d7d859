/*
 * Runs the camera-group (label) job through a DrawerSession, which owns the cloud: openGroups
 * seeds one enabled camera, signs in and walks from the drawer's Settings to
 * CameraGroupListActivity. The test creates a group in the name dialog, renames it and adds the
 * camera on the detail screen, saves with back, and checks the cloud's label JSON and the app's
 * SessionManager. It then goes back to CamerasActivity to open the group's page, returns to the
 * list and deletes the group, expecting the cloud's labels and the camera's camera_labels to be
 * cleared. row finds a list row by its text.
 */
package com.fenvotor.android.controller.activity.settings;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.AppTestRunner;
import app.base.DrawerSession;
import app.camera.session.SessionManager;
import app.ids.ViewIds;

import com.fenvotor.android.controller.activity.camera.CamerasActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 36: camera groups (labels) from the drawer's Settings screen. */
@RunWith(AppTestRunner.class)
public class CameraGroupsJobTest {
    private DrawerSession session;

    @Before
    public void openGroups() throws Exception {
        session = new DrawerSession();
        // This is the account's only camera, so cameraList.get(0) below is it.
        session.cloud.cameras.put("cam1", new JSONObject().put("camera_hash", "cam1").put("camera_type", "GENERIC")
                .put("camera_manufacturer", "GENERIC").put("camera_name", "Porch").put("camera_status", "ENABLED"));
        session.signIn();
        session.tapDrawerRow("Settings");
        // The row is tapped only once the Settings screen has shown it.
        session.idle(() -> session.top().findViewById(ViewIds.camera_labels_row) != null);
        session.click(ViewIds.camera_labels_row);
        session.idle(() -> session.top() instanceof CameraGroupListActivity);
    }

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void groupMadeRenamedGivenCamerasDeleted() throws Exception {
        session.top().getActionBar().getCustomView().findViewById(ViewIds.right_button).performClick();
        session.idle(() -> DrawerSession.dialogShows(ViewIds.editText));
        DrawerSession.<TextView>inDialog(ViewIds.editText).setText("Yard");
        // Child 0 of the dialog's button container is tapped; the detail screen opening and the
        // label stored as "Yard" show that it creates the group.
        DrawerSession.<ViewGroup>inDialog(ViewIds.buttonContainer).getChildAt(0).performClick();
        session.idle(() -> session.top() instanceof CameraGroupDetailActivity);
        // The map's first value is taken as the new group; the later checks read this same object,
        // so the rename and the camera list are expected to land on it in place.
        JSONObject label = session.cloud.labels.values().iterator().next();
        assertEquals("Yard", label.getString("label"));

        CameraGroupDetailActivity detail = (CameraGroupDetailActivity) session.top();
        ((TextView) detail.findViewById(ViewIds.cameraNameTextField)).setText("Backyard");
        RecyclerView cameras = detail.findViewById(ViewIds.recyclerview);
        // Rows are bound asynchronously, so the test waits for the Porch row before tapping it.
        session.idle(() -> row(cameras, "Porch") != null);
        row(cameras, "Porch").performClick();
        detail.onBackPressed();     // the phone's back saves, as the toolbar's does
        session.idle(() -> session.top() instanceof CameraGroupListActivity);
        assertEquals("Backyard", label.getString("label"));
        assertEquals("[\"cam1\"]", label.getJSONArray("cameras").toString());
        // The app's own camera must also list the new label id, not only the cloud's.
        session.idle(() -> SessionManager.instance.devices.cameraList.get(0).settings.getLabelList().contains(label.optString("label_id")));

        session.top().onBackPressed();
        session.idle(() -> session.top() instanceof SettingsActivity);
        session.top().onBackPressed();
        session.idle(() -> session.top() instanceof CamerasActivity);
        CamerasActivity list = (CamerasActivity) session.top();
        // Two pages: every camera plus the one group.
        session.idle(() -> list.pages.size() == 2);
        CamerasActivity.openItem(list, "Backyard");
        session.idle(() -> list.pager.getCurrentItem() == 1 && list.getCamerasFragment() != null
                && DrawerSession.texts(list.getCamerasFragment().getView()).contains("Porch"));

        session.tapDrawerRow("Settings");
        session.idle(() -> session.top().findViewById(ViewIds.camera_labels_row) != null);
        session.click(ViewIds.camera_labels_row);
        session.idle(() -> session.top() instanceof CameraGroupListActivity);
        RecyclerView groups = session.top().findViewById(ViewIds.recyclerview);
        session.idle(() -> row(groups, "Backyard") != null);
        row(groups, "Backyard").performClick();
        session.idle(() -> session.top() instanceof CameraGroupDetailActivity);
        // On an existing group's detail screen the same right button opens a dialog with an OK
        // button, which deletes the group.
        session.top().getActionBar().getCustomView().findViewById(ViewIds.right_button).performClick();
        session.idle(() -> DrawerSession.dialogShows(ViewIds.okButton));
        DrawerSession.inDialog(ViewIds.okButton).performClick();
        session.idle(() -> session.cloud.labels.isEmpty() && session.top() instanceof CameraGroupListActivity);
        // Deleting the group also empties the camera's camera_labels string.
        assertEquals("", session.cloud.cameras.get("cam1").getString("camera_labels"));
    }

    /** The list's row that shows this text. */
    private static android.view.View row(RecyclerView list, String text) {
        // Only the attached children are searched; null lets the caller's idle keep polling until
        // the row is bound.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (DrawerSession.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }
}
