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

    static void idleUntil(BooleanSupplier reached) throws InterruptedException {
        for (int i = 0; i < 300 && !reached.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("state not reached", reached.getAsBoolean());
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

    @Test
    public void job16and19_stepsRegisterConnectSetThePasswordAndAddTheCamera() throws Exception {
        ActivityController<AddCameraStepOneActivity> one = stepOne(context);
        List<CCFieldTextField> f = fields(one.get());
        f.get(0).setText("AMC001ABCDEFGHIJKL");
        f.get(1).setText("Porch");
        tap(one.get(), "Next");
        Intent toTwo = next(one.get());
        assertTrue(sent("POST /api/cameras/?request_type=register"));
        assertEquals(2, toTwo.getIntExtra(context.getString(StringResources.add_camera_step_number), 0));
        assertEquals("AMCREST", toTwo.getStringExtra(context.getString(StringResources.add_camera_camera_type)));
        assertEquals("AMC001ABCDEFGHIJKL", SessionManager.instance.recordings.settings.find("camera_token"));

        one.pause().stop();
        Activity two = Robolectric.buildActivity(AddCameraBaseActivity.class, toTwo).setup().get();
        tap(two, "Next");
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
        Intent toThree = next(two);
        next(two); // step 3 allows no going back: the camera list is brought forward under it
        assertEquals(3, toThree.getIntExtra(context.getString(StringResources.add_camera_step_number), 0));
        Activity three = Robolectric.buildActivity(AddCameraBaseActivity.class, toThree).setup().get();
        for (CCFieldTextField t : fields(three)) t.setText("Secret-123");
        tap(three, "Add Camera");
        // Job 19: the admin password is set on the camera, then the camera is added and listed.
        idleUntil(() -> !cloud.cameras.isEmpty() && SessionManager.instance.devices.cameraList.size() == 1);
        assertEquals("Secret-123", camera.password);
        assertEquals("Porch", cloud.cameras.values().iterator().next().getString("camera_name"));
    }

    @Test
    public void job16_aMalformedSerialIsRefusedBeforeAnyRequest() throws Exception {
        ActivityController<AddCameraStepOneActivity> one = stepOne(context);
        List<CCFieldTextField> f = fields(one.get());
        f.get(0).setText("NOT-A-SERIAL");
        f.get(1).setText("Porch");
        assertNotNull(f.get(0).getValidationError());
        tap(one.get(), "Next");
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        assertFalse(sent("POST /api/cameras/"));
        assertNull(shadowOf(one.get().getApplication()).getNextStartedActivity());
    }
}
