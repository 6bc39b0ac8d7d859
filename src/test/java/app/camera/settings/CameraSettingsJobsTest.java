package app.camera.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.AppTestRunner;
import app.base.BaseDrawerActivity;
import app.camera.mosaic.MosaicViewHolder;
import app.camera.session.SessionManager;
import app.ids.ViewIds;
import cloud.CloudStandIn;
import cloud.SettingsEndpoints;
import cloud.WifiedgeEndpoints;

import com.fenvotor.android.controller.activity.StringSelectorActivity;
import com.fenvotor.android.controller.activity.camera.AddCameraBaseActivity;
import com.fenvotor.android.controller.activity.camera.AddCameraStepOneActivity;
import com.fenvotor.android.controller.activity.camera.CameraSettingsActivity;
import com.fenvotor.android.controller.activity.camera.CameraSettingsSectionActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.controller.activity.camera.wireless.WirelessSettingsActivity;
import com.fenvotor.android.view.camera.CCSectionLabel;
import com.fenvotor.android.view.camera.CCFieldTextField;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/** Jobs 22-26 from the app's start: launcher, sign-in, the camera list, the live view's cog, the settings. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraSettingsJobsTest {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private CloudStandIn cloud;
    /** Whether settle also moves the main looper's clock (for screens that wait on delayed messages). */
    private boolean clock;

    @Before
    public void startCloud() throws Exception {
        cloud = new CloudStandIn(CloudStandIn.PORT).start();
        cloud.user.put("generic_supported", "1");
        cloud.cameras.put("cam1", new JSONObject().put("camera_hash", "cam1").put("camera_type", "GENERIC").put("camera_manufacturer", "GENERIC")
                .put("camera_name", "Porch").put("camera_status", "ENABLED").put("camera_quality", "MEDIUM")
                .put("device_id", "devcam1").put("test_supported", "1").put("reconfig_supported", "1")
                .put("wifi_supported", "1").put("camera_username", "admin"));
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** Job 22 (view): the camera's settings show in their sections, with the operations its flags allow. */
    @Test
    public void settingsShowInTheirSections() throws Exception {
        CameraSettingsActivity settings = openSettings();
        for (String shown : new String[] {"Name", "Video Quality", "Camera Enabled", "Network Settings", "Operations",
                "Wireless Settings", "Test Connection", "Reconfigure Camera", "Delete All Media", "Delete camera"}) {
            assertNotNull(shown, withText(settings, shown));
        }
        // the Delete camera button's section has no title to translate, so it has no header
        assertNull(withText(settings, "section_buttons"));
    }

    /** Job 23: Test Connection reaches the stand-in. */
    @Test
    public void testConnectionReachesTheCloud() throws Exception {
        CameraSettingsActivity settings = openSettings();
        tap(withText(settings, "Test Connection"));
        settle(() -> cloud.requests.stream().anyMatch(r -> r.startsWith("PUT /api/cameras/test/")));
    }

    /** Job 24: Delete camera, confirmed, removes it from the account and goes to the list. */
    @Test
    public void deleteCameraRemovesIt() throws Exception {
        CameraSettingsActivity settings = openSettings();
        settings.findViewById(ViewIds.action_delete_camera).performClick();
        settle(() -> withText(top(), "OK") != null);
        tap(withText(top(), "OK"));
        settle(() -> cloud.cameras.isEmpty() && top() instanceof CamerasActivity);
    }

    /** Job 22 (edit): the fields show the camera's values; a changed name is saved (PUT edit) and read back. */
    @Test
    public void aChangedNameIsSavedAndReadBack() throws Exception {
        CameraSettingsActivity settings = openSettings();
        CCFieldTextField name = field(settings, "camera_name");
        assertEquals("Porch", name.getText().toString());
        name.setText("Garage");
        settings.onOptionsItemSelected(new RoboMenuItem(ViewIds.action_save));
        settle(() -> "Garage".equals(cloud.cameras.get("cam1").optString("camera_name")) && !(top() instanceof CameraSettingsActivity));
        top().onOptionsItemSelected(new RoboMenuItem(ViewIds.action_edit_camera));
        settle(() -> top() instanceof CameraSettingsActivity);
        assertEquals("Garage", field(top(), "camera_name").getText().toString());
    }

    /** Job 22 (video quality): the resolution popup lists the camera's resolutions; another one picked is saved (PUT edit) and read back. */
    @Test
    public void anotherResolutionIsPickedSavedAndReadBack() throws Exception {
        JSONObject fps = new JSONObject().put("type", "range").put("range", new JSONObject().put("min", 1).put("max", 30)).put("default", 15);
        JSONObject resolutions = new JSONObject()
                .put("1920x1080", new JSONObject().put("label", "1080p").put("width", 1920).put("height", 1080).put("fps", fps))
                .put("1280x720", new JSONObject().put("label", "720p").put("width", 1280).put("height", 720).put("fps", fps))
                .put("640x360", new JSONObject().put("label", "360p").put("width", 640).put("height", 360).put("fps", fps));
        cloud.cameras.get("cam1").put("video_quality_capabilities", new org.json.JSONArray().put(new JSONObject()
                .put("default", "1920x1080").put("resolutions", resolutions).put("fields", new org.json.JSONArray().put("fps"))))
                .put("video_quality", new JSONObject().put("resolution", new JSONObject().put("width", 1920).put("height", 1080)).put("fps", 15));
        CameraSettingsActivity settings = openSettings();
        tap(withText(settings, "Resolution"));
        settle(() -> withText(top(), "1080p") != null);
        tap(withText(top(), "1080p")); // the current choice, picked again while the list is short, stays in it
        tap(withText(top(), "Show more"));
        clock = true;
        settle(() -> withText(top(), "720p") != null && withText(top(), "1080p") != null);
        tap(withText(top(), "720p"));
        settings.onOptionsItemSelected(new RoboMenuItem(ViewIds.action_save));
        settle(() -> cloud.cameras.get("cam1").getJSONObject("video_quality").getJSONObject("resolution").getInt("width") == 1280
                && !(top() instanceof CameraSettingsActivity));
        top().onOptionsItemSelected(new RoboMenuItem(ViewIds.action_edit_camera));
        settle(() -> top() instanceof CameraSettingsActivity);
        tap(withText(top(), "Resolution"));
        settle(() -> withText(top(), "720p") != null);
        assertEquals("720p", ((CameraSettingsActivity) top()).fragment.popupSelector.getSelectedItem().text);
    }

    /** Job 22 (option list): a quality picked in its list (StringSelectorActivity, whose answer the system hands back) is saved (PUT edit). */
    @Test
    public void aQualityPickedInItsListIsSaved() throws Exception {
        CameraSettingsActivity settings = openSettings();
        tap(withText(settings, "Video Quality"));
        settle(() -> top() instanceof StringSelectorActivity && withText(top(), "HIGH") != null);
        StringSelectorActivity list = (StringSelectorActivity) top();
        list.listView.performItemClick(withText(list, "HIGH"), 2, 2);
        shadowOf(settings).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        settle(() -> top() == settings);
        settings.onOptionsItemSelected(new RoboMenuItem(ViewIds.action_save));
        settle(() -> "HIGH".equals(cloud.cameras.get("cam1").optString("camera_quality")));
    }

    /** A required field left empty stops the save, and nothing is sent. */
    @Test
    public void anEmptyRequiredFieldStopsTheSave() throws Exception {
        CameraSettingsActivity settings = openSettings();
        field(settings, "camera_name").setText("");
        settings.onOptionsItemSelected(new RoboMenuItem(ViewIds.action_save));
        refused("This field is required", "PUT /api/cameras/?");
    }

    /** Job 23: Reconfigure reaches the stand-in and reports its result. */
    @Test
    public void reconfigureReportsItsResult() throws Exception {
        CameraSettingsActivity settings = openSettings();
        tap(withText(settings, "Reconfigure Camera"));
        settle(() -> withText(top(), "The camera was reconfigured.") != null);
        assertTrue(cloud.requests.stream().anyMatch(r -> r.startsWith("PUT /api/cameras/reconfig/cam1")));
    }

    /** Job 25: Delete All Media, confirmed by typing the match text, resets the camera's media. */
    @Test
    public void deleteAllMediaWithTheTypedConfirmation() throws Exception {
        deleteAllMedia("DELETE");
        settle(() -> withText(top(), "Media Deleted") != null);
        assertTrue(media().mediaDeleted.contains("cam1"));
        assertFalse(SessionManager.instance.analytics.itemsByCamera.containsKey("cam1"));
    }

    /** A confirmation other than the match text refuses, and nothing is sent. */
    @Test
    public void deleteAllMediaRefusesAnotherText() throws Exception {
        deleteAllMedia("delete");
        refused("Not Deleted", "DELETE /api/cameras_reset/");
    }

    /** The refusal shows, and no request of this kind was sent. */
    void refused(String shown, String request) throws Exception {
        settle(() -> withText(top(), shown) != null);
        assertFalse(cloud.requests.stream().anyMatch(r -> r.contains(request)));
    }

    void deleteAllMedia(String typed) throws Exception {
        CameraSettingsActivity settings = openSettings();
        tap(withText(settings, "Delete All Media"));
        settle(() -> editText(top()) != null);
        editText(top()).setText(typed);
        tap(withText(top(), "OK"));
    }

    /** Job 26: the Wi-Fi screen lists the camera's networks; one is taken with its password and another encryption, saved, and read back. */
    @Test
    public void aScannedNetworkIsTakenWithItsPasswordAndSaved() throws Exception {
        takeNetwork("HomeNetwork", "home-secret");
        tap(withText(top(), "Encryption"));
        settle(() -> withText(top(), "WPA2-PSK-AES") != null);
        tap(withText(top(), "WPA2-PSK-AES"));
        tap(withText(top(), "Save"));
        settle(() -> !(top() instanceof WirelessSettingsActivity));
        assertEquals("HomeNetwork", wireless().wifi.get("cam1").getString("camera_wireless_network_ssid"));
        clock = false; // read back before the scan's list (a second later) picks the listed network's own encryption
        tap(sectionRow(top(), "wireless_settings"));
        settle(() -> top() instanceof WirelessSettingsActivity && "HomeNetwork".contentEquals(setting(top(), "SSID").getText())
                && "WPA2-PSK-AES".contentEquals(((TextView) ((View) withText(top(), "Encryption").getParent()).findViewById(ViewIds.aValue)).getText()));
    }

    /** A Wi-Fi save answered 450 (the camera is gone from the account) ends the session, as an auth failure does. */
    @Test
    public void aWifiSaveForAGoneCameraEndsTheSession() throws Exception {
        takeNetwork("HomeNetwork", "home-secret");
        cloud.cameras.remove("cam1");
        tap(withText(top(), "Save"));
        settle(() -> withText(top(), "Your session has ended. Please sign in again.") != null);
        assertEquals("", wireless().wifi.get("cam1").optString("camera_wireless_network_ssid"));
    }

    /**
     * The add flow's Wi-Fi step (its serial matches the type's Wi-Fi pattern) for a camera another account
     * holds: the save is answered 451 (camera in use), nothing is set, and the step offers to skip Wi-Fi setup, which goes on.
     */
    @Test
    public void anAddFlowWifiSaveForACameraInUseOffersToSkipIt() throws Exception {
        cloud.cameras.put("cam9", new JSONObject().put("camera_hash", "cam9").put("camera_token", "AMC001ABCDEFGHIJKL"));
        clock = true; // the Wi-Fi screen's scan, refused, ends with its spinner
        signIn();
        // The drawer enables Add Camera once the camera types have loaded (the step's form needs them).
        settle(() -> SessionManager.instance.recordings.hasCameraTypes());
        ((BaseDrawerActivity) top()).openSection(BaseDrawerActivity.SideMenuCellType.SideMenuCellType_AddCamera);
        settle(() -> top() instanceof AddCameraStepOneActivity && !AddCameraJobsTest.fields(top()).isEmpty());
        Activity stepOne = top();
        AddCameraJobsTest.field(stepOne, "camera_name").setText("Porch");
        AddCameraJobsTest.tap(stepOne, "Next");
        AddCameraQrJobsTest.paused(stepOne); // under step two, as the system pauses it
        settle(() -> top() instanceof AddCameraBaseActivity && !AddCameraJobsTest.fields(top()).isEmpty());
        Activity stepTwo = top();
        CCFieldTextField serial = AddCameraJobsTest.field(stepTwo, "camera_token");
        serial.field.wifiRegexString = "^AMC"; // as a type XML's wifi-match-regex (the stand-in's Amcrest form carries none)
        serial.setText("AMC001ABCDEFGHIJKL");
        AddCameraJobsTest.tap(stepTwo, "Next");
        AddCameraQrJobsTest.paused(stepTwo); // under the Wi-Fi step, as the system pauses it
        settle(() -> top() instanceof WirelessSettingsActivity && !((WirelessSettingsActivity) top()).isBusy());
        setting(top(), "SSID").setText("HomeNetwork");
        tap(withText(top(), "Next"));
        settle(() -> withText(top(), "Skip Wi-Fi Setup") != null);
        assertTrue(cloud.requests.stream().anyMatch(r -> r.startsWith("POST /api/cameras/wireless/set/AMC001ABCDEFGHIJKL?uses_camera_token=y")));
        assertEquals("", wireless().wifi.get("AMC001ABCDEFGHIJKL").optString("camera_wireless_network_ssid"));
        tap(withText(top(), "Skip Wi-Fi Setup"));
        settle(() -> top() instanceof AddCameraBaseActivity && top() != stepTwo);
    }

    /**
     * Job 26 in the add flow: a Uniden of the Wi-Fi models (serial UW...) is given a network it lists at the connect step's
     * Next; the network is kept for its serial, and the connect step's check runs after it, on the next step, which stays.
     */
    @Test
    public void aWifiModelTakesAListedNetworkAndIsCheckedConnectedAfter() throws Exception {
        clock = true; // the list is asked a second after the camera's scan
        signIn();
        settle(() -> SessionManager.instance.recordings.hasCameraTypes());
        ((BaseDrawerActivity) top()).openSection(BaseDrawerActivity.SideMenuCellType.SideMenuCellType_AddCamera);
        settle(() -> top() instanceof AddCameraStepOneActivity && !AddCameraJobsTest.fields(top()).isEmpty());
        Activity stepOne = top();
        AddCameraJobsTest.pick(stepOne, "Uniden");
        settle(() -> "UNIDEN".equals(SessionManager.instance.recordings.settings.find("camera_type")));
        AddCameraJobsTest.field(stepOne, "camera_name").setText("Porch");
        Activity stepTwo = next(stepOne);
        AddCameraJobsTest.field(stepTwo, "camera_token").setText("UW0012345678");
        Activity step = next(stepTwo);
        assertEquals("UW0012345678", AddCameraJobsTest.field(step, "camera_token").getText().toString());
        AddCameraJobsTest.tap(step, "Next");
        AddCameraQrJobsTest.paused(step);
        settle(() -> top() instanceof WirelessSettingsActivity && withText(top(), "Office") != null);
        assertFalse(cloud.requests.stream().anyMatch(r -> r.startsWith("POST /api/cameras/?request_type=connected")));
        tap(withText(top(), "Office"));
        settle(() -> "Office".contentEquals(setting(top(), "SSID").getText()));
        setting(top(), "Password").setText("office-secret");
        tap(withText(top(), "Next"));
        // Step four starts over the camera list (it cannot go back), which this test's stack puts last.
        settle(() -> cloud.requests.stream().anyMatch(r -> r.startsWith("POST /api/cameras/?request_type=connected"))
                && !SessionManager.instance.recordings.active);
        assertTrue(stack.stream().anyMatch(c -> c.get() instanceof AddCameraBaseActivity && !c.get().isFinishing()
                && withText(c.get(), "New Camera Password") != null));
        assertEquals("Office", wireless().wifi.get("UW0012345678").getString("camera_wireless_network_ssid"));
    }

    /** The Wi-Fi form refuses an empty network name and a short WPA password, sending nothing. */
    @Test
    public void theWifiFormRefusesAnEmptyNameAndAShortPassword() throws Exception {
        openWifi();
        tap(withText(top(), "Save"));
        settle(() -> withText(top(), "Please enter a network name.") != null);
        tap(withText(top(), "OK"));
        tap(withText(top(), "Office"));
        settle(() -> "Office".contentEquals(setting(top(), "SSID").getText()));
        setting(top(), "Password").setText("short");
        tap(withText(top(), "Save"));
        refused("A WPA password is 8 to 63 characters.", "/api/cameras/wireless/set/");
    }

    /** A section opens one level deeper, with the fields of that section only, from the shared settings. */
    @Test
    public void aSectionOpensOneLevelDeeperWithItsOwnFields() throws Exception {
        CameraSettingsActivity settings = openSettings();
        tap(sectionRow(settings, "network"));
        settle(() -> top() instanceof CameraSettingsSectionActivity);
        CameraSettingsFragment section = ((CameraSettingsSectionActivity) top()).fragment;
        assertEquals(1, section.settingsDepth);
        assertEquals("admin", field(top(), "camera_username").getText().toString());
        assertNull(withText(top(), "Name"));
    }

    static CCSectionLabel sectionRow(Activity a, String type) {
        for (CCSectionLabel l : AddCameraJobsTest.views(a.getWindow().getDecorView(), CCSectionLabel.class, new java.util.ArrayList<>()))
            if (l.section != null && type.equals(l.section.type)) return l;
        throw new AssertionError("no section " + type);
    }

    /** The settings' Wi-Fi row, then the scanned networks listed (the list follows the scan by a second). */
    void openWifi() throws Exception {
        tap(sectionRow(openSettings(), "wireless_settings"));
        settle(() -> top() instanceof WirelessSettingsActivity);
        clock = true;
        settle(() -> withText(top(), "HomeNetwork") != null && !((WirelessSettingsActivity) top()).isBusy());
        assertTrue(cloud.requests.stream().anyMatch(r -> r.startsWith("GET /api/cameras/wireless/retrieve/cam1")));
    }

    /** The Wi-Fi screen, with this scanned network taken and its password typed. */
    void takeNetwork(String ssid, String password) throws Exception {
        openWifi();
        tap(withText(top(), ssid));
        settle(() -> ssid.contentEquals(setting(top(), "SSID").getText()));
        setting(top(), "Password").setText(password);
    }

    /** Next on an add step: the step that follows, once its form shows. */
    Activity next(Activity step) throws Exception {
        AddCameraJobsTest.tap(step, "Next");
        settle(() -> top() != step);
        AddCameraQrJobsTest.paused(step); // under the next step, as the system pauses it
        settle(() -> top() instanceof AddCameraBaseActivity && !AddCameraJobsTest.fields(top()).isEmpty());
        return top();
    }

    /** The text field of the Wi-Fi form's row with this title. */
    static android.widget.EditText setting(Activity a, String title) {
        return ((View) withText(a, title).getParent()).findViewById(ViewIds.textField);
    }

    static CCFieldTextField field(Activity a, String name) {
        for (CCFieldTextField f : AddCameraJobsTest.views(a.getWindow().getDecorView(), CCFieldTextField.class, new java.util.ArrayList<>()))
            if (name.equals(f.getName())) return f;
        throw new AssertionError("no field " + name);
    }

    static android.widget.EditText editText(Activity a) {
        for (View root : roots(a)) {
            View v = root.findViewById(ViewIds.editText);
            if (v != null && v.isShown()) return (android.widget.EditText) v;
        }
        return null;
    }

    WifiedgeEndpoints wireless() {
        for (CloudStandIn.Endpoints e : cloud.endpoints) if (e instanceof WifiedgeEndpoints) return (WifiedgeEndpoints) e;
        throw new AssertionError();
    }

    SettingsEndpoints media() {
        for (CloudStandIn.Endpoints e : cloud.endpoints) if (e instanceof SettingsEndpoints) return (SettingsEndpoints) e;
        throw new AssertionError();
    }

    /** The shown view with this text, in the activity's dialogs first, then in its window. */
    static View withText(Activity a, String text) {
        for (View root : roots(a)) {
            View found = withText(root, text);
            if (found != null) return found;
        }
        return null;
    }

    static java.util.List<View> roots(Activity a) {
        java.util.List<View> roots = new java.util.ArrayList<>();
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() != null) {
                roots.add(((androidx.fragment.app.DialogFragment) f).getDialog().getWindow().getDecorView());
            }
        }
        roots.add(a.getWindow().getDecorView());
        return roots;
    }

    static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view or the row that holds it. */
    static void tap(View v) {
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    /** Launcher → sign-in → the camera list → the camera's live view → its cog, once the camera types have loaded. */
    CameraSettingsActivity openSettings() throws Exception {
        signIn();
        RecyclerView grid = camerasFragment().getView().findViewById(ViewIds.cameras_grid_view);
        camerasFragment().onItemClick((MosaicViewHolder) grid.getChildViewHolder(grid.getChildAt(0)), 0);
        // the settings build their fields from the session's camera types (they show none without them)
        settle(() -> top() instanceof TimelineActivity && ((TimelineActivity) top()).fragment.currentCamera != null
                && SessionManager.instance.syncManager.hasCameraTypes());
        top().onOptionsItemSelected(new RoboMenuItem(ViewIds.action_edit_camera));
        settle(() -> top() instanceof CameraSettingsActivity);
        return (CameraSettingsActivity) top();
    }

    /** Launcher → sign-in → the camera list. */
    void signIn() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
        start(launch.setClassName(RuntimeEnvironment.getApplication(), launcher));
        settle(() -> top().findViewById(ViewIds.sign_in_button) != null);
        top().findViewById(ViewIds.sign_in_button).performClick();
        settle(() -> top().findViewById(ViewIds.login_username) != null);
        ((TextView) top().findViewById(ViewIds.login_username)).setText(CloudStandIn.USERNAME);
        ((TextView) top().findViewById(ViewIds.login_password)).setText(CloudStandIn.PASSWORD);
        top().findViewById(ViewIds.sign_in_button).performClick();
        settle(() -> top() instanceof CamerasActivity && camerasFragment() != null);
    }

    CamerasFragment camerasFragment() {
        for (Fragment f : ((FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
            RecyclerView grid = f.getView() == null ? null : f.getView().findViewById(ViewIds.cameras_grid_view);
            if (f instanceof CamerasFragment && grid != null && grid.getChildCount() > 0) return (CamerasFragment) f;
        }
        return null;
    }

    FragmentActivity top() {
        return (FragmentActivity) stack.peek().get();
    }

    void start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    /** Idles the main looper, following started and finished activities, until the state is reached (20 s at most). */
    void settle(BooleanSupplier reached) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            if (clock) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(top()).getNextStartedActivity()) != null) start(next);
            while (stack.size() > 1 && top().isFinishing()) {
                stack.pop().pause().stop().destroy();
                stack.peek().restart().resume();
            }
            if (reached.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) {
                for (View root : roots(top())) dump(root, "");
                System.out.println(cloud.requests.stream().filter(r -> !r.startsWith("GET")).collect(java.util.stream.Collectors.toList()));
            }
            assertTrue("state not reached on " + top().getClass().getSimpleName(), System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static void dump(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName());
        dump(a.getWindow().getDecorView(), "");
    }

    static void dump(View v, String indent) {
        String id = v.getId() > 0 ? safeName(v) : "";
        String text = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        if (v.getVisibility() == View.VISIBLE) System.out.println(indent + v.getClass().getSimpleName() + " " + id + text);
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + " ");
        }
    }

    static String safeName(View v) {
        try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "#" + v.getId(); }
    }
}
