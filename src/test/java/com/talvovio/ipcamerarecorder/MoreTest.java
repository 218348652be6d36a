/*
 * Robolectric tests drive the app from its bottom bar into the More tab and its sub-screens, then
 * assert on views, on the intents each screen starts and on the calls ShadowIpCameraRecorderApp
 * records. more() launches MainActivity into the main field, which rows() and tapRow() read, so
 * more() must run before either. settings() and messages() chain more(), a row tap and follow() to
 * reach the next activity. choose() and enter() act on whatever AppTestSupport.dialog() returns
 * after a preference click, so the preference's dialog must be the current one. lastSavedConfig()
 * reads the argument of the newest setGlobalConfig call.
 */
package com.talvovio.ipcamerarecorder;

import static com.talvovio.ipcamerarecorder.AppTestSupport.click;
import static com.talvovio.ipcamerarecorder.AppTestSupport.dialogTexts;
import static com.talvovio.ipcamerarecorder.AppTestSupport.follow;
import static com.talvovio.ipcamerarecorder.AppTestSupport.idle;
import static com.talvovio.ipcamerarecorder.AppTestSupport.idleMs;
import static com.talvovio.ipcamerarecorder.AppTestSupport.nextStarted;
import static com.talvovio.ipcamerarecorder.AppTestSupport.string;
import static com.talvovio.ipcamerarecorder.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.StatusTextHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** J83-J95: the More page, contact and messages, settings, the log screen and the web panel. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    /**
     * Set by more() and read by rows(), tapRow() and the tests; it stays null until more() has
     * run.
     */
    private MainActivity main;

    @After
    public void tearDown() {
        // Statics of the app that the engine reset does not cover.
        StatusTextHolder.textView = null;
        // A count left here would show as a badge on the Contact row and break the exact row lists
        // that j83 and j86 assert.
        MessageActivity.unreadMessageCount = 0;
    }

    /** Launches the app and opens the More tab. */
    private MainActivity more() {
        main = AppTestSupport.launchMain();
        click(main, R.id.bottom_action_more);
        return main;
    }

    /** The rows of the More menu as shown: title, then the badge if one shows. */
    private List<String> rows() {
        ListView list = main.findViewById(R.id.moreListView);
        List<String> out = new ArrayList<>();
        // Each row is built fresh from the adapter with a null convert view, and its texts are
        // joined by spaces. A Contact row with two unread messages therefore reads as the title, a
        // space and 2, which is what j87 looks for.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
        return out;
    }

    private void tapRow(int titleId) {
        ListView list = main.findViewById(R.id.moreListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Only the R.id.text view is compared, so a badge beside the title does not stop the
            // match.
            if (((TextView) row.findViewById(R.id.text)).getText().toString().equals(string(titleId))) {
                // The click goes to the list's item listener for position i, and idle() runs what
                // that click posted before the method returns.
                list.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        // A missing row fails with the rows actually shown, for example when the signed-out menu
        // is up and Logout or Pair is asked for.
        throw new AssertionError("no row " + string(titleId) + " in " + rows());
    }

    private SettingsActivity settings() {
        more();
        tapRow(R.string.menu_settings);
        // Returns the SettingsActivity that the Settings row tap started from main.
        return follow(main, SettingsActivity.class);
    }

    /** Picks entry `index` of a list preference in its dialog. */
    private static void choose(PreferenceFragmentCompat fragment, String key, int index) {
        // Clicking the preference opens its list dialog, and the item click selects entry index,
        // counted from 0. Index 1 is therefore the second entry.
        fragment.findPreference(key).performClick();
        idle();
        ((AlertDialog) AppTestSupport.dialog()).getListView().performItemClick(null, index, index);
        idle();
    }

    /** Types text into an edit-text preference's dialog and presses OK. */
    private static void enter(PreferenceFragmentCompat fragment, String key, String text) {
        fragment.findPreference(key).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) AppTestSupport.dialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static GlobalConfig lastSavedConfig() {
        List<Object[]> saved = ShadowIpCameraRecorderApp.argsOf("setGlobalConfig");
        // Only the newest saved GlobalConfig is returned when one test saves several times. With
        // no setGlobalConfig call, get(-1) throws.
        return (GlobalConfig) saved.get(saved.size() - 1)[0];
    }

    @Test
    public void j83_headerAndMenu() {
        AppTestSupport.signedInWithCameras();
        more();
        assertTrue(texts(main).contains(AppTestSupport.EMAIL));
        // Signed in, the first row is Logout and Pair is listed. The signed-out list in j86 has
        // Login first and no Pair.
        assertEquals(List.of(string(R.string.menu_logout), string(R.string.menu_settings), string(R.string.menu_pair),
            string(R.string.menu_buy), string(R.string.menu_contact), string(R.string.menu_panel),
            string(R.string.menu_log)), rows());
    }

    @Test
    public void j84_deviceRole() {
        AppTestSupport.signedInWithCameras();
        more();
        click(main, R.id.viewerButton);
        // Checks both the value handed to setGlobalConfig and the one the app now reports.
        assertEquals(2, lastSavedConfig().deviceRole);
        assertEquals(2, IpCameraRecorderApp.getGlobalConfig().deviceRole);
        assertFalse(main.findViewById(R.id.viewerButton).isEnabled());
        assertTrue(main.findViewById(R.id.testButton).isEnabled());

        // The camera list: Archive and back to Live keeps add-camera hidden from a viewer.
        click(main, R.id.bottom_action_cameras);
        // Tab 1 and then tab 0 go to the second tab and back to the first. After that path, a
        // viewer must still not see the add-camera item.
        for (int tab : new int[]{1, 0})
            ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(tab).view.performClick();
        idle();
        assertFalse(CameraListTest.menu(main).findItem(R.id.action_search_camera).isVisible());
    }

    @Test
    public void j85_developerOverlay() throws Exception {
        AppTestSupport.signedInWithCameras();
        more();
        // Ten logo taps in a row. Without the overlay permission, they only raise a toast and open
        // the overlay permission settings, and no status view is created.
        for (int i = 0; i < 10; i++)
            click(main, R.id.logoImageView);
        assertEquals("Display on other app permission is required!", AppTestSupport.lastToast());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted(main).getAction());
        assertNull(StatusTextHolder.textView);

        ShadowSettings.setCanDrawOverlays(true);
        // The seeded usage figures are the ones the overlay is expected to print.
        ShadowIpCameraRecorderApp.seedUsage(12, 80);
        Thread.sleep(600); // a pause resets the tap count
        for (int i = 0; i < 10; i++)
            click(main, R.id.logoImageView);
        // Gives the overlay 400 ms to put up its first text.
        idleMs(400);
        assertEquals("CPU: 12%, MEM: 80 MB", StatusTextHolder.textView.getText().toString());
    }

    @Test
    public void j86_contactSignedOut() {
        // Terms are accepted but nobody is signed in, so Contact offers a dialog instead of the
        // conversation.
        AppTestSupport.termsAccepted();
        more();
        assertTrue(texts(main).contains(string(R.string.not_logged_in)));
        assertEquals(List.of(string(R.string.menu_login), string(R.string.menu_settings), string(R.string.menu_buy),
            string(R.string.menu_contact), string(R.string.menu_panel), string(R.string.menu_log)), rows());
        tapRow(R.string.menu_contact);
        assertTrue(dialogTexts().contains(string(R.string.contact_us_message)));
        AppTestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The started intent carries the mail intent in EXTRA_INTENT, the way a chooser does.
        Intent mail = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@vendor.example", mail.getDataString());

        tapRow(R.string.menu_contact);
        // The negative button sends a report instead of opening a plain mail. It is an ACTION_SEND
        // email with the log attached.
        AppTestSupport.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        Intent report = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, report.getAction());
        assertEquals("message/rfc822", report.getType());
        assertEquals("support@vendor.example", report.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri log = report.getParcelableExtra(Intent.EXTRA_STREAM);
        // The log goes out as a content URI under the app's provider authority, and the file it
        // names in the cache directory must not be empty.
        assertEquals("com.talvovio.ipcamerarecorder.provider", log.getAuthority());
        assertTrue(new File(main.getCacheDir(), log.getLastPathSegment()).length() > 0);
    }

    /** Contact while signed in opens the conversation with support. */
    private MessageActivity messages() {
        more();
        tapRow(R.string.menu_contact);
        MessageActivity screen = follow(main, MessageActivity.class);
        // 300 ms lets the conversation load before the screen is handed back.
        idleMs(300);
        return screen;
    }

    @Test
    public void j87_messages() {
        AppTestSupport.signedInWithCameras();
        // One support message is seeded but two pushes arrive, so the badge reads 2 while the
        // conversation holds a single item.
        ShadowIpCameraRecorderApp.seedSupportMessage("Hi, how can we help?");
        for (int i = 0; i < 2; i++)
            AppTestSupport.push("type", "new_message", "title", "Support", "body", "Hi, how can we help?");
        more();
        assertTrue(rows().contains(string(R.string.menu_contact) + " 2"));
        MessageActivity screen = messages();
        RecyclerView list = screen.findViewById(R.id.conversationRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(screen).contains("Hi, how can we help?"));
        // Opening the conversation zeroes the unread count, and the Contact row then shows the
        // bare title.
        assertEquals(0, MessageActivity.unreadMessageCount);
        assertTrue(rows().contains(string(R.string.menu_contact)));

        // With message status 2 seeded, a push that arrives while the conversation is open ends in
        // an error dialog rather than a new message.
        ShadowIpCameraRecorderApp.seedMessageStatus(2);
        AppTestSupport.push("type", "new_message", "title", "Support", "body", "Still there?");
        idleMs(300);
        assertTrue(dialogTexts().contains("Error"));
    }

    @Test
    public void j88_sendWithLog() {
        AppTestSupport.signedInWithCameras();
        MessageActivity screen = messages();
        ((EditText) screen.findViewById(R.id.messageEditText)).setText("Camera offline");
        ((CheckBox) screen.findViewById(R.id.attachLogCheckBox)).setChecked(true);
        click(screen, R.id.sendImageButton);
        // The sendMessage arguments are the text, the log file path and the image path. A checked
        // log box fills the second and leaves the image path empty.
        Object[] sent = ShadowIpCameraRecorderApp.argsOf("sendMessage").get(0);
        assertEquals("Camera offline", sent[0]);
        assertTrue(new File((String) sent[1]).length() > 0);
        assertEquals("", sent[2]);
        assertTrue(dialogTexts().contains(string(R.string.message_sent)));
        AppTestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        idleMs(300);
        // After OK on the sent dialog, the box is cleared and the sent text appears in the
        // conversation.
        assertEquals("", ((EditText) screen.findViewById(R.id.messageEditText)).getText().toString());
        assertTrue(texts(screen).contains("Camera offline"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void j89_attachPicture() {
        AppTestSupport.signedInWithCameras();
        MessageActivity screen = messages();
        click(screen, R.id.attachImageButton);
        Intent pick = nextStarted(screen);
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 800 by 600 PNG serves as the picked image.
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // Registering the stream lets the screen's content resolver open the URI that the picker
        // result carries.
        shadowOf(screen.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        // Delivers the picker's result to the screen as if the user had chosen the picture.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.attachedPreviewImageView).getVisibility());

        ((EditText) screen.findViewById(R.id.messageEditText)).setText("See image");
        click(screen, R.id.sendImageButton);
        Object[] sent = ShadowIpCameraRecorderApp.argsOf("sendMessage").get(0);
        assertEquals("See image", sent[0]);
        // With a picture attached and the log box unchecked, the log path is empty. The image is
        // written to the cache as image.jpg and may be at most 1,000,000 bytes.
        assertEquals("", sent[1]);
        File image = new File((String) sent[2]);
        assertEquals(new File(screen.getCacheDir(), "image.jpg"), image);
        assertTrue(image.length() > 0 && image.length() <= 1000000);
    }

    @Test
    public void j90_runInBackground() {
        AppTestSupport.signedInWithCameras();
        SettingsActivity screen = settings();
        // The boot receiver's enabled state is part of what the switch controls.
        ComponentName boot = new ComponentName(screen, BootCompletedReceiver.class);
        // Each click toggles runInBackground, so this first click turns it on and the one below
        // turns it off.
        screen.settingsFragment.findPreference("runInBackground").performClick();
        idle();
        assertTrue(lastSavedConfig().runInBackground);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, screen.getPackageManager().getComponentEnabledSetting(boot));
        // Turning it on also starts MainService through the application.
        assertEquals(MainService.class.getName(),
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        screen.settingsFragment.findPreference("runInBackground").performClick();
        idle();
        assertFalse(lastSavedConfig().runInBackground);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, screen.getPackageManager().getComponentEnabledSetting(boot));
        // Turning it off disables the boot receiver and stops a service.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
    }

    @Test
    public void j91_language() {
        AppTestSupport.signedInWithCameras();
        SettingsActivity screen = settings();
        // Entry 1 of the language list saves de and finishes the settings screen.
        choose(screen.settingsFragment, "language", 1);
        assertEquals("de", lastSavedConfig().language);
        assertTrue(screen.isFinishing());

        // The finishing screen has started a new SettingsActivity. Backing out of that one
        // restarts MainActivity in a new task with the old one cleared.
        SettingsActivity relaunched = follow(screen, SettingsActivity.class);
        relaunched.onBackPressed();
        Intent restart = nextStarted(relaunched);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }

    @Test
    public void j92_apiServer() {
        AppTestSupport.signedInWithCameras();
        // Without a service user, the API server preference is not there at all.
        assertNull(settings().settingsFragment.findPreference("apiServer"));

        ShadowIpCameraRecorderApp.seedServiceUser(true);
        SettingsActivity screen = settings();
        // Picking entry 2 saves apiServer 3, one more than the index.
        choose(screen.settingsFragment, "apiServer", 2);
        assertEquals(3, lastSavedConfig().apiServer);
        // OK would end the process (System.exit), as the message says.
        assertTrue(dialogTexts().contains("Change API server requires restart app"));
    }

    @Test
    public void j93_archiveSettings() {
        AppTestSupport.signedInWithCameras();
        // Local recording must be on and the app refreshed before settings open, or the archive
        // preferences are missing, as the next test shows.
        ShadowIpCameraRecorderApp.seedLocalRecording(true);
        AppTestSupport.refresh();
        SettingsActivity screen = settings();
        enter(screen.settingsFragment, "dayCnt", "30");
        assertEquals(30, IpCameraRecorderApp.getGlobalConfig().archiveDayCnt);

        // Clearing first means the count below sees only what the empty entry caused.
        ShadowIpCameraRecorderApp.clearCalls();
        // An empty day count saves nothing, and the earlier 30 stays in force.
        enter(screen.settingsFragment, "dayCnt", "");
        assertEquals(0, ShadowIpCameraRecorderApp.count("setGlobalConfig"));
        assertEquals(30, IpCameraRecorderApp.getGlobalConfig().archiveDayCnt);

        enter(screen.settingsFragment, "freeMB", "500");
        assertEquals(500, IpCameraRecorderApp.getGlobalConfig().archiveFreeMB);

        screen.settingsFragment.findPreference("clearArchive").performClick();
        idle();
        assertTrue(dialogTexts().contains(string(R.string.clear_archive_question)));
        // Confirming the clear-archive question calls removeArchive once.
        AppTestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, ShadowIpCameraRecorderApp.count("removeArchive"));
    }

    @Test
    public void j93_archiveSettingsOnlyWithLocalRecording() {
        AppTestSupport.signedInWithCameras();
        assertNull(settings().settingsFragment.findPreference("dayCnt"));
    }

    @Test
    public void j94_nativeLog() {
        AppTestSupport.signedInWithCameras();
        // 200 info lines make the log longer than the screen, so it has to scroll. Only the first
        // and last lines are checked.
        for (int i = 1; i <= 200; i++)
            IpCameraRecorderApp.log(android.util.Log.INFO, "Test", "line" + i);
        more();
        tapRow(R.string.menu_log);
        LogActivity screen = follow(main, LogActivity.class);
        String shown = ((EditText) screen.findViewById(R.id.logEditText)).getText().toString();
        assertTrue(shown.contains("I/Test: line1\n") && shown.contains("I/Test: line200\n"));
        // The scroll to the bottom is animated: let it run and a frame be drawn.
        idleMs(1000);
        View screenView = screen.getWindow().getDecorView();
        // Drawing the decor view into a bitmap runs a frame, so the scroll position is settled.
        screenView.draw(new Canvas(Bitmap.createBitmap(screenView.getWidth(), screenView.getHeight(), Bitmap.Config.ARGB_8888)));
        ScrollView scroll = screen.findViewById(R.id.scrollView);
        // At the bottom, scrollY equals the content height minus the viewport height.
        assertEquals(scroll.getChildAt(0).getHeight() - scroll.getHeight(), scroll.getScrollY());
    }

    @Test
    public void j95_webPanel() {
        AppTestSupport.signedInWithCameras();
        more();
        tapRow(R.string.menu_panel);
        PanelActivity screen = follow(main, PanelActivity.class);
        // The panel screen has set its session, theme and phone cookies for the local panel
        // address before loading.
        String cookies = CookieManager.getInstance().getCookie("http://127.0.0.1:8080/");
        assertTrue(cookies, cookies.contains("jwt=jwt1") && cookies.contains("PHPSESSID=s1")
            && cookies.contains("theme=dark") && cookies.contains("i_am_a_cell_phone=yes"));
        WebView web = screen.findViewById(R.id.panelWebView);
        // The loaded URL carries the language as lg=en.
        assertEquals("http://127.0.0.1:8080/?lg=en", shadowOf(web).getLastLoadedUrl());
    }

    /** Logout from the first row: the engine signs out, the row turns into Login, sign-in opens. */
    @Test
    public void logoutFromMenu() {
        AppTestSupport.signedInWithCameras();
        more();
        tapRow(R.string.menu_logout);
        assertEquals(1, ShadowIpCameraRecorderApp.count("webApiLogout"));
        assertEquals(string(R.string.user_has_been_logged_out), AppTestSupport.lastToast());
        Intent signIn = nextStarted(main);
        assertEquals(SignInUpActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("IGNORE_SING_IN", false));
        // 400 ms lets the More list rebuild before its rows are read.
        idleMs(400);
        assertEquals(string(R.string.menu_login), rows().get(0));
        assertTrue(texts(main).contains(string(R.string.not_logged_in)));
    }
}
