/*
 * Routes an incoming Google Cloud Messaging broadcast to one of three notification services in
 * this app, all of them MessageReceivingService or its subclasses. resolveComponent reads the
 * message type and extras to pick the service, and onReceive starts it in the way the running
 * Android version allows.
 */
package com.fenvotor.android.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import app.log.AppLogger;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class ExternalReceiver extends WakefulBroadcastReceiver {
    public ExternalReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null component means the broadcast is not a usable message, and then no service is
        // started.
        ComponentName comp = this.resolveComponent(context, intent);
        if(comp != null) {
            // From Android O on, background service starts are restricted, so a foreground start
            // is used; the started service must call startForeground, which
            // MessageReceivingService does on these versions.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppLogger.log("DEBUG_LOG",  "ExternalReceiver - startForegroundService For Notification");
                context.startForegroundService(intent.setComponent(comp));
            } else {
                AppLogger.log("DEBUG_LOG",  "ExternalReceiver - startWakefulService For Notification");
                // Before O, the service is started while a wake lock is held;
                // MessageReceivingService releases it through completeWakefulIntent once it has
                // shown the notification.
                startWakefulService(context, intent.setComponent(comp));
            }
        }
        // Result code -1 is set whether or not a service was started.
        this.setResultCode(-1);
    }

    /**
     * Returns null unless the extras are non-empty, the message type is "gcm" and "message" is a
     * non-empty string.
     */
    public ComponentName resolveComponent(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String messageType = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(context).getMessageType(intent);
        if(extras != null && !extras.isEmpty()) {
            if(messageType!= null && "gcm".equals(messageType)) {
                String message = extras.getString("message");
                String notificationType = extras.getString("notificationType");

                if(message != null && !message.isEmpty()) {
                    // notificationType "md" selects MDNotification and "chc" selects
                    // CHCNotification; any other value, or none, falls back to the base service.
                    return "md".equals(notificationType)?new ComponentName(context.getPackageName(), MessageReceivingService.MDNotification.class.getName()):("chc".equals(notificationType)?new ComponentName(context.getPackageName(), MessageReceivingService.CHCNotification.class.getName()):new ComponentName(context.getPackageName(), MessageReceivingService.class.getName()));
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
}
