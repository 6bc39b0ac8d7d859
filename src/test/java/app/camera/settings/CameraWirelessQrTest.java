package app.camera.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.AppTestRunner;
import app.camera.mosaic.MosaicViewHolder;
import app.camera.session.SessionManager;
import app.camera.session.WifiEncryption;
import app.ids.StringResources;
import app.ids.ViewIds;
import cloud.CameraStandIn;

import com.fenvotor.android.controller.activity.StringSelectorActivity;
import com.fenvotor.android.controller.activity.camera.AddCameraBaseActivity;
import com.fenvotor.android.controller.activity.camera.CameraSettingsActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.camera.wireless.AddCameraWirelessSetupInfoActivity;
import com.fenvotor.android.controller.activity.camera.wireless.EditCameraWirelessSettingsQRActivity;
import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

/** Job 18, a camera's Wi-Fi given to it as a QR code: from the launcher's sign-in, the camera's settings or Add Camera. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraWirelessQrTest extends DrawerSessionCase {
    /** The settings' editor (openQrEditor) shows the typed network as a Wi-Fi QR code. */
    @Test
    public void job18_theTypedNetworkIsShownAsAWifiQrCode() throws Exception {
        openQrEditor();
        ((TextView) app.top().findViewById(ViewIds.wireless_settings_ssid)).setText("Home Net");
        TextView password = app.top().findViewById(ViewIds.wireless_settings_ssid_password);
        password.setText("secret;pass12"); // 13 characters, as the default encryption (WEP) takes; the ; is escaped in the code
        password.onEditorAction(EditorInfo.IME_ACTION_DONE); // the keyboard's Done
        String code = shownCode();
        assertTrue(code, code.startsWith("WIFI:S:Home Net;T:") && code.endsWith(";P:secret\\;pass12;"));
        assertEquals("Wireless Settings", app.top().getActionBar().getTitle().toString());
    }

    /**
     * Launcher → sign-in → the drawer's Add Camera, for a camera whose password was changed before
     * (added and deleted): connected, it has no Wi-Fi, so the network typed in its step is shown
     * to it as a code; once it has joined, Next goes on to the recording step.
     */
    @Test
    public void job18_theAddFlowShowsACameraWithoutWifiTheTypedNetworkAndGoesOn() throws Exception {
        CameraStandIn.startQuietly().password = "Secret-123"; // set when it was added before
        Activity two = AddCameraQrJobsTest.stepTwo(app);
        AddCameraJobsTest.field(two, "camera_token").setText("AMC001ABCDEFGHIJKL");
        AddCameraQrJobsTest.tap(app, "Next");
        app.idle(() -> app.top() != two && app.top().getClass() == AddCameraBaseActivity.class);
        Activity three = app.top();
        AddCameraQrJobsTest.paused(two);
        AddCameraJobsTest.field(three, "camera_wireless_network_ssid").setText("Home Net");
        AddCameraJobsTest.field(three, "camera_wireless_network_ssid_password").setText("wifi-secret-1");
        AddCameraQrJobsTest.tap(app, "Next");
        app.idle(() -> app.top() instanceof AddCameraWirelessSetupInfoActivity);
        AddCameraQrJobsTest.paused(three);
        assertEquals("WIFI:S:Home Net;T:WPA2;P:wifi-secret-1;", shownCode());
        assertEquals("Wi-Fi QR Code", app.top().getActionBar().getTitle().toString());
        AddCameraQrJobsTest.tap(app, "Next");
        assertEquals(4, AddCameraJobsTest.next(app.top()).getIntExtra(app.top().getString(StringResources.add_camera_step_number), 0));
    }

    /** The settings' editor: the encryption picked in its list is the code's, so a WPA2 network's 9-character key shows it. */
    @Test
    public void job18_theEncryptionPickedIsTheCodes() throws Exception {
        Activity editor = openQrEditor();
        ((TextView) editor.findViewById(ViewIds.wireless_settings_ssid)).setText("HomeNet");
        TextView password = editor.findViewById(ViewIds.wireless_settings_ssid_password);
        password.setText("secret123"); // 9 characters: no WEP key
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        editor.findViewById(ViewIds.wireless_settings_encrypt_type_layout).performClick();
        app.idle(() -> app.top() instanceof StringSelectorActivity);
        StringSelectorActivity list = (StringSelectorActivity) app.top();
        list.listView.performItemClick(null, list.items.indexOf("WPA2-PSK-AES"), 0);
        shadowOf(editor).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        app.idle(() -> app.top() == editor);
        assertEquals("WPA2-PSK-AES", ((TextView) editor.findViewById(ViewIds.wireless_settings_encrypt_type_selected_label)).getText().toString());
        assertEquals("WIFI:S:HomeNet;T:" + WifiEncryption.getLabel(editor, WifiEncryption.WPA2_PSK_AES) + ";P:secret123;", shownCode());
    }

    /** Launcher → sign-in → the camera list → the camera's live view → its cog → the Network section's Wi-Fi row (by QR code). */
    private Activity openQrEditor() throws Exception {
        app.cloud.user.put("generic_supported", "1");
        app.cloud.cameras.put("cam1", new JSONObject().put("camera_hash", "cam1").put("camera_type", "GENERIC")
                .put("camera_manufacturer", "GENERIC").put("camera_name", "Porch").put("camera_status", "ENABLED")
                .put("device_id", "devcam1").put("wifi_qr_supported", "1"));
        app.signIn();
        app.idle(() -> app.top() instanceof CamerasActivity && cameras() != null);
        RecyclerView grid = cameras().getView().findViewById(ViewIds.cameras_grid_view);
        cameras().onItemClick((MosaicViewHolder) grid.getChildViewHolder(grid.getChildAt(0)), 0);
        // the settings build their fields from the session's camera types (they show none without them)
        app.idle(() -> app.top() instanceof TimelineActivity && ((TimelineActivity) app.top()).fragment.currentCamera != null
                && SessionManager.instance.syncManager.hasCameraTypes());
        app.top().onOptionsItemSelected(new RoboMenuItem(ViewIds.action_edit_camera));
        app.idle(() -> {
            try {
                return app.top() instanceof CameraSettingsActivity && CameraSettingsJobsTest.sectionRow(app.top(), "wireless_settings") != null;
            } catch (AssertionError notYetListed) {
                return false;
            }
        });
        CameraSettingsJobsTest.tap(CameraSettingsJobsTest.sectionRow(app.top(), "wireless_settings"));
        app.idle(() -> app.top() instanceof EditCameraWirelessSettingsQRActivity && app.top().findViewById(ViewIds.wireless_settings_ssid) != null);
        return app.top();
    }

    /** The text of the QR code the top screen shows. */
    private String shownCode() throws Exception {
        ImageView image = app.top().findViewById(ViewIds.qrCodeImage);
        app.idle(() -> image.isShown() && image.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** The camera list's page that shows cameras. */
    private CamerasFragment cameras() {
        for (Fragment f : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments()) {
            RecyclerView grid = f.getView() == null ? null : f.getView().findViewById(ViewIds.cameras_grid_view);
            if (f instanceof CamerasFragment && grid != null && grid.getChildCount() > 0) return (CamerasFragment) f;
        }
        return null;
    }
}
