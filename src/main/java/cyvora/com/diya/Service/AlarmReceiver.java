/*
 * Turns a fired alarm broadcast into a mantra notification, but only while TinyDB's isLogin flag
 * is true; otherwise the broadcast is ignored. The incoming mantra id and name are copied into an
 * intent for DashboardScreen with a playMantra marker, so tapping the notification opens the
 * dashboard for that mantra.
 */
package cyvora.com.diya.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Random;

import cyvora.com.diya.Activity.DashboardScreen;
import cyvora.com.diya.R;
import cyvora.com.diya.Utils.TinyDB;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing mantraId extra reads as 0; a missing mantraName is null and is passed on
        // unchanged.
        int mantraID = intent.getIntExtra("mantraId", 0);
        String mantraName = intent.getStringExtra("mantraName");
        TinyDB db = new TinyDB(context);
        boolean userLogin = db.getBoolean("isLogin");
        if (userLogin) {
            Intent dashboardIntent = new Intent(context, DashboardScreen.class);
            dashboardIntent.putExtra("playMantra", "playMantra");
            dashboardIntent.putExtra("mantraId", mantraID);
            dashboardIntent.putExtra("mantraName", mantraName);

            // The mantra id as request code keeps one PendingIntent per mantra;
            // FLAG_UPDATE_CURRENT lets a later alarm for the same id replace its stored extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, mantraID, dashboardIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "Default")
                    .setSmallIcon(R.drawable.app)
                    .setContentTitle("Diya Alert for Mantra")
                    .setContentText("Is Time To Play Mantra")
                    .setAutoCancel(true)
                    .setSound(notificationSound)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setDefaults(Notification.DEFAULT_ALL);

            // From Android 8.0 a notification posted to a nonexistent channel is not shown, so the
            // Default channel used by the builder is created first; creating it again does not
            // duplicate it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("Default", "Default channel", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            // A random id keeps each alert from replacing an earlier one still showing.
            notificationManager.notify(new Random().nextInt(), notificationBuilder.build());
        }
    }
}
