/*
 * Turns messaging data into app actions and notifications, and keeps the device token in step with
 * IpCameraRecorderApp. f first builds the string map msg.b if needed, then routes on its type key.
 * The update type goes to IpCameraRecorderApp.notificationUpdateReceived, while motion_detected,
 * event_recorded, new_message and info build a PendingIntent and call showNotification.
 * fetchFcmToken and h both store a token in the static fcmToken and pass it to
 * updateNotificationToken. onCreate creates the channel that showNotification posts to and seeds
 * notificationId, which each PendingIntent uses as its request code before showNotification posts
 * with it and increments it.
 */
package com.talvovio.ipcamerarecorder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import f.c.a.c.n.d_2;
import f.c.a.c.n.h_2;
import f.c.b.t.j_2;
import f.c.b.t.v;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Executor;

public class MessagingService extends FirebaseMessagingService {

    private static final String TAG = "MessagingService";

    /**
     * Seeded in onCreate and incremented once per posted notification. A PendingIntent takes its
     * current value as request code, so the same id is used to post that notification.
     */
    public static int notificationId = 0;
    /**
     * Null until fetchFcmToken succeeds or h is called; each of them overwrites it with the newest
     * token.
     */
    public static String fcmToken = null;

    //  Get the device's FCM token
    public static void fetchFcmToken() {
        // The task and its completion callback use the same executor. If task.o() is false,
        // task.j() is logged and fcmToken keeps its old value; otherwise task.k() becomes fcmToken
        // and is forwarded to IpCameraRecorderApp.updateNotificationToken.
        Executor executor = f.c.a.c.n.j_2.a;
        h_2 tokenTask = FirebaseMessaging.a().c.h().h(executor, j_2.a);
        tokenTask.c(executor, new d_2<String>() {
            @Override
            public void a(@NonNull h_2<String> task) {
                if (!task.o()) {
                    IpCameraRecorderApp.log(Log.ERROR, TAG, "Fetching FCM registration token failed: " + task.j());
                    return;
                }

                fcmToken = task.k();
                IpCameraRecorderApp.log(Log.DEBUG, TAG, "Fetched token: " + fcmToken);
                IpCameraRecorderApp.updateNotificationToken(fcmToken);
            }
        });
    }

    /**
     * Returns defaultValue for null or for anything Integer.parseInt rejects. "12" gives 12, while
     * "", "abc" or " 7" with a space give the default, because parseInt does not trim.
     */
    public static int parseIntOrDefault(String string, int defaultValue) {
        if (string == null) {
            return defaultValue;
        }

        try {
            return Integer.parseInt(string);
        } catch(NumberFormatException e){
            return defaultValue;
        }
    }

