/*
 * Posts one notification per received message, showing its title and text; tapping it launches the
 * app and clears the notification.
 */
package cn.com.elnetor.app.mftg.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.MessageBaseBean;

/**
 * Shows a received message as a notification that opens the app.
 */
public class ReceiverUtil {
    private static final String CHANNEL_ID = "message";

    public static void showNotification(Context context, MessageBaseBean msg) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0. Creating an already existing channel
        // id again only refreshes its name, so this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Opens the app at its launcher activity, not at a screen tied to this message.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With request code 0 and FLAG_UPDATE_CURRENT, all these notifications share one
        // PendingIntent, refreshed each time. FLAG_IMMUTABLE is required when targeting Android 12
        // or later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The id is the current time in milliseconds cut to an int. Messages posted in different
        // milliseconds get separate notifications, while two in the same millisecond share an id
        // and the later one replaces the earlier.
        manager.notify((int) System.currentTimeMillis(), new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.app_icon)
                .setContentTitle(msg.getTitle())
                .setContentText(msg.getMessage())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
