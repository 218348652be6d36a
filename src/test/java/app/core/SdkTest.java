/*
 * Robolectric tests that call SdkCore and DrawableUtilsKt directly and check the effects in the
 * "SMART_LOOK_SDK" shared preferences, the ServiceLocator's session and tracking handlers,
 * ShadowLog, and the returned drawables and view lists. SDK state lives in statics
 * (SdkCore.isSetUp, ServerConfig.environment, the ServiceLocator singletons), so freshProcess
 * clears it before each test. Setup also installs a process-wide crash handler, which
 * restoreCrashHandler puts back afterwards.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.core.analytics.Session;
import app.core.analytics.SessionHandler;
import app.core.analytics.error.CrashExceptionHandler;
import app.core.di.ServerConfig;
import app.core.di.ServiceLocator;
import app.core.util.FileUtils;
import app.sdk.core.record.ui.model.ClippedView;
import app.sdk.core.record.ui.model.DrawableEntry;
import app.sdk.core.record.ui.model.ViewFilter;
import app.ui.drawable.DrawableUtilsKt;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * J105-J111: the embedded analytics SDK. J105 launches the app from its manifest; the others drive
 * SdkCore and the drawable helpers on a plain Application, as nothing in the app calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    private final SdkCore core = new SdkCore() {
    };
    /**
     * Saved before each test so that the CrashExceptionHandler installed by setup does not stay
     * the default for later tests.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    // Statics outlive a Robolectric test, unlike a process: start each test as a fresh process.
    @Before
    public void freshProcess() {
        // setup is one-shot (j106); clearing the flag lets each test's setup call take effect as
        // it would in a new process.
        SdkCore.isSetUp = false;
        ServerConfig.environment = null;
        // The open session and the recording flag sit on the ServiceLocator's shared
        // SessionHandler, which j105 and j109 read, so a session left by an earlier test would
        // leak into their checks.
        SessionHandler sessions = ServiceLocator.INSTANCE.getSessionHandler();
        sessions.currentSession = null;
        sessions.recordingState.recording = false;
        // Cleared so that j109's check that events stay empty before setup sees only its own
        // calls.
        ServiceLocator.INSTANCE.getTrackingHandler().events.clear();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void restoreCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences sdkPrefs() {
        return app().getSharedPreferences("SMART_LOOK_SDK", Context.MODE_PRIVATE);
    }

    /**
     * True when any log line under tag begins with start; prefix matching lets messages that go on
     * with details still match.
     */
    private static boolean logged(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith(start));
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void j105_analyticsSetUpAtLaunch() {
        Context app = app(); // launches the manifest's Application
        // The id the test expects as SDK_USER_IDENTIFIER is the Settings.Secure ANDROID_ID or,
        // when that is null, the "deviceId" entry of the default preferences.
        String deviceId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null) {
            deviceId = PreferenceManager.getDefaultSharedPreferences(app).getString("deviceId", null);
        }
        assertEquals("1.5.2-native", sdkPrefs().getString("LAST_KNOWN_SDK_VERSION", null));
        assertEquals("YOUR_SMARTLOOK_API_KEY", sdkPrefs().getString("SDK_API_KEY", null));
        assertNotNull(deviceId);
        assertEquals(deviceId, sdkPrefs().getString("SDK_USER_IDENTIFIER", null));
        assertTrue(ServiceLocator.INSTANCE.getSessionHandler().recordingState.isRecording());
    }

    @Test
    @Config(application = Application.class)
    public void j106_sdkCoreSetup() {
        // Worked trace: "alfa_K" is stored as key "K" with ServerConfig.environment type 0
        // ("beta_B" gives "B" and type 1 in the next test), true turns on GL_SURFACE_CAPTURE, and
        // 5 becomes SDK_FRAME_RATE.
        core.setup("alfa_K", null, true, 5, null, null);
        assertTrue(core.checkSetup());
        assertEquals("1.5.2-native", sdkPrefs().getString("LAST_KNOWN_SDK_VERSION", null));
        assertTrue(sdkPrefs().getBoolean("CONSISTENCY_CHECKED", false));
        assertTrue(sdkPrefs().getBoolean("GL_SURFACE_CAPTURE", false));
        assertEquals("K", sdkPrefs().getString("SDK_API_KEY", null));
        assertEquals(5, sdkPrefs().getInt("SDK_FRAME_RATE", 0));
        assertEquals(0, ServerConfig.environment.type);
        // setup replaces the default uncaught-exception handler, which is why restoreCrashHandler
        // runs after each test.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashExceptionHandler);

        core.setup("beta_L", null, false, 7, null, null); // one-shot: nothing changes
        // The second call's key, frame rate and false capture flag are all ignored.
        assertEquals("K", sdkPrefs().getString("SDK_API_KEY", null));
        assertEquals(5, sdkPrefs().getInt("SDK_FRAME_RATE", 0));
        assertTrue(sdkPrefs().getBoolean("GL_SURFACE_CAPTURE", false));
    }

    @Test
    @Config(application = Application.class)
    public void setup_emptyKeyIsRefused_thenBetaKeyAndBadRateFallBack() {
        // An empty key is logged and refused before anything is written: isSetUp stays false and
        // no SDK version is stored, so the next setup call in the same test still runs.
        core.setup("", null, false, 20, null, null);
        assertTrue(logged("Smartlook", "Smartlook api key cannot be empty!"));
        assertFalse(SdkCore.isSetUp);
        assertNull(sdkPrefs().getString("LAST_KNOWN_SDK_VERSION", null));

        core.setup("beta_B", null, false, 20, null, null);
        assertEquals("B", sdkPrefs().getString("SDK_API_KEY", null));
        assertEquals(1, ServerConfig.environment.type);
        // 20 is refused as a frame rate, logged under tag "b", and replaced by 2, the same rate a
        // null argument yields in the broken-config test.
        assertEquals(2, sdkPrefs().getInt("SDK_FRAME_RATE", 0));
        assertTrue(logged("b", "Framerate has to be in range"));
    }

    @Test
    @Config(application = Application.class)
    public void setup_brokenRecordingConfigWipesPrefsAndFiles() throws Exception {
        // A session folder "s1" under the SDK root whose recording config is not valid JSON, plus
        // stale preferences from an earlier run.
        File config = new File(FileUtils.rootDirectoryPath, "s1/video_images/0/config_raw.txt");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), "{broken".getBytes());
        sdkPrefs().edit().putString("SDK_API_KEY", "old").putInt("SDK_FRAME_RATE", 9).apply();

        core.setup("K2", null, false, null, null, null);
        // The unreadable config makes setup delete the whole session folder and drop the old
        // preferences: the stale rate 9 becomes 2, and the key "K2" is kept as given, having no
        // alfa_ or beta_ prefix.
        assertFalse(new File(FileUtils.rootDirectoryPath, "s1").exists());
        assertEquals("K2", sdkPrefs().getString("SDK_API_KEY", null));
        assertEquals(2, sdkPrefs().getInt("SDK_FRAME_RATE", 0));
        assertTrue(sdkPrefs().getBoolean("CONSISTENCY_CHECKED", false));
    }

    @Test
    @Config(application = Application.class)
    public void j107_renderingMode() {
        // Worked trace: wireframe with option "blueprint" stores the option, native with no option
        // stores "native", and an unknown mode removes the entry altogether.
        core.setRenderingMethod("wireframe", "blueprint");
        assertEquals("blueprint", sdkPrefs().getString("INTERNAL_RENDERING_MODE", null));
        core.setRenderingMethod("native", null);
        assertEquals("native", sdkPrefs().getString("INTERNAL_RENDERING_MODE", null));
        core.setRenderingMethod("foo", null);
        assertFalse(sdkPrefs().contains("INTERNAL_RENDERING_MODE"));

        core.setRenderingMethod("native", null);
        // With SDK_OPTIONS marking the user as not a power user, the change to wireframe is
        // refused and logged, and the earlier "native" stays.
        sdkPrefs().edit().putString("SDK_OPTIONS", "{\"powerUser\":false}").apply();
        core.setRenderingMethod("wireframe", null);
        assertEquals("native", sdkPrefs().getString("INTERNAL_RENDERING_MODE", null));
        assertTrue(logged("Smartlook", "setRenderingMethod(): Only POWER users"));
    }

    @Test
    @Config(application = Application.class)
    public void renderingMode_invalidOptionClears_andRecordingSessionGetsEvent() {
        core.setRenderingMethod("native", null);
        // The "blueprint" option together with native is not accepted, and the stored mode is
        // removed instead of kept.
        core.setRenderingMethod("native", "blueprint");
        assertFalse(sdkPrefs().contains("INTERNAL_RENDERING_MODE"));

        SessionHandler sessions = core.getSessionHandler();
        // Once a session is recording, an accepted change also adds to the current session an
        // event that carries the option, not the mode.
        sessions.startRecording();
        core.setRenderingMethod("wireframe", "icon_blueprint");
        assertEquals(1, sessions.currentSession.renderingModeEvents.size());
        assertEquals("icon_blueprint", sessions.currentSession.renderingModeEvents.get(0).renderingMode);
    }

    @Test
    @Config(application = Application.class)
    public void j108_replayLink() {
        String url = "https://replay.invalid/s/1";
        // getReplayUrl reads sessionUrl from the stored SDK_INIT_RESPONSE JSON, so it is null
        // until that entry exists.
        assertNull(core.getReplayUrl(true)); // nothing stored
        sdkPrefs().edit().putString("SDK_INIT_RESPONSE", "{\"sessionUrl\":\"" + url + "\"}").apply();
        assertEquals(url, core.getReplayUrl(true)); // no session open: unchanged

        long before = System.currentTimeMillis();
        // A session that began 3500 ms before the call adds ?time= with the elapsed milliseconds;
        // if the calls take 2 ms, the value lies between 3500 and 3502, which the bounds below
        // allow.
        core.getSessionHandler().currentSession = new Session(before - 3500);
        String link = core.getReplayUrl(true);
        long elapsed = Long.parseLong(link.substring((url + "?time=").length()));
        assertTrue(link.startsWith(url + "?time="));
        assertTrue(elapsed >= 3500 && elapsed <= 3500 + System.currentTimeMillis() - before);
        // With false the time parameter is left off, even though a session is open.
        assertEquals(url, core.getReplayUrl(false));
    }

    @Test
    @Config(application = Application.class)
    public void j109_eventsAndViewStates() throws Exception {
        JSONObject plan = new JSONObject().put("plan", "month");
        // Both calls come before setup, so they are dropped with a warning and nothing reaches the
        // tracker.
        core.trackEvent("buy", plan);
        core.trackViewState("checkout", "activity", "enter");
        assertTrue(logged("Smartlook", "Smartlook setup not called or failed!"));
        assertTrue(core.getTracker().events.isEmpty());

        // This sets the SDK up and opens a recording session; the event then goes to the tracker
        // and the view state to that session.
        core.setupAndStartRecording("K", null, false, null, null, null);
        core.trackEvent("buy", plan);
        core.trackViewState("checkout", "activity", "enter");
        JSONObject event = core.getTracker().events.get(0);
        assertEquals("buy", event.getString("name"));
        assertEquals("month", event.getJSONObject("properties").getString("plan"));
        JSONObject viewState = core.getSessionHandler().currentSession.viewStates.get(0);
        assertEquals("checkout", viewState.getString("name"));
        assertEquals("enter", viewState.getString("state"));
    }

    @Test
    @Config(application = Application.class)
    public void j110_simplifyDrawables() {
        ColorDrawable red = new ColorDrawable(Color.RED);
        // With true the drawable is copied: a different ColorDrawable object with the same colour.
        List<DrawableEntry> clone = DrawableUtilsKt.getSimplifiedDrawables(red, true);
        assertEquals(1, clone.size());
        assertNotSame(red, clone.get(0).drawable);
        assertEquals(Color.RED, ((ColorDrawable) clone.get(0).drawable).getColor());

        RippleDrawable ripple = new RippleDrawable(ColorStateList.valueOf(Color.GRAY), red, null);
        // A RippleDrawable with false yields no entries at all, though its content layer is red.
        assertTrue(DrawableUtilsKt.getSimplifiedDrawables(ripple, false).isEmpty());

        Bitmap blue = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        // A solid 4x4 bitmap is reduced to a ColorDrawable of that single colour.
        List<DrawableEntry> solid = DrawableUtilsKt.getSimplifiedDrawables(new BitmapDrawable(app().getResources(), blue), false);
        assertEquals(1, solid.size());
        assertEquals(Color.BLUE, ((ColorDrawable) solid.get(0).drawable).getColor());
    }

    @Test
    @Config(application = Application.class)
    public void simplify_layersGiveTopEntryOfEachLayerBottomFirst() {
        LayerDrawable layers = new LayerDrawable(new Drawable[]{new ColorDrawable(Color.RED), new ColorDrawable(Color.GREEN)});
        // Each layer gives one entry, in layer order, so the bottom red layer comes first; the
        // second entry carries that layer's gravity from the LayerDrawable.
        List<DrawableEntry> entries = DrawableUtilsKt.getSimplifiedDrawables(layers, false);
        assertEquals(2, entries.size());
        assertEquals(Color.RED, ((ColorDrawable) entries.get(0).drawable).getColor());
        assertEquals(Color.GREEN, ((ColorDrawable) entries.get(1).drawable).getColor());
        assertEquals(Integer.valueOf(layers.getLayerGravity(1)), entries.get(1).gravity);
    }

    private static final ViewFilter KEEP_ALL = new ViewFilter() {
        @Override
        public boolean isExcluded(View view) {
            return false;
        }

        @Override
        public boolean isChildrenExcluded(View view) {
            return false;
        }
    };

    // A 100x100 frame on screen holding TextViews at {left, top, right, bottom, visibility}.
    private static FrameLayout frameWith(int[]... children) {
        // A started activity gives the frame a window, so the layout pass below assigns real
        // screen positions.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        for (int[] c : children) {
            // Each row {left, top, right, bottom, visibility} becomes a size plus top-left
            // margins; {0, 30, 50, 50} gives a 50x20 view at (0, 30).
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(c[2] - c[0], c[3] - c[1]);
            params.setMargins(c[0], c[1], 0, 0);
            TextView child = new TextView(activity);
            child.setVisibility(c[4]);
            frame.addView(child, params);
        }
        activity.setContentView(frame, new ViewGroup.LayoutParams(100, 100));
        // Running the main looper lets measure and layout finish before the test reads positions.
        shadowOf(Looper.getMainLooper()).idle();
        return frame;
    }

    @Test
    @Config(application = Application.class)
    public void j111_visibleViewsAndIcons() {
        FrameLayout frame = frameWith(new int[]{0, 0, 50, 20, View.VISIBLE}, new int[]{0, 30, 50, 50, View.VISIBLE}, new int[]{0, 60, 50, 80, View.GONE});
        List<ClippedView> visible = new ArrayList<>();
        // A clip rect far larger than the screen, so nothing is cut off by it.
        DrawableUtilsKt.collectVisible(frame, visible, new Rect(0, 0, 10000, 10000), KEEP_ALL);
        // Three entries come out of the frame and its three children, and the frame is first.
        assertEquals(3, visible.size());
        assertEquals(frame, visible.get(0).view);

        Drawable icon = DrawableUtilsKt.getIcon(new Switch(app()));
        // For a Switch, getIcon returns a drawable created from the SDK's switch icon resource;
        // for a plain View it returns null.
        assertEquals(com.smartlook.sdk.smartlook.R.drawable.smartlook_ic_switch, shadowOf(icon).getCreatedFromResId());
        assertNull(DrawableUtilsKt.getIcon(new View(app())));
    }

    @Test
    @Config(application = Application.class)
    public void iconsOfSubclassesComeBeforeTheirSuperclasses() {
        // Chip and FloatingActionButton are built on the app's AppTheme, as Material components
        // check for a Material theme when created.
        android.content.Context material = new android.view.ContextThemeWrapper(app(), com.talvovio.ipcamerarecorder.R.style.AppTheme);
        // RatingBar is a ProgressBar, Chip a CheckBox and FloatingActionButton an ImageButton, yet
        // each gets its own icon, so getIcon has to match the most specific class first.
        assertEquals(com.smartlook.sdk.smartlook.R.drawable.smartlook_ic_rating_bar,
            shadowOf(DrawableUtilsKt.getIcon(new android.widget.RatingBar(app()))).getCreatedFromResId());
        assertEquals(com.smartlook.sdk.smartlook.R.drawable.smartlook_ic_chip,
            shadowOf(DrawableUtilsKt.getIcon(new com.google.android.material.chip.Chip(material))).getCreatedFromResId());
        assertEquals(com.smartlook.sdk.smartlook.R.drawable.smartlook_ic_fab,
            shadowOf(DrawableUtilsKt.getIcon(new com.google.android.material.floatingactionbutton.FloatingActionButton(material))).getCreatedFromResId());
    }

    @Test
    @Config(application = Application.class)
    public void collectVisible_clipsToParentAndSkipsWhatIsOutside() {
        FrameLayout frame = frameWith(new int[]{40, 40, 90, 90, View.VISIBLE}, new int[]{60, 60, 90, 90, View.VISIBLE});
        int[] at = new int[2];
        // collectVisible works in screen coordinates, so the expected rects are offset by the
        // frame's place on screen.
        frame.getLocationOnScreen(at);
        List<ClippedView> visible = new ArrayList<>();
        // The clip covers only the frame's top-left 50x50.
        DrawableUtilsKt.collectVisible(frame, visible, new Rect(at[0], at[1], at[0] + 50, at[1] + 50), KEEP_ALL);
        // The frame and the first child; the second child starts at (60, 60), wholly outside the
        // clip, and is skipped.
        assertEquals(2, visible.size());
        // Worked trace: measured from the frame's corner, the first child's full rect is (40,
        // 40)-(90, 90), and its visible part is that rect cut to the clip, (40, 40)-(50, 50).
        assertEquals(new Rect(at[0] + 40, at[1] + 40, at[0] + 90, at[1] + 90), visible.get(1).viewRect);
        assertEquals(new Rect(at[0] + 40, at[1] + 40, at[0] + 50, at[1] + 50), visible.get(1).visibleRect);
    }
}
