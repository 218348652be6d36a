/*
 * Runs as a foreground service behind a low-importance notification. start() sends optional text
 * to the service; onCreate creates the notification channel on Android O and later and posts the
 * notification with the default description, and every start command reposts it with the sent
 * text. It asks to be restarted after being killed, and binding to it is not supported.
 */
package com.talvovio.ipcamerarecorder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

public class MainService extends Service {

    /**
     * Main-thread handler whose pending callbacks and messages are all dropped in onDestroy.
     */
    public final Handler handler = new Handler();

    public MainService() {
        IpCameraRecorderApp.log(Log.DEBUG, "MainService", "MainService");
    }

    /**
     * On Android O and later a service started this way must call startForeground soon after;
     * onCreate does so at once.
     */
    static public void start(Context context, String msg) {
        IpCameraRecorderApp.log(Log.DEBUG, "MainService", "start");
        Intent intent = new Intent(context, MainService.class);
        intent.putExtra("inputExtra", msg);
        ContextCompat.startForegroundService(context, intent);
    }

    public final void startForegroundNotification(String msg) {
        IpCameraRecorderApp.log(Log.DEBUG, "MainService", "prepareNotificationAndStartService");

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 1,
                notificationIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "talvovio_normal_1")
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_talvovio)
                .setContentTitle(getString(R.string.app_label));
        // Notification id 1 is reused, so each call replaces the same notification; empty text
        // falls back to the app description.
        startForeground(1, builder
                .setContentText(msg.isEmpty() ? getString(R.string.app_desc) : msg)
                .build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        IpCameraRecorderApp.log(Log.DEBUG, "MainService", "onBind");
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IpCameraRecorderApp.log(Log.DEBUG, "MainService", "onCreate");

        String name = getString(R.string.notification_channel_main_normal_name);
        NotificationChannel notificationChannel;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the one passed to the notification builder; low
            // importance, with no sound and no badge.
            notificationChannel = new NotificationChannel("talvovio_normal_1", name, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setSound(null, null);
            notificationChannel.setShowBadge(false);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        startForegroundNotification("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IpCameraRecorderApp.log(Log.DEBUG, "MainService", "onDestroy");
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IpCameraRecorderApp.log(Log.DEBUG, "MainService", "onStartCommand");
        // A null intent, as delivered when START_STICKY restarts the service, gives empty text and
        // so the default description.
        String input = intent != null ? intent.getStringExtra("inputExtra") : "";
        startForegroundNotification(input);
        return Service.START_STICKY;
    }
}
