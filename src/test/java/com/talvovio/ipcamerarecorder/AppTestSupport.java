package com.talvovio.ipcamerarecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared set-up of the tests. The native engine is ShadowIpCameraRecorderApp (S below): seed it,
 * then launch. The Application's onCreate has already run when a test starts, so seeding ends
 * with refresh(), which re-reads what onCreate read.
 * <pre>
 *   AppTestSupport.signedInWithCameras();            // F1: Door (door) and Yard (yard), calls cleared
 *   MainActivity main = AppTestSupport.launchMain(); // camera list
 *   AppTestSupport.click(main, R.id.bottom_action_groups);
 *   assertTrue(AppTestSupport.texts(main).contains("Door"));
 *   assertTrue(S.calls().contains("record(1, true)"));  // S.argsOf("record"), S.count("record")
 *   CameraActivity ca = AppTestSupport.follow(main, CameraActivity.class); // next started activity
 * </pre>
 */
public final class AppTestSupport {
    public static final String EMAIL = "user@example.com";
    public static final String PASSWORD = "Secret1";
    /** Ids of the F1 cameras "Door" and "Yard". */
    public static int door, yard;

    private AppTestSupport() {
    }

    /** Terms accepted, language "en", not the first run (F0 is the fresh state: seed nothing). */
    public static void termsAccepted() {
        GlobalConfig config = IpCameraRecorderApp.getGlobalConfig();
        config.termsAccepted = true;
        config.language = "en";
        ShadowIpCameraRecorderApp.seedConfig(config);
        ShadowIpCameraRecorderApp.seedFirstRun(false);
        refresh();
    }

    /** F1: terms accepted, signed in as EMAIL/PASSWORD, saved cameras Door and Yard (type 2, 127.0.0.1:8080, admin). */
    public static void signedInWithCameras() {
        termsAccepted();
        ShadowIpCameraRecorderApp.seedSignedIn(EMAIL, PASSWORD);
        door = savedCamera("Door");
        yard = savedCamera("Yard");
        refresh();
        ShadowIpCameraRecorderApp.clearCalls();
    }

    /** A camera on the network at 127.0.0.1:8080 (login "admin", no password, 640x480) saved as name; returns its id. */
    public static int savedCamera(String name) {
        ShadowIpCameraRecorderApp.NetworkCamera device = foundCamera(name);
        device.user = "admin";
        return ShadowIpCameraRecorderApp.seedSavedCamera(device);
    }

    /** A camera on the network at 127.0.0.1:8080 (no login, 640x480) that discovery will find; its fields may be changed. */
    public static ShadowIpCameraRecorderApp.NetworkCamera foundCamera(String name) {
        return ShadowIpCameraRecorderApp.seedNetworkCamera(name, "127.0.0.1", 8080);
    }

    /** A recording of a camera; eventTime 0 = no event. */
    public static void recording(int cameraId, long start, long stop, long eventTime) {
        ShadowIpCameraRecorderApp.seedRecording(cameraId, start, stop, eventTime);
    }

    /** Re-reads into the app's statics what App.onCreate read from the engine. */
    public static void refresh() {
        IpCameraRecorderApp.globalConfig = IpCameraRecorderApp.getGlobalConfig();
        IpCameraRecorderApp.systemState = IpCameraRecorderApp.getSystemState();
        IpCameraRecorderApp.webApiStatus = IpCameraRecorderApp.getWebApiStatus(false);
        IpCameraRecorderApp.reloadCameras();
    }

    public static MainActivity launchMain() {
        return launch(MainActivity.class, null);
    }

    /** Creates, starts, resumes and shows the activity (intent may be null), then idles. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState() == Lifecycle.State.INITIALIZED)
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        T activity = (intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent)).setup().get();
        idle();
        return activity;
    }

    /** Runs what is due on the main looper now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets ms of main-looper time pass (the app's status poll runs every 200 ms). */
    public static void idleMs(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The next activity `from` started (and consumes it), or null. */
    public static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Launches the next activity `from` started, which must be of class cls. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = nextStarted(from);
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("expected start of " + cls.getSimpleName() + ", got " + intent);
        return launch(cls, intent);
    }

    public static void click(Activity activity, int viewId) {
        View view = activity.findViewById(viewId);
        if (view == null)
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(viewId));
        view.performClick();
        idle();
    }

    /** Clicks the item view at an adapter position of a RecyclerView. */
    public static void clickItem(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Texts of the visible TextViews (buttons included) of the activity's window. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** The dialog shown last, or null. */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Texts of the dialog shown last (title, message, buttons), empty if none is showing. */
    public static List<String> dialogTexts() {
        Dialog dialog = dialog();
        return dialog == null || !dialog.isShowing() ? new ArrayList<String>() : texts(dialog.getWindow().getDecorView());
    }

    /** Clicks a button (DialogInterface.BUTTON_POSITIVE, ...) of the last AlertDialog. */
    public static void clickDialogButton(int which) {
        Dialog dialog = dialog();
        if (dialog == null)
            throw new AssertionError("no dialog shown");
        if (dialog instanceof androidx.appcompat.app.AlertDialog)
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        else
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String string(int resId, Object... args) {
        return IpCameraRecorderApp.getAppContext().getString(resId, args);
    }

    /** The system's broadcast of a Wi-Fi network state change. */
    public static Intent networkState(boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
            connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true,
            connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
    }

    /** A push as the platform delivers it to the app's messaging service. */
    public static void push(String... keysAndValues) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < keysAndValues.length; i += 2)
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        Robolectric.buildService(MessagingService.class, intent).create().startCommand(0, 1);
        idle();
    }

    /** The first text field in a view tree (a dialog's input). */
    static EditText edit(View root) {
        if (root instanceof EditText)
            return (EditText) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText e = edit(((ViewGroup) root).getChildAt(i));
                if (e != null)
                    return e;
            }
        return null;
    }
}
