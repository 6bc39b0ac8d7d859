package com.fenvotor.android.controller.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import app.AppTestRunner;
import app.Screens;
import app.ids.StringResources;
import app.log.AppLogger;
import app.net.ResultCode;
import cloud.CloudStandIn;
import com.fenvotor.android.FenvotorApplication;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.welcome.WelcomeActivity;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 and 2: the launcher registers for push, then loads a saved session or shows the sign-in screens. */
@RunWith(AppTestRunner.class)
public class LaunchActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Rule
    public final Screens.Cloud cloud = new Screens.Cloud();

    private LaunchActivity launch(String cameraHash) {
        Intent intent = new Intent(context, LaunchActivity.class);
        if (cameraHash != null) intent.putExtra(context.getString(StringResources.key_camera_hash), cameraHash);
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
    }

    private void savedLogin(boolean valid) {
        if (valid) cloud.stand.tokens.add("saved-token");
        AppLogger.setToken(context, "saved-token");
    }

    @Test
    public void startWithoutSavedLoginRegistersForPushAndShowsWelcome() {
        Intent next = Screens.next(launch(null));

        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        Screens.await(() -> !((FenvotorApplication) context).getRegistrationId(context).isEmpty());
    }

    @Test
    public void startWithSavedLoginSendsThePushTokenAndOpensTheNotifiedCamera() {
        savedLogin(true);
        LaunchActivity activity = launch("cam-1");
        Intent next = Screens.next(activity);

        assertEquals(CamerasActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("cam-1", next.getStringExtra(context.getString(StringResources.key_camera_hash)));
        String update = URLDecoder.decode(cloud.stand.requests.stream().filter(r -> r.contains("/api/login_update/"))
                .findFirst().get(), StandardCharsets.UTF_8);
        assertTrue(update, update.contains("notify_token=" + activity.registrationId));
        assertTrue(update.contains("auth_token=saved-token"));
    }

    @Test
    public void refusedSavedLoginIsDroppedAndSignInShown() {
        savedLogin(false);
        Intent next = Screens.next(launch(null));

        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertNull(AppLogger.getAuthToken(context));
    }

    @Test
    public void upgradeRequiredStopsTheStartWithAMessage() {
        savedLogin(true);
        cloud.stand.upgradeRequired = true;
        LaunchActivity activity = launch(null);

        Screens.await(() -> Screens.dialogText().contains(ResultCode.UPGRADE_REQUIRED.toLocalizedString(activity)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("saved-token", AppLogger.getAuthToken(context));
    }
}
