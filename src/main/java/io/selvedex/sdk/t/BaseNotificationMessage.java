/*
 * Builds and shows a notification from a push Bundle. BasePushReceiver and BasePushService create
 * one per push and call post.
 */
package io.selvedex.sdk.t;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

/**
 * A push message: post() posts it as a notification with the push data's "title" and "body"; a tap
 * opens the app.
 */
public class BaseNotificationMessage {
    public static final String CHANNEL_ID = "selvedex_push";
    public final Context context;
    public final Bundle data;

    public BaseNotificationMessage(Context context, Bundle data) {
        this.context = context;
        // A null Bundle becomes an empty one, so a missing title or body yields null text instead
        // of an exception.
        this.data = data == null ? new Bundle() : data;
    }

    public void post() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on. Creating a channel whose ID already exists is
        // allowed, so this can run on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(data.getString("title"))
                .setContentText(data.getString("body"))
                .setAutoCancel(true);
        // The launch intent is null when the app has no launcher activity; the notification then
        // opens nothing when tapped.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        // The ID is the current time cut to an int, so each post normally gets its own
        // notification. Two posts in the same millisecond share an ID, and the second replaces the
        // first.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
