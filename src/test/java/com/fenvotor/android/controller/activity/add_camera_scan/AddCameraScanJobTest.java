package com.fenvotor.android.controller.activity.add_camera_scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TableRow;
import android.widget.TextView;

import app.AppTestRunner;
import app.base.DrawerSession;
import app.camera.session.SessionManager;
import app.device.hanwha.upgrade.UpgradeCenterItem.UpgradePageType;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.upgrade.center.UpgradeCenterManager;
import cloud.HanwhaStandIn;
import cloud.UpgradeEndpoints;

import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.upgrade_center.UpgradeCenterActivity;
import com.fenvotor.android.controller.activity.upgrade_center.UpgradeCenterItemActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Job 21: after sign-in, step one's "UDP scan" opens the scan; the probe goes out on port 7701,
 * the Hanwha stand-ins answer on 7711, each is checked on the camera (firmware, SDK) and listed
 * with its snapshot. Job 37: a found camera is adjusted on the camera before it is added; once added, the
 * upgrade center sorts it.
 */
@RunWith(AppTestRunner.class)
public class AddCameraScanJobTest {
    private DrawerSession session;

    @Before
    public void startCloud() throws Exception {
        app.upgrade.center.UpgradeCenterManager.instance = null;
        // Another test process's cloud stand-in (a parallel run) holds the LAN's cameras until it ends: the scan would find those.
        long end = System.currentTimeMillis() + 180_000;
        while (!HanwhaStandIn.ownsTheLan()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the Hanwha stand-ins' addresses stay taken");
            Thread.sleep(500);
        }
        session = new DrawerSession();
    }

    @After
    public void stopCloud() throws Exception {
        // The found cameras' checks end first: one still in progress spins the next sign-in's drawer cog for ever.
        session.run(() -> app.upgrade.center.UpgradeCenterManager.getInstance().items.stream()
                .noneMatch(app.device.hanwha.upgrade.UpgradeCenterItem::isInProgress));
        session.stop();
        for (HanwhaStandIn camera : HanwhaStandIn.cameras) camera.firmware = UpgradeEndpoints.HANWHA_FIRMWARE;
    }

