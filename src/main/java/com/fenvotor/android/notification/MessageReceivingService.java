/*
 * Turns a pushed message into a system notification that opens LaunchActivity when tapped.
 * ExternalReceiver starts this service or one of its two subclasses, and each subclass only
 * overrides getNotificationType. That value is the notification id, so each type replaces its own
 * earlier notification. Type 3 also touches the shared session and connectivity flags.
 */
package com.fenvotor.android.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import app.camera.session.SessionManager;
import app.ids.StringResources;
import app.notify.NotificationHelper;
import app.base.BaseConnectivityActivity;

import com.fenvotor.android.controller.activity.LaunchActivity;

public class MessageReceivingService extends Service {
    public MessageReceivingService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The camera hash and the "notification received" flag are added only while a SessionManager
     * instance exists; otherwise the activity is opened with no extras.
     */
    public PendingIntent createPendingIntent(String hash) {
        Intent intent = new Intent(this, LaunchActivity.class);
        if(SessionManager.instance != null) {
            if(hash != null) {
                intent.putExtra(this.getResources().getString(StringResources.key_camera_hash), hash);
            }

            intent.putExtra(this.getResources().getString(StringResources.notification_received), true);
        }

        // Every call uses request code 0 and the same target activity, so all calls share one
        // PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with the latest ones.
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Nothing is shown unless the start intent carries a non-empty "message" extra; "hash" may
        // be absent.
        if(intent != null) {
            Bundle extras = intent.getExtras();
            if(extras != null && !extras.isEmpty()) {
                String message = extras.getString("message");
                String hash = extras.getString("hash");
                if(message != null && !message.isEmpty()) {
                    PendingIntent pIntent = this.createPendingIntent(hash);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Notification notification = NotificationHelper.getInstance().buildNotification(this, message, pIntent);
                        // A service started through startForegroundService must call
                        // startForeground, and stopForeground(false) then leaves the foreground
                        // state but keeps the notification on screen.
                        this.startForeground(this.getNotificationType(), notification);
                        this.stopForeground(false);
                    } else {
                        NotificationHelper.getInstance().showNotification(this.getNotificationType(), this, message, pIntent);
                    }

                    // Only CHCNotification returns 3. It marks the session config loaded, or,
                    // while a reconnect is pending, sets needsReconnect instead.
                    if(this.getNotificationType() == 3) {
                        if(!BaseConnectivityActivity.reconnectPending) {
                            if(SessionManager.instance != null) {
                                SessionManager.instance.markConfigLoaded();
                            }
                        } else {
                            BaseConnectivityActivity.needsReconnect = true;
                        }
                    }

                    // Only before O was the intent delivered through startWakefulService, so only
                    // then is there a wake lock to release.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        androidx.legacy.content.WakefulBroadcastReceiver.completeWakefulIntent(intent);
                    }
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Also serves as the notification id. The base service uses 1, MDNotification 2 and
     * CHCNotification 3.
     */
    public int getNotificationType() {
        return 1;
    }

    /**
     * Started for "chc" messages; type 3 turns on the session update in onStartCommand.
     */
    public static class CHCNotification extends MessageReceivingService {
        public CHCNotification() {
        }

        @Override
        public int getNotificationType() {
            return 3;
        }
    }

    /**
     * Started for "md" messages; it differs from the base service only in notification id 2.
     */
    public static class MDNotification extends MessageReceivingService {
        public MDNotification() {
        }

        @Override
        public int getNotificationType() {
            return 2;
        }
    }
}
