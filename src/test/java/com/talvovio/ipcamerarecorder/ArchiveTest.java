/*
 * Robolectric tests of the archive timeline on the camera screen and the camera list, and of the
 * event list, run against the shadow engine. Each test starts from the F1 state that setUp seeds,
 * adds recordings, launches activities and drives them with clicks, dialogs and synthetic touch
 * events. The private helpers open the archive on a given day, set times through the app's dialogs
 * and read back the engine calls recorded by name, chiefly getArchiveSet, playGoTo, getEventPos,
 * playPause and getThumbnail. clearCalls is used between steps so that the assertions see only the
 * calls made after it.
 */
package com.talvovio.ipcamerarecorder;

import static com.talvovio.ipcamerarecorder.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.ui.CameraListFragment;
import app.ui.RecordingBatch;
import app.core.date.util.DateUtils;

/** J48-J59: the archive timeline of a camera and of the camera list, and the event list. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {
    /** The day the tests browse (2024-03-01) and its times. */
    private static long at(int day, int h, int m, int sec) {
        // Uses the default time zone and a lenient Calendar, so day 0 rolls back to the last day
        // of February, which in the leap year 2024 is the 29th.
        Calendar c = Calendar.getInstance();
        // Clearing first zeroes the milliseconds and every other field, so each result is a whole
        // second.
        c.clear();
        c.set(2024, Calendar.MARCH, day, h, m, sec);
        return c.getTimeInMillis();
    }

    /**
     * Local midnight at the start of the browsed day, the lower bound of every day query checked
     * below.
     */
    private static final long D = at(1, 0, 0, 0);

    @Before
    public void setUp() {
        // Also fills the static door and yard ids that the seeds and assertions use.
        signedInWithCameras();
    }

    /** Door's recordings on the day: 08:00-08:10 (event 08:02), 12:00-12:05 (event 12:01), 15:00-15:01 (no event); 21:00 the day before. */
    private static void seedDay() {
        // Only the first two recordings carry events, which the event-jump and event-list tests
        // rely on.
        recording(door, at(1, 8, 0, 0), at(1, 8, 10, 0), at(1, 8, 2, 0));
        recording(door, at(1, 12, 0, 0), at(1, 12, 5, 0), at(1, 12, 1, 0));
        recording(door, at(1, 15, 0, 0), at(1, 15, 1, 0), 0);
        // Day 0 puts this recording on 2024-02-29. It falls outside the browsed day's window and
        // appears only under the previous day's header in the event list.
        recording(door, at(0, 21, 0, 0), at(0, 21, 3, 0), at(0, 21, 0, 0));
    }

    private static void tab(Activity activity, View root, int position) {
        ((TabLayout) root.findViewById(R.id.tabLayout)).getTabAt(position).view.performClick();
        idle();
    }

    /** The camera list, Door tapped: the camera screen. */
    private static CameraActivity openDoor() {
        MainActivity main = launchMain();
        RecyclerView list = main.findViewById(R.id.camera_list_view);
        // Row 0 is Door, the first camera saved by the F1 seed.
        clickItem(list, 0);
        // Gives the click a second of looper time, several 200 ms status polls, before the started
        // activity is taken.
        idleMs(1000);
        return follow(main, CameraActivity.class);
    }

    /** The camera screen's archive tab, day picked in the date field. */
    private static CameraActivity doorArchiveOn(long day) {
        CameraActivity ca = openDoor();
        // The date field is used only after the archive tab has been opened.
        tab(ca, ca.getWindow().getDecorView(), 1);
        pickDay(ca, day);
        return ca;
    }

    private static void pickDay(Activity activity, long day) {
        click(activity, R.id.dateEditText);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // DatePickerDialog months are zero-based like Calendar.MONTH, so the value passes straight
        // through.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The date is applied only through the positive button. cancelLeavesThingsAsTheyWere
        // checks that the negative button leaves it unchanged.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The time field's dialog with h:m:s set, closed with ok or cancel. */
    private static void pickTime(Activity activity, int h, int m, int sec, int button) {
        click(activity, R.id.timeEditText);
        // The time dialog uses the app's own layout with three NumberPickers. It is closed by the
        // view id passed as button (R.id.ok or R.id.cancel), not by an AlertDialog button.
        View d = dialog().getWindow().getDecorView();
        ((NumberPicker) d.findViewById(R.id.numpicker_hours)).setValue(h);
        ((NumberPicker) d.findViewById(R.id.numpicker_minutes)).setValue(m);
        ((NumberPicker) d.findViewById(R.id.numpicker_seconds)).setValue(sec);
        d.findViewById(button).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Object[] last(String name) {
        // Holds the calls recorded since the last clearCalls. The result is null when name was not
        // called in that span.
        List<Object[]> args = ShadowIpCameraRecorderApp.argsOf(name);
        return args.isEmpty() ? null : args.get(args.size() - 1);
    }

    /** The arguments of the last call to name, times in whole seconds (the time field has no milliseconds). */
    private static List<Object> lastSec(String name) {
        List<Object> out = new ArrayList<>();
        // Long arguments are integer-divided to seconds and other arguments pass unchanged. For
        // example, 10:30:00 plus 437 ms becomes the same second as 10:30:00, while the camera id
        // and the direction flag stay as they are.
        for (Object o : last(name))
            out.add(o instanceof Long ? (Long) o / 1000 : o);
        return out;
    }

    private static int icon(View view) {
        // The shadow reports the resource the drawable was inflated from, so it can be compared
        // with an R.drawable id.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static List<Object> list(Object... o) {
        // Lets assertEquals compare element by element. Passing an Object[] such as last(...)
        // spreads it into the varargs.
        List<Object> out = new ArrayList<>();
        for (Object x : o)
            out.add(x);
        return out;
    }

    @Test
    public void j48_cameraArchive() {
        // Today is used rather than D because opening the archive tab without picking a day shows
        // the current day.
        long now = System.currentTimeMillis();
        long dayStart = DateUtils.startOfDay(new Date(now)).getTime();
        // Both recordings start before now. For example, at 16:00 a is 04:00 and b is 08:00.
        long a = dayStart + (now - dayStart) / 4, b = dayStart + (now - dayStart) / 2;
        recording(door, a, a + 600000, a + 120000);
        recording(door, b, b + 300000, 0);
        CameraActivity ca = openDoor();
        tab(ca, ca.getWindow().getDecorView(), 1);

        assertEquals(View.VISIBLE, ca.archiveBrowser.getVisibility());
        Object[] q = last("getArchiveSet");
        // Arguments 0, 1 and 3 are the camera id, the day start and false. The end, argument 2,
        // depends on the clock and is checked separately.
        assertEquals(list(door, dayStart, false), list(q[0], q[1], q[3]));
        assertTrue((Long) q[2] >= now);
        RecordingBatch row = ca.archiveBrowser.archiveView.cameras.get(0);
        assertEquals(1, ca.archiveBrowser.archiveView.cameras.size());
        assertEquals(door, row.cameraId);
        assertEquals(2, row.recordings.length);
        assertEquals(a + 120000, row.recordings[0].eventTime);

        // Playback is started before the calls are cleared, so the assertion below sees only what
        // leaving the archive does.
        click(ca, R.id.playImageButton);
        ShadowIpCameraRecorderApp.clearCalls();
        tab(ca, ca.getWindow().getDecorView(), 0);
        assertEquals(View.GONE, ca.archiveBrowser.getVisibility());
        // playPause(true) pauses, matching j51, where the pause icon appears after
        // playPause(false).
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("playPause(true)"));
    }

    @Test
    public void j49_allCameraArchive() {
        seedDay();
        MainActivity main = launchMain();
        // Taken before the tab switch, so a playGoTo position at or after it is the present time.
        long before = System.currentTimeMillis();
        tab(main, main.getWindow().getDecorView(), 1);

        ArchiveBrowserView browser = main.findViewById(R.id.archiveBrowserView);
        assertEquals(View.VISIBLE, browser.getVisibility());
        assertEquals(2, browser.archiveView.cameras.size());
        List<Object> asked = new ArrayList<>();
        for (Object[] q : ShadowIpCameraRecorderApp.argsOf("getArchiveSet"))
            asked.add(q[0]);
        assertTrue(asked.contains(door) && asked.contains(yard));
        // Camera id -1 addresses every camera at once on the camera list.
        assertEquals(-1, last("playGoTo")[0]);
        assertTrue((Long) last("playGoTo")[1] >= before);

        // J56 on the camera list: the event list of all cameras.
        click(main, R.id.eventListImageButton);
        Intent intent = nextStarted(main);
        assertEquals(EventListActivity.class.getName(), intent.getComponent().getClassName());
        // The default 0 differs from -1, so the assertion proves the extra was actually set.
        assertEquals(-1, intent.getIntExtra("cameraId", 0));

        // Restored in archive mode after the process was killed: no list adapter exists yet
        org.robolectric.android.controller.ActivityController<MainActivity> restored =
            org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        tab(restored.get(), restored.get().getWindow().getDecorView(), 1);
        // Dropping the static adapter mimics a fresh process before the activity is recreated in
        // archive mode.
        CameraListFragment.cameraAdapter = null;
        restored.recreate();
        assertEquals(View.VISIBLE, restored.get().findViewById(R.id.archiveBrowserView).getVisibility());
    }

    @Test
    public void j50_dayAndTime() {
        seedDay();
        CameraActivity ca = doorArchiveOn(D);

        assertEquals("2024-03-01", text(ca, R.id.dateEditText));
        // The window ends at 23:59:59.999, so the Feb 29 recording is excluded and three
        // recordings remain.
        assertEquals(list(door, D, at(1, 23, 59, 59) + 999, false), list(last("getArchiveSet")));
        assertEquals(3, ca.archiveBrowser.archiveView.cameras.get(0).recordings.length);
        assertEquals(door, last("playGoTo")[0]);
        assertTrue(DateUtils.isSameDay(new Date((Long) last("playGoTo")[1]), new Date(D)));

        pickTime(ca, 10, 30, 0, R.id.ok);
        assertEquals("10:30:00", text(ca, R.id.timeEditText));
        assertEquals(list(door, at(1, 10, 30, 0) / 1000), lastSec("playGoTo"));
        // Compared in whole seconds, because the position may keep milliseconds from the clock.
        assertEquals(at(1, 10, 30, 0) / 1000, ca.archiveBrowser.getPosition() / 1000);
    }

    @Test
    public void j51_playPause() {
        seedDay();
        CameraActivity ca = doorArchiveOn(D);
        pickTime(ca, 10, 30, 0, R.id.ok);

        click(ca, R.id.playImageButton);
        assertEquals(R.drawable.ic_action_pause, icon(ca.findViewById(R.id.playImageButton)));
        assertEquals(list(false), list(last("playPause")));
        // About two seconds of playback. The text check below assumes fewer than ten seconds have
        // passed, so the seconds digit is a single character.
        idleMs(2000);
        long played = ca.archiveBrowser.getPosition() - at(1, 10, 30, 0); // 10:30:00 keeps the clock's milliseconds
        // Proves the position advanced during playback rather than just staying at the picked
        // time.
        assertTrue(played > 1000);
        assertEquals("10:30:0" + played / 1000, text(ca, R.id.timeEditText));

        click(ca, R.id.playImageButton);
        assertEquals(R.drawable.ic_action_play_arrow, icon(ca.findViewById(R.id.playImageButton)));
        assertEquals(list(true), list(last("playPause")));
    }

    @Test
    public void j52_oneSecondBackAndForward() {
        seedDay();
        CameraActivity ca = doorArchiveOn(D);
        pickTime(ca, 10, 30, 0, R.id.ok);

        // Each arrow moves one second. Back once gives 10:29:59, and forward twice from there
        // gives 10:30:01.
        click(ca, R.id.previousImageButton);
        assertEquals(list(door, at(1, 10, 29, 59) / 1000), lastSec("playGoTo"));
        assertEquals("10:29:59", text(ca, R.id.timeEditText));
        click(ca, R.id.nextImageButton);
        click(ca, R.id.nextImageButton);
        assertEquals(list(door, at(1, 10, 30, 1) / 1000), lastSec("playGoTo"));
        assertEquals("10:30:01", text(ca, R.id.timeEditText));
    }

    @Test
    public void j53_eventJump() {
        seedDay();
        CameraActivity ca = doorArchiveOn(D);
        pickTime(ca, 10, 0, 0, R.id.ok);

        click(ca, R.id.nextEventImageButton);
        // The third argument is 0 for a forward search. From 10:00 the next event is the one at
        // 12:01.
        assertEquals(list(door, at(1, 10, 0, 0) / 1000, 0), lastSec("getEventPos"));
        assertEquals(list(door, at(1, 12, 1, 0) / 1000), lastSec("playGoTo"));
        click(ca, R.id.previousEventImageButton);
        // Backward searches pass 1 and start from the current cursor, 12:01, so they land on
        // 08:02.
        assertEquals(list(door, at(1, 12, 1, 0) / 1000, 1), lastSec("getEventPos"));
        assertEquals(list(door, at(1, 8, 2, 0) / 1000), lastSec("playGoTo"));
        // No earlier event on this day: the cursor stays.
        ShadowIpCameraRecorderApp.clearCalls();
        // The 21:00 event belongs to Feb 29, outside the loaded day, so nothing is found.
        click(ca, R.id.previousEventImageButton);
        assertEquals(0, ShadowIpCameraRecorderApp.count("playGoTo"));
        assertEquals("08:02:00", text(ca, R.id.timeEditText));
    }

    @Test
    public void eventButtonsGoTheSameWayOnTheCameraList() {
        seedDay();
        MainActivity main = launchMain();
        tab(main, main.getWindow().getDecorView(), 1);
        pickDay(main, D);
        pickTime(main, 10, 0, 0, R.id.ok);

        click(main, R.id.nextEventImageButton);
        // The camera list queries with camera id -1. Only Door has events that day, so the targets
        // match j53.
        assertEquals(list(-1, at(1, 12, 1, 0) / 1000), lastSec("playGoTo"));
        click(main, R.id.previousEventImageButton);
        assertEquals(list(-1, at(1, 8, 2, 0) / 1000), lastSec("playGoTo"));
    }

    @Test
    public void cancelLeavesThingsAsTheyWere() {
        seedDay();
        CameraActivity ca = doorArchiveOn(D);
        pickTime(ca, 10, 30, 0, R.id.ok);
        ShadowIpCameraRecorderApp.clearCalls();

        // Both dialogs are dismissed without applying their values. The April 2 date set below is
        // also discarded.
        pickTime(ca, 18, 45, 5, R.id.cancel);
        assertFalse(dialog().isShowing());
        click(ca, R.id.dateEditText);
        ((DatePickerDialog) dialog()).updateDate(2024, Calendar.APRIL, 2);
        ((DatePickerDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("10:30:00", text(ca, R.id.timeEditText));
        assertEquals("2024-03-01", text(ca, R.id.dateEditText));
        assertEquals(at(1, 10, 30, 0) / 1000, ca.archiveBrowser.getPosition() / 1000);
        // Neither dialog may seek or reload, so the sum of both call counts stays 0.
        assertEquals(0, ShadowIpCameraRecorderApp.count("playGoTo") + ShadowIpCameraRecorderApp.count("getArchiveSet"));
    }

    @Test
    public void allCamerasShareOneHeaderPerDay() {
        seedDay();
        // A Yard event at 09:00:10 falls between Door's two events of the day.
        recording(yard, at(1, 9, 0, 0), at(1, 9, 0, 30), at(1, 9, 0, 10));
        MainActivity main = launchMain();
        tab(main, main.getWindow().getDecorView(), 1);
        pickDay(main, D);
        click(main, R.id.eventListImageButton);
        EventListActivity ela = follow(main, EventListActivity.class);
        idleMs(500);

        // Events of all cameras are sorted newest first under a single day header. The duration
        // shown is the recording's length, so 12:00 to 12:05 gives 5:00.0.
        assertEquals(list("2024-03-01",
                "12:01:00 Motion detected 5:00.0 Door",
                "09:00:10 Motion detected 0:30.0 Yard",
                "08:02:00 Motion detected 10:00.0 Door",
                "2024-02-29"), rows(ela));
    }

    private static void touch(View v, int action, float x, float y, long down) {
        // Sharing the down time ties the events into one gesture. Recycling returns the event to
        // the platform's pool after dispatch.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void pinch(View v, float cx, float y, float from, float to) {
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pp[0].id = 0;
        pp[1].id = 1;
        // Eleven steps move each finger from half-distance from to half-distance to around cx.
        // With 20 and 200 the fingers spread from 40 px to 400 px apart, which is a pinch out.
        for (int i = 0; i <= 10; i++) {
            float half = from + (to - from) * i / 10;
            MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            pc[0].x = cx - half;
            pc[1].x = cx + half;
            pc[0].y = pc[1].y = y;
            // The second pointer goes down at index 1, which is encoded by shifting the index into
            // the action.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            if (i == 0)
                v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
            // Lets 20 ms of looper time pass between moves so that time-based gesture handling
            // sees a real motion.
            idleMs(20);
        }
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Pointer 1 lifts first, then the single remaining pointer sends ACTION_UP.
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
        touch(v, MotionEvent.ACTION_UP, cx, y, down);
    }

    @Test
    public void j54_timelineGestures() {
        seedDay();
        CameraActivity ca = doorArchiveOn(D);
        ArchiveView view = ca.archiveBrowser.archiveView;
        // Drawing computes timelineRect and the time-to-x mapping. createBitmap rejects a zero
        // width or height, hence the minimum of 1.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888)));
        float y = view.timelineRect.centerY();

        // Tap at 14:00.
        float x = view.timeToX(at(1, 14, 0, 0));
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, down);
        touch(view, MotionEvent.ACTION_UP, x, y, down);
        idle();
        long t = view.getPosition();
        assertEquals("13:58:17", text(ca, R.id.timeEditText)); // the start of the pixel column that holds 14:00
        assertEquals(list(door, t), list(last("playGoTo")));

        // Pinch out: a narrower window around the fingers, inside the day.
        long window = view.viewEnd - view.viewBegin;
        pinch(view, x, y, 20, 200);
        assertTrue(view.viewEnd - view.viewBegin < window);
        // The zoom is bounded below at two minutes and clamped to the loaded day.
        assertTrue(view.viewEnd - view.viewBegin >= 120000);
        assertTrue(view.viewBegin >= D && view.viewEnd <= at(1, 23, 59, 59) + 999);

        // Drag right: the window moves earlier, keeping its width.
        long begin = view.viewBegin;
        window = view.viewEnd - view.viewBegin;
        down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x - 100, y, down);
        for (int i = 1; i <= 5; i++) {
            idleMs(20);
            // Five moves of 40 px take the finger 200 px to the right in total.
            touch(view, MotionEvent.ACTION_MOVE, x - 100 + i * 40, y, down);
        }
        touch(view, MotionEvent.ACTION_UP, x + 100, y, down);
        assertTrue(view.viewBegin < begin);
        // The width may differ by up to 2 ms, allowing for rounding when the window moves.
        assertEquals(window, view.viewEnd - view.viewBegin, 2);

        // Long press: the window keeps zooming in until the finger lifts.
        down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, down);
        // Held for a second without moving, which the view treats as a long press.
        idleMs(1000);
        long zoomed = view.viewEnd - view.viewBegin;
        assertTrue(zoomed < window);
        touch(view, MotionEvent.ACTION_UP, x, y, down);
        idleMs(500);
        // After the lift the width may change by at most 8 percent. For example, a 600000 ms
        // window may end within 48001 ms of it.
        assertEquals(view.viewEnd - view.viewBegin, zoomed, 2 * zoomed / 25 + 1);
        assertTrue(zoomed >= 120000);
    }

    @Test
    public void j55_expandBrowser() {
        seedDay();
        CameraActivity ca = doorArchiveOn(D);
        ArchiveBrowserView browser = ca.archiveBrowser;
        // The collapsed height must be the buttons row's bottom, so the full height has to exceed
        // it.
        int full = browser.getMeasuredHeight();
        int buttons = browser.findViewById(R.id.buttonsLinearLayout).getBottom();
        assertTrue(full > buttons);

        click(ca, R.id.expandImageButton);
        // 400 ms lets the height animation finish before the layout height is read.
        idleMs(400);
        assertEquals(buttons, browser.getLayoutParams().height);
        assertEquals(R.drawable.ic_action_expand_less_color, icon(ca.findViewById(R.id.expandImageButton)));

        click(ca, R.id.expandImageButton);
        idleMs(400);
        assertEquals(full, browser.getLayoutParams().height);
        assertEquals(R.drawable.ic_action_expand_more_color, icon(ca.findViewById(R.id.expandImageButton)));
    }

    @Test
    public void j56_openEventList() {
        seedDay();
        CameraActivity ca = doorArchiveOn(D);
        pickTime(ca, 10, 30, 0, R.id.ok);

        click(ca, R.id.eventListImageButton);
        // The camera screen starts the event list for a result, which j59 later feeds back.
        Intent intent = shadowOf(ca).getNextStartedActivityForResult().intent;
        assertEquals(EventListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(door, intent.getIntExtra("cameraId", 0));
        assertEquals(at(1, 10, 30, 0) / 1000, intent.getLongExtra("positionMs", 0) / 1000);
    }

    /** Door's archive on the day at 10:00, the event list button tapped: the event list. */
    private static EventListActivity eventList(CameraActivity[] host) {
        seedDay();
        CameraActivity ca = doorArchiveOn(D);
        pickTime(ca, 10, 0, 0, R.id.ok);
        click(ca, R.id.eventListImageButton);
        // The host array hands back the camera screen to the caller along with the event list.
        host[0] = ca;
        // Cleared before the event list starts, so argsOf then holds only the event list's calls.
        ShadowIpCameraRecorderApp.clearCalls();
        EventListActivity ela = follow(ca, EventListActivity.class);
        idleMs(500);
        return ela;
    }

    private static List<String> rows(EventListActivity ela) {
        RecyclerView list = ela.findViewById(R.id.eventListView);
        // A 4000 px tall layout makes the RecyclerView bind every row as a child, in display
        // order.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(String.join(" ", texts(list.getChildAt(i))));
        return out;
    }

    @Test
    public void j57_eventsByDay() {
        EventListActivity ela = eventList(new CameraActivity[1]);

        List<Object[]> asked = ShadowIpCameraRecorderApp.argsOf("getArchiveSet");
        // The first query starts at 0 with true as its last argument. Its end is not checked.
        assertEquals(list(door, 0L, true), list(asked.get(0)[0], asked.get(0)[1], asked.get(0)[3]));
        // The second query loads the picked day's window.
        assertEquals(list(door, D, at(1, 23, 59, 59) + 999, false), list(asked.get(1)));
        assertEquals(list("2024-03-01",
                "12:01:00 Motion detected 5:00.0 Door",
                "08:02:00 Motion detected 10:00.0 Door",
                "2024-02-29"), rows(ela));
        // Thumbnails: asked for each row, shown when ready.
        idleMs(1000);
        RecyclerView list = ela.findViewById(R.id.eventListView);
        rows(ela);
        // Child 1 is the first event row, 12:01. Child 0 is the day header.
        ImageView thumb = list.getChildAt(1).findViewById(R.id.thumbnailImageView);
        assertEquals(View.VISIBLE, thumb.getVisibility());
        assertNotNull(thumb.getDrawable());
        // The thumbnail is requested with the event time in milliseconds.
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("getThumbnail(" + door + ", " + at(1, 12, 1, 0) + ")"));
    }

    @Test
    public void j58_expandDayAndRowSize() {
        EventListActivity ela = eventList(new CameraActivity[1]);
        RecyclerView list = ela.findViewById(R.id.eventListView);
        rows(ela);

        // Child 3 is the collapsed 2024-02-29 header. Expanding it queries that whole day.
        list.getChildAt(3).findViewById(R.id.expandImageButton).performClick();
        idleMs(500);
        assertEquals(list(door, at(0, 0, 0, 0), at(0, 23, 59, 59) + 999, false), list(last("getArchiveSet")));
        assertEquals("21:00:00 Motion detected 3:00.0 Door", rows(ela).get(4));

        ShadowIpCameraRecorderApp.clearCalls();
        list.getChildAt(3).findViewById(R.id.expandImageButton).performClick();
        idle();
        assertEquals(4, rows(ela).size());
        // Collapsing again gives back four rows and issues no new query.
        assertEquals(0, ShadowIpCameraRecorderApp.count("getArchiveSet"));

        shadowOf(ela).clickMenuItem(R.id.action_layout_list);
        idle();
        assertTrue(ela.eventAdapter.largeItems);
        rows(ela);
        // the large row: thumbnail over the texts
        View row = list.getChildAt(1);
        // The time text's top is relative to its parent, so the parent's top is added to compare
        // in row coordinates.
        assertTrue(row.findViewById(R.id.thumbnailImageView).getBottom() <= row.findViewById(R.id.timeTextView).getTop()
            + ((View) row.findViewById(R.id.timeTextView).getParent()).getTop());
    }

    @Test
    public void j59_pickEvent() {
        CameraActivity[] host = new CameraActivity[1];
        EventListActivity ela = eventList(host);
        RecyclerView list = ela.findViewById(R.id.eventListView);
        rows(ela);

        // Tapping the 12:01 row finishes the list with the event time in milliseconds.
        list.getChildAt(1).performClick();
        idle();
        assertTrue(ela.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ela).getResultCode());
        Intent result = shadowOf(ela).getResultIntent();
        assertEquals(at(1, 12, 1, 0), result.getLongExtra("positionMs", 0));

        Intent request = new Intent(host[0], EventListActivity.class);
        // The result is delivered to the camera screen by hand through its shadow, which makes it
        // seek to the event.
        shadowOf(host[0]).receiveResult(request, Activity.RESULT_OK, result);
        idle();
        assertEquals(list(door, at(1, 12, 1, 0) / 1000), lastSec("playGoTo"));
        assertEquals("12:01:00", text(host[0], R.id.timeEditText));
    }
}
