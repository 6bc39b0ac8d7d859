package app.camera.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import app.AppTestRunner;
import app.base.DrawerSession;
import app.ids.StringResources;
import app.ids.ViewIds;
import cloud.CameraStandIn;

import com.fenvotor.android.controller.activity.camera.AddCameraBaseActivity;
import com.fenvotor.android.controller.activity.camera.EthernetHelpActivity;

import org.junit.Test;
import android.view.ViewGroup;
import com.fenvotor.android.view.CCDialogSpinner;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Job 20, Ethernet help after a failed "connected" step: from the launcher's sign-in and the drawer's Add Camera. */
@RunWith(AppTestRunner.class)
public class AddCameraEthernetHelpTest extends DrawerSessionCase {
    @Test
    public void job20_aCameraOffTheCloudIsFoundOnTheLanAndRebooted() throws Exception {
        CameraStandIn camera = CameraStandIn.startQuietly();
        camera.cloudConnected = false;
        // A serial of this run's own, so that only this camera stand-in matches it.
        camera.serial = String.format("AMC001%012X", System.nanoTime() & 0xFFFFFFFFFFFFL);
        Activity two = AddCameraQrJobsTest.stepTwo(app);
        AddCameraJobsTest.field(two, "camera_token").setText(camera.serial);
        AddCameraQrJobsTest.tap(app, "Next");
        app.idle(() -> app.top() != two && app.top().getClass() == AddCameraBaseActivity.class);
        Activity three = app.top();
        AddCameraQrJobsTest.paused(two);
        AddCameraQrJobsTest.tap(app, "Next");
        app.idle(() -> app.top() instanceof EthernetHelpActivity);
        AddCameraQrJobsTest.paused(three);
        // The screen tells what to check and what Connect does, with no spinner over it.
        assertTrue(DrawerSession.texts(app.top().getWindow().getDecorView()).contains(app.top().getString(StringResources.connect_ethernet_text)));
        ViewGroup content = app.top().findViewById(android.R.id.content);
        app.idle(() -> CCDialogSpinner.findSpinner(content) == null);
        // The scan needs the phone on the camera's network (Wi-Fi).
        ConnectivityManager cm = app.top().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        int mark = app.cloud.requests.size();
        // The retry fails, the ONVIF scan finds the camera on the LAN, and the camera is rebooted. While
        // another process's camera stand-in holds the discovery port, the scan finds no camera of
        // this serial and the person tries again.
        for (int tries = 0; camera.reboots == 0; tries++) {
            if (tries == 8) throw new AssertionError("the scan never found the camera");
            app.top().findViewById(ViewIds.connect_ethernet_button).performClick();
            // the scan shows while it runs
            if (tries == 0) app.idle(() -> CCDialogSpinner.findSpinner(content) != null
                    && "Searching for the camera…".contentEquals(CCDialogSpinner.findSpinner(content).labelView.getText()));
            long end = System.currentTimeMillis() + 15_000;
            while (camera.reboots == 0 && System.currentTimeMillis() < end) {
                app.idle(() -> true);
                Thread.sleep(50);
            }
        }
        // The app polls the cloud until the rebooted camera is connected, and goes on with its setup.
        AddCameraQrJobsTest.settle(app, () -> app.cloud.requests.subList(mark, app.cloud.requests.size()).contains("PUT /api/cameras/test/"));
    }
}