    @Override
    public void e() {
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "Message deleted");
    }

    /**
     * When msg.b has to be built from msg.a, only string values are kept. The built map is stored
     * back on msg.b so later reads see the same data. A non-empty map falls through to the Unknown
     * notification log if its type is missing, its title or body is missing, or its type is not
     * one of the handled values.
     */
    @Override
    public void f(@NonNull v msg) {

        if (msg.b == null) {
            //  Create map from raw data bundle
            Bundle bundle = msg.a;
            ArrayMap<String, String> arrayMap = new ArrayMap<>();
            for (String key : bundle.keySet())
            {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    String strValue = (String) value;
                    // Keys with the google. or gcm. prefixes are left out, along with from,
                    // message_type and collapse_key, so the map holds only the remaining keys.
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") &&
                            !key.equals("from") && !key.equals("message_type") &&
                            !key.equals("collapse_key")) {
                        arrayMap.put(key, strValue);
                    }
                }
            }

            msg.b = arrayMap;
        }

        if (msg.b.size() > 0) {
            String messageType = msg.b.get("type");
            if (messageType != null) {
                IpCameraRecorderApp.log(Log.DEBUG, TAG, "Message type: " + messageType);
                if (messageType.equals("update")) {
                    //  Notify the app that a new configuration update is available
                    int configVersion = parseIntOrDefault(msg.b.get("config_version"), 0);
                    String deviceId = msg.b.get("device_id");
                    if (deviceId == null) {
                        deviceId = "";
                    }

                    IpCameraRecorderApp.log(Log.DEBUG, TAG, "Message type: " + messageType + ", config version: " + configVersion
                            + ", device ID: " + deviceId);
                    IpCameraRecorderApp.notificationUpdateReceived(configVersion, deviceId);
                    return;
                } else {
                    String title;
                    String body;
                    String imageUrlStr;
                    Uri imageUri = null;
                    // Title, body and image come from msg.I() when it is non-null, otherwise from
                    // the map's title, body and image_url keys. msg.I() takes precedence even when
                    // its own fields are null.
                    if (msg.I() != null) {
                        title = msg.I().a;
                        body = msg.I().b;
                        imageUrlStr = msg.I().c;
                        if (imageUrlStr != null) {
                            imageUri = Uri.parse(imageUrlStr);
                        }
                    } else {
                        title = msg.b.get("title");
                        body = msg.b.get("body");
                        imageUrlStr = msg.b.get("image_url");
                        if (imageUrlStr != null) {
                            imageUri = Uri.parse(imageUrlStr);
                        }
                    }

                    // Both title and body must be present; otherwise nothing is shown and the type
                    // falls through to the error log.
                    if (title != null && body != null) {
                        IpCameraRecorderApp.log(Log.DEBUG, TAG, "Foreground notification: " + title + " | " + body + " | " + imageUri);

                        if (messageType.equals("motion_detected")) {
                            // camera_id may be null here; it is put on the MainActivity intent as
                            // it is.
                            String cameraId = msg.b.get("camera_id");
                            Intent intent = new Intent(this, MainActivity.class);
                            intent.putExtra("type", messageType);
                            intent.putExtra("camera_id", cameraId);
                            // PendingIntent identity ignores extras, so each notification's own
                            // id is its request code and a newer one leaves an older one's extras.
                            PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            showNotification(pendingIntent, title, body, imageUri);
                            return;
                        } else if (messageType.equals("event_recorded")) {
                            String cameraId = msg.b.get("camera_id");
                            // timestamp is passed on as the raw string from the map, without
                            // parsing.
                            String timeStamp = msg.b.get("timestamp");
                            Intent intent = new Intent(this, MainActivity.class);
                            intent.putExtra("type", messageType);
                            intent.putExtra("camera_id", cameraId);
                            intent.putExtra("timestamp", timeStamp);
                            PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            showNotification(pendingIntent, title, body, imageUri);
                            return;
                        } else if (messageType.equals("new_message")) {
                            //  Increase unread message count and notify the message screen
                            MessageActivity.unreadMessageCount++;
                            // The count is raised and the broadcast sent before the visibility
                            // check, so an open message screen still reloads even though no
                            // notification is posted.
                            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("NEW_MESSAGE_CMD"));

                            //  Don't show foreground notifications for messages when the user
                            //  is viewing the message screen
                            if (MessageActivity.messageScreenVisible) {
                                //  Already in message screen
                                return;
                            }

                            // Only the type goes on this intent, with no camera id.
                            Intent intent = new Intent(this, MainActivity.class);
                            intent.putExtra("type", messageType);
                            PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            showNotification(pendingIntent, title, body, imageUri);
                            return;
                        }  else if (messageType.equals("info")) {
                            //  Show informational notification
                            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
                            // info notifications use request code 0 with an empty Intent, and
                            // never show an image even when one was given.
                            showNotification(pendingIntent, title, body, null);
                            return;
                        }
                    }
                }
            }

            IpCameraRecorderApp.log(Log.ERROR, TAG, "Unknown notification: " + msg.b);
        } else if (msg.I() != null) {
            // A message with an empty map only logs the body from msg.I(); nothing is shown.
            IpCameraRecorderApp.log(Log.DEBUG, TAG, "Message Notification Body: " + msg.I().b);
        }
    }

    /**
     * Handles a token the same way as a successful fetchFcmToken: it stores the token and forwards
     * it.
     */
    @Override
    public void h(String token) {
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "Refreshed token: " + token);
        fcmToken = token;
        IpCameraRecorderApp.updateNotificationToken(fcmToken);
    }

    /**
     * Downloads the image when imageUri is set, on the calling thread, and uses it as both the big
     * picture and the large icon. An IOException from the URL or the stream leaves style null, so
     * the notification falls back to BigTextStyle.
     */
    public final void showNotification(PendingIntent pendingIntent, String title, String messageBody, Uri imageUri) {
        Bitmap bitmap = null;
        NotificationCompat.Style style = null;
        if (imageUri != null) {
            try {
                URL url = new URL(imageUri.toString());
                try (InputStream stream = url.openStream()) {
                    bitmap = BitmapFactory.decodeStream(stream);
                }
                NotificationCompat.BigPictureStyle bigPictureStyle =
                        new NotificationCompat.BigPictureStyle();

                //set bitmap image
                bigPictureStyle.bigPicture(bitmap);

                //set large icon
                bigPictureStyle.bigLargeIcon(null);

                bigPictureStyle.build();

                style = bigPictureStyle;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (style == null) {
            style = new NotificationCompat.BigTextStyle();
        }

        // Must match the channel id created in onCreate; from Android O on, a notification posted
        // to a channel that does not exist is not shown.
        String channelId = "default_notification_channel_id_1";
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setStyle(style)
                        .setSmallIcon(R.drawable.ic_talvovio)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);
        if (bitmap != null) {
            notificationBuilder.setLargeIcon(bitmap);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Post-increment: this notification uses the current id, the same value its PendingIntent
        // took as request code, and the next call gets a new one.
        notificationManager.notify(notificationId++ /* ID of notification */, notificationBuilder.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Channels exist only from Android O; earlier versions rely on the builder's PRIORITY_HIGH
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "default_notification_channel_id_1";
            String channelName = getString(R.string.event_notifications_channel);
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

        // Seeds the id from the clock in whole seconds, cast to int; for example, 5,000,999 ms
        // gives 5000.
        notificationId = (int) (System.currentTimeMillis() / 1000);
    }
}
