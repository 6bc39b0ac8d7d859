package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import app.ids.ColorRes;
import app.ids.Drawables;
import app.ids.StringResources;
import app.log.AppLogger;

import e.g.d.d_2;
import e.g.d.e_2;

/**
 * Lazy singleton; getInstance is unsynchronised, so two threads may briefly build separate
 * instances.
 */
public class NotificationHelper {
    public static NotificationHelper instance;

    public static NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    /**
     * Build a notification based on data contained.
     *
     * @param context : Used to get the resources, the notification channel and the colors
     * @return Notification
     */
    public Notification buildNotification(Context context, String message, PendingIntent contentIntent) {

        // On Android O and later a notification without an existing channel is not shown, so the
        // channel is made once here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "CCNotificationManager_ID";
            String notificationTitle = context.getResources().getString(StringResources.Camera_Notification_Title);
            String notificationDescription = context.getResources().getString(StringResources.Camera_Notification_Description);

            // Get NotificationManager
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Check if the notification channel has already been created
            if (mNotificationManager.getNotificationChannel(channelId) == null) {
                // Create a notification channel
                NotificationChannel notificationChannel =
                        new NotificationChannel(channelId, notificationTitle, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(notificationDescription);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // This channel id must match the one created above.
        e_2 mBuilder = new e_2(context,"CCNotificationManager_ID");

        mBuilder.a(Notification.FLAG_AUTO_CANCEL, true);

        // Retrieve default sound for this notification type.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification notification = mBuilder.N;
        notification.sound = soundUri;
        // -1 leaves the stream type unset so the audio attributes below decide how the sound
        // plays.
        notification.audioStreamType=-1;

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
            notification.audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
        }

        mBuilder.d = e_2
                .a(context.getResources().getString(StringResources.notification_content_title));

        d_2 bigTextStyle = new d_2();
        bigTextStyle.e = e_2.a(message);
        mBuilder.a(bigTextStyle);
        mBuilder.C = e.g.e.a.a
                (context, ColorRes.notification_background_color);
        mBuilder.e_4 = e_2.a(message);
        mBuilder.a(Notification.FLAG_ONGOING_EVENT, false);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBuilder.N.icon = (Drawables.ic_notification);
        } else {
            mBuilder.N.icon = (Drawables.ic_notification);
        }

        // Set the content pending intent if filled in
        if( contentIntent != null ){
            mBuilder.f = contentIntent;
        }
        return mBuilder.a();

    }

    /**
     * Call the notification builder and send the notification
     */
    public void showNotification(int notificationId, Context context, String message, PendingIntent contentIntent) {

        AppLogger.check( notificationId > 0 , "id must be bigger than 0");
        if (notificationId > 0) {

            Notification generatedNotification = buildNotification(context, message, contentIntent);
            AppLogger.log("DEBUG_LOG", new StringBuilder().append("NotificationManager - notify Notification with [id:notification]=[ ").append(notificationId).append(":").append( generatedNotification.toString()).append("]").toString());
            AppLogger.log("DEBUG_LOG", "NotificationManager - notify Notification with [message]=[ " + message + "]");
            NotificationManager vNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting again with the same id replaces the earlier notification rather than adding
            // one.
            vNotificationManager.notify( notificationId, generatedNotification);
        }
    }

}
