/*
 * Stand-in for Google Cloud Messaging (com.google.android.gms:play-services-gcm), which no
 * registry serves and whose service is shut down. register() makes a registration token locally
 * (kept in the app's preferences, so it stays the same across runs) instead of asking Google;
 * getMessageType() reads a GCM-style broadcast the way the real client does.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String PREFS = "gcm_stand_in";
    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    /** Returns a token for the given sender ids, made once per sender list and then reused. */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        String key = "token:" + TextUtils.join(",", senderIds);
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(key, null);
        if (token == null) {
            token = "local-" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, token).apply();
        }
        return token;
    }

    /**
     * The message type of a received push: the "message_type" extra, or "gcm" for an ordinary
     * message; null when the intent is not a push.
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
