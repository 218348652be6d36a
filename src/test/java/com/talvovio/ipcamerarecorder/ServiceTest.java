/*
 * Drives the app's background entry points through the same platform paths a device uses: a
 * started-service intent for MainService, RECEIVE and NEW_TOKEN intents for MessagingService, and
 * system broadcasts for Wi-Fi state, boot, storage mounts and battery. Each test then checks what
 * the entry point left behind. That includes the foreground or posted notifications on the
 * NotificationManager shadow, the next started service or activity on the Application shadow, the
 * app log, and the call log kept by ShadowIpCameraRecorderApp. idle() drains the main looper so
 * work queued by a broadcast has run before the assertions.
 */
package com.talvovio.ipcamerarecorder;

import static com.talvovio.ipcamerarecorder.AppTestSupport.idle;
import static com.talvovio.ipcamerarecorder.AppTestSupport.networkState;
import static com.talvovio.ipcamerarecorder.AppTestSupport.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

/** J96-J103: the foreground service, push token and messages, and the system broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * String.valueOf turns a missing extra into the text "null" instead of throwing, so an absent
     * title or body fails the assertEquals with a readable mismatch.
     */
    private static String text(Notification notification, String key) {
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    /**
     * Created on the first push and reused afterwards, so every push in one test goes to the same
     * created service instance.
     */
    private ServiceController<MessagingService> messaging;

    /** A push as the platform delivers it to the app's messaging service. */
    private void push(String... keysAndValues) {
        // The messaging library reads the intent's extras as the message's keys, including the
        // gcm.notification.* keys used for the notification part.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Arguments come in key/value pairs: push("type", "update") adds one extra, and an odd
        // count throws ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < keysAndValues.length; i += 2)
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        if (messaging == null)
            messaging = Robolectric.buildService(MessagingService.class).create();
        // Each push is a separate start command with flags 0 and start id 1; the service handles
        // it in onStartCommand.
        messaging.withIntent(intent).startCommand(0, 1);
    }

    @Test
    public void j96_foregroundService() {
        MainService.start(app(), "");
        Intent started = shadowOf(app()).getNextStartedService();
        // The service is built from the very intent MainService.start queued, so the notification
        // reflects the extras start() put into it.
        ServiceController<MainService> service = Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notifications().getNotificationChannel("talvovio_normal_1"));
        assertEquals("talvovio_normal_1", notification.getChannelId());
        assertEquals(string(R.string.app_label), text(notification, Notification.EXTRA_TITLE));
        assertEquals(string(R.string.app_desc), text(notification, Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
            shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // A second start command with start id 2 goes to the same running service and must swap
        // the foreground notification's text for the inputExtra value.
        service.withIntent(new Intent(app(), MainService.class).putExtra("inputExtra", "Recording")).startCommand(0, 2);
        assertEquals("Recording", text(shadowOf(service.get()).getLastForegroundNotification(), Notification.EXTRA_TEXT));
    }

    @Test
    public void j97_pushToken() {
        FirebaseMessaging.a().c.setToken("tok-1");
        app().onCreate(); // the token is fetched at every start
        // Fetching the token completes asynchronously, so the looper is drained before fcmToken
        // and the recorded update call are checked.
        idle();
        assertEquals("tok-1", MessagingService.fcmToken);
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("updateNotificationToken(\"tok-1\")"));

        // A NEW_TOKEN intent reaches onNewToken, and the new value must be forwarded with the same
        // update call as the token fetched at start.
        Robolectric.buildService(MessagingService.class,
            new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-2")).create().startCommand(0, 1);
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("updateNotificationToken(\"tok-2\")"));
    }

    @Test
    public void j98_configUpdatePush() {
        push("type", "update", "config_version", "5", "device_id", "abc");
        // The second update push has no device_id; argsOf shows config_version parsed to the int 5
        // and the missing id passed on as an empty string.
        push("type", "update", "config_version", "5");
        List<Object[]> updates = ShadowIpCameraRecorderApp.argsOf("notificationUpdateReceived");
        assertEquals(5, updates.get(0)[0]);
        assertEquals("abc", updates.get(0)[1]);
        assertEquals("", updates.get(1)[1]);
        // Update pushes are handled silently: neither of them posts a notification.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void j99_pushNotifications() throws Exception {
        push("type", "motion_detected", "camera_id", "1", "title", "Motion", "body", "Porch");
        // The first posted notification is kept so its tap can be replayed after later pushes.
        Notification older = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("default_notification_channel_id_1", older.getChannelId());
        assertEquals("Motion", text(older, Notification.EXTRA_TITLE));
        assertEquals("Porch", text(older, Notification.EXTRA_TEXT));
        push("type", "event_recorded", "camera_id", "2", "timestamp", "1700000000000", "title", "Recorded", "body", "Garage");
        push("type", "new_message", "title", "Support", "body", "Hi");
        assertEquals(1, MessageActivity.unreadMessageCount);
        // Motion, recorded-event and message pushes each post one notification, and only
        // new_message raises the unread count.
        assertEquals(3, shadowOf(notifications()).getAllNotifications().size());
        push("type", "event_recorded", "camera_id", "1", "title", "Recorded");
        // A fourth push does not grow the posted set beyond three.
        assertEquals(3, shadowOf(notifications()).getAllNotifications().size());

        // Tapping the oldest opens what it was posted for.
        older.contentIntent.send();
        // PendingIntent.send records the activity start on the application shadow, which is where
        // the tap's intent is read back.
        Intent tap = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("motion_detected", tap.getStringExtra("type"));
        assertEquals("1", tap.getStringExtra("camera_id"));
    }

    @Test
    public void pushNotificationPartWinsOverDataKeys() {
        // Keys under gcm.notification. form the notification part and must win over the plain
        // title and body data keys given with them.
        push("type", "info", "gcm.notification.title", "News", "gcm.notification.body", "Update ready",
            "title", "ignored", "body", "ignored");
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("News", text(notification, Notification.EXTRA_TITLE));
        assertEquals("Update ready", text(notification, Notification.EXTRA_TEXT));
    }

    /** An IPv4 address as DhcpInfo holds it (first byte lowest). */
    private static int ip(int a, int b, int c, int d) {
        // The << shifts bind tighter than |, so no parentheses are needed. Example: ip(127, 0, 0,
        // 20) = 127 | 20<<24 = 0x1400007F, and reading the lowest byte first gives 127.0.0.20.
        return a | b << 8 | c << 16 | d << 24;
    }

    @Test
    public void j100_wifiTracking() {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = ip(127, 0, 0, 20);
        dhcp.netmask = ip(255, 0, 0, 0);
        dhcp.gateway = ip(127, 0, 0, 1);
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // Calls made at start-up are cleared so the counts below start from zero.
        ShadowIpCameraRecorderApp.clearCalls();

        app().sendBroadcast(networkState(true));
        idle();
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("setNetworkData(\"127.0.0.20\", \"255.0.0.0\", \"127.0.0.1\")"));
        // Connecting reports the DHCP address, mask and gateway, and the app status, exactly once
        // each.
        assertEquals(1, ShadowIpCameraRecorderApp.count("setAppStatus"));
        assertFalse(IpCameraRecorderApp.offline);

        app().sendBroadcast(networkState(false));
        idle();
        assertTrue(IpCameraRecorderApp.offline);
        assertEquals(2, ShadowIpCameraRecorderApp.count("setAppStatus"));
        // Disconnecting marks the app offline and reports status a second time, but network data
        // is not sent again, so its count stays 1.
        assertEquals(1, ShadowIpCameraRecorderApp.count("setNetworkData"));
    }

    @Test
    public void j101_boot() {
        AppTestSupport.signedInWithCameras();
        GlobalConfig config = IpCameraRecorderApp.getGlobalConfig();
        config.runInBackground = true;
        IpCameraRecorderApp.setGlobalConfig(config);
        app().onCreate(); // the boot broadcast starts the process
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertTrue(IpCameraRecorderApp.getLog().contains("BootCompletedReceiver: onReceive"));
        assertEquals(MainService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void j102_newStorage() {
        // the app's folder on a newly mounted volume (Robolectric's host has one shared volume)
        File volume = app().getExternalFilesDir(null);
        // The mount intent carries the volume's folder as a file Uri; the manifest query proves
        // MediaMountedReceiver is registered for it before onReceive is called directly.
        Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(volume));
        List<ResolveInfo> receivers = app().getPackageManager().queryBroadcastReceivers(mounted, 0);
        assertEquals(MediaMountedReceiver.class.getName(), receivers.get(0).activityInfo.name);
        ShadowEnvironment.setExternalStorageState(volume, Environment.MEDIA_MOUNTED);
        ShadowIpCameraRecorderApp.clearCalls();
        new MediaMountedReceiver().onReceive(app(), mounted);
        List<Object[]> paths = ShadowIpCameraRecorderApp.argsOf("addAppDataPath");
        // A writable mount adds exactly one data path, and that path is the mounted volume's
        // folder.
        assertEquals(1, paths.size()); // not the app's private internal storage
        assertEquals(volume.getAbsolutePath(), paths.get(0)[0]);

        ShadowEnvironment.setExternalStorageState(volume, Environment.MEDIA_MOUNTED_READ_ONLY);
        ShadowIpCameraRecorderApp.clearCalls();
        new MediaMountedReceiver().onReceive(app(), mounted);
        // A read-only mount of the same volume adds no data path.
        assertEquals(0, ShadowIpCameraRecorderApp.count("addAppDataPath"));
    }

    @Test
    public void j103_batteryLog() {
        // Sent sticky so a later query for the current battery state returns it; level 80 on scale
        // 100 with AC power gives the logged "80, charging".
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        assertTrue(IpCameraRecorderApp.getLog().contains("BatteryStatusReceiver: Battery: 80, charging"));
    }
}
