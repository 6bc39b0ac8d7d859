package app.camera.settings;

import static app.camera.settings.AddCameraJobsTest.field;
import static app.camera.settings.AddCameraJobsTest.fields;
import static app.camera.settings.AddCameraJobsTest.idleUntil;
import static app.camera.settings.AddCameraJobsTest.next;
import static app.camera.settings.AddCameraJobsTest.pick;
import static app.camera.settings.AddCameraJobsTest.tap;
import static app.camera.settings.AddCameraJobsTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.AppTestRunner;
import app.base.DrawerSession;
import app.camera.command.http.CameraCommandManager;
import app.camera.session.SessionManager;
import app.camera.tasks.LoginTask;
import app.ids.StringResources;
import cloud.AddcamEndpoints;
import cloud.CameraStandIn;
import cloud.CloudStandIn;

import com.fenvotor.android.controller.activity.camera.AddCameraBaseActivity;
import com.fenvotor.android.controller.activity.camera.AddCameraStepOneActivity;
import com.fenvotor.android.view.camera.CCFieldTextField;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The rules the add-camera steps (job 16) rest on, as the steps run them against the stand-ins. */
@RunWith(AppTestRunner.class)
public class AddCameraRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final CameraStandIn camera = CameraStandIn.startQuietly();
    private CloudStandIn cloud;

    @Before
    public void startCloud() throws Exception {
        camera.password = "admin";
        camera.cloudConnected = true;
        // Each test's session is a new one, as a new process's; the camera command manager would
        // otherwise answer an earlier test's session (its first listener stays).
        CameraCommandManager.instance = null;
        cloud = new CloudStandIn(CloudStandIn.PORT).start();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    private void signIn() throws Exception {
        LoginTask task = new LoginTask(context, r -> SessionManager.instance.refreshAll());
        task.execute(new LoginTask.LoginCredentials(CloudStandIn.USERNAME, CloudStandIn.PASSWORD, null, "push-token"));
        task.get(20, TimeUnit.SECONDS);
        idleUntil(() -> SessionManager.instance.recordings.hasCameraTypes()
                && SessionManager.instance.devices.cameraList.size() == cloud.cameras.size());
    }

    private boolean sent(String request) {
        for (String r : cloud.requests) if (r.startsWith(request)) return true;
        return false;
    }

    private static String texts(Dialog d) {
        return DrawerSession.texts(d.getWindow().getDecorView());
    }

    /** The next dialog shown after the given one (null: any). */
    private static Dialog alert(Dialog after) throws InterruptedException {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != after
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Add Camera with a required field shown and empty: the step says so, and no add is sent (the session's own loads may still come). */
    private void refused(Activity four) throws Exception {
        int mark = cloud.requests.size();
        Dialog before = ShadowDialog.getLatestDialog();
        tap(four, "Add Camera");
        assertTrue(texts(alert(before)).contains(context.getString(StringResources.error_field_required)));
        assertTrue(cloud.requests.subList(mark, cloud.requests.size()).stream().noneMatch(r -> r.startsWith("POST /api/cameras/")));
    }

    /** Steps two and three as job16and19 takes them: registered, connected, default credentials confirmed; step four shown. */
    private Activity stepFour(String type, String serial) throws Exception {
        Activity two = AddCameraJobsTest.stepTwo(context, type);
        field(two, "camera_token").setText(serial);
        tap(two, "Next");
        Intent toThree = next(two);
        Activity three = Robolectric.buildActivity(AddCameraBaseActivity.class, toThree).setup().get();
        AddCameraQrJobsTest.paused(two);
        tap(three, "Next");
        Dialog prompt = alert(ShadowDialog.getLatestDialog());
        // Connected, the camera on its type's default credentials: the app asks to set a new password.
        assertTrue(texts(prompt), texts(prompt).contains(context.getString(StringResources.add_camera_network_check_title)));
        android.net.ConnectivityManager cm = context.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities wifi = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        prompt.findViewById(app.ids.ViewIds.okButton).performClick();
        Intent toFour = next(three);
        next(three);
        assertEquals(4, toFour.getIntExtra(context.getString(StringResources.add_camera_step_number), 0));
        return Robolectric.buildActivity(AddCameraBaseActivity.class, toFour).setup().get();
    }

    private AddcamEndpoints addcam() {
        for (CloudStandIn.Endpoints e : cloud.endpoints) if (e instanceof AddcamEndpoints) return (AddcamEndpoints) e;
        throw new AssertionError("no add-camera endpoints");
    }

    /**
     * Job 19 for a Uniden camera (its serial not of the Wi-Fi models): the app asks the camera for a
     * challenge with its own RSA key, then activates it with the typed password sealed under the
     * challenge's AES key (CameraController.encryptPassword), and the camera is added.
     */
    @Test
    public void aUnidenCameraIsActivatedWithTheTypedPasswordSealedForItsChallenge() throws Exception {
        camera.password = "";
        camera.activated = false;
        signIn();
        Activity four = stepFour("Uniden", "UND123456789");
        assertTrue(sent("GET /api/cameras/local_ip/?camera_type=UNIDEN&camera_token=UND123456789"));
        for (CCFieldTextField t : fields(four)) t.setText("Secret-123");
        tap(four, "Add Camera");
        idleUntil(() -> !cloud.cameras.isEmpty());
        assertEquals("Secret-123", camera.password);
        assertEquals(SessionManager.instance.recordings.settings.find("encryptedPassword"), camera.activation);
        assertEquals("UNIDEN", cloud.cameras.values().iterator().next().getString("camera_type"));
    }

    /**
     * Job 19 for a Speco camera, on its default password (admin/1234) as it leaves the factory: step three's credentials test
     * finds it so and asks to set a new one; step four refuses a short password and a mismatched pair, then sets the new one
     * through the service's set_password relay, and the camera is added.
     */
    @Test
    public void aSpecoCameraOnItsDefaultPasswordIsGivenTheTypedOneThroughTheService() throws Exception {
        signIn();
        Activity four = stepFour("Speco", "SPC123456789AB");
        Dialog last = ShadowDialog.getLatestDialog();
        for (String[] pair : new String[][] {{"Shed1", "Shed1"}, {"Shed-Pass-1", "Shed-Pass-2"}}) {
            field(four, "camera_pass").setText(pair[0]);
            field(four, "camera_confirm_pass").setText(pair[1]);
            tap(four, "Add Camera");
            last = alert(last);
            assertTrue(texts(last), texts(last).contains(context.getString(pair[0].equals(pair[1])
                    ? StringResources.cc_field_invalid_input : StringResources.error_password_match_message)));
        }
        assertFalse(sent("POST /api/cameras/set_password/"));
        assertEquals("1234", camera.password);
        field(four, "camera_pass").setText("Shed-Pass-1");
        field(four, "camera_confirm_pass").setText("Shed-Pass-1");
        tap(four, "Add Camera");
        idleUntil(() -> !cloud.cameras.isEmpty());
        assertTrue(sent("POST /api/cameras/set_password/"));
        assertEquals("Shed-Pass-1", camera.password);
        assertEquals("SPECO", cloud.cameras.values().iterator().next().getString("camera_type"));
    }

    /** A camera type the account does not support (its *_supported capability 0) is not offered at step one. */
    @Test
    public void aTypeTheAccountDoesNotSupportIsNotOfferedAtStepOne() throws Exception {
        cloud.user.put("uniden_supported", 0);
        signIn();
        ActivityController<AddCameraStepOneActivity> one = AddCameraJobsTest.stepOne(context);
        StringBuilder shown = new StringBuilder();
        for (TextView t : views(one.get().getWindow().getDecorView(), TextView.class, new ArrayList<>())) shown.append(t.getText()).append('\n');
        assertTrue(shown.toString(), shown.toString().contains("Amcrest\n"));
        assertFalse(shown.toString(), shown.toString().contains("Uniden"));
    }

    @Test
    public void atTheCameraLimitStepOneAlertsAndLeavesWithoutStepTwo() throws Exception {
        cloud.user.put("camera_limit", "1");
        cloud.cameras.put("cam9", new JSONObject().put("camera_hash", "cam9").put("camera_type", "AMCREST")
                .put("camera_name", "Garage").put("camera_token", "AMC009ABCDEFGHIJKL").put("device_id", "devcam9"));
        signIn();
        ActivityController<AddCameraStepOneActivity> one = AddCameraJobsTest.stepOne(context);
        Dialog limit = alert(null);
        assertTrue(texts(limit).contains(context.getString(StringResources.label_alert_camera_limit_reached_message)));
        limit.findViewById(app.ids.ViewIds.indicator).performClick();
        idleUntil(() -> one.get().isFinishing());
        assertNull(shadowOf(one.get().getApplication()).getNextStartedActivity());
    }

    @Test
    public void anEmptyRequiredPasswordIsRefusedAndNothingIsSent() throws Exception {
        signIn();
        Activity four = stepFour(null, "AMC001ABCDEFGHIJKL");
        CCFieldTextField pass = field(four, "camera_pass");
        assertEquals("", pass.getText().toString()); // the new password starts empty (not the default one the camera took)
        assertEquals(context.getString(StringResources.error_field_required), pass.getValidationError());
        String password = camera.password;
        refused(four);
        assertEquals(password, camera.password);
        assertTrue(cloud.cameras.isEmpty());
    }

    @Test
    public void addAnswered450CarriesTheFormAndShowsCameraNotFound() throws Exception {
        signIn();
        Activity four = stepFour(null, "AMC001ABCDEFGHIJKL");
        for (CCFieldTextField t : fields(four)) t.setText("Secret-123");
        camera.cloudConnected = false; // the camera has dropped off the cloud since it connected
        Dialog before = ShadowDialog.getLatestDialog();
        tap(four, "Add Camera");
        Dialog failed = alert(before);
        assertTrue(sent("POST /api/cameras/?request_type=add"));
        assertTrue(texts(failed), texts(failed).contains(context.getString(StringResources.CAMERA_NOT_FOUND)));
        assertTrue(cloud.cameras.isEmpty());
        // The add POST carries the steps' fields as typed, the new password over the step's default credentials.
        JSONObject body = addcam().lastAdd;
        assertEquals("Secret-123", body.getString("camera_pass"));
        assertEquals("Secret-123", body.getString("camera_confirm_pass"));
        assertEquals("Porch", body.getString("camera_name"));
        assertEquals("AMC001ABCDEFGHIJKL", body.getString("camera_token"));
        assertEquals("EVENT", body.getString("record_mode"));
        assertEquals("AMCREST", body.getString("camera_type"));
        assertFalse(four.isFinishing());
    }

    /**
     * A field whose requirement is not met (the days to keep, for continuous recording only)
     * is GONE, neither checked nor sent; picking the recording mode it requires shows it, and checks it.
     */
    @Test
    public void aFieldWhoseRequirementFailsIsHiddenUncheckedAndUnsentUntilItsValueIsPicked() throws Exception {
        signIn();
        Activity four = stepFour(null, "AMC001ABCDEFGHIJKL");
        for (CCFieldTextField t : fields(four)) if (t.getVisibility() == View.VISIBLE) t.setText("Secret-123");
        CCFieldTextField days = field(four, "continuous_days");
        assertEquals(View.GONE, days.getVisibility());
        idleUntil(() -> true); // the list binds its listener on the main looper
        pick(four, "Continuous");
        idleUntil(() -> days.getVisibility() == View.VISIBLE);
        refused(four); // shown and empty
        pick(four, "Motion Events");
        idleUntil(() -> days.getVisibility() == View.GONE);
        tap(four, "Add Camera");
        idleUntil(() -> !cloud.cameras.isEmpty());
        assertFalse(addcam().lastAdd.toString(), addcam().lastAdd.has("continuous_days"));
        assertEquals("Secret-123", addcam().lastAdd.getString("camera_pass"));
    }
}
