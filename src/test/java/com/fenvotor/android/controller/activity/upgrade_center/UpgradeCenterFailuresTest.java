package com.fenvotor.android.controller.activity.upgrade_center;

import static org.junit.Assert.assertEquals;

import android.view.View;

import app.AppTestRunner;
import app.base.DrawerSession;
import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.device.hanwha.upgrade.UpgradeCenterItem.UpgradeItemState;
import app.device.hanwha.upgrade.UpgradeCenterItem.UpgradePageType;
import app.ids.ViewIds;
import app.ui.upgradecenter.UpgradeCenterFragment;
import app.upgrade.center.UpgradeCenterManager;
import cloud.CameraStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Job 38's failure paths (the upgrade state machine): a camera that does not answer is sorted onto
 * the error page as timed out; a camera that stops answering during its upgrade ends on the error
 * page as a failed firmware upgrade, with its firmware unchanged.
 */
@RunWith(AppTestRunner.class)
public class UpgradeCenterFailuresTest {
    /**
     * A new session is built before each test and stopped after it.
     */
    private DrawerSession session;
    /**
     * The tests use Long.MAX_VALUE as the deadline for a camera that stays rebooting and 0 for one
     * that answers.
     */
    private final CameraStandIn camera = CameraStandIn.startQuietly();

    @Before
    public void startCloud() throws Exception {
        // Without this reset, getInstance would hand back the previous test's manager and its
        // items.
        UpgradeCenterManager.instance = null;
        // The deadline is cleared both before and after each test so an unreachable camera never
        // carries into the next test.
        camera.rebootingUntil = 0;
        session = UpgradeCenterJobTest.sessionWithUnidenCamera();
    }

    @After
    public void stopCloud() {
        camera.rebootingUntil = 0;
        session.stop();
    }

    /**
     * Signs in, taps the drawer row, waits until the upgrade center activity is on top and returns
     * its fragment.
     */
    private UpgradeCenterFragment openCenter() throws Exception {
        session.signIn();
        session.tapDrawerRow("Upgrade Center");
        session.idle(() -> session.top() instanceof UpgradeCenterActivity);
        return ((UpgradeCenterActivity) session.top()).getUpgradeCenterFragment();
    }

    @Test
    public void cameraThatDoesNotAnswerIsOnTheErrorPage() throws Exception {
        // Set before the center opens, so the camera's very first check fails.
        camera.rebootingUntil = Long.MAX_VALUE;
        UpgradeCenterFragment fragment = openCenter();
        UpgradeCenterManager manager = UpgradeCenterManager.getInstance();
        session.run(() -> manager.findItemById("cam9") != null && manager.findItemById("cam9").getPageType() == UpgradePageType.UpgradeCenterPageType_ERROR);
        assertEquals(UpgradeItemState.UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_CONNECTION_TIMED_OUT, manager.findItemById("cam9").properties.state);
        // The error page counts one item and the upgradable page none.
        session.run(() -> UpgradeCenterJobTest.badge(fragment, 2).equals("1") && UpgradeCenterJobTest.badge(fragment, 0).equals("0"));
    }

    @Test
    public void cameraLostDuringItsUpgradeEndsAsAFailedUpgrade() throws Exception {
        UpgradeCenterFragment fragment = openCenter();
        UpgradeCenterManager manager = UpgradeCenterManager.getInstance();
        // The camera must first be checked and sorted as upgradable, so the failure comes from the
        // upgrade and not from the check.
        session.run(() -> manager.findItemById("cam9") != null && manager.findItemById("cam9").getPageType() == UpgradePageType.UpgradeCenterPageType_UPGRADABLE);
        // The item reference is kept, and its state is read from it after the upgrade.
        UpgradeCenterItem item = manager.findItemById("cam9");
        String before = camera.firmwareVersion;
        // The camera stops answering only now, after its check and before the upgrade starts.
        camera.rebootingUntil = Long.MAX_VALUE;

        List<View> buttons = new ArrayList<>();
        UpgradeCenterJobTest.views(fragment.getView(), ViewIds.bottomButton, buttons);
        // Several views can carry the bottom button id; the first with a click listener is
        // pressed.
        buttons.stream().filter(View::hasOnClickListeners).findFirst().get().performClick();
        session.idle(() -> DrawerSession.dialogShows(ViewIds.okButton));
        // Confirms the upgrade in the dialog.
        DrawerSession.inDialog(ViewIds.okButton).performClick();
        session.run(() -> item.getPageType() == UpgradePageType.UpgradeCenterPageType_ERROR);
        assertEquals(UpgradeItemState.UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE, item.properties.state);
        assertEquals(before, camera.firmwareVersion);
        session.run(() -> UpgradeCenterJobTest.badge(fragment, 2).equals("1"));
    }
}
