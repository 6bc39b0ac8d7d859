package com.fenvotor.android.controller.activity.upgrade_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.AppTestRunner;
import app.base.DrawerSession;
import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.device.hanwha.upgrade.UpgradeCenterItem.UpgradeItemState;
import app.device.hanwha.upgrade.UpgradeCenterItem.UpgradePageType;
import app.ids.ViewIds;
import app.ui.upgradecenter.UpgradeCenterFragment;
import app.upgrade.center.UpgradeCenterManager;
import cloud.CameraStandIn;
import cloud.UpgradeEndpoints;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Job 38: sign in, open the drawer's Upgrade Center; the account's Uniden camera is checked on the
 * camera against the cloud's catalogue and counted on the upgradable page; Upgrade → confirm
 * downloads the firmware, uploads it to the camera, installs it with a reboot and, after the
 * reboot wait, finds the catalogue's version on the camera: the camera is up to date.
 */
@RunWith(AppTestRunner.class)
public class UpgradeCenterJobTest {
    private DrawerSession session;

    @Before
    public void startCloud() throws Exception {
        session = sessionWithUnidenCamera();
    }

    @After
    public void stopCloud() {
        session.stop();
    }

    /** The cloud stand-in, its account holding the Uniden camera the camera stand-in plays (its serial as the add form takes it). */
    static DrawerSession sessionWithUnidenCamera() throws Exception {
        DrawerSession session = new DrawerSession();
        session.cloud.cameras.put("cam9", new JSONObject().put("camera_hash", "cam9").put("camera_token", "UDS4410AB")
                .put("camera_type", "UNIDEN").put("camera_manufacturer", "UNIDEN").put("camera_name", "Porch").put("camera_status", "ENABLED")
                .put("camera_username", "admin").put("camera_password", "admin").put("device_id", "devcam9").put("camera_model", "UDS-4410"));
        return session;
    }

    static String badge(UpgradeCenterFragment fragment, int page) {
        return ((TextView) fragment.headerView.itemLayouts.get(page).findViewWithTag("BADGE")).getText().toString();
    }

    static void views(View view, int id, List<View> out) {
        if (view.getId() == id) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), id, out);
        }
    }

    @Test
    public void cameraIsUpgradedAndShowsUpToDateAfterItsReboot() throws Exception {
        session.signIn();
        session.tapDrawerRow("Upgrade Center");
        session.idle(() -> session.top() instanceof UpgradeCenterActivity);
        UpgradeCenterFragment fragment = ((UpgradeCenterActivity) session.top()).getUpgradeCenterFragment();
        UpgradeCenterManager manager = UpgradeCenterManager.getInstance();
        session.run(() -> manager.findItemById("cam9") != null && manager.findItemById("cam9").getPageType() == UpgradePageType.UpgradeCenterPageType_UPGRADABLE);
        // The item is held here: the upgrade's tasks hold it weakly.
        UpgradeCenterItem item = manager.findItemById("cam9");
        session.run(() -> badge(fragment, 0).equals("1") && badge(fragment, 1).equals("0"));

        List<View> buttons = new ArrayList<>();
        views(fragment.getView(), ViewIds.bottomButton, buttons);
        buttons.stream().filter(View::hasOnClickListeners).findFirst().get().performClick();
        session.idle(() -> DrawerSession.dialogShows(ViewIds.okButton));
        DrawerSession.inDialog(ViewIds.okButton).performClick();

        CameraStandIn camera = CameraStandIn.startQuietly();
        // The app gives a rebooting camera 90 s; the test's camera is back in 2 s, so once the reboot
        // wait starts its clock is moved on 85 s (a watcher: the main thread is busy with the spinning progress).
        Thread clock = new Thread(() -> {
            while (item.lastUpdate == null) {
                try { Thread.sleep(20); } catch (InterruptedException e) { return; }
            }
            item.lastUpdate = new Date(item.lastUpdate.getTime() - 85_000);
        });
        clock.setDaemon(true);
        clock.start();
        // Downloaded, uploaded (the multipart body holds the file), installed, rebooted, verified.
        session.run(() -> item.properties.state == UpgradeItemState.UpgradeCenterItemState_UPGRADE_UP_TO_DATE);
        assertTrue(camera.uploadedBytes >= UpgradeEndpoints.FILE_SIZE);
        assertEquals(UpgradeEndpoints.UNIDEN_FIRMWARE, camera.firmwareVersion + "_" + camera.firmwareDate);
        session.run(() -> badge(fragment, 0).equals("0") && badge(fragment, 1).equals("1"));
        assertTrue(item.getPageType() == UpgradePageType.UpgradeCenterPageType_UP_TO_DATE);
    }
}