    static void views(View view, int id, List<View> out) {
        if (view.getId() == id) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), id, out);
        }
    }

    /** The switch of the settings row titled so. */
    static CompoundButton switchOf(View root, String title) {
        List<View> rows = new ArrayList<>();
        views(root, ViewIds.aSwitch, rows);
        for (View s : rows) {
            if (DrawerSession.texts((View) s.getParent()).contains(title)) return (CompoundButton) s;
        }
        return null;
    }

    /** The first view under this one that is of this type and shows this text. */
    static <T extends View> T shown(View view, Class<T> type, String text) {
        if (type.isInstance(view) && DrawerSession.texts(view).contains(text)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = shown(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private AddCameraScanActivity scan() throws Exception {
        session.signIn();
        // From here frames run as the clock moves, not on their own: the rows' spinning icons would keep the looper busy.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // As step one's UDP scan button starts it, for the Hanwha type.
        session.start(new Intent(session.top(), AddCameraScanActivity.class)
                .putExtra(session.top().getString(StringResources.add_camera_for_scan_camera_type), "HANWHATECHWIN"));
        return found((AddCameraScanActivity) session.top(), true);
    }

    /** As a person reaches it: the drawer's Add Camera, step one's Hanwha type, its Find Cameras button, whose screen runs the scan as it opens. */
    private AddCameraScanActivity scanFromTheDrawer() throws Exception {
        session.signIn();
        session.tapDrawerRow("Add Camera");
        session.idle(() -> shown(session.top().getWindow().getDecorView(), TableRow.class, "Hanwha Techwin") != null);
        shown(session.top().getWindow().getDecorView(), TableRow.class, "Hanwha Techwin").performClick();
        String find = session.top().getString(StringResources.udp_scan_title);
        session.idle(() -> shown(session.top().getWindow().getDecorView(), Button.class, find) != null
                && shown(session.top().getWindow().getDecorView(), Button.class, find).hasOnClickListeners());
        // The sign-in's loads over (its scan too): the cameras are checked from here on by the scan the screen runs as it opens.
        session.run(AddCameraScanJobTest::signInLoadsOver);
        int[] asked = HanwhaStandIn.cameras.stream().mapToInt(c -> c.requests.size()).toArray();
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        shown(session.top().getWindow().getDecorView(), Button.class, find).performClick();
        session.idle(() -> session.top() instanceof AddCameraScanActivity);
        AddCameraScanActivity scan = found((AddCameraScanActivity) session.top(), false);
        for (int i = 0; i < asked.length; i++) {
            List<String> requests = HanwhaStandIn.cameras.get(i).requests;
            assertTrue(requests.subList(asked[i], requests.size()).stream().anyMatch(r -> r.contains("msubmenu=deviceinfo")));
        }
        return scan;
    }

    /** The sign-in's loads over: the camera types, the camera list (and the scan its load runs), the snapshot service's address. */
    private static boolean signInLoadsOver() {
        return SessionManager.instance.recordings.hasCameraTypes() && !SessionManager.instance.configLoaded
                && app.camera.snapshot.SnapshotManager.getInstance().info != null && !UpgradeCenterManager.getInstance().stateStore.running;
    }

    /**
     * The scan (the screen's opening, or with refresh its refresh) finds the stand-ins, checks each and loads its snapshot. The
     * refresh is tapped once the camera types, the camera list and the snapshot service's address have loaded and the opening's
     * scan is over: the scan looks for the types loaded (for none before), the list's load, ending, starts it anew, a camera found
     * before the address has no snapshot scheduled, and a tap while a scan runs starts none.
     */
    private AddCameraScanActivity found(AddCameraScanActivity scan, boolean refresh) throws Exception {
        if (refresh) {
            session.run(AddCameraScanJobTest::signInLoadsOver);
            scan.findViewById(ViewIds.right_button_2).performClick();
        }
        session.run(() -> scan.adapter.getRowCountForSection(0) == HanwhaStandIn.cameras.size());
        for (HanwhaStandIn camera : HanwhaStandIn.cameras) {
            session.run(() -> camera.requests.stream().anyMatch(r -> r.contains("msubmenu=snapshot")));
        }
        // The run over, the refresh icon stops spinning.
        session.run(() -> !UpgradeCenterManager.getInstance().stateStore.running && !spinning(scan));
        return scan;
    }

    static boolean spinning(AddCameraScanActivity scan) {
        CharSequence icon = ((TextView) scan.getActionBar().getCustomView().findViewById(ViewIds.right_button_2)).getText();
        return java.util.Arrays.stream(((android.text.Spanned) icon).getSpans(0, icon.length(), com.joanzapata.iconify.internal.CustomTypefaceSpan.class))
                .anyMatch(com.joanzapata.iconify.internal.CustomTypefaceSpan::isAnimated);
    }

    @Test
    public void scanListsTheCamerasFoundWithTheirSnapshots() throws Exception {
        AddCameraScanActivity scan = scan();
        // Both still have the maker's default password: Add all stays off until a password is set on them.
        assertEquals(HanwhaStandIn.cameras.size(), scan.adapter.filterItems(true).size());
        assertFalse(scan.addAllButton.isEnabled());
    }

    /** Job 37: a found camera's cog opens its settings, read from the camera; flip and WDR are set on it. */
    @Test
    public void foundCameraIsAdjustedBeforeAdding() throws Exception {
        AddCameraScanActivity scan = scan();
        List<View> cogs = new ArrayList<>();
        views(scan.recyclerView, ViewIds.cog, cogs);
        cogs.stream().filter(v -> v.getVisibility() == View.VISIBLE && v.hasOnClickListeners()).findFirst().get().performClick();
        session.idle(() -> session.top() instanceof UpgradeCenterItemActivity);
        View screen = session.top().getWindow().getDecorView();
        String flip = session.top().getString(StringResources.Field_Option_image_appearance_FLIP);
        String wdr = session.top().getString(StringResources.camera_info_settings_WDR);
        session.run(() -> switchOf(screen, flip) != null && switchOf(screen, wdr) != null);
        HanwhaStandIn camera = null;
        for (HanwhaStandIn c : HanwhaStandIn.cameras) if (c.requests.stream().anyMatch(r -> r.contains("attributes.cgi"))) camera = c;
        HanwhaStandIn adjusted = camera;
        switchOf(screen, flip).performClick();
        session.run(() -> "True".equals(adjusted.settings.get("VerticalFlipEnable")));
        switchOf(screen, wdr).performClick();
        session.run(() -> "WDR".equals(adjusted.settings.get("CompensationMode")));
        // Job 38: its password changed here, its row in the scan list no longer asks for one.
        androidx.recyclerview.widget.RecyclerView settings = session.top().findViewById(ViewIds.recyclerView);
        settings.scrollToPosition(settings.getAdapter().getItemCount() - 1); // the button, last under the camera's settings
        String change = scan.getString(StringResources.label_udp_scan_change_camera_password);
        session.run(() -> shown(screen, Button.class, change) != null);
        shown(screen, Button.class, change).performClick();
        session.run(() -> DrawerSession.dialogShows(ViewIds.password2));
        DrawerSession.<TextView>inDialog(ViewIds.password).setText("Hanwha#2026x");
        DrawerSession.<TextView>inDialog(ViewIds.password2).setText("Hanwha#2026x");
        shown(DrawerSession.inDialog(ViewIds.buttonContainer), Button.class, scan.getString(StringResources.label_alert_ok)).performClick();
        String changed = scan.getString(StringResources.sUpgradeCenter_Item_Password_Result_Success_Dialog_Title);
        session.run(() -> adjusted.password.equals("Hanwha#2026x") && DrawerSession.dialogShows(ViewIds.indicator)
                && changed.contentEquals(DrawerSession.<TextView>inDialog(ViewIds.title).getText()));
        session.top().onBackPressed();
        session.run(() -> session.top() == scan && scan.adapter.filterItems(true).size() == HanwhaStandIn.cameras.size() - 1);
    }

    /**
     * Job 21's end, from the drawer's Add Camera: tapping a camera on its default password asks for a new one; "All" sets it on
     * every found camera. Add all → OK then sets each camera's time zone (the account's, by the
     * camera's own list) and adds it to the account; Close shows them in the camera list. Job 37: the
     * upgrade center finds them on the LAN by their MAC and sorts them by firmware; the account's
     * camera of an earlier bulk add that does not answer is on the error page.
     */
    @Test
    public void addAllSetsANewPasswordThenConfiguresAndAddsEveryCamera() throws Exception {
        session.cloud.cameras.put("cam-off", new org.json.JSONObject().put("camera_hash", "cam-off").put("camera_type", "CAMC_SDK")
                .put("camera_manufacturer", "CAMC_SDK").put("camera_mac", "00:16:6C:00:00:09").put("camera_model", "XNV-6011")
                .put("camera_token", "ZN1A6011009").put("camera_name", "Garage").put("camera_username", "admin").put("camera_status", "ENABLED"));
        AddCameraScanActivity scan = scanFromTheDrawer();
        int before = session.cloud.cameras.size();
        // A row's tap is ignored until the reloaded list is laid out again, so it is repeated until the dialog shows.
        session.run(() -> {
            if (DrawerSession.dialogShows(ViewIds.password2)) return true;
            List<View> rows = new ArrayList<>();
            views(scan.recyclerView, ViewIds.parentView, rows);
            if (!rows.isEmpty()) rows.get(0).performClick();
            return false;
        });
        String password = "Hanwha#2026x";
        DrawerSession.<TextView>inDialog(ViewIds.password).setText(password);
        DrawerSession.<TextView>inDialog(ViewIds.password2).setText(password);
        shown(DrawerSession.inDialog(ViewIds.buttonContainer), Button.class, scan.getString(StringResources.label_alert_all)).performClick();
        // Each camera is checked again with its new password; Add all takes the rows addable when it is tapped, so all of them.
        session.run(() -> HanwhaStandIn.cameras.stream().allMatch(c -> c.password.equals(password))
                && scan.getSelectableItems(false).size() == HanwhaStandIn.cameras.size());

        scan.addAllButton.performClick();
        session.run(() -> DrawerSession.dialogShows(ViewIds.okButton));
        DrawerSession.inDialog(ViewIds.okButton).performClick();
        session.run(() -> session.cloud.cameras.size() == before + HanwhaStandIn.cameras.size());
        for (HanwhaStandIn camera : HanwhaStandIn.cameras) {
            assertEquals("1", camera.settings.get("TimeZoneIndex"));
            assertTrue(session.cloud.cameras.values().stream().anyMatch(c -> camera.serial.equals(c.optString("camera_token"))));
        }
        // Each row tells its camera added (the first in view), above the Close button, the app's loads over.
        session.run(() -> SessionManager.instance.devices.discoverTask == null && scan.adapter.getRowCountForSection(0) == HanwhaStandIn.cameras.size()
                && scan.adapter.entriesForSection(0).stream().allMatch(i -> ((app.ui.addcamera.AddCameraUpgradeItem) ((app.device.hanwha.upgrade.UpgradeCenterItem) i)
                        .postUpgradeHandler).state == app.ui.addcamera.AddCameraState.UpgradeCenterItemPostUpgrade_AddCamera_State_SUCCESS)
                && DrawerSession.texts(scan.recyclerView).contains(scan.getString(StringResources.UpgradeCenterOperation_Task_Adding_Camera_Success))
                && scan.recyclerView.getAlpha() == 1f && scan.buttonContainer.getAlpha() == 1f);

        scan.closeCameraButton.performClick();
        session.run(() -> session.top() instanceof CamerasActivity && HanwhaStandIn.cameras.stream()
                .allMatch(c -> DrawerSession.texts(session.top().getWindow().getDecorView()).contains(c.model)));

        HanwhaStandIn older = HanwhaStandIn.cameras.get(0);
        older.firmware = "2.00.01";
        session.tapDrawerRow("Upgrade Center");
        session.idle(() -> session.top() instanceof UpgradeCenterActivity);
        UpgradeCenterManager manager = UpgradeCenterManager.getInstance();
        for (HanwhaStandIn camera : HanwhaStandIn.cameras) {
            String hash = session.cloud.cameras.values().stream().filter(c -> camera.serial.equals(c.optString("camera_token")))
                    .findFirst().get().getString("camera_hash");
            UpgradePageType page = camera == older ? UpgradePageType.UpgradeCenterPageType_UPGRADABLE : UpgradePageType.UpgradeCenterPageType_UP_TO_DATE;
            session.run(() -> manager.findItemById(hash) != null && manager.findItemById(hash).getPageType() == page);
        }
        session.run(() -> manager.findItemById("cam-off") != null
                && manager.findItemById("cam-off").getPageType() == UpgradePageType.UpgradeCenterPageType_ERROR);
    }
}
