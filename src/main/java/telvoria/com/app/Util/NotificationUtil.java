/*
 * Posts a notification that opens a given Intent when tapped, choosing a builder by API level at
 * run time. generateNotification routes to one of three private methods; each wraps the intent in
 * a PendingIntent whose request code is the notification id, sets the default notification sound
 * and auto-cancel, and posts under that same id, so a later call with the same id replaces the
 * earlier notification. Only the path below API 19 also holds a wake lock, for five seconds.
 */
package telvoria.com.app.Util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationUtil {

    public void generateNotification(Context context, int id, int notificationIdResource, Intent intent, String title, String message)
    {
        // Below API 19 the old builder is used and the screen is woken. From 19 to 20 the
        // PendingIntent takes the new intent's extras. At 21 and above it is also one-shot.
        if (Build.VERSION.SDK_INT < 19)
            notificationJellyBean(context, id, notificationIdResource, intent, title, message);
        else if (Build.VERSION.SDK_INT < 21)
            notificationKitkat(context, id, notificationIdResource, intent, title, message);
        else
            notificationLollipop(context, id, notificationIdResource, intent, title, message);
    }

    private void notificationJellyBean(Context context, int id, int notificationIdResource, Intent intent, String title, String message)
    {
        long when = System.currentTimeMillis();

        PendingIntent contentIntent = PendingIntent.getActivity(
                context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Get a notification
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // getNotification is the older name for build on this builder; it returns the finished
        // Notification.
        Notification n = new Notification.Builder(context)
                .setSmallIcon(notificationIdResource)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setSound(soundUri)
                .getNotification();

        // Auto-cancel is set through the flags field here because this builder chain does not call
        // setAutoCancel; DEFAULT_SOUND is added on top of the explicit sound URI.
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.defaults |= Notification.DEFAULT_SOUND;

        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(id, n);

        // Wake the screen for five seconds
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK combined with ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is
        // acquired, instead of only keeping an already lit screen on.
        final PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "GCM_PUSH");
        mWakelock.acquire();

        // A new Timer releases the lock on its own background thread 5000 ms after acquisition, so
        // this method returns without waiting.
        new Timer().schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        mWakelock.release();
                    }
                },
                5000

        );
    }

    private void notificationKitkat(Context context, int id, int notificationIdResource, Intent intent, String title, String message)
    {
        long when = System.currentTimeMillis();

        // Get a notification
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(notificationIdResource)
                        .setContentTitle(title)
                        .setSound(soundUri)
                        .setContentText(message);

        // Sets the same default notification URI that the chain above already set, so the sound is
        // unchanged.
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mBuilder.setAutoCancel(true);

        // FLAG_UPDATE_CURRENT gives an existing PendingIntent with the same request code and an
        // equal intent this intent's extras, so a reposted id opens with the new ones.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(contentIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(id, mBuilder.build());
    }

    private void notificationLollipop(Context context, int id, int notificationIdResource, Intent intent, String title, String message)
    {
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once; FLAG_UPDATE_CURRENT gives a
        // reposted id the new intent's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Same settings as notificationKitkat, but applied in one chain that already holds the
        // one-shot PendingIntent.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(notificationIdResource)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setContentIntent(contentIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(id, mBuilder.build());
    }
}
