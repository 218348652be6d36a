/*
 * Runs process start, the main activity's shell and the onboarding screens under Robolectric. Each
 * test seeds app state through AppTestSupport and ShadowIpCameraRecorderApp: terms, account,
 * cameras, first run, pairing and web API answers. It then launches an activity and checks the
 * next started activity or service, the visible texts and dialogs, and the calls recorded into the
 * app. Flows are chained: a click queues an intent, nextStarted reads it and follow launches the
 * screen it names, so each assertion reads its own step. idleMs is used where results arrive with
 * the timed status poll; idle is used where queued work only needs to finish.
 */
package com.talvovio.ipcamerarecorder;

import static com.talvovio.ipcamerarecorder.AppTestSupport.EMAIL;
import static com.talvovio.ipcamerarecorder.AppTestSupport.PASSWORD;
import static com.talvovio.ipcamerarecorder.AppTestSupport.click;
import static com.talvovio.ipcamerarecorder.AppTestSupport.clickDialogButton;
import static com.talvovio.ipcamerarecorder.AppTestSupport.dialogTexts;
import static com.talvovio.ipcamerarecorder.AppTestSupport.follow;
import static com.talvovio.ipcamerarecorder.AppTestSupport.idle;
import static com.talvovio.ipcamerarecorder.AppTestSupport.idleMs;
import static com.talvovio.ipcamerarecorder.AppTestSupport.launch;
import static com.talvovio.ipcamerarecorder.AppTestSupport.launchMain;
import static com.talvovio.ipcamerarecorder.AppTestSupport.nextStarted;
import static com.talvovio.ipcamerarecorder.AppTestSupport.string;
import static com.talvovio.ipcamerarecorder.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import app.ui.CameraListCallback;
import app.ui.CameraListFragment;
import app.ui.GroupListFragment;
import app.ui.MoreFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

