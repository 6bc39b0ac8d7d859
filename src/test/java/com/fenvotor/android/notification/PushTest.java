package com.fenvotor.android.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import app.AppTestRunner;
import app.Screens;
import app.ids.StringResources;
import app.log.AppLogger;
import cloud.CloudStandIn;
import com.fenvotor.android.controller.activity.LaunchActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 2, push: a GCM message shows its notification, which opens the app at its camera; a CHC alert reloads the cameras. */
@RunWith(AppTestRunner.class)
public class PushTest {
    /**
     * The application context is used to send broadcasts and to read started services and posted
     * notifications.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Every push names the same camera hash, "cam-1", and carries a message text; only the
     * notification type differs.
     */
    private static Intent push(String type) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "gcm")
                .putExtra("message", "Motion on Porch").putExtra("notificationType", type).putExtra("hash", "cam-1");
    }

    /** Delivers the push as the system does (an ordered broadcast) and runs the service the receiver starts. */
    private Notification deliver(Intent push) {
        // Grants the GCM send permission to the app before the broadcast, so a receiver guarded by
        // that permission accepts it.
        shadowOf(context).grantPermissions("com.google.android.c2dm.permission.SEND");
        // Pinning the package keeps the broadcast to this app's receivers.
        context.sendOrderedBroadcast(push.setPackage(context.getPackageName()), null);
        // An always-true wait lets the queued broadcast be handled before the started service is
        // read.
        Screens.await(() -> true);
        // The receiver does not run the service; its start request is taken from the shadow and
        // run below.
        Intent started = shadowOf(context).getNextStartedService();
        try {
            // The service class comes from the intent's component and must subclass
            // MessageReceivingService; it is created and given one start command.
            Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(MessageReceivingService.class), started)
                    .create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            // An unknown class name fails the test.
            throw new AssertionError(e);
        }
        // Only the first notification is returned, so each delivery assumes nothing was posted
        // before it.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    }

    @Test
    public void motionAlertNotificationOpensTheAppAtItsCamera() {
        Notification notification = deliver(push("md"));

        // The notification's pending intent is unwrapped to the intent it would start.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("cam-1", open.getStringExtra(context.getString(StringResources.key_camera_hash)));
        assertTrue(open.getBooleanExtra(context.getString(StringResources.notification_received), false));
    }

    @Test
    public void cameraHealthAlertReloadsTheCameraList() throws Exception {
        CloudStandIn cloud = new CloudStandIn(CloudStandIn.PORT).start();
        try {
            cloud.tokens.add("t");
            AppLogger.setToken(context, "t");
            // Counts camera list requests already made, so only a request made after the push
            // counts.
            int before = (int) cloud.requests.stream().filter(r -> r.startsWith("GET /api/cameras/")).count();
            deliver(push("chc"));
            Screens.await(() -> cloud.requests.stream().filter(r -> r.startsWith("GET /api/cameras/")).count() > before);
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void receiverRoutesEachTypeToItsServiceAndDropsOtherBroadcasts() {
        ExternalReceiver receiver = new ExternalReceiver();
        assertEquals(MessageReceivingService.MDNotification.class.getName(), receiver.resolveComponent(context, push("md")).getClassName());
        assertEquals(MessageReceivingService.CHCNotification.class.getName(), receiver.resolveComponent(context, push("chc")).getClassName());
        // A type with no service of its own falls back to the base service.
        assertEquals(MessageReceivingService.class.getName(), receiver.resolveComponent(context, push("other")).getClassName());
        // An empty message or a message_type other than "gcm" makes the receiver return null, so
        // no service is started.
        assertNull(receiver.resolveComponent(context, push("md").putExtra("message", "")));
        assertNull(receiver.resolveComponent(context, push("md").putExtra("message_type", "deleted_messages")));
    }
}
