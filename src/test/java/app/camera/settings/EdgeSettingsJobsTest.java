package app.camera.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.AppSteps;
import app.AppTestRunner;
import app.ScreenSteps;
import app.camera.session.SessionManager;
import app.camera.mosaic.MosaicViewHolder;
import app.ids.ViewIds;
import app.playback.timeline.TimelineStateBase;
import app.timeline.dialog.TimelinePlaybackController;
import cloud.CloudStandIn;
import cloud.WifiedgeEndpoints;

import com.fenvotor.android.controller.activity.StringSelectorActivity;
import com.fenvotor.android.controller.activity.camera.CameraSettingsActivity;
import com.fenvotor.android.controller.activity.camera.EdgeStorageActivity;
import com.fenvotor.android.controller.activity.camera.edge_analytic.EdgeAnalyticActivity;
import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager;
import com.fenvotor.android.controller.activity.camera.SoldaLor.SoldaLorActivity;
import com.fenvotor.android.controller.activity.timeline.TimelineActivity;

import app.soldalor.SoldaLorFragment;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 27-29 from the camera settings' sections: motion areas, edge analytics, edge storage. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EdgeSettingsJobsTest {
    private CloudStandIn cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = cloudWithCamera();
    }

    /** The stand-in, with a Hikvision camera that has an SD card and may mount a NAS (its zone count is its type's, as a camera added carries none). */
    static CloudStandIn cloudWithCamera() throws Exception {
        CloudStandIn cloud = new CloudStandIn(CloudStandIn.PORT).start();
        cloud.user.put("hikvision_supported", "1").put("hanwhatechwin_supported", "1");
        cloud.cameras.put("cam1", new JSONObject().put("camera_hash", "cam1").put("camera_type", "HIKVISION")
                .put("camera_manufacturer", "HIKVISION").put("camera_name", "Porch").put("camera_status", "ENABLED")
                .put("device_id", "devcam1")
                .put("sd", "1").put("nas", "1").put("quality_mode", "EDGE_INDEPENDENT").put("quality_support", WifiedgeEndpoints.QUALITY_SUPPORT)
                .put("supported_init_actions", "{\"sd\":[\"mount\",\"unmount\",\"format\"],\"nas\":[\"mount\",\"unmount\",\"test\"]}"));
        return cloud;
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** Launcher, sign-in, the camera list, the live view's cog: the camera's settings. */
    static CameraSettingsActivity openSettings(AppSteps app) throws Exception {
        CamerasFragment[] list = new CamerasFragment[1];
        AppSteps.until(() -> {
            for (Fragment f : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments()) {
                if (f instanceof CamerasFragment && f.getView() != null
                        && ((RecyclerView) f.getView().findViewById(ViewIds.cameras_grid_view)).getChildCount() > 0) list[0] = (CamerasFragment) f;
            }
            return list[0] != null;
        });
        RecyclerView grid = list[0].getView().findViewById(ViewIds.cameras_grid_view);
        list[0].onItemClick((MosaicViewHolder) grid.getChildViewHolder(grid.getChildAt(0)), 0);
        TimelineActivity live = (TimelineActivity) app.follow();
        // the settings build their fields from the session's camera types (they show none without them)
        AppSteps.until(() -> live.fragment.currentCamera != null && SessionManager.instance.syncManager.hasCameraTypes());
        live.onOptionsItemSelected(new RoboMenuItem(ViewIds.action_edit_camera));
        return (CameraSettingsActivity) app.follow();
    }

    /** The settings' Edge Storage row: the camera's storage screen, once the SD card's status has arrived. */
    static EdgeStorageActivity openStorage(AppSteps app) throws Exception {
        CameraSettingsActivity settings = openSettings(app);
        AppSteps.until(() -> CameraSettingsJobsTest.withText(settings, "Edge Storage") != null);
        CameraSettingsJobsTest.tap(CameraSettingsJobsTest.withText(settings, "Edge Storage"));
        EdgeStorageActivity storage = (EdgeStorageActivity) app.follow();
        AppSteps.until(() -> "Status: Ready".contentEquals(storage.fragment.diskStatusLabel.getText()));
        return storage;
    }

    static SoldaLorActivity openAreas(AppSteps app, CameraSettingsActivity settings) throws Exception {
        AppSteps.until(() -> CameraSettingsJobsTest.withText(settings, "Motion Detection Areas") != null);
        CameraSettingsJobsTest.tap(CameraSettingsJobsTest.withText(settings, "Motion Detection Areas"));
        SoldaLorActivity areas = (SoldaLorActivity) app.follow();
        AppSteps.until(() -> areas.fragment != null && areas.fragment.regions != null && areas.fragment.areasOverlay != null);
        return areas;
    }

    static void drag(android.view.View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void areaSizedMovedAndSavedShowsAgainOnReturn() throws Exception {
        AppSteps app = AppSteps.signIn(CloudStandIn.USERNAME, CloudStandIn.PASSWORD);
        CameraSettingsActivity settings = openSettings(app);
        SoldaLorActivity areas = openAreas(app, settings);
        assertEquals(4, areas.fragment.regions.size());
        assertEquals("Motion Detection Areas", areas.getActionBar().getTitle().toString());

        SoldaLorFragment.Region first = areas.fragment.regions.get(0);
        areas.fragment.areasOverlay.setCorners(first, 0, 0, 5000, 5000);         // sized
        android.view.View overlay = areas.fragment.areasOverlay;
        float w = overlay.getWidth(), h = overlay.getHeight();
        drag(overlay, w * 0.25f, h * 0.25f, w * 0.35f, h * 0.45f);              // moved by a tenth and a fifth
        slideToEnd(areas, "Sensitivity", "50");                                 // on the region's page, under the picture
        int mark = cloud.requests.size();
        areas.onOptionsItemSelected(new RoboMenuItem(ViewIds.action_save));
        AppSteps.until(() -> cloud.requests.subList(mark, cloud.requests.size()).contains("PUT /api/cameras/mdarea/cam1"));
        JSONObject saved = cloud.cameras.get("cam1").getJSONArray("md_areas").getJSONObject(0);
        assertEquals(1000, saved.getInt("x0"), 2);
        assertEquals(2000, saved.getInt("y0"), 2);
        assertEquals(6000, saved.getInt("x1"), 2);
        assertEquals(7000, saved.getInt("y1"), 2);
        assertEquals(100, saved.getInt("sensitivity"));
        assertEquals(1, cloud.cameras.get("cam1").getJSONArray("md_areas").length());

        areas.onBackPressed();
        app.stack.pop();
        SoldaLorActivity again = openAreas(app, settings);
        assertEquals(saved.getString("x0"), again.fragment.regions.get(0).values.get("x0"));
        assertEquals(saved.getString("y1"), again.fragment.regions.get(0).values.get("y1"));
    }

    /** The camera's picture (its snapshot) stays behind the areas once its video plays: the playing state hides only the player's own picture, 750 ms on. */
    @Test
    public void cameraPictureStaysBehindTheAreasWhileItsVideoPlays() throws Exception {
        AppSteps app = AppSteps.signIn(CloudStandIn.USERNAME, CloudStandIn.PASSWORD);
        SoldaLorActivity areas = openAreas(app, openSettings(app));
        pictureStaysWhileVideoPlays(areas.fragment.playbackPresenter, areas.fragment.snapshotView, "cam1");
    }

    /** The same on the edge analytics screen, behind its zones. */
    @Test
    public void cameraPictureStaysBehindTheZonesWhileItsVideoPlays() throws Exception {
        withHanwha();
        AppSteps app = AppSteps.signIn(CloudStandIn.USERNAME, CloudStandIn.PASSWORD);
        EdgeAnalyticActivity screen = openAnalytics(app);
        pictureStaysWhileVideoPlays(screen.fragment.presenter, screen.fragment.snapshotView, "cam2");
    }

    static void pictureStaysWhileVideoPlays(TimelinePlaybackController presenter, ImageView picture, String camera) throws Exception {
        // the camera's snapshot in as its video starts, as SnapshotManager hands it to the screen
        run(() -> presenter.state != null && presenter.state.stage.name().startsWith("TIMELINESTATE_VIDEO"));
        presenter.setBitmap(Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888), picture, camera);
        presenter.setImageVisible(true, picture, camera);
        run(() -> {
            assertTrue("the picture went before the video played", picture.isShown());
            return presenter.state.stage == TimelineStateBase.SubstateKind.TIMELINESTATE_VIDEO_PLAYING;
        });
        for (int round = 1; round <= 20; round++) {                              // 2 s on, past the playing state's 750 ms
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertTrue("the picture went " + round * 100 + " ms after the video began", picture.isShown());
        }
    }

    /** As AppSteps.until, the main looper's clock moving 100 ms a round (the player's delayed posts). */
    static void run(java.util.function.BooleanSupplier reached) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60_000; !reached.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("state not reached in 60 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** A region added on its page is drawn, and its button then deletes it. */
    @Test
    public void anAddedRegionsButtonThenDeletesIt() throws Exception {
        AppSteps app = AppSteps.signIn(CloudStandIn.USERNAME, CloudStandIn.PASSWORD);
        SoldaLorActivity areas = openAreas(app, openSettings(app));
        tapOnPage(areas, 1, "Add Region");
        assertTrue(areas.fragment.regions.get(1).isActive());
        tapOnPage(areas, 1, "Delete Region");
        assertTrue(!areas.fragment.regions.get(1).isActive());
    }

    /** A new user (no camera yet) has the settings form of each type the add flow offers, for the camera added next. */
    @Test
    public void aNewAccountHasTheFormOfEveryTypeItMayAdd() throws Exception {
        cloud.cameras.clear();
        AppSteps.signIn(CloudStandIn.USERNAME, CloudStandIn.PASSWORD);
        AppSteps.until(() -> SessionManager.instance.syncManager.findTypeByName("HIKVISION") != null
                && SessionManager.instance.syncManager.findTypeByName("HANWHATECHWIN") != null);
    }

    /** An area the service refuses (off the grid) is reported, and the camera keeps no areas. */
    @Test
    public void refusedAreaIsReportedAndNotKept() throws Exception {
        AppSteps app = AppSteps.signIn(CloudStandIn.USERNAME, CloudStandIn.PASSWORD);
        SoldaLorActivity areas = openAreas(app, openSettings(app));
        areas.fragment.setRegionValue(areas.fragment.regions.get(0), "x1", "12000");
        areas.onOptionsItemSelected(new RoboMenuItem(ViewIds.action_save));
        AppSteps.until(() -> ScreenSteps.dialogText("The motion detection areas could not be saved.") != null);
        assertTrue(SessionManager.instance.devices.findCameraByToken("cam1").settings.profiles.isEmpty());
        assertTrue(!cloud.cameras.get("cam1").has("md_areas"));
    }

    /** Switching to the NAS tab with no NAS mounted reads its status: no disk, and Format is off. */
    @Test
    public void nasTabWithoutNasShowsNoDisk() throws Exception {
        EdgeStorageActivity storage = openStorage(AppSteps.signIn(CloudStandIn.USERNAME, CloudStandIn.PASSWORD));
        int mark = cloud.requests.size();
        storage.fragment.nasButton.performClick();
        AppSteps.until(() -> "Status: No Disk".contentEquals(storage.fragment.diskStatusLabel.getText()));
        assertTrue(cloud.requests.subList(mark, cloud.requests.size()).contains("GET /api/edge_storage/query/?id=cam1&type=nas&action=status"));
        assertTrue(!storage.fragment.formatButton.isEnabled());
    }

    @Test
    public void sdCardStatusShowsAndItFormats() throws Exception {
        AppSteps app = AppSteps.signIn(CloudStandIn.USERNAME, CloudStandIn.PASSWORD);
        EdgeStorageActivity storage = openStorage(app);
        assertEquals("26.1 GB free of 29.8 GB", storage.fragment.redundantUsageLabel.getText().toString());
        assertTrue(cloud.requests.contains("GET /api/edge_storage/query/?id=cam1&type=sd&action=status"));

        storage.fragment.formatButton.performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("FAT32", choice.getListView().getAdapter().getItem(0));
        int mark = cloud.requests.size();
        choice.getListView().performItemClick(null, 1, 1);
        AppSteps.until(() -> cloud.requests.subList(mark, cloud.requests.size()).stream()
                .anyMatch(r -> r.startsWith("GET /api/edge_storage/init/?id=cam1&operation=format&type=sd") && r.contains("file_system=EXFAT")));
        // the status is read again: a formatted card, all free, and so when the screen is opened again
        AppSteps.until(() -> "Status: Ready".contentEquals(storage.fragment.diskStatusLabel.getText())
                && "29.8 GB free of 29.8 GB".contentEquals(storage.fragment.redundantUsageLabel.getText()));
        EdgeStorageActivity again = reopen(app, storage);
        AppSteps.until(() -> "Status: Ready".contentEquals(again.fragment.diskStatusLabel.getText())
                && "29.8 GB free of 29.8 GB".contentEquals(again.fragment.redundantUsageLabel.getText()));
    }

    /** The Record Mode row opens its list (which has its own menu, simple_menu); the mode picked there shows in the row. */
    @Test
    public void recordModePickedInItsListShowsInTheRow() throws Exception {
        AppSteps app = AppSteps.signIn(CloudStandIn.USERNAME, CloudStandIn.PASSWORD);
        EdgeStorageActivity storage = openStorage(app);
        assertTrue(CameraSettingsJobsTest.withText(storage, "CONTINUOUS") == null);
        pick(app, storage, "Record Mode", "CONTINUOUS");
    }

    /** The row's list opened, the value picked there and the list closed: the value shows in the row. */
    static void pick(AppSteps app, EdgeStorageActivity storage, String row, String value) throws Exception {
        StringSelectorActivity list = EdgeStorageNasTest.openList(app,
                () -> CameraSettingsJobsTest.tap(CameraSettingsJobsTest.withText(storage, row)));
        list.listView.performItemClick(null, list.items.indexOf(value), 0);
        list.onBackPressed();
        EdgeStorageNasTest.closed(app, list);
        AppSteps.until(() -> CameraSettingsJobsTest.withText(storage, value) != null);
    }

    /** The screen left by back, and opened again from the camera settings' Edge Storage row. */
    static EdgeStorageActivity reopen(AppSteps app, EdgeStorageActivity storage) throws Exception {
        storage.onBackPressed();
        app.stack.pop().pause().stop().destroy();
        app.stack.peek().restart().resume();
        CameraSettingsJobsTest.tap(CameraSettingsJobsTest.withText(app.top(), "Edge Storage"));
        return (EdgeStorageActivity) app.follow();
    }

    /** The SD card's recording switched on, its mode and quality picked and saved (Saved is told): the camera keeps them, and they show when the screen is opened again. */
    @Test
    public void recordingSettingsSavedShowAgainOnReturn() throws Exception {
        AppSteps app = AppSteps.signIn(CloudStandIn.USERNAME, CloudStandIn.PASSWORD);
        EdgeStorageActivity storage = openStorage(app);
        AppSteps.until(() -> storage.fragment.recordingSwitch.isEnabled());
        assertTrue(!storage.fragment.recordingSwitch.isChecked());
        storage.fragment.recordingSwitch.performClick();
        pick(app, storage, "Record Mode", "CONTINUOUS");
        pick(app, storage, "Quality", "HD-720P");
        storage.onOptionsItemSelected(new RoboMenuItem(ViewIds.action_save));
        AppSteps.until(() -> CameraSettingsJobsTest.withText(storage, "The storage settings were saved.") != null);
        JSONObject saved = new JSONObject(cloud.cameras.get("cam1").getString("sd_event"));
        assertTrue(saved.getBoolean("enabled"));
        assertEquals("CONTINUOUS", saved.getString("record_mode"));
        assertEquals("HD-720P", saved.getString("quality"));

        EdgeStorageActivity again = reopen(app, storage);
        AppSteps.until(() -> "Status: Ready".contentEquals(again.fragment.diskStatusLabel.getText())
                && CameraSettingsJobsTest.withText(again, "CONTINUOUS") != null && CameraSettingsJobsTest.withText(again, "HD-720P") != null);
        assertTrue(again.fragment.recordingSwitch.isChecked());
    }

    /** The account's one camera is a Hanwha with analytics. */
    void withHanwha() throws Exception {
        cloud.cameras.remove("cam1");
        cloud.cameras.put("cam2", new JSONObject().put("camera_hash", "cam2").put("camera_type", "HANWHATECHWIN")
                .put("camera_manufacturer", "HANWHATECHWIN").put("camera_name", "Yard").put("camera_status", "ENABLED")
                .put("device_id", "devcam2").put("motion_analytic", "1").put("tampering_analytic", "1"));
    }

    /** The settings' Analytics row: the edge analytics screen, once an analytic is chosen. */
    static EdgeAnalyticActivity openAnalytics(AppSteps app) throws Exception {
        CameraSettingsActivity settings = openSettings(app);
        AppSteps.until(() -> CameraSettingsJobsTest.withText(settings, "Analytics") != null);
        // the session's analytics definitions (AnalyticXmlTask) have arrived
        AppSteps.until(() -> EdgeAnalyticManager.getInstance().cameraConfigs != null
                && EdgeAnalyticManager.getInstance().cameraConfigs.containsKey("HANWHATECHWIN"));
        CameraSettingsJobsTest.tap(CameraSettingsJobsTest.withText(settings, "Analytics"));
        EdgeAnalyticActivity screen = (EdgeAnalyticActivity) app.follow();
        AppSteps.until(() -> screen.getSelectedAnalytic() != null);
        return screen;
    }

    /** Job 28: an analytic is chosen, a zone enabled, sized and saved; a save past the zone limit is refused (403) and reported. */
    @Test
    public void analyticZoneSavedAndRefusedSaveReported() throws Exception {
        withHanwha();
        AppSteps app = AppSteps.signIn(CloudStandIn.USERNAME, CloudStandIn.PASSWORD);
        EdgeAnalyticActivity screen = openAnalytics(app);
        EdgeAnalyticManager.Analytic motion = screen.getSelectedAnalytic();
        assertEquals("Motion Detection", motion.getLabel());
        assertEquals("Analytics", screen.getActionBar().getTitle().toString());

        EdgeAnalyticManager.EdgeAnalyticField_Area area =
                (EdgeAnalyticManager.EdgeAnalyticField_Area) motion.getFieldByType(EdgeAnalyticManager.FieldType.AREA);
        slideToEnd(screen, "Sensitivity", "50");                                // the analytic's page, under the picture
        tapOnPage(screen, 2, "Add Zone");                                       // zone 2's page, which stays
        assertTrue(area.isZoneEnabled(1));
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) screen.findViewById(ViewIds.viewPager)).getCurrentItem());
        assertTrue(onScreen(screen.getWindow().getDecorView(), "Zone 2") != null);
        area.setZoneRect(1, new Rect(100, 200, 600, 900));
        int mark = cloud.requests.size();
        screen.onOptionsItemSelected(new RoboMenuItem(ViewIds.action_save));
        AppSteps.until(() -> !screen.saving);
        assertTrue(cloud.requests.subList(mark, cloud.requests.size()).contains("PUT /api/edge_analytic/cam2/"));
        assertEquals(100, edge().analytics.get("cam2").getJSONObject("motion").getInt("sensitivity"));
        JSONObject zone = edge().analytics.get("cam2").getJSONObject("motion").getJSONArray("zones").getJSONObject(1);
        assertTrue(zone.getBoolean("enabled"));
        assertEquals(600, zone.getInt("x1"));
        assertEquals(900, zone.getInt("y1"));

        for (int page = 3; page <= WifiedgeEndpoints.ZONE_LIMIT + 1; page++) tapOnPage(screen, page, "Add Zone");   // one past the limit
        screen.onOptionsItemSelected(new RoboMenuItem(ViewIds.action_save));
        AppSteps.until(() -> !screen.saving);
        AppSteps.until(() -> ScreenSteps.dialogText("Analytics Not Saved") != null);
        assertEquals(2, edge().analytics.get("cam2").getJSONObject("motion").getJSONArray("zones").toList().stream()
                .filter(z -> Boolean.TRUE.equals(((java.util.Map<?, ?>) z).get("enabled"))).count());
    }

    /** The view showing this text on screen (not in an off-screen page, nor in a page 0 px high), or null. */
    static android.view.View onScreen(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText()) && v.isShown()
                && v.getGlobalVisibleRect(new Rect())) return v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.view.View found = onScreen(((android.view.ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The slider row with this label, on screen, shows this value; its slider is dragged to its right end. */
    static void slideToEnd(FragmentActivity screen, String label, String shown) {
        android.view.View row = (android.view.View) onScreen(screen.getWindow().getDecorView(), label).getParent().getParent();
        assertEquals(shown, ((android.widget.TextView) row.findViewById(ViewIds.sliderValue)).getText().toString());
        android.view.View slider = row.findViewById(ViewIds.slider);
        drag(slider, slider.getWidth() * 0.1f, slider.getHeight() / 2f, slider.getWidth(), slider.getHeight() / 2f);
    }

    /** Swipes the pager under the picture to this page and taps its button showing this text. */
    static void tapOnPage(FragmentActivity screen, int page, String text) throws Exception {
        ((androidx.viewpager.widget.ViewPager) screen.findViewById(ViewIds.viewPager)).setCurrentItem(page, false);
        AppSteps.until(() -> onScreen(screen.getWindow().getDecorView(), text) != null);
        onScreen(screen.getWindow().getDecorView(), text).performClick();
        AppSteps.idle();
    }

    WifiedgeEndpoints edge() {
        return (WifiedgeEndpoints) cloud.endpoints.stream().filter(e -> e instanceof WifiedgeEndpoints).findFirst().get();
    }
}
