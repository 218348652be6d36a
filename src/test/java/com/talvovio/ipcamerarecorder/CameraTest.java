/*
 * Robolectric tests of CameraActivity and FullscreenCameraActivity. Door and Yard are seeded
 * before each test, and the static phone-camera manager is cleared after each test. open() builds
 * the camera screen the way the list opens it and keeps its controller in a static field, so a
 * test can pause it later. panel() and connectionEditor() switch the bottom bar and fetch the
 * fragment shown in the frame. enter() plays a preference dialog's OK, firstFrame() runs the
 * render thread until one image has been drawn, and touch() builds the multi-finger events used by
 * pinch, drag and tap. Assertions read back the shadow's call log, the app's stored configs and
 * view state.
 */
package com.talvovio.ipcamerarecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

import app.ui.CameraHelper;

/**
 * Camera screen and full screen (J32-J47): a camera opened from the list, its panels, the motion
 * grid, sharing, deleting, and the full-screen view with zoom and pan.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    @Before
    public void setUp() {
        // Every test here starts with Door and Yard saved. Door is camera 1, as the literal ids in
        // the expected calls show.
        AppTestSupport.signedInWithCameras();
    }

    /** The phone-camera manager is static: its preview windows must not reach the next test's app. */
    @After
    public void tearDown() {
        // j36 and j42 read the same cameras list through this cast.
        CameraHelper.InternalCameraManager manager = (CameraHelper.InternalCameraManager) CameraHelper.cameraController;
        manager.cameras.clear();
        manager.windowManager = null;
    }

    // ------------------------------------------------------------------ helpers

    private static ActivityController<CameraActivity> controller;

    /** The camera screen as the camera list opens it (CAMERA_ID extra). */
    private static CameraActivity open(int cameraId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class);
        intent.putExtra("CAMERA_ID", cameraId);
        // The ProcessLifecycleOwnerInitializer provider is set up before the activity is built, so
        // the process lifecycle is ready when the activity is created.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // setup() takes the activity through create, start and resume. The controller is kept so
        // j33 can pause it later.
        controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        // Lets the first status poll fill the views before the test reads them.
        AppTestSupport.idleMs(150);
        return controller.get();
    }

    private static <T extends Fragment> T panel(CameraActivity activity, int bottomItem, Class<T> type) {
        AppTestSupport.click(activity, bottomItem);
        AppTestSupport.idleMs(50);
        // Returns null if no fragment is in the frame, and throws ClassCastException if the panel
        // is of another type.
        return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.camera_params_frame_layout));
    }

    /** The nested connection editor of the connection panel. */
    private static <T extends PreferenceFragmentCompat> T connectionEditor(CameraActivity activity, Class<T> type) {
        Fragment status = panel(activity, R.id.bottom_action_connection, CameraActivity.ConnectionStatusFragment.class);
        // The editor class depends on the camera kind. Door gets the host editor, type 3 the RTSP
        // editor and type 5 the P2P editor, as the tests below open them.
        return type.cast(status.getChildFragmentManager().findFragmentById(R.id.camera_connection_settings_frame_layout));
    }

    /** What a preference's dialog does on OK: the listener decides, then the value is kept. */
    private static boolean enter(Preference pref, Object value) {
        // callChangeListener returns the listener's verdict. The value is stored only when
        // accepted, so a rejected value leaves the old one in place, as j39 checks with modePref
        // staying "2".
        boolean accepted = pref.callChangeListener(value);
        // value must match the preference: a String for list and text preferences, an Integer for
        // the seek bar. Otherwise the cast throws.
        if (accepted && pref instanceof ListPreference)
            ((ListPreference) pref).setValue((String) value);
        else if (accepted && pref instanceof EditTextPreference)
            ((EditTextPreference) pref).setText((String) value);
        else if (accepted && pref instanceof SeekBarPreference)
            ((SeekBarPreference) pref).setValue((Integer) value);
        // Runs any work the listener posted before the caller reads the result.
        AppTestSupport.idle();
        return accepted;
    }

    private static int visibility(CameraActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Lets the surface's render thread take the first frame (the system's surfaceChanged), then stops it. */
    private static CameraSurfaceView firstFrame(android.app.Activity activity) throws InterruptedException {
        CameraSurfaceView view = activity.findViewById(R.id.cameraSurfaceView);
        // Calls surfaceChanged with 640 x 480 directly, in place of the system, to start the
        // render thread at that size.
        view.surfaceChanged(view.getHolder(), 0, 640, 480);
        // Waits up to 500 x 10 ms = 5 s for both a frame and an isImageReady call. If neither
        // comes, it returns anyway and the caller's assertions fail.
        for (int i = 0; i < 500 && (view.frame == null || count("isImageReady") == 0); i++)
            Thread.sleep(10);
        // Stops the render thread, so no drawing continues into the rest of the test.
        view.surfaceDestroyed(view.getHolder());
        AppTestSupport.idle();
        return view;
    }

    private static int count(String name) {
        return ShadowIpCameraRecorderApp.count(name);
    }

    private static void touch(View view, long downTime, int action, float... xy) {
        // Coordinates come in x, y pairs, one pair per finger. A trailing odd value is dropped by
        // the integer division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Ids 0..n-1 stay the same for a finger across the events of one gesture, so the
            // detector can follow each pointer.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // All events of a gesture share downTime. The fixed arguments give no meta or button
        // state, a precision of 1, device 0, no edge flags and flags 0.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, n, props, coords,
            0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        AppTestSupport.idleMs(20);
    }

    /** Two fingers spread around the surface centre from 300 px apart to 400 (the pinch starts) and then 600 (x1.5). */
    private static void pinch(View view) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, 170, 240);
        // The pointer index 1 is shifted into the action bits, so this event marks the second
        // finger landing. It lists both fingers, 300 px apart around x 320.
        touch(view, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 170, 240, 470, 240);
        touch(view, down, MotionEvent.ACTION_MOVE, 120, 240, 520, 240);
        touch(view, down, MotionEvent.ACTION_MOVE, 20, 240, 620, 240);
        // The second finger lifts first, then the first finger lifts, in the usual order for
        // ending a two-finger gesture.
        touch(view, down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 240, 620, 240);
        touch(view, down, MotionEvent.ACTION_UP, 20, 240);
        // 400 ms lets the double-tap timeout pass, so the next gesture is not read as part of this
        // one.
        AppTestSupport.idleMs(400);
    }

    private static void drag(View view, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, fromX, 240);
        touch(view, down, MotionEvent.ACTION_MOVE, toX, 240);
        // A single move jumps straight to toX at y 240, so the whole pan distance arrives in one
        // event.
        touch(view, down, MotionEvent.ACTION_UP, toX, 240);
        AppTestSupport.idleMs(400);
    }

    private static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        // The centre of the 640 x 480 surface that firstFrame sets up.
        touch(view, down, MotionEvent.ACTION_DOWN, 320, 240);
        touch(view, down, MotionEvent.ACTION_UP, 320, 240);
        AppTestSupport.idleMs(400);
    }

    /** The full-screen view of Door, opened by a tap on the camera screen's video, with its first frame. */
    private static FullscreenCameraActivity fullscreen() throws InterruptedException {
        CameraActivity ca = open(AppTestSupport.door);
        // A click on the video opens the full-screen view, which follow() then builds.
        AppTestSupport.click(ca, R.id.cameraSurfaceView);
        FullscreenCameraActivity fs = AppTestSupport.follow(ca, FullscreenCameraActivity.class);
        firstFrame(fs);
        return fs;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void j32_openCamera() {
        MainActivity main = AppTestSupport.launchMain();
        AppTestSupport.nextStarted(main);
        // A single tap on the first tile (Door), followed by 400 ms so it does not count as the
        // start of a double tap.
        AppTestSupport.clickItem((androidx.recyclerview.widget.RecyclerView) main.findViewById(R.id.camera_list_view), 0);
        AppTestSupport.idleMs(400);
        CameraActivity ca = AppTestSupport.follow(main, CameraActivity.class);
        AppTestSupport.idleMs(150);
        assertEquals("Door", ca.getSupportActionBar().getTitle().toString());
        assertEquals("640 x 480", ((TextView) ca.findViewById(R.id.imageTextView)).getText().toString());
        assertEquals("Connected", ((TextView) ca.findViewById(R.id.statusTextView)).getText().toString());

        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("CAMERA_ID", 99);
        // An unknown id (99) and an intent without CAMERA_ID both make the screen finish during
        // create.
        assertTrue(Robolectric.buildActivity(CameraActivity.class, unknown).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(CameraActivity.class).create().get().isFinishing());
    }

    @Test
    public void j33_liveOverlay() {
        CameraActivity ca = open(AppTestSupport.door);
        IpCameraRecorderApp.record(AppTestSupport.door, true);
        AppTestSupport.idleMs(150);
        assertEquals(View.VISIBLE, visibility(ca, R.id.recordingImageView));

        MotionConfig motion = IpCameraRecorderApp.getMotionConfig(AppTestSupport.door);
        motion.enable = true;
        IpCameraRecorderApp.setMotionConfig(AppTestSupport.door, motion);
        ShadowIpCameraRecorderApp.seedMotion(AppTestSupport.door, 5);
        AppTestSupport.idleMs(150);
        assertEquals(View.VISIBLE, visibility(ca, R.id.motionImageView));

        ShadowIpCameraRecorderApp.seedCameraError(AppTestSupport.door, ShadowIpCameraRecorderApp.ERROR_NO_ANSWER, "timeout");
        AppTestSupport.idleMs(150);
        assertEquals(View.VISIBLE, visibility(ca, R.id.recordingWaitImageView));
        // While the camera is in error, recording shows as waiting: the wait icon replaces the
        // recording icon.
        assertEquals(View.INVISIBLE, visibility(ca, R.id.recordingImageView));
        assertEquals(View.VISIBLE, visibility(ca, R.id.hatchedView));
        // The message joins the error text and, on a new line, the reason given to
        // seedCameraError.
        assertEquals("Camera connection error: Not reachable\n(" + ca.getString(R.string.camera_error_reason) + ": 'timeout')",
                ((TextView) ca.findViewById(R.id.messageTextView)).getText().toString());

        // After pause, 500 ms must add no getImageParams calls, so polling runs only while the
        // screen is resumed.
        controller.pause();
        int polls = count("getImageParams");
        AppTestSupport.idleMs(500);
        assertEquals(polls, count("getImageParams"));
    }

    @Test
    public void j34_cameraLogin() {
        ShadowIpCameraRecorderApp.NetworkCamera device = ShadowIpCameraRecorderApp.seedNetworkCamera("Porch", "127.0.0.1", 8081);
        device.user = "admin";
        int porch = ShadowIpCameraRecorderApp.seedSavedCamera(device);
        device.password = "1234";
        AppTestSupport.refresh();
        CameraActivity ca = open(porch);
        // This camera shows the credentials button.
        assertEquals(View.VISIBLE, visibility(ca, R.id.credentialsButton));

        AppTestSupport.click(ca, R.id.credentialsButton);
        // The login dialog names the camera by its name and host.
        assertTrue(AppTestSupport.dialogTexts().contains("Porch (127.0.0.1)"));
        ((EditText) AppTestSupport.dialog().findViewById(R.id.login_password)).setText("1234");
        AppTestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The call carries the user the camera already has ("admin") together with the typed
        // password.
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("setCredentials(" + porch + ", \"admin\", \"1234\")"));
        AppTestSupport.idleMs(150);
        assertEquals(View.GONE, visibility(ca, R.id.credentialsButton));
    }

    @Test
    public void j35_rename() {
        CameraActivity ca = open(AppTestSupport.door);
        AppTestSupport.click(ca, R.id.cameraNameEditText);
        // The rename dialog is found by its first EditText, searched from the dialog's decor view.
        findEditText(AppTestSupport.dialog().getWindow().getDecorView()).setText("Front door");
        AppTestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("setCameraName(1, \"Front door\")"));
        assertEquals("Front door", ca.getSupportActionBar().getTitle().toString());

        AppTestSupport.click(ca, R.id.cameraNameEditText);
        findEditText(AppTestSupport.dialog().getWindow().getDecorView()).setText("");
        AppTestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // An empty name makes the title show the bracketed "no name" text, not an empty string.
        assertEquals(AppTestSupport.string(R.string.no_name_with_brackets), ca.getSupportActionBar().getTitle().toString());
    }

    private static EditText findEditText(View root) {
        // A depth-first search in child order that returns the first EditText found, or null if
        // the tree has none.
        if (root instanceof EditText)
            return (EditText) root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** This phone's own camera (added as the add-phone screen saves it), with the camera and overlay rights granted. */
    private static int ownPhoneCamera() {
        // Grants the camera permission and overlay drawing, which the phone-camera preview uses
        // here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
        IpCameraRecorderApp.addInternalCamera(1920, 1080, 5, -1, 1);
        AppTestSupport.refresh();
        // The phone camera just added is taken as the last entry of the app's camera list after
        // refresh().
        return IpCameraRecorderApp.cameras.get(IpCameraRecorderApp.cameras.size() - 1).cameraId;
    }

    @Test
    public void j36_enable() {
        CameraActivity ca = open(AppTestSupport.door);
        ca.findViewById(R.id.cameraEnabledSwitch).performClick();
        // Door starts enabled, so one press of the switch writes enable(1, false).
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("enable(1, false)"));

        int phone = ownPhoneCamera();
        List<CameraHelper.InternalCameraManager.CameraPreview> previews =
            ((CameraHelper.InternalCameraManager) CameraHelper.cameraController).cameras;
        // Adding the phone camera starts one preview window. Switching it off removes the preview,
        // and switching it on starts it again.
        assertEquals(1, previews.size());
        CameraActivity own = open(phone);
        own.findViewById(R.id.cameraEnabledSwitch).performClick();
        assertEquals(0, previews.size());
        own.findViewById(R.id.cameraEnabledSwitch).performClick();
        assertEquals(1, previews.size());
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("enable(" + phone + ", true)"));
    }

    @Test
    public void j37_hostAndRtspConnection() {
        CameraActivity ca = open(AppTestSupport.door);
        CameraActivity.HostConnectionFragment host = connectionEditor(ca, CameraActivity.HostConnectionFragment.class);
        // Port 8081 is accepted and written with Door's existing host.
        assertTrue(enter(host.portPref, "8081"));
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("setCameraHost(1, \"127.0.0.1\", 8081)"));
        // An empty port is rejected by the listener, and no second setCameraHost call is made.
        assertFalse(enter(host.portPref, ""));
        assertEquals(1, count("setCameraHost"));

        ShadowIpCameraRecorderApp.NetworkCamera device = ShadowIpCameraRecorderApp.seedNetworkCamera("Gate", "", 0);
        // Type 3 with an RTSP URL makes the connection panel show the RTSP editor.
        device.cameraType = 3;
        device.rtspUrl = "rtsp://127.0.0.1:8554/cam1";
        int gate = ShadowIpCameraRecorderApp.seedSavedCamera(device);
        AppTestSupport.refresh();
        CameraActivity.RtspConnectionFragment rtsp = connectionEditor(open(gate), CameraActivity.RtspConnectionFragment.class);
        enter(rtsp.rtspUrlPref, "rtsp://127.0.0.1:8554/cam2");
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("setCameraRtsp(" + gate + ", \"rtsp://127.0.0.1:8554/cam2\")"));
    }

    @Test
    public void j38_p2pId() {
        ShadowIpCameraRecorderApp.NetworkCamera device = ShadowIpCameraRecorderApp.seedNetworkCamera("Shed", "", 0);
        // Type 5 makes the panel show the P2P editor. Its text is the numeric id, and an edit is
        // stored back as an int.
        device.cameraType = 5;
        device.p2pDeviceId = 1234567;
        int shed = ShadowIpCameraRecorderApp.seedSavedCamera(device);
        AppTestSupport.refresh();
        CameraActivity.P2pConnectionFragment p2p = connectionEditor(open(shed), CameraActivity.P2pConnectionFragment.class);
        assertEquals("1234567", p2p.p2pIdPref.getText());
        enter(p2p.p2pIdPref, "7654321");
        assertEquals(7654321, IpCameraRecorderApp.findCameraById(shed).p2pDeviceId);
    }

    private static String premiumTitle() {
        return AppTestSupport.string(R.string.switch_to_premium);
    }

    @Test
    public void j39_recordingModeGate() {
        CameraActivity ca = open(AppTestSupport.door);
        CameraActivity.RecordingSettingsFragment rec = panel(ca, R.id.bottom_action_recording, CameraActivity.RecordingSettingsFragment.class);
        // Mode "1" is Door's starting value.
        assertEquals("1", rec.modePref.getValue());

        assertTrue(enter(rec.modePref, "2"));
        // Mode "2" turns motion detection on and shows the premium offer dialog.
        assertTrue(IpCameraRecorderApp.getMotionConfig(AppTestSupport.door).enable);
        assertTrue(AppTestSupport.dialogTexts().contains(premiumTitle()));
        enter(rec.modePref, "1");
        enter(rec.modePref, "2");
        // Going back to "1" and then to "2" again shows no second offer, so the dialog count stays
        // 1.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        int writes = count("setRecordingConfig");
        // Modes "3" and "4" are each refused with their own dialog (3 shown in all). No recording
        // config is written and recording stays off.
        assertFalse(enter(rec.modePref, "3"));
        assertFalse(enter(rec.modePref, "4"));
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        assertEquals("2", rec.modePref.getValue());
        assertEquals(writes, count("setRecordingConfig"));
        assertFalse(IpCameraRecorderApp.getRecordingConfig(AppTestSupport.door).enable);

        // Once local recording is allowed, mode "3" is accepted: it turns recording on and motion
        // off.
        ShadowIpCameraRecorderApp.seedLocalRecording(true);
        AppTestSupport.idleMs(250);
        assertTrue(enter(rec.modePref, "3"));
        assertTrue(IpCameraRecorderApp.getRecordingConfig(AppTestSupport.door).enable);
        assertFalse(IpCameraRecorderApp.getMotionConfig(AppTestSupport.door).enable);
    }

    @Test
    public void j40_options() {
        CameraActivity ca = open(AppTestSupport.door);
        CameraActivity.RecordingSettingsFragment rec = panel(ca, R.id.bottom_action_recording, CameraActivity.RecordingSettingsFragment.class);
        enter(rec.modePref, "2");
        // The seek bar takes an Integer, and the value reaches the motion config's sensitivity.
        enter(rec.sensitivityPref, 70);
        assertEquals(70, IpCameraRecorderApp.getMotionConfig(AppTestSupport.door).sensitivity);
        rec.notificationsPref.performClick();
        assertTrue(IpCameraRecorderApp.getRecordingConfig(AppTestSupport.door).sendNotifications);
        enter(rec.optimizationPref, "10");
        RecordingConfig config = IpCameraRecorderApp.getRecordingConfig(AppTestSupport.door);
        assertEquals(10, config.fps);
        // Writing fps must keep the notifications flag set just before it, not overwrite it with
        // an older config.
        assertTrue(config.sendNotifications);
    }

    @Test
    public void rule_modeChangeKeepsLaterMotionEdits() {
        CameraActivity ca = open(AppTestSupport.door);
        CameraActivity.RecordingSettingsFragment rec = panel(ca, R.id.bottom_action_recording, CameraActivity.RecordingSettingsFragment.class);
        enter(rec.sensitivityPref, 70);
        // The mode change writes the motion config without resetting the sensitivity of 70 set
        // just before it.
        enter(rec.modePref, "2");
        MotionConfig config = IpCameraRecorderApp.getMotionConfig(AppTestSupport.door);
        assertTrue(config.enable);
        assertEquals(70, config.sensitivity);
    }

    @Test
    public void j41_motionArea() {
        CameraActivity ca = open(AppTestSupport.door);
        CameraActivity.RecordingSettingsFragment rec = panel(ca, R.id.bottom_action_recording, CameraActivity.RecordingSettingsFragment.class);
        enter(rec.modePref, "2");
        AppTestSupport.idleMs(100);
        MotionGridView grid = ca.findViewById(R.id.motionGridView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The grid has 16 columns per row. grid.getWidth() / 16 is integer division, so the cell
        // width is truncated before it becomes a float.
        float cell = grid.getWidth() / 16;
        assertTrue(cell > 0);

        long down = SystemClock.uptimeMillis();
        // y = 1 keeps the whole stroke in the first row. Each touch sits at a cell's centre.
        touch(grid, down, MotionEvent.ACTION_DOWN, cell / 2, 1);
        for (int i = 1; i < 4; i++)
            touch(grid, down, MotionEvent.ACTION_MOVE, cell * i + cell / 2, 1);
        touch(grid, down, MotionEvent.ACTION_UP, cell * 3 + cell / 2, 1);
        List<Object[]> writes = ShadowIpCameraRecorderApp.argsOf("setMotionConfig");
        // The last setMotionConfig call carries the config as its second argument. A stroke across
        // cells 0-3 activates all four.
        assertArrayEquals(new int[] {0, 1, 2, 3}, ((MotionConfig) writes.get(writes.size() - 1)[1]).motionRoi.activeSet);

        down = SystemClock.uptimeMillis();
        touch(grid, down, MotionEvent.ACTION_DOWN, cell * 2 + cell / 2, 1);
        // A tap on an active cell (2) turns it off, leaving 0, 1 and 3.
        touch(grid, down, MotionEvent.ACTION_UP, cell * 2 + cell / 2, 1);
        assertArrayEquals(new int[] {0, 1, 3}, IpCameraRecorderApp.getMotionConfig(AppTestSupport.door).motionRoi.activeSet);

        down = SystemClock.uptimeMillis(); // a stroke on the last cell of the first row, dragged past the grid's right edge
        touch(grid, down, MotionEvent.ACTION_DOWN, cell * 15 + cell / 2, 1);
        touch(grid, down, MotionEvent.ACTION_MOVE, grid.getWidth() + cell, 1);
        touch(grid, down, MotionEvent.ACTION_UP, grid.getWidth() + cell, 1);
        // Only cell 15 is added. A drag past the right edge adds no cell beyond the row's last
        // one.
        assertArrayEquals(new int[] {0, 1, 3, 15}, IpCameraRecorderApp.getMotionConfig(AppTestSupport.door).motionRoi.activeSet);

        ShadowIpCameraRecorderApp.seedMotion(AppTestSupport.door, 5);
        AppTestSupport.idleMs(150);
        // A motion reading of 5 marks cell 5 in the grid's mask after the next poll.
        assertTrue(grid.maskRoi.exists(5));
    }

    @Test
    public void j42_phoneCameraSettings() {
        int phone = ownPhoneCamera();
        CameraActivity ca = open(phone);
        // A phone camera has no connection panel, so its bottom item is hidden.
        assertFalse(ca.bottomNavigation.getMenu().findItem(R.id.bottom_action_connection).isVisible());
        CameraActivity.InternalCameraSettingsFragment settings =
            panel(ca, R.id.bottom_action_settings, CameraActivity.InternalCameraSettingsFragment.class);
        // Index "0" is the 1920 x 1080 size it was added with. Index "1" maps to 1280 x 720.
        assertEquals("0", settings.resolutionPref.getValue());

        enter(settings.resolutionPref, "1");
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("setCameraInternal(" + phone + ", 1280, 720, 5, -1, 1)"));
        enter(settings.internalCameraIdPref, "2");
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("setCameraInternal(" + phone + ", 1280, 720, 5, -1, 2)"));
        settings.rotatePref.performClick();
        // Rotate changes the fifth argument from -1 to 0. The other values keep the edits made
        // before it.
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("setCameraInternal(" + phone + ", 1280, 720, 5, 0, 2)"));

        // A size change made outside the screen must still replace the preview: one preview
        // remains, 640 px wide.
        IpCameraRecorderApp.setCameraInternal(phone, 640, 480, 5, 0, 2); // the size changed elsewhere, the engine tells
        AppTestSupport.idleMs(250);
        List<CameraHelper.InternalCameraManager.CameraPreview> previews =
            ((CameraHelper.InternalCameraManager) CameraHelper.cameraController).cameras;
        assertEquals("the old size's preview is released", 1, previews.size());
        assertEquals(640, previews.get(0).width);
    }

    @Test
    public void j43_shareSnapshot() throws Exception {
        CameraActivity ca = open(AppTestSupport.door);
        shadowOf(ca).clickMenuItem(R.id.action_share);
        // Before any frame exists, share starts nothing.
        assertNull(AppTestSupport.nextStarted(ca));

        firstFrame(ca);
        shadowOf(ca).clickMenuItem(R.id.action_share);
        Intent share = AppTestSupport.nextStarted(ca);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.talvovio.ipcamerarecorder.provider", uri.getAuthority());
        // The shared image is written as a PNG under the cache's images folder and passed through
        // the app's file provider authority.
        assertTrue(new java.io.File(ca.getCacheDir(), "images/image.png").length() > 0);
    }

    @Test
    public void j44_deleteCamera() {
        CameraActivity ca = open(AppTestSupport.door);
        shadowOf(ca).clickMenuItem(R.id.action_delete);
        assertTrue(AppTestSupport.dialogTexts().contains(AppTestSupport.string(R.string.delete_camera_question)));
        AppTestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming removes the camera, shows a toast and closes the screen. Only Yard is left in
        // the camera set read back afterwards.
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("removeCamera(1)"));
        assertEquals(AppTestSupport.string(R.string.camera_has_been_removed), AppTestSupport.lastToast());
        assertTrue(ca.isFinishing());
        IpCamera[] left = IpCameraRecorderApp.getCameraSet(1, 0, -1);
        assertEquals(1, left.length);
        assertEquals("Yard", left[0].name);
    }

    @Test
    public void j45_fullscreen() throws Exception {
        FullscreenCameraActivity fs = fullscreen();
        // The last argument is 0 in live mode and 1 in archive mode (788). The archive view needs
        // a recording, so one is seeded covering 60 s before and after now.
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("isImageReady(1, 640, 480, -1, 0)"));

        long now = System.currentTimeMillis();
        AppTestSupport.recording(AppTestSupport.door, now - 60000, now + 60000, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullscreenCameraActivity.class);
        intent.putExtra("cameraId", AppTestSupport.door);
        intent.putExtra("archiveMode", true);
        FullscreenCameraActivity archive = AppTestSupport.launch(FullscreenCameraActivity.class, intent);
        firstFrame(archive);
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("isImageReady(1, 640, 480, -1, 1)"));

        AppTestSupport.click(fs, R.id.backImageButton);
        assertTrue(fs.isFinishing());

        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), FullscreenCameraActivity.class).putExtra("cameraId", 99);
        ActivityController<FullscreenCameraActivity> none = Robolectric.buildActivity(FullscreenCameraActivity.class, unknown).setup();
        AppTestSupport.idle();
        // Unlike the camera screen, an unknown id does not finish the full-screen view, and its
        // focus handling must cope with the missing camera.
        none.windowFocusChanged(true); // no camera 99: nothing to fit, and no crash
        assertFalse(none.get().isFinishing());
    }

    @Test
    public void j46_zoomPanToggle() throws Exception {
        FullscreenCameraActivity fs = fullscreen();
        CameraSurfaceView surface = fs.findViewById(R.id.cameraSurfaceView);
        pinch(surface);
        assertEquals("x2.0", fs.zoomTextView.getText().toString());
        // 160 is (640 - 320) / 2, the left edge of a centred 320-wide window at x2.
        assertEquals(160, fs.zoomPositionView.zoomRect.left);

        drag(surface, 320, 420);
        // A 100 px drag to the right moves the window 50 source px left (160 -> 110), which is the
        // drag divided by the zoom of 2.
        assertEquals(110, fs.zoomPositionView.zoomRect.left);

        tap(surface);
        // One tap hides the overlay (zoom text and back button), and a second tap shows it again
        // without leaving the screen.
        assertEquals(View.INVISIBLE, fs.zoomTextView.getVisibility());
        assertEquals(View.INVISIBLE, fs.backButton.getVisibility());
        tap(surface);
        assertEquals(View.VISIBLE, fs.zoomPositionView.getVisibility());
        assertFalse(fs.isFinishing());
    }

    @Test
    public void rule_panStopsAtTheLeftAndTopEdges() throws Exception {
        FullscreenCameraActivity fs = fullscreen();
        CameraSurfaceView surface = fs.findViewById(R.id.cameraSurfaceView);
        pinch(surface);
        drag(surface, 20, 620);
        // A 600 px drag to the right would push the window past the left edge. It stops at 0 and
        // keeps its 320 width, half of 640.
        assertEquals(0, surface.sourceRect.left);
        assertEquals(320, surface.sourceRect.width());
        long down = SystemClock.uptimeMillis();
        touch(surface, down, MotionEvent.ACTION_DOWN, 320, 20);
        touch(surface, down, MotionEvent.ACTION_MOVE, 320, 460);
        touch(surface, down, MotionEvent.ACTION_UP, 320, 460);
        // The vertical drag likewise stops at top 0, and the height stays 240, half of 480.
        assertEquals(0, surface.sourceRect.top);
        assertEquals(240, surface.sourceRect.height());
    }

    @Test
    public void j47_zoomOffer() throws Exception {
        FullscreenCameraActivity fs = fullscreen();
        CameraSurfaceView surface = fs.findViewById(R.id.cameraSurfaceView);
        pinch(surface);
        pinch(surface);
        // The second pinch shows the premium offer once, while the zoom text reads x4.0.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(AppTestSupport.dialogTexts().contains(premiumTitle()));
        assertEquals("x4.0", fs.zoomTextView.getText().toString());

        AppTestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Accepting the offer opens PurchaseActivity.
        assertEquals(PurchaseActivity.class.getName(), AppTestSupport.nextStarted(fs).getComponent().getClassName());
    }
}
