package app.camera.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import app.AppTestRunner;
import app.camera.session.SessionManager;
import app.camera.tasks.LoginTask;
import app.ids.StringResources;
import cloud.CameraStandIn;
import cloud.CloudStandIn;

import com.fenvotor.android.controller.activity.camera.AddCameraBaseActivity;
import com.fenvotor.android.controller.activity.camera.AddCameraStepOneActivity;
import com.fenvotor.android.view.camera.CCFieldTextField;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 16-20, adding a camera: the guided steps as the app runs them, against the stand-ins. */
@RunWith(AppTestRunner.class)
public class AddCameraJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private CloudStandIn cloud;
    private final CameraStandIn camera = CameraStandIn.startQuietly();

    @Before
    public void signIn() throws Exception {
        camera.password = "admin";
        cloud = new CloudStandIn(CloudStandIn.PORT).start();
        LoginTask task = new LoginTask(context, r -> SessionManager.instance.refreshAll());
        task.execute(new LoginTask.LoginCredentials(CloudStandIn.USERNAME, CloudStandIn.PASSWORD, null, "push-token"));
        task.get(20, TimeUnit.SECONDS);
        idleUntil(() -> SessionManager.instance.recordings.hasCameraTypes());
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** Runs the main looper until the state is reached (60 s at most: a loaded machine signs in and loads slowly). */
    static void idleUntil(BooleanSupplier reached) throws InterruptedException {
        for (int i = 0; i < 1200 && !reached.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("state not reached", reached.getAsBoolean());
    }

    /** Taps the row of the form's lists that shows this option. */
    static void pick(Activity a, String option) {
        for (TableRow row : views(a.getWindow().getDecorView(), TableRow.class, new ArrayList<>())) {
            if (views(row, TextView.class, new ArrayList<>()).get(0).getText().toString().equals(option)) { row.performClick(); return; }
        }
        throw new AssertionError("no option " + option);
    }

    static <T extends View> List<T> views(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views(((ViewGroup) root).getChildAt(i), type, out);
        }
        return out;
    }

    static List<CCFieldTextField> fields(Activity a) {
        return views(a.getWindow().getDecorView(), CCFieldTextField.class, new ArrayList<>());
    }

    static void tap(Activity a, String label) {
        for (Button b : views(a.getWindow().getDecorView(), Button.class, new ArrayList<>())) {
            if (b.getText().toString().equalsIgnoreCase(label)) { b.performClick(); return; }
        }
        throw new AssertionError("no button " + label);
    }

    static Intent next(Activity a) throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> next[0] != null || (next[0] = shadowOf(a.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Step one, as the camera list's empty state starts it (parent 1). */
    static ActivityController<AddCameraStepOneActivity> stepOne(Context context) {
        Intent start = new Intent(context, AddCameraStepOneActivity.class)
                .putExtra(context.getString(StringResources.key_parent_activity_id), 1);
        return Robolectric.buildActivity(AddCameraStepOneActivity.class, start).setup();
    }

    private boolean sent(String request) {
        for (String r : cloud.requests) if (r.startsWith(request)) return true;
        return false;
    }

    /** A field of the form by its field name (the camera-type XML's name; the views carry no view id). */
    static CCFieldTextField field(Activity a, String name) {
        for (CCFieldTextField f : fields(a)) if (name.equals(f.getName())) return f;
        throw new AssertionError("no field " + name);
    }

    /** Step one names the camera; its Next leads to step two, the camera's QR code (serial number). */
    static Activity stepTwo(Context context) throws InterruptedException {
        return stepTwo(context, null);
    }

    /** The same, with the camera type of this name picked in step one's type list first (null: the first type). */
    static Activity stepTwo(Context context, String type) throws InterruptedException {
        ActivityController<AddCameraStepOneActivity> one = stepOne(context);
        if (type != null) {
            idleUntil(() -> true); // the list binds its listener on the main looper
            pick(one.get(), type);
            idleUntil(() -> type.replace(" ", "").equalsIgnoreCase((String) SessionManager.instance.recordings.settings.find("camera_type")));
        }
        field(one.get(), "camera_name").setText("Porch");
        tap(one.get(), "Next");
        Intent toTwo = next(one.get());
        assertEquals(2, toTwo.getIntExtra(context.getString(StringResources.add_camera_step_number), 0));
        one.pause().stop();
        return Robolectric.buildActivity(AddCameraBaseActivity.class, toTwo).setup().get();
    }

    @Test
    public void job16and19_stepsRegisterConnectSetThePasswordAndAddTheCamera() throws Exception {
        Activity two = stepTwo(context);
        field(two, "camera_token").setText("AMC001ABCDEFGHIJKL");
        tap(two, "Next");
        Intent toThree = next(two);
        assertTrue(sent("POST /api/cameras/?request_type=register"));
        assertEquals(3, toThree.getIntExtra(context.getString(StringResources.add_camera_step_number), 0));
        assertEquals("AMCREST", toThree.getStringExtra(context.getString(StringResources.add_camera_camera_type)));
        assertEquals("AMC001ABCDEFGHIJKL", SessionManager.instance.recordings.settings.find("camera_token"));

        Activity three = Robolectric.buildActivity(AddCameraBaseActivity.class, toThree).setup().get();
        AddCameraQrJobsTest.paused(two); // under step three, as the system pauses it
        tap(three, "Next");
        // Connected, and the camera still takes its default credentials: the app asks to set a password.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(sent("POST /api/cameras/?request_type=connected"));
        assertTrue(sent("PUT /api/cameras/test/"));
        // The phone is on the camera's Wi-Fi, as setup asks.
        android.net.ConnectivityManager cm = context.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities wifi = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        ShadowDialog.getLatestDialog().findViewById(app.ids.ViewIds.okButton).performClick();
        Intent toFour = next(three);
        next(three); // step 4 allows no going back: the camera list is brought forward under it
        assertEquals(4, toFour.getIntExtra(context.getString(StringResources.add_camera_step_number), 0));
        Activity four = Robolectric.buildActivity(AddCameraBaseActivity.class, toFour).setup().get();
        for (CCFieldTextField t : fields(four)) t.setText("Secret&12#3");
        tap(four, "Add Camera");
        // Job 19: the admin password is set on the camera, then the camera is added and listed.
        idleUntil(() -> !cloud.cameras.isEmpty() && SessionManager.instance.devices.cameraList.size() == 1);
        assertEquals("Secret&12#3", camera.password);
        assertEquals("Porch", cloud.cameras.values().iterator().next().getString("camera_name"));
        // what the cloud learnt of the camera: it pans and tilts, has a speaker and edge analytics (jobs 14, 15, 11)
        assertEquals("1", SessionManager.instance.devices.cameraList.get(0).settings.getValue("ptz_supported"));
        assertTrue(SessionManager.instance.devices.cameraList.get(0).hasAnalytics());
        assertEquals("1", SessionManager.instance.devices.cameraList.get(0).settings.getCapabilities().optString("camera_capabilities_two_way_audio"));
        // The account's camera carries that password, with which the upgrade center reaches the camera (job 37).
        assertEquals("Secret&12#3", SessionManager.instance.devices.cameraList.get(0).getPassword());
    }

    /** A camera of this type (step one's list) added through the steps of a type that sets no password, as the app lists it. */
    private app.camera.add.CameraSettings add(String type, String token) throws Exception {
        Activity two = stepTwo(context, type);
        field(two, "camera_token").setText(token);
        tap(two, "Next");
        ActivityController<AddCameraBaseActivity> three = Robolectric.buildActivity(AddCameraBaseActivity.class, next(two)).setup();
        idleUntil(() -> !fields(three.get()).isEmpty());
        tap(three.get(), "Next");
        Intent toFour = next(three.get());
        Intent list = next(three.get()); // step 4 allows no going back: the camera list is brought forward under it
        if (list.getComponent().getClassName().equals(AddCameraBaseActivity.class.getName())) toFour = list;
        ActivityController<AddCameraBaseActivity> four = Robolectric.buildActivity(AddCameraBaseActivity.class, toFour).setup();
        idleUntil(() -> views(four.get().getWindow().getDecorView(), Button.class, new ArrayList<>()).size() > 1);
        tap(four.get(), "Add Camera");
        idleUntil(() -> SessionManager.instance.devices.cameraList.stream().anyMatch(c -> token.equals(c.settings.getValue("camera_token"))));
        return SessionManager.instance.devices.cameraList.stream().filter(c -> token.equals(c.settings.getValue("camera_token"))).findFirst().get().settings;
    }

    /** Jobs 22, 23, 29: an added camera can be tested and reconfigured; a Hikvision offers its encoder's resolutions, an SD card and a NAS. */
    @Test
    public void job22and23_anAddedHikvisionOffersItsTestsAndResolutions() throws Exception {
        app.camera.add.CameraSettings yard = add("Hikvision", "HIK123456789");
        assertEquals("1", yard.getValue("test_supported"));
        assertEquals("1", yard.getValue("reconfig_supported"));
        assertEquals(3, new org.json.JSONArray(yard.values.get("video_quality_capabilities").toString()).getJSONObject(0).getJSONObject("resolutions").length());
        app.storage.StorageConfig storage = SessionManager.instance.devices.cameraList.get(0).getCapabilities();
        assertTrue(storage.sdEnabled && storage.nasEnabled && storage.sdActions.formatted && storage.nasActions.tested);
    }

    /** Job 28: an added Hanwha offers its analytics. */
    @Test
    public void job28_anAddedHanwhaOffersItsAnalytics() throws Exception {
        assertEquals("1", add("Hanwha Techwin", "HAN123456789").getValue("motion_analytic"));
    }

    @Test
    public void job16_aMalformedSerialIsRefusedBeforeAnyRequest() throws Exception {
        Activity two = stepTwo(context);
        CCFieldTextField serial = field(two, "camera_token");
        serial.setText("NOT-A-SERIAL");
        assertNotNull(serial.getValidationError());
        tap(two, "Next");
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        assertFalse(sent("POST /api/cameras/"));
        assertNull(shadowOf(two.getApplication()).getNextStartedActivity());
    }

    @Test
    public void job16_aSerialAnotherAccountUsesIsRefused451AndTheStepStays() throws Exception {
        cloud.cameras.put("cam9", new JSONObject().put("camera_hash", "cam9").put("camera_token", "AMC001ABCDEFGHIJKL"));
        Activity two = stepTwo(context);
        field(two, "camera_token").setText("AMC001ABCDEFGHIJKL");
        tap(two, "Next");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(sent("POST /api/cameras/?request_type=register"));
        assertNull(shadowOf(two.getApplication()).getNextStartedActivity());
    }
}