/** J1-J19: process start, the main shell and onboarding. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Fragment page(MainActivity main) {
        // The fragment in main_frame_layout is the bottom-navigation page on screen, so its type
        // tells which tab is active.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_frame_layout);
    }

    /** A type-4 camera of this phone (back lens 1280x720), saved as AddInternalCameraActivity does. */
    private static void ownPhoneCamera() {
        IpCameraRecorderApp.addInternalCamera(1280, 720, 5, -1, 1);
        // Reloads the seeded state so screens launched afterwards see the new camera.
        AppTestSupport.refresh();
    }

    // ---------------------------------------------------------------- 1. start & main shell

    @Test
    public void j01_bootstrap() {
        // F0, no ANDROID_ID: the Application's onCreate ran before the test
        String id = PreferenceManager.getDefaultSharedPreferences(app()).getString("deviceId", null);
        // With no ANDROID_ID, the device id is generated as lowercase hex, stored in default
        // preferences under deviceId, and mirrored in the static field.
        assertTrue(id.matches("[0-9a-f]+"));
        assertEquals(id, IpCameraRecorderApp.deviceId);
        // argsOf lists argument arrays in call order, so get(0) is the setEnvironment call made
        // during start-up.
        Object[] env = ShadowIpCameraRecorderApp.argsOf("setEnvironment").get(0);
        assertEquals(false, env[0]);
        assertEquals(id, env[1]);
        assertEquals("1.6.0", env[5]);
        assertEquals(102, env[6]);
        List<String> calls = ShadowIpCameraRecorderApp.calls();
        assertTrue(calls.contains("webApiLogEvent(1, \"\")"));
        // Start-up loads the camera set with (1, 0, -1), the same query j09 expects once
        // permissions are settled.
        assertTrue(calls.contains("getCameraSet(1, 0, -1)"));
        assertEquals(1, ShadowIpCameraRecorderApp.count("setAppDataPath"));
        assertEquals("en", IpCameraRecorderApp.getGlobalConfig().language);
    }

    @Test
    public void j02_autostartService() {
        AppTestSupport.signedInWithCameras();
        GlobalConfig config = IpCameraRecorderApp.getGlobalConfig();
        config.runInBackground = true;
        IpCameraRecorderApp.setGlobalConfig(config);
        app().onCreate(); // the next process start
        // Signed in with cameras and runInBackground set, a process start launches MainService.
        assertEquals(MainService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        ShadowIpCameraRecorderApp.seedFirstRun(true);
        app().onCreate();
        // On a first run the same settings start no service.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void noServiceWhenSignedOutWithoutLocalRecording() {
        AppTestSupport.termsAccepted();
        GlobalConfig config = IpCameraRecorderApp.getGlobalConfig();
        config.runInBackground = true;
        IpCameraRecorderApp.setGlobalConfig(config);
        app().onCreate();
        // Signed out, runInBackground alone starts nothing; once local recording is seeded, the
        // next start launches the service.
        assertNull(shadowOf(app()).getNextStartedService());
        ShadowIpCameraRecorderApp.seedLocalRecording(true);
        app().onCreate();
        assertNotNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void j03_statusPollEffects() {
        AppTestSupport.termsAccepted();
        ShadowIpCameraRecorderApp.seedFirstRun(false);
        ShadowIpCameraRecorderApp.seedAccount(EMAIL, PASSWORD);
        MainActivity main = launchMain();
        // The sign-in chooser opened on top of main is consumed so later checks read only what the
        // poll causes.
        nextStarted(main); // the sign-in chooser
        View bar = main.findViewById(R.id.backgroundProgressBar);
        ShadowIpCameraRecorderApp.clearCalls();

        IpCameraRecorderApp.webApiLogin(EMAIL, PASSWORD);
        ShadowIpCameraRecorderApp.seedBackgroundProgress(true);
        idleMs(1000);
        assertEquals(string(R.string.logged_in_as) + " " + EMAIL, AppTestSupport.lastToast());
        // After the login, one second of polling shows the signed-in toast and makes the
        // background progress bar visible while progress is reported.
        assertEquals(View.VISIBLE, bar.getVisibility());

        ShadowIpCameraRecorderApp.seedBackgroundProgress(false);
        idleMs(1000);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(0, ShadowIpCameraRecorderApp.count("setEnergyStatus")); // sent at start
        // The energy status was sent at start, so the poll skips it; moving the last update back
        // by 61000 ms puts it over a minute old, and the next poll sends exactly one.
        IpCameraRecorderApp.lastEnergyUpdate -= 61000; // a minute later
        idleMs(1000);
        assertEquals(1, ShadowIpCameraRecorderApp.count("setEnergyStatus"));
    }

    @Test
    public void j04_reloadOnConfigFieldChange() {
        AppTestSupport.signedInWithCameras();
        MainActivity main = launchMain();
        final List<IpCamera[]> loaded = new ArrayList<>();
        IpCameraRecorderApp.addOperationListener(new CameraListCallback() {
            @Override
            public void onCamerasLoaded(IpCamera[] cameras) {
                loaded.add(cameras);
            }
        });
        IpCameraRecorderApp.setCameraName(AppTestSupport.door, "Porch");
        idleMs(1000);
        // Renaming one camera must reload the camera list exactly once within a second, and the
        // shown list must carry the new name.
        assertEquals(1, loaded.size());
        assertEquals("Porch", IpCameraRecorderApp.findCameraById(AppTestSupport.door).name);
        assertTrue(texts(main).contains("Porch"));
    }

    @Test
    public void j05_relaunchOnConfigStructChange() {
        AppTestSupport.signedInWithCameras();
        MainActivity main = launchMain();
        ShadowIpCameraRecorderApp.clearCalls();
        ShadowIpCameraRecorderApp.seedConfigStructChanged();
        idleMs(1000);
        // A structural config change rereads the global config once and relaunches MainActivity
        // with CLEAR_TOP; exactly one activity is started.
        assertEquals(1, ShadowIpCameraRecorderApp.count("getGlobalConfig"));
        Intent relaunch = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void j06_shellNavigation() {
        AppTestSupport.signedInWithCameras();
        MainActivity main = launchMain();
        assertEquals(string(R.string.all_cameras_title), main.getTitle().toString());
        assertTrue(page(main) instanceof CameraListFragment);
        click(main, R.id.bottom_action_groups);
        assertTrue(page(main) instanceof GroupListFragment);
        click(main, R.id.bottom_action_more);
        assertTrue(page(main) instanceof MoreFragment);
        main.onBackPressed();
        idle();
        // Back from the More page returns to the cameras page, not the previously visited Groups
        // page, and the bottom bar selection follows it.
        assertTrue(page(main) instanceof CameraListFragment);
        assertEquals(R.id.bottom_action_cameras, main.bottomNavigation.getSelectedItemId());
        main.onBackPressed();
        // Back on the cameras page finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void j07_offlineBanner() {
        AppTestSupport.signedInWithCameras();
        MainActivity main = launchMain();
        View banner = main.findViewById(R.id.messageLayout);
        main.sendBroadcast(AppTestSupport.networkState(true));
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        main.sendBroadcast(AppTestSupport.networkState(false)); // the phone's Wi-Fi drops
        idle();
        // A connected network broadcast hides the offline banner, and a disconnected one shows it.
        assertEquals(View.VISIBLE, banner.getVisibility());
        click(main, R.id.closeImageButton);
        assertEquals(View.GONE, banner.getVisibility());
        // The close button hides the banner, and the app-wide offline flag reads false afterwards.
        assertFalse(IpCameraRecorderApp.offline);
    }

    @Test
    public void j08_unreadBadge() {
        AppTestSupport.signedInWithCameras();
        MainActivity main = launchMain();
        for (int i = 0; i < 3; i++)
            AppTestSupport.push("type", "new_message", "title", "Support", "body", "Hi");
        View more = main.findViewById(R.id.bottom_action_more);
        // Three message pushes show a badge of "3" on the More tab.
        assertEquals("3", ((TextView) more.findViewById(R.id.badge)).getText().toString());
        main.onNewIntent(tap("new_message", null)); // the notification opens the conversation, which is read
        follow(main, MessageActivity.class);
        idleMs(300);
        // Once the conversation has opened and been read, the badge view is removed, not just
        // hidden.
        assertNull(more.findViewById(R.id.badge));
    }

    @Test
    public void j09_phoneCameraPermissions() {
        AppTestSupport.signedInWithCameras();
        ownPhoneCamera();
        MainActivity main = launchMain();
        // A phone camera in the set makes launch explain the camera permission first; the positive
        // button then requests CAMERA.
        assertTrue(dialogTexts().contains(string(R.string.internal_camera_permission_info)));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
            new int[]{PackageManager.PERMISSION_GRANTED});
        // With CAMERA granted, the app goes on to the system screen for drawing over other apps.
        Intent overlay = nextStarted(main);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        ShadowIpCameraRecorderApp.clearCalls();
        shadowOf(main).receiveResult(overlay, 0, null);
        idleMs(100);
        assertNull(IpCameraRecorderApp.progressDialog);
        // Returning from that screen with overlays allowed leaves no progress dialog and reloads
        // the camera set.
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("getCameraSet(1, 0, -1)"));
    }

    @Test
    public void j10_foregroundAndBackground() {
        AppTestSupport.signedInWithCameras();
        // Initializing ProcessLifecycleOwner is what delivers process-level start and stop to
        // AppLifecycleObserver; without it isInForeground never changes.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertTrue(AppLifecycleObserver.isInForeground());
        ShadowIpCameraRecorderApp.clearCalls();
        main.pause().stop();
        // ProcessLifecycleOwner dispatches the stop after a delay, which the 1000 ms wait covers.
        idleMs(1000);
        assertFalse(AppLifecycleObserver.isInForeground());
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("webApiLogEvent(3, \"\")"));
        // Going to the background logs event 3 and reports app status with false as its second
        // argument; returning logs event 2 and reports true.
        assertEquals(false, ShadowIpCameraRecorderApp.argsOf("setAppStatus").get(0)[1]);
        ShadowIpCameraRecorderApp.clearCalls();
        main.start().resume();
        idle();
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("webApiLogEvent(2, \"\")"));
        assertEquals(true, ShadowIpCameraRecorderApp.argsOf("setAppStatus").get(0)[1]);
    }

    /**
     * Builds what a notification tap delivers: the push type, a camera id that may be null, and
     * the timestamp 1700000000000 as a string.
     */
    private static Intent tap(String type, String cameraId) {
        return new Intent(app(), MainActivity.class).putExtra("type", type)
            .putExtra("camera_id", cameraId).putExtra("timestamp", "1700000000000");
    }

    @Test
    public void j11_notificationTap() {
        AppTestSupport.signedInWithCameras();
        MainActivity main = launch(MainActivity.class, tap("event_recorded", "" + AppTestSupport.door));
        Intent camera = nextStarted(main);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(AppTestSupport.door, camera.getIntExtra("CAMERA_ID", -1));
        // event_recorded opens the camera at the tapped time: the timestamp string arrives as the
        // long POSITION_MS 1700000000000.
        assertEquals(1700000000000L, camera.getLongExtra("POSITION_MS", -1));

        main.onNewIntent(tap("new_message", null));
        assertEquals(MessageActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        main.onNewIntent(tap("motion_detected", "99"));
        // motion_detected for camera 99 opens nothing.
        assertNull(nextStarted(main));

        ActivityController<MainActivity> rotated = Robolectric.buildActivity(MainActivity.class, tap("new_message", null)).setup();
        assertEquals(MessageActivity.class.getName(), nextStarted(rotated.get()).getComponent().getClassName());
        rotated.recreate();
        // The tap intent is acted on once, so recreating the activity, as on rotation, must not
        // reopen the conversation.
        assertNull("a recreated screen opens nothing again", nextStarted(rotated.get()));
    }

    @Test
    public void notificationTapIgnoredWhenSignedOut() {
        AppTestSupport.termsAccepted();
        MainActivity main = launch(MainActivity.class, tap("new_message", null));
        assertEquals(SignInUpActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Signed out, the app opens only sign-in; the tap's message screen is never started.
        assertNull(nextStarted(main));
    }

    // ---------------------------------------------------------------- 2. onboarding

    @Test
    public void j12_acceptTerms() {
        MainActivity main = launchMain();
        WelcomeActivity welcome = follow(main, WelcomeActivity.class);
        assertTrue(texts(welcome).contains(string(R.string.agree_and_continue)));
        welcome.onBackPressed();
        // Back on the terms screen does not leave it, so terms cannot be skipped.
        assertFalse(welcome.isFinishing());
        click(welcome, R.id.agreeAndContinueButton);
        assertTrue(IpCameraRecorderApp.getGlobalConfig().termsAccepted);
        assertEquals(NewUserActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
        // Agreeing stores termsAccepted, opens the new-user choice and finishes the welcome screen
        // so back cannot return to it.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void acceptTermsAfterFirstRunGoesToSignIn() {
        ShadowIpCameraRecorderApp.seedFirstRun(false);
        AppTestSupport.refresh();
        WelcomeActivity welcome = launch(WelcomeActivity.class, null);
        click(welcome, R.id.agreeAndContinueButton);
        // When it is not the first run, agreeing goes straight to sign-in instead.
        assertEquals(SignInUpActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
    }

    private static NewUserActivity newUser() {
        // Seeds accepted terms so launching main moves on to the new-user screen, which follow
        // launches and returns.
        GlobalConfig config = IpCameraRecorderApp.getGlobalConfig();
        config.termsAccepted = true;
        ShadowIpCameraRecorderApp.seedConfig(config);
        AppTestSupport.refresh();
        return follow(launchMain(), NewUserActivity.class);
    }

    @Test
    public void j13_newOrExistingUser() {
        NewUserActivity newUser = newUser();
        click(newUser, R.id.haveAccountButton);
        assertEquals(LoginActivity.class.getName(), nextStarted(newUser).getComponent().getClassName());
        click(newUser, R.id.newUserButton);
        assertEquals(UseCaseActivity.class.getName(), nextStarted(newUser).getComponent().getClassName());
        // Only choosing to be a new user finishes this screen.
        assertTrue(newUser.isFinishing());
    }

    @Test
    public void j14_loginFromPairedPhone() {
        ShadowIpCameraRecorderApp.seedAccount(EMAIL, PASSWORD);
        ShadowIpCameraRecorderApp.seedPairing("Anna's phone", EMAIL, PASSWORD, 1);
        NewUserActivity newUser = newUser();
        // A seeded pairing shows the paired phone's name in a dialog; accepting signs in with the
        // paired credentials.
        assertTrue(dialogTexts().contains("Anna's phone"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("webApiLogin(\"" + EMAIL + "\", \"" + PASSWORD + "\")"));
        assertNotNull(IpCameraRecorderApp.progressDialog);
        idleMs(1000);
        // the sign-in result closes the progress and opens the main screen
        assertNull(IpCameraRecorderApp.progressDialog);
        assertTrue(IpCameraRecorderApp.currentWebApiStatus().signedIn);
        assertEquals(MainActivity.class.getName(), nextStarted(newUser).getComponent().getClassName());
    }

    @Test
    public void pairedPhoneLoginFailureShowsError() {
        ShadowIpCameraRecorderApp.seedPairing("Anna's phone", EMAIL, "wrong", 1);
        // The seeded web API answer 107 comes back as the sign-in result, and its error text must
        // appear in a dialog once the progress closes.
        ShadowIpCameraRecorderApp.seedWebApiAnswer(107);
        newUser();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        idleMs(1000);
        assertNull(IpCameraRecorderApp.progressDialog);
        assertTrue(dialogTexts().contains(IpCameraRecorderApp.getErrorStr(107)));
    }

    @Test
    public void pairedPhoneWithoutAccountOpensQrOrLogin() {
        ShadowIpCameraRecorderApp.seedPairing("Anna's phone", "", "", 1);
        NewUserActivity newUser = newUser();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The first pairing seeded here (no credentials, last argument 1) leads to the QR sign-in.
        assertEquals(LoginQRCodeActivity.class.getName(), nextStarted(newUser).getComponent().getClassName());
        ShadowIpCameraRecorderApp.seedPairing("Anna's phone", EMAIL, PASSWORD, 0);
        newUser = launch(NewUserActivity.class, null);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The second pairing (credentials present, last argument 0) leads to the normal sign-in.
        assertEquals(LoginActivity.class.getName(), nextStarted(newUser).getComponent().getClassName());
    }

    @Test
    public void j15_useCase() {
        UseCaseActivity useCase = launch(UseCaseActivity.class, null);
        click(useCase, R.id.useInternalCameraButton);
        Intent next = nextStarted(useCase);
        assertEquals(AddInternalCameraActivity.class.getName(), next.getComponent().getClassName());
        // Both camera paths carry REGISTER_ON_FINISH so the flow ends in registration; the IP
        // camera path also passes ADD_CAMERA_MODE 1.
        assertTrue(next.getBooleanExtra("REGISTER_ON_FINISH", false));
        click(useCase, R.id.useIpCamerasButton);
        next = nextStarted(useCase);
        assertEquals(DiscoveredCameraListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("REGISTER_ON_FINISH", false));
        assertEquals(1, next.getIntExtra("ADD_CAMERA_MODE", 0));
        click(useCase, R.id.haveAccountButton);
        assertEquals(LoginActivity.class.getName(), nextStarted(useCase).getComponent().getClassName());
        useCase.onBackPressed();
        // Back on the use-case screen does not leave it.
        assertFalse(useCase.isFinishing());
    }

    private static RegisterActivity register() {
        // REGISTER_ON_FINISH marks registration as the end of onboarding, which the dialogs
        // checked below depend on.
        return launch(RegisterActivity.class,
            new Intent(app(), RegisterActivity.class).putExtra("REGISTER_ON_FINISH", true));
    }

    @Test
    public void j16_registerPromptAndUndo() {
        AppTestSupport.termsAccepted();
        int door = AppTestSupport.savedCamera("Door");
        int yard = AppTestSupport.savedCamera("Yard");
        RegisterActivity register = register();
        // With saved cameras, registration opens with the almost-ready dialog.
        assertTrue(dialogTexts().contains(string(R.string.almost_ready)));
        register.onBackPressed();
        List<String> calls = ShadowIpCameraRecorderApp.calls();
        assertTrue(calls.contains("removeCamera(" + door + ")"));
        // Backing out of registration removes each camera saved during onboarding.
        assertTrue(calls.contains("removeCamera(" + yard + ")"));
        assertEquals(0, IpCameraRecorderApp.getCameraSet(1, 0, -1).length);
        register();
        // Reopened with no cameras left, registration reports that none were found.
        assertTrue(dialogTexts().contains(string(R.string.cameras_not_found)));
    }

    private static void signUp(RegisterActivity register) {
        ((TextView) register.findViewById(R.id.emailEditText)).setText("new@example.com");
        ((TextView) register.findViewById(R.id.passwordEditText)).setText(PASSWORD);
        click(register, R.id.signUpEmail);
        // The sign-up answer is handled on the timed poll, so one second passes before checking
        // its effects.
        idleMs(1000);
    }

    @Test
    public void j17_finishOnboarding() {
        AppTestSupport.termsAccepted();
        ShadowIpCameraRecorderApp.seedFirstRun(true);
        GlobalConfig config = IpCameraRecorderApp.getGlobalConfig();
        config.runInBackground = true;
        IpCameraRecorderApp.setGlobalConfig(config);
        ownPhoneCamera();
        AppTestSupport.refresh();
        RegisterActivity register = register();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        signUp(register);
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("webApiRegister(\"new@example.com\", \"" + PASSWORD + "\")"));
        assertEquals(MainService.class.getName(), shadowOf(register).getNextStartedService().getComponent().getClassName());
        // After sign-up on a first run with a phone camera and runInBackground, MainService starts
        // and the intro tutorial opens.
        assertEquals(IntroActivity.class.getName(), nextStarted(register).getComponent().getClassName());

        // the next launch goes straight to the camera list
        AppTestSupport.refresh();
        MainActivity main = launchMain();
        // Onboarding is complete, so nothing is started on top of main and the cameras page shows.
        assertNull(nextStarted(main));
        assertTrue(page(main) instanceof CameraListFragment);
    }

    @Test
    public void registeringWithIpCamerasReturnsToMain() {
        AppTestSupport.termsAccepted();
        AppTestSupport.savedCamera("Door");
        AppTestSupport.savedCamera("Yard");
        MainActivity main = launchMain();
        RegisterActivity register = register();
        signUp(register);
        Intent relaunch = shadowOf(register).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        // With only IP cameras, sign-up returns to the existing main screen with CLEAR_TOP instead
        // of opening the intro.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNotNull(main);
    }

    @Test
    public void j18_introTutorial() {
        AppTestSupport.signedInWithCameras();
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        IntroActivity intro = controller.get();
        idleMs(100);
        // Opening the intro sets GUI state 1, and pausing it sets 0.
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("setGuiState(1)"));
        View skip = intro.findViewById(R.id.skipTutorialButton);
        assertEquals(View.GONE, skip.getVisibility());
        idleMs(15000);
        // The skip button stays hidden until the tutorial has played; after 15000 ms the black
        // cover is gone, the video plays from the app's raw tutorial resource, and skip shows.
        assertEquals(View.GONE, intro.findViewById(R.id.blackView).getVisibility());
        assertEquals("android.resource://" + intro.getPackageName() + "/" + R.raw.tutorial,
            shadowOf((android.widget.VideoView) intro.findViewById(R.id.tutorialVideoView)).getVideoURIString());
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        idle();
        assertEquals(1, intro.viewPager.getCurrentItem());
        intro.onBackPressed();
        // Skip moves to page 1; back there returns to page 0 instead of leaving.
        assertEquals(0, intro.viewPager.getCurrentItem());
        controller.recreate(); // a rotation: the pager's pages are the restored ones
        idleMs(15000);
        // After recreation the pager uses its restored pages, and the skip button must still
        // appear once the tutorial time has passed.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.skipTutorialButton).getVisibility());
        controller.pause();
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("setGuiState(0)"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void j19_introQrPage() throws Exception {
        AppTestSupport.signedInWithCameras();
        launchMain();
        IntroActivity intro = launch(IntroActivity.class, null);
        intro.viewPager.setCurrentItem(1);
        idle();
        ImageView qr = intro.findViewById(R.id.qrCodeImageView);
        // NATIVE graphics gives the QR bitmap real pixels; it must decode to the email and
        // password joined by "|".
        assertEquals(EMAIL + "|" + PASSWORD, AccountTest.decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        click(intro, R.id.skipButton);
        Intent main = nextStarted(intro);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Skip leaves the intro for main with CLEAR_TOP, so the onboarding screens below it are
        // cleared.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
