package app.camera.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;

import app.AppTestRunner;
import app.base.DrawerSession;
import app.ids.StringResources;
import app.ids.ViewIds;

import com.fenvotor.android.controller.activity.QRCodeReaderActivity2;
import com.fenvotor.android.controller.activity.camera.AddCameraBaseActivity;
import com.fenvotor.android.controller.activity.camera.AddCameraStepOneActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Job 17, a form field filled by scanning a QR code: from the launcher's sign-in and the drawer's Add Camera. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddCameraQrJobsTest extends DrawerSessionCase {
    @After
    public void clearImage() {
        System.clearProperty("vision.camera.image");
    }

    /** A QR code of this text as a PNG, for the camera stand-in's frames. */
    static File qrImage(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) for (int y = 0; y < m.getHeight(); y++) image.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        File file = File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Taps the top screen's button of this label once the form has bound its click listener. */
    static void tap(DrawerSession app, String label) throws Exception {
        app.idle(() -> AddCameraJobsTest.views(app.top().getWindow().getDecorView(), Button.class, new ArrayList<>()).stream()
                .anyMatch(b -> b.getText().toString().equalsIgnoreCase(label) && b.hasOnClickListeners()));
        AddCameraJobsTest.tap(app.top(), label);
    }

    /** Signs in, opens Add Camera from the drawer, names the camera and goes on to step two (its QR code). */
    static Activity stepTwo(DrawerSession app) throws Exception {
        app.signIn();
        app.tapDrawerRow("Add Camera");
        app.idle(() -> app.top() instanceof AddCameraStepOneActivity && !AddCameraJobsTest.fields(app.top()).isEmpty());
        Activity one = app.top();
        AddCameraJobsTest.field(one, "camera_name").setText("Garage");
        tap(app, "Next");
        app.idle(() -> app.top().getClass() == AddCameraBaseActivity.class && !AddCameraJobsTest.fields(app.top()).isEmpty());
        paused(one);
        return app.top();
    }

    /** A screen now under another, paused as the system pauses it (its form stops listening to the model). */
    static void paused(Activity under) {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(under);
    }

    /** Follows the app until the state is reached, for steps the code spaces out (60 s at most). */
    static void settle(DrawerSession app, BooleanSupplier reached) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (!reached.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                System.out.println(DrawerSession.texts(app.top().getWindow().getDecorView()) + app.cloud.requests);
                throw new AssertionError("state not reached in 60 s on " + app.top());
            }
            app.idle(() -> true);
            Thread.sleep(50);
        }
    }

    @Test
    public void job17_theScannedCodeFillsTheSerialNumberField() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        System.setProperty("vision.camera.image", qrImage("AMC001ABCDEFGHIJKL").getPath());
        Activity two = stepTwo(app);
        tap(app, two.getString(StringResources.label_scan_qr_code));
        Intent toReader;
        do toReader = shadowOf(two).getNextStartedActivityForResult().intent;
        while (!toReader.getComponent().getClassName().equals(QRCodeReaderActivity2.class.getName()));
        ActivityController<QRCodeReaderActivity2> reader = Robolectric.buildActivity(QRCodeReaderActivity2.class, toReader).setup();
        // The system creates the preview surface; the camera's frames then show the code.
        SurfaceView view = reader.get().findViewById(ViewIds.camera_view);
        for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(view.getHolder());
        AddCameraJobsTest.idleUntil(() -> reader.get().isFinishing());
        shadowOf(two).receiveResult(toReader, Activity.RESULT_OK, shadowOf(reader.get()).getResultIntent());
        assertEquals("AMC001ABCDEFGHIJKL", AddCameraJobsTest.field(two, "camera_token").getText().toString());
    }
}
