package app.camera.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import app.AppSteps;
import app.AppTestRunner;
import app.dialog.SelectorDialog;
import app.ids.ViewIds;
import cloud.CloudStandIn;
import cloud.WifiedgeEndpoints;

import com.fenvotor.android.controller.activity.StringSelectorActivity;
import com.fenvotor.android.controller.activity.camera.EdgeStorageActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Job 29's NAS part, on a camera's edge storage screen: a NAS is added through the NAS list's form,
 * picked and mounted, tested, and removed (unmounted first). The NAS list is opened over the storage
 * screen as a phone does: that screen is stopped (its state saved) until the list closes.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EdgeStorageNasTest {
    private CloudStandIn cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = EdgeSettingsJobsTest.cloudWithCamera();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** The storage screen's NAS tab, with no NAS mounted. */
    static EdgeStorageActivity nasTab(AppSteps app) throws Exception {
        EdgeStorageActivity storage = EdgeSettingsJobsTest.openStorage(app);
        storage.fragment.nasButton.performClick();
        AppSteps.until(() -> "Status: No Disk".contentEquals(storage.fragment.diskStatusLabel.getText()));
        return storage;
    }

    /** Taps, and follows the NAS list it opens; the screen under it is stopped meanwhile. */
    static StringSelectorActivity openList(AppSteps app, Runnable tap) throws Exception {
        tap.run();
        app.stack.peek().pause().saveInstanceState(new Bundle()).stop();
        StringSelectorActivity list = (StringSelectorActivity) app.follow();
        AppSteps.until(() -> list.listView.getOnItemClickListener() != null);
        return list;
    }

    /** Picks a NAS in the list, which closes. */
    static void pick(AppSteps app, StringSelectorActivity list, String name) {
        list.listView.performItemClick(null, list.items.indexOf(name), 0);
        closed(app, list);
    }

    /** The list has closed: the screen under it comes back. */
    static void closed(AppSteps app, StringSelectorActivity list) {
        assertTrue(list.isFinishing());
        app.stack.pop().pause().stop().destroy();
        app.stack.peek().restart().resume();
        AppSteps.idle();
    }

    /** OK in the screen's dialog titled so. */
    static void confirm(Activity screen, String title) throws Exception {
        View[] dialog = new View[1];
        AppSteps.until(() -> {
            for (View root : CameraSettingsJobsTest.roots(screen)) {
                if (CameraSettingsJobsTest.withText(root, title) != null) dialog[0] = root;
            }
            return dialog[0] != null;
        });
        dialog[0].findViewById(ViewIds.okButton).performClick();
    }

    static SelectorDialog nasForm(StringSelectorActivity selector) throws Exception {
        SelectorDialog[] form = new SelectorDialog[1];
        AppSteps.until(() -> (form[0] = find(selector.getWindow().getDecorView())) != null || dialogForm(selector, form));
        return form[0];
    }

    static boolean dialogForm(StringSelectorActivity selector, SelectorDialog[] form) {
        for (View root : CameraSettingsJobsTest.roots(selector)) {
            SelectorDialog d = find(root);
            if (d != null) { form[0] = d; return true; }
        }
        return false;
    }

    static SelectorDialog find(View v) {
        if (v instanceof SelectorDialog) return (SelectorDialog) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                SelectorDialog d = find(((android.view.ViewGroup) v).getChildAt(i));
                if (d != null) return d;
            }
        }
        return null;
    }

    WifiedgeEndpoints edge() {
        return (WifiedgeEndpoints) cloud.endpoints.stream().filter(e -> e instanceof WifiedgeEndpoints).findFirst().get();
    }

    @Test
    public void nasAddedMountedTestedAndRemoved() throws Exception {
        AppSteps app = AppSteps.signIn(CloudStandIn.USERNAME, CloudStandIn.PASSWORD);
        EdgeStorageActivity storage = nasTab(app);
        // "Mount" with no NAS mounted opens the NAS list; its menu adds one through the form
        StringSelectorActivity list = openList(app, storage.fragment.unmountButton::performClick);
        list.onOptionsItemSelected(new RoboMenuItem(ViewIds.action_add_nas));
        SelectorDialog form = nasForm(list);
        String[][] values = {{"nas_name", "Attic"}, {"nas_ip", "10.0.0.9"}, {"share_name", "video"}, {"nas_user", "admin"}, {"nas_epass", "secret"}};
        for (String[] v : values) ((EditText) form.findViewWithTag(v[0])).setText(v[1]);
        form.getOkButton().performClick();
        AppSteps.until(() -> cloud.nas.size() == 1 && list.items.contains("Attic"));
        assertEquals("10.0.0.9", cloud.nas.get(0).getString("nas_ip"));
        String hash = cloud.nas.get(0).getString("nas_hash");

        pick(app, list, "Attic");
        confirm(storage, "Mount NAS");
        AppSteps.until(() -> CameraSettingsJobsTest.withText(storage, "ATTIC was mounted.") != null);
        assertEquals(hash, edge().mountedNas.get("cam1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));      // the status is read again 5 s later
        AppSteps.until(() -> storage.fragment.selectedNas != null && !storage.isLoading());
        assertEquals("Status: Ready", storage.fragment.diskStatusLabel.getText().toString());
        assertEquals("Unmount", storage.fragment.unmountButton.getText().toString());
        assertTrue(storage.storageReady && storage.storageConnected && storage.fragment.nasTestButton.isEnabled());
        // storage found: no "No Storage" dialog (the NAS tab's, nor one from a status read behind the list) stays over it
        assertTrue(CameraSettingsJobsTest.withText(storage, "No storage device was found.") == null);

        int mark = cloud.requests.size();
        storage.fragment.nasTestButton.performClick();
        AppSteps.until(() -> CameraSettingsJobsTest.withText(storage, "The camera reached Attic.") != null);
        assertTrue(cloud.requests.subList(mark, cloud.requests.size())
                .contains("GET /api/edge_storage/query/?id=cam1&type=nas&action=test&storage_hash=" + hash));

        // the NAS row opens the list again; a long press removes the mounted NAS, which is unmounted first
        StringSelectorActivity again = openList(app, () -> CameraSettingsJobsTest.tap(CameraSettingsJobsTest.withText(storage, "Attic")));
        again.onItemLongClick(again.listView, null, again.items.indexOf("Attic"), 0);
        confirm(again, "Remove NAS");
        AppSteps.until(() -> cloud.nas.isEmpty() && !again.items.contains("Attic"));
        assertTrue(edge().mountedNas.isEmpty());
        again.onBackPressed();
        closed(app, again);
        AppSteps.until(() -> "Status: No Disk".contentEquals(storage.fragment.diskStatusLabel.getText()) && !storage.isLoading());
        assertEquals("Mount", storage.fragment.unmountButton.getText().toString());
    }

    /** A NAS removed from the account meanwhile (on another phone) is refused when picked: nothing is mounted, and the screen says so. */
    @Test
    public void nasGoneFromTheAccountIsNotMounted() throws Exception {
        cloud.nas.add(new JSONObject().put("nas_id", "7").put("nas_hash", "h7").put("nas_name", "Attic").put("nas_ip", "10.0.0.9")
                .put("share_name", "video").put("nas_user", "admin").put("nas_epass", "secret"));
        AppSteps app = AppSteps.signIn(CloudStandIn.USERNAME, CloudStandIn.PASSWORD);
        EdgeStorageActivity storage = nasTab(app);
        AppSteps.until(() -> storage.fragment.nasList != null && !storage.fragment.nasList.isEmpty());
        StringSelectorActivity list = openList(app, storage.fragment.unmountButton::performClick);
        cloud.nas.clear();
        pick(app, list, "Attic");
        confirm(storage, "Mount NAS");
        AppSteps.until(() -> CameraSettingsJobsTest.withText(storage, "Operation Failed") != null);
        assertEquals("Status: Not Connected", storage.fragment.diskStatusLabel.getText().toString());
        assertEquals("Mount", storage.fragment.unmountButton.getText().toString());
        assertTrue(edge().mountedNas.isEmpty() && !storage.isLoading());
    }
}
