package com.fenvotor.android.controller.activity.camera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.AppTestRunner;
import cloud.CloudStandIn;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 9, the camera list: from the launcher through sign-in to the account's cameras. */
@RunWith(AppTestRunner.class)
public class CamerasActivityTest {
    private CloudStandIn cloud;
    private Activity activity;

    @Before
    public void startCloud() throws Exception {
        cloud = new CloudStandIn(CloudStandIn.PORT);
        addCamera("hash-front", "Front door");
        addCamera("hash-yard", "Back yard");
        cloud.start();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    private void addCamera(String hash, String name) throws Exception {
        cloud.cameras.put(hash, new JSONObject().put("camera_hash", hash).put("camera_name", name)
                .put("camera_type", "RTSP"));
    }

    /** Idles the main looper until a started activity is found or the condition holds (20 s at most). */
    private boolean settle(java.util.function.BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity(type(next), next).setup().get();
            }
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> type(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private View view(String idName) {
        return activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private List<String> screenTexts() {
        List<String> out = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), out);
        return out;
    }

    @Test
    public void signedInUserSeesTheAccountsCameras() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        activity = Robolectric.buildActivity(type(launch), launch).setup().get();
        assertTrue(settle(() -> view("sign_in_button") != null && view("login_username") == null));
        view("sign_in_button").performClick();
        assertTrue(settle(() -> view("login_username") != null));
        ((TextView) view("login_username")).setText(CloudStandIn.USERNAME);
        ((TextView) view("login_password")).setText(CloudStandIn.PASSWORD);
        view("sign_in_button").performClick();
        assertTrue(settle(() -> activity instanceof CamerasActivity
                && screenTexts().containsAll(List.of("Front door", "Back yard"))));
    }
}
