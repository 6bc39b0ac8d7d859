/*
 * Builds and posts one-off notifications. Each has a resource title, the message in expandable
 * big-text style, the default notification sound and an optional tap action. showNotification is
 * the entry point: it checks the id, calls buildNotification, logs the result and posts it through
 * the system NotificationManager. On Android O and later, buildNotification first makes sure the
 * channel that the builder names exists.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import app.ids.ColorRes;
import app.ids.Drawables;
import app.ids.StringResources;
import app.log.AppLogger;

import androidx.core.app.NotificationCompat;

public class NotificationHelper {
    public static NotificationHelper instance;

    /**
     * Created on the first call; later calls return the same object.
     */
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

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This id must match the one given to the builder below, or notifications on O and
            // later would target a channel that was never created.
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
                // The channel is only created when missing, so an existing channel keeps the name
                // and description it was first created with.
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // Below O, NotificationCompat ignores the channel id.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,"CCNotificationManager_ID");

        // Tapping the notification removes it.
        mBuilder.setAutoCancel(true);

        // Retrieve default sound for this notification type.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // setSound also leaves the stream type at its default (-1) and sets the sonification
        // audio attributes, which decide how the sound plays.
        mBuilder.setSound(soundUri);

        mBuilder.setContentTitle(context.getResources().getString(StringResources.notification_content_title));

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // The full message shows when the notification is expanded, and setContentText supplies
        // the collapsed single line.
        bigTextStyle.bigText(message);
        mBuilder.setStyle(bigTextStyle);
        mBuilder.setColor(androidx.core.content.ContextCompat.getColor
                (context, ColorRes.notification_background_color));
        mBuilder.setContentText(message);
        mBuilder.setOngoing(false);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBuilder.setSmallIcon(Drawables.ic_notification);
        } else {
            mBuilder.setSmallIcon(Drawables.ic_notification);
        }

        // Set the content pending intent if filled in
        if( contentIntent != null ){
            // Without an intent, tapping opens nothing.
            mBuilder.setContentIntent(contentIntent);
        }
        return mBuilder.build();

    }

    /**
     * Call the notification builder and send the notification
     */
    public void showNotification(int notificationId, Context context, String message, PendingIntent contentIntent) {

        AppLogger.check( notificationId > 0 , "id must be bigger than 0");
        // Whatever AppLogger.check does with a false condition, ids of 0 or below are never
        // posted.
        if (notificationId > 0) {

            Notification generatedNotification = buildNotification(context, message, contentIntent);
            AppLogger.log("DEBUG_LOG", new StringBuilder().append("NotificationManager - notify Notification with [id:notification]=[ ").append(notificationId).append(":").append( generatedNotification.toString()).append("]").toString());
            AppLogger.log("DEBUG_LOG", "NotificationManager - notify Notification with [message]=[ " + message + "]");
            NotificationManager vNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting again with the same id replaces the earlier notification that has that id.
            vNotificationManager.notify( notificationId, generatedNotification);
        }
    }

}
