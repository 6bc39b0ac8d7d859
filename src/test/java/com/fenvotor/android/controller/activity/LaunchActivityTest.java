/*
 * Starts LaunchActivity against the rule's cloud and checks where it leads. With no saved token,
 * or one the cloud refuses, it goes to the welcome screen. With a valid token it opens the camera
 * list and then the notified camera's timeline. When the cloud asks for an upgrade, a dialog
 * appears and the start goes no further. savedLogin stores the token the app reads at launch and,
 * when valid, makes the cloud accept it. Each test sets up the cloud and the token before
 * launching, since the launch acts on them straight away.
 */
package com.fenvotor.android.controller.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import app.AppSteps;
import app.AppTestRunner;
import app.Screens;
import app.ids.StringResources;
import app.log.AppLogger;
import app.net.ResultCode;
import cloud.CloudStandIn;
import com.fenvotor.android.FenvotorApplication;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.controller.activity.welcome.WelcomeActivity;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1, 2 and 39: the launcher registers for push, then loads a saved session (at a tapped notification's camera) or shows the sign-in screens. */
@RunWith(AppTestRunner.class)
public class LaunchActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Rule
    public final Screens.Cloud cloud = new Screens.Cloud();

    private LaunchActivity launch() {
        // setup() takes the activity through create, start and resume before returning.
        return Robolectric.buildActivity(LaunchActivity.class, new Intent(context, LaunchActivity.class)).setup().get();
    }

    private void savedLogin(boolean valid) {
        // The token is stored in every case; valid only decides whether the cloud's token set
        // accepts it.
        if (valid) cloud.stand.tokens.add("saved-token");
        AppLogger.setToken(context, "saved-token");
    }

    @Test
    public void startWithoutSavedLoginRegistersForPushAndShowsWelcome() {
        Intent next = Screens.next(launch());

        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // The launch may finish before registration does, so the test waits for a non-empty
        // registration id.
        Screens.await(() -> !((FenvotorApplication) context).getRegistrationId(context).isEmpty());
    }

    @Test
    public void startWithSavedLoginSendsThePushTokenAndOpensTheNotifiedCamera() throws Exception {
        savedLogin(true);
        for (String hash : new String[] {"cam-1", "cam-2"}) {
            cloud.stand.cameras.put(hash, new JSONObject().put("camera_hash", hash).put("camera_name", "Porch " + hash)
                    .put("camera_type", "RTSP").put("camera_manufacturer", "RTSP"));
        }
        // the tapped notification's intent (MessageReceivingService.createPendingIntent)
        AppSteps app = new AppSteps();
        // Both extras use resource-string keys, giving the intent that the comment above names:
        // the camera to open, and a flag saying a notification led here.
        app.start(new Intent(context, LaunchActivity.class).putExtra(context.getString(StringResources.key_camera_hash), "cam-2")
                .putExtra(context.getString(StringResources.notification_received), true));
        LaunchActivity activity = (LaunchActivity) app.top();

        // Each follow moves to the next started screen: first the camera list, then the timeline
        // for cam-2.
        assertTrue(app.follow() instanceof CamerasActivity);
        TimelineActivity camera = (TimelineActivity) app.follow();
        AppSteps.until(() -> camera.fragment.currentCamera != null);
        assertEquals("cam-2", camera.fragment.currentCamera.getHash());
        // The login update request is URL-decoded so that its query can be matched as plain text.
        // It must carry the launcher's registration id and the saved token.
        String update = URLDecoder.decode(cloud.stand.requests.stream().filter(r -> r.contains("/api/login_update/"))
                .findFirst().get(), StandardCharsets.UTF_8);
        assertTrue(update, update.contains("notify_token=" + activity.registrationId));
        assertTrue(update.contains("auth_token=saved-token"));
    }

    @Test
    public void refusedSavedLoginIsDroppedAndSignInShown() {
        savedLogin(false);
        Intent next = Screens.next(launch());

        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // The refused token is cleared from storage.
        assertNull(AppLogger.getAuthToken(context));
    }

    @Test
    public void upgradeRequiredStopsTheStartWithAMessage() {
        savedLogin(true);
        cloud.stand.upgradeRequired = true;
        LaunchActivity activity = launch();

        Screens.await(() -> Screens.dialogText().contains(ResultCode.UPGRADE_REQUIRED.toLocalizedString(activity)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // No screen is started and the stored token is kept.
        assertEquals("saved-token", AppLogger.getAuthToken(context));
    }
}
