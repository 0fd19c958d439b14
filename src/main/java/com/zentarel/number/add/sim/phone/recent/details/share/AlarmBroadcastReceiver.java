/*
 * Runs when the auto-backup alarm fires. It first sends the local "my_backups" broadcast and then
 * posts a notification. Tapping the notification opens MainActivity with the "notification" extra
 * set to "confirm_request". The notification channel is created on each run on Android O and
 * later.
 */
package com.zentarel.number.add.sim.phone.recent.details.share;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.zentarel.number.add.sim.phone.recent.details.MainActivity;
import com.zentarel.number.add.sim.phone.recent.details.R;

/**
 * Fired daily by the auto-backup alarm. An open MainActivity backs up at once on the "my_backups"
 * broadcast; the notification opens MainActivity asking for a backup.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "auto_backup";

    @Override
    public void onReceive(Context context, Intent intent) {
        // LocalBroadcastManager delivers only inside this app's process, so only receivers
        // registered in it at this moment get the broadcast.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("my_backups"));

        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.putExtra("notification", "confirm_request");
        // Request code 0 together with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
        // its extras each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on. Creating a channel that already exists with the
        // same ID leaves it as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Auto backup",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_backup)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Tap to back up your contacts")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Uses the fixed id 1, so each alarm replaces the previous backup notification rather than
        // adding another.
        manager.notify(1, builder.build());
    }
}
