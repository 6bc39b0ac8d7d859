package app.camera.settings;

import static org.junit.Assert.assertNotNull;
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
import app.camera.mosaic.MosaicViewHolder;
import app.ids.ViewIds;
import cloud.CloudStandIn;

import com.fenvotor.android.controller.activity.camera.CameraSettingsActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.timeline.TimelineActivity;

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

    @Before
    public void startCloud() throws Exception {
        cloud = new CloudStandIn(CloudStandIn.PORT).start();
        cloud.user.put("generic_supported", "1");
        cloud.cameras.put("cam1", new JSONObject().put("camera_hash", "cam1").put("camera_type", "GENERIC").put("camera_manufacturer", "GENERIC")
                .put("camera_name", "Porch").put("camera_status", "ENABLED").put("camera_quality", "MEDIUM")
                .put("device_id", "devcam1").put("test_supported", "1").put("reconfig_supported", "1")
                .put("wifi_supported", "1"));
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** Job 22 (view): the camera's settings show in their sections, with the operations its flags allow. */
    @Test
    public void settingsShowInTheirSections() throws Exception {
        CameraSettingsActivity settings = openSettings();
        for (String shown : new String[] {"camera_name", "camera_quality", "camera_status", "Operations",
                "Test Connection", "Reconfigure Camera", "Delete All Media", "Delete camera"}) {
            assertNotNull(shown, withText(settings, shown));
        }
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

    /** Launcher → sign-in → the camera list → the camera's live view → its cog. */
    CameraSettingsActivity openSettings() throws Exception {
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
        RecyclerView grid = camerasFragment().getView().findViewById(ViewIds.cameras_grid_view);
        camerasFragment().onItemClick((MosaicViewHolder) grid.getChildViewHolder(grid.getChildAt(0)), 0);
        settle(() -> top() instanceof TimelineActivity && ((TimelineActivity) top()).fragment.currentCamera != null);
        top().onOptionsItemSelected(new RoboMenuItem(ViewIds.action_edit_camera));
        settle(() -> top() instanceof CameraSettingsActivity);
        return (CameraSettingsActivity) top();
    }

    CamerasFragment camerasFragment() {
        for (Fragment f : ((FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
            RecyclerView grid = f.getView() == null ? null : f.getView().findViewById(ViewIds.cameras_grid_view);
            if (f instanceof CamerasFragment && grid != null && grid.getChildCount() > 0) return (CamerasFragment) f;
        }
        return null;
    }

    Activity top() {
        return stack.peek().get();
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
