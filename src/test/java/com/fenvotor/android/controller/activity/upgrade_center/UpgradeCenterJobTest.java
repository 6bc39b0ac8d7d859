package com.fenvotor.android.controller.activity.upgrade_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.AppTestRunner;
import app.base.BaseDrawerActivity;
import app.ids.ViewIds;
import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.upgrade.center.UpgradeCenterManager;
import cloud.CameraStandIn;
import cloud.CloudStandIn;

import com.fenvotor.android.controller.activity.welcome.LoginActivity;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Job 38: sign in, open the drawer's Upgrade Center; the Uniden camera of the account is checked on
 * the camera (its firmware) against the cloud's catalogue and sorted onto the upgradable page; its
 * upgrade downloads the firmware and uploads it to the camera.
 */
@RunWith(AppTestRunner.class)
public class UpgradeCenterJobTest {
    private CloudStandIn cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = new CloudStandIn(CloudStandIn.PORT).start();
        cloud.cameras.put("cam9", new JSONObject().put("camera_hash", "cam9").put("camera_token", "UDS-4410A")
                .put("camera_type", "UNIDEN").put("camera_manufacturer", "UNIDEN").put("camera_name", "Porch").put("camera_status", "ENABLED")
                .put("camera_username", "admin").put("camera_password", "admin").put("device_id", "devcam9").put("camera_model", "UDS-4410"));
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void drawerOpensTheUpgradeCenterWithTheAccountsCameras() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(ViewIds.login_username)).setText(CloudStandIn.USERNAME);
        ((TextView) login.findViewById(ViewIds.login_password)).setText(CloudStandIn.PASSWORD);
        login.findViewById(ViewIds.sign_in_button).performClick();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        BaseDrawerActivity cameras = (BaseDrawerActivity) Robolectric.buildActivity(
                Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        idleUntil(() -> UpgradeCenterManager.getInstance().canManageUpgrades());
        cameras.rebuildMenu();
        int row = cameras.menuCells.indexOfType(BaseDrawerActivity.SideMenuCellType.SideMenuCellType_UpgradeCenter);
        cameras.navList.performItemClick(null, row, row);
        Intent open = shadowOf(cameras).getNextStartedActivity();
        assertEquals(UpgradeCenterActivity.class.getName(), open.getComponent().getClassName());
        UpgradeCenterActivity center = Robolectric.buildActivity(UpgradeCenterActivity.class, open).setup().get();
        idleUntil(() -> !UpgradeCenterManager.getInstance().items.isEmpty());
        UpgradeCenterItem item = UpgradeCenterManager.getInstance().items.get(0);
        assertEquals(UpgradeCenterItem.UpgradePageType.UpgradeCenterPageType_UPGRADABLE, item.getPageType());
        assertNotNull(center.getUpgradeCenterFragment());
        UpgradeCenterManager.getInstance().prepareItem(item);
        // Upgrade: the catalogue's firmware is downloaded from the cloud and uploaded to the camera, which installs it.
        idleUntil(() -> item.properties.state == UpgradeCenterItem.UpgradeItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_INSTALL);
        assertTrue(CameraStandIn.startQuietly().uploadedBytes > 0);
    }
}
