/*
 * Robolectric tests that start at MainActivity, reach the sign-in chooser and drive the login,
 * register, QR-login, pairing and logout screens, using AppTestSupport's helpers for clicks,
 * dialogs, toasts and started intents. ShadowIpCameraRecorderApp records the web API calls as call
 * strings, and tests seed its accounts or answers and let those answers arrive through the status
 * poll with answer(). Google, Facebook and the camera are driven by hand through activity results
 * and Robolectric shadows.
 */
package com.talvovio.ipcamerarecorder;

import static com.talvovio.ipcamerarecorder.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

/** Sign-in, registration, QR login, pairing QR code and logout: jobs J69-J78. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Has no account unless a test seeds one.
     */
    private static final String NEW_EMAIL = "new@example.com";

    @Before
    public void signedOutFacebook() {
        // These statics outlive a Robolectric test; clearing the token and the users map means
        // every Facebook answer comes only from what the test itself puts in.
        f.b.a_2.setCurrentAccessToken(null);
        f.b.n.users.clear();
    }

    // ---------------------------------------------------------------- helpers

    /** Terms accepted, signed out: the app opens on the sign-in chooser. */
    static SignInUpActivity chooser() {
        // Accepting the terms first lets MainActivity, with nobody signed in, go straight on to
        // SignInUpActivity.
        termsAccepted();
        MainActivity main = launchMain();
        return follow(main, SignInUpActivity.class);
    }

    /** The chooser's button `buttonId` opens screen cls. */
    static <T extends Activity> T open(int buttonId, Class<T> cls) {
        SignInUpActivity chooser = chooser();
        // The chooser is built fresh here, so each call to open starts from a new launch of the
        // app.
        click(chooser, buttonId);
        return follow(chooser, cls);
    }

    /**
     * Fills both fields; the sign-in and sign-up buttons stay disabled while the password is empty
     * (j70, j75).
     */
    static void type(Activity a, String email, String password) {
        ((EditText) a.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) a.findViewById(R.id.passwordEditText)).setText(password);
    }

    /** Lets the status poll deliver the web API's answer. */
    static void answer() {
        idleMs(400);
    }

    /** The screen went on to the main screen (MainActivity.restart: the launcher, cleared to the top). */
    static void assertMainScreen(Activity from) {
        Intent next = nextStarted(from);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP makes the launch drop the screens above MainActivity instead of stacking a
        // second one.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** Google's account chooser answers the sign-in started by the screen. */
    static void googleAnswers(Activity a, int resultCode, GoogleSignInAccount account) {
        // Fails unless the screen has started Google sign-in for a result; that intent is then
        // answered as if from Google's own screen.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", started.intent.getAction());
        // A cancelled answer with a null account ends in ApiException 12501, which j73 expects in
        // the failure dialog.
        shadowOf(a).receiveResult(started.intent, resultCode, new Intent().putExtra("googleSignInAccount", account));
        // idle lets the activity's result handling, and anything it posts to the main looper, run.
        idle();
    }

    /** Facebook's login screen, opened by the hidden LoginButton, answers with an access token. */
    static void facebookAnswers(Activity a, String token) {
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.facebook.LOGIN", started.intent.getAction());
        // The login must ask for the email permission alone; the token comes back in the
        // "access_token" extra.
        assertEquals(Arrays.asList("email"), started.intent.getStringArrayListExtra("permissions"));
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", token));
        idle();
    }

    static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Reads the pixels as RGB luminance, binarises them and decodes with ZXing, so a pairing
        // image can be checked against its expected text.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    /** A 640x480 NV21 camera frame showing text as a QR code (or nothing for null). */
    static byte[] frame(String text) throws Exception {
        // NV21 holds a full-size luma plane followed by chroma data half as large: 640 x 480 x 3 /
        // 2 = 460800 bytes, all filled light grey with 200.
        byte[] data = new byte[640 * 480 * 3 / 2];
        Arrays.fill(data, (byte) 200);
        if (text != null) {
            // The 300x300 code is centred, (640 - 300) / 2 = 170 across and (480 - 300) / 2 = 90
            // down, and its dark modules become luma 16; the largest index written, 389 x 640 +
            // 469 = 249429, stays inside the 307200-byte luma plane.
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++)
                for (int x = 0; x < 300; x++)
                    if (qr.get(x, y))
                        data[(y + 90) * 640 + x + 170] = 16;
        }
        return data;
    }

    /** The phone's back camera shows the frame; waits until the scanner has looked at it. */
    static void cameraShows(LoginQRCodeActivity a, byte[] frame) throws Exception {
        // The frame goes to the preview callback that the screen registered on its camera.
        shadowOf(a.camera).invokePreviewCallback(frame);
        // Waits up to 500 rounds of 10 ms real time, idling the main looper each round; if the
        // scanner is still busy after that, the assert below fails the test.
        for (int i = 0; i < 500 && a.qrScanner.busy; i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(a.qrScanner.busy);
    }

    /** The system creates the preview surface of the QR screen (back camera, 640x480). */
    static void surfaceReady(LoginQRCodeActivity a) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 is registered as the back camera so that the screen's camera lookup finds one.
        ShadowCamera.addCameraInfo(0, back);
        SurfaceView view = a.findViewById(R.id.surfaceView);
        SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Each surface callback sees creation and then a 640x480 size, the same size that frame
        // builds.
        for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, 17, 640, 480);
        }
    }

    /** Signed in (F1), More tab, the menu row with text `row` tapped. */
    static MainActivity moreRow(int row) {
        signedInWithCameras();
        MainActivity main = launchMain();
        click(main, R.id.bottom_action_more);
        ListView list = main.findViewById(R.id.moreListView);
        // Rows are found by their text rather than their position, and the first matching row is
        // clicked with a null view.
        String text = string(row);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).toString().equals(text)) {
                list.performItemClick(null, i, i);
                idle();
                return main;
            }
        throw new AssertionError("no row " + text);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void j69_signInChooser() {
        SignInUpActivity chooser = chooser();
        // Hidden here because no local recording was seeded;
        // tryWithoutAccountOnlyWithLocalRecording covers the other case.
        assertEquals(View.GONE, chooser.findViewById(R.id.tryWithoutAccountButton).getVisibility());
        click(chooser, R.id.registerButton);
        assertEquals(RegisterActivity.class.getName(), nextStarted(chooser).getComponent().getClassName());
        click(chooser, R.id.loginButton);
        assertEquals(LoginActivity.class.getName(), nextStarted(chooser).getComponent().getClassName());
        click(chooser, R.id.loginQRCodeButton);
        assertEquals(LoginQRCodeActivity.class.getName(), nextStarted(chooser).getComponent().getClassName());
        // Pressing back on the chooser leaves it open rather than finishing it.
        chooser.onBackPressed();
        assertFalse(chooser.isFinishing());
    }

    @Test
    public void j70_emailSignIn() {
        ShadowIpCameraRecorderApp.seedAccount(EMAIL, PASSWORD);
        LoginActivity login = open(R.id.loginButton, LoginActivity.class);
        type(login, EMAIL, "");
        assertFalse(login.findViewById(R.id.signInEmail).isEnabled());
        type(login, EMAIL, PASSWORD);
        click(login, R.id.signInEmail);
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("webApiLogin(\"user@example.com\", \"Secret1\")"));
        // The progress dialog shows while the answer is pending and is gone once answer() lets it
        // arrive.
        assertTrue(dialogTexts().contains(string(R.string.logging_in)));
        answer();
        assertFalse(dialog().isShowing());
        assertMainScreen(login);
        assertEquals(string(R.string.logged_in_as) + " " + EMAIL, lastToast());
        assertTrue(IpCameraRecorderApp.currentWebApiStatus().signedIn);
    }

    @Test
    public void j71_signInFailure() {
        // The account exists with another password, so the web API answers error 107, shown raw in
        // an alert with one OK button.
        ShadowIpCameraRecorderApp.seedAccount(EMAIL, "Other1");
        LoginActivity login = open(R.id.loginButton, LoginActivity.class);
        type(login, EMAIL, PASSWORD);
        click(login, R.id.signInEmail);
        answer();
        assertEquals(Arrays.asList("error 107", string(R.string.ok)), dialogTexts());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // No such account: the same alert, and nothing is created or signed in
        type(login, NEW_EMAIL, PASSWORD);
        click(login, R.id.signInEmail);
        answer();
        assertEquals(Arrays.asList("error 107", string(R.string.ok)), dialogTexts());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // A sign-in for an unknown address gives the same 107 and must not create an account or
        // leave the screen.
        assertEquals(0, ShadowIpCameraRecorderApp.count("webApiRegisterOAuth"));
        assertFalse(IpCameraRecorderApp.currentWebApiStatus().signedIn);
        assertNull(nextStarted(login));
    }

    @Test
    public void j72_resetPassword() {
        LoginActivity login = open(R.id.loginButton, LoginActivity.class);
        click(login, R.id.forgotPassword);
        assertTrue(dialogTexts().contains(string(R.string.enter_email_to_reset_password)));
        // The reset dialog's text field gets the address; confirming sends the reset request and
        // then shows a notice naming that address.
        AppTestSupport.edit(dialog().getWindow().getDecorView()).setText(EMAIL);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("webApiResetPassword(\"user@example.com\")"));
        assertTrue(dialogTexts().contains(string(R.string.password_reset_link_sent) + " " + EMAIL));
    }

    @Test
    public void j73_google() {
        LoginActivity login = open(R.id.loginButton, LoginActivity.class);
        // The user backs out of Google's account chooser
        click(login, R.id.signUpGoogle);
        googleAnswers(login, Activity.RESULT_CANCELED, null);
        // The dialog text joins the failure string, a newline and the exception's text.
        assertEquals(string(R.string.failed_to_sign_in) + "\ncom.google.android.gms.common.api.ApiException: 12501: ", dialogTexts().get(0));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // A Google account the web service does not know yet: sign-in, then sign-up
        click(login, R.id.signUpGoogle);
        // Account id "g-123" and token "tok-g"; both are later checked to stay out of the app log.
        googleAnswers(login, Activity.RESULT_OK, new GoogleSignInAccount("g-123", EMAIL, "tok-g"));
        // Google sign-in sends the token, provider 1 and the account id; Facebook (j74) sends
        // provider 2 and the email address instead.
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("webApiLoginOAuth(\"tok-g\", 1, \"g-123\", true)"));
        assertFalse("token and account id stay out of the log", IpCameraRecorderApp.getLog().matches("(?s).*(tok-g|g-123).*"));
        assertEquals(EMAIL, IpCameraRecorderApp.googleSignIn.email);
        answer();
        // The web service does not know the account, so the user is offered a new one; confirming
        // registers with the same token, provider and id.
        assertTrue(dialogTexts().contains(string(R.string.account_not_exists_create_new_one)));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("webApiRegisterOAuth(\"tok-g\", 1, \"g-123\")"));
        answer();
        assertMainScreen(login);
        assertEquals(1, IpCameraRecorderApp.currentWebApiStatus().oAuthProvider);
    }

    @Test
    public void j74_facebook() throws Exception {
        // A Facebook account (provider 2) with EMAIL already exists, and the Graph API knows token
        // "tok-f" as that user.
        ShadowIpCameraRecorderApp.seedOAuthAccount(2, EMAIL);
        f.b.n.users.put("tok-f", new JSONObject().put("email", EMAIL).put("name", "Ann User"));
        LoginActivity login = open(R.id.loginButton, LoginActivity.class);
        // The profile request fails for a token the Graph API doesn't know: Facebook's login
        // opens again, and the user backs out of it
        click(login, R.id.signUpFacebook);
        facebookAnswers(login, "tok-x");
        // This is the second login screen, opened again after "tok-x" failed; cancelling it ends
        // in the plain failure alert.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(Arrays.asList(string(R.string.failed_to_sign_in), string(R.string.ok)), dialogTexts());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        click(login, R.id.signUpFacebook);
        facebookAnswers(login, "tok-f");
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("webApiLoginOAuth(\"tok-f\", 2, \"user@example.com\", true)"));
        assertEquals(EMAIL, IpCameraRecorderApp.facebookSignIn.emailAddress);
        answer();
        assertMainScreen(login);
        assertEquals(2, IpCameraRecorderApp.currentWebApiStatus().oAuthProvider);
    }

    @Test
    public void j75_createAccount() {
        RegisterActivity register = open(R.id.registerButton, RegisterActivity.class);
        type(register, NEW_EMAIL, "");
        assertFalse(register.findViewById(R.id.signUpEmail).isEnabled());
        type(register, NEW_EMAIL, PASSWORD);
        click(register, R.id.signUpEmail);
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("webApiRegister(\"new@example.com\", \"Secret1\")"));
        assertTrue(dialogTexts().contains(string(R.string.creating_an_account)));
        answer();
        assertMainScreen(register);
        // The new account's email is read back from the web API session.
        assertEquals(NEW_EMAIL, IpCameraRecorderApp.getWebApiSession().userEmail);
    }

    @Test
    public void j76_qrLogin() throws Exception {
        ShadowIpCameraRecorderApp.seedAccount(EMAIL, PASSWORD);
        // Camera refused: the screen explains, asks, and closes
        SignInUpActivity chooser = chooser();
        click(chooser, R.id.loginQRCodeButton);
        LoginQRCodeActivity scan = follow(chooser, LoginQRCodeActivity.class);
        // Without camera permission the preview surface stays hidden and an explanation dialog
        // comes first; confirming it asks for CAMERA.
        assertEquals(View.GONE, scan.findViewById(R.id.surfaceView).getVisibility());
        assertTrue(dialogTexts().contains(string(R.string.internal_camera_qr_code_scan_permission_info)));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.CAMERA, shadowOf(scan).getLastRequestedPermission().requestedPermissions[0]);
        // A denial closes the scan screen; the chooser stays, so its button can open the screen
        // again.
        scan.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(scan.isFinishing());
        click(chooser, R.id.loginQRCodeButton);
        scan = follow(chooser, LoginQRCodeActivity.class);
        scan.onRequestPermissionsResult(1, new String[0], new int[0]); // the request was cut short
        assertTrue(scan.isFinishing());

        // Camera allowed: codes that are no sign-in are passed over
        shadowOf(scan.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(chooser, R.id.loginQRCodeButton);
        scan = follow(chooser, LoginQRCodeActivity.class);
        // With the permission granted, the preview shows at once.
        assertEquals(View.VISIBLE, scan.findViewById(R.id.surfaceView).getVisibility());
        surfaceReady(scan);
        // A code with other text and a frame with no code both pass without a sign-in attempt.
        cameraShows(scan, frame("hello"));
        cameraShows(scan, frame(null));
        assertEquals(0, ShadowIpCameraRecorderApp.count("webApiLogin"));
        // Text of the form email|password is split at the bar and used to sign in.
        cameraShows(scan, frame(EMAIL + "|" + PASSWORD));
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("webApiLogin(\"user@example.com\", \"Secret1\")"));
        assertTrue(dialogTexts().contains(string(R.string.logging_in)));
        answer();
        assertFalse(dialog().isShowing());
        assertMainScreen(scan);
        assertTrue(IpCameraRecorderApp.currentWebApiStatus().signedIn);
    }

    @Test
    public void j77_pairingQrCode() throws Exception {
        MainActivity main = moreRow(R.string.menu_pair);
        // The pairing screen is built from the intent MainActivity started, so it gets that
        // intent's extras, and is then taken through setup.
        ActivityController<QRCodeActivity> pair = Robolectric.buildActivity(QRCodeActivity.class, nextStarted(main)).setup();
        ImageView image = pair.get().findViewById(R.id.qrCodeImageView);
        // The displayed code decodes to the same email|password text that the QR sign-in screen
        // accepts.
        assertEquals(EMAIL + "|" + PASSWORD, decode(((BitmapDrawable) image.getDrawable()).getBitmap()));
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("setGuiState(1)"));
        // Clearing the call list means the next check sees only what pausing the screen sent.
        ShadowIpCameraRecorderApp.clearCalls();
        pair.pause();
        // The screen reports GUI state 1 while shown and 0 once paused.
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("setGuiState(0)"));
    }

    @Test
    public void j78_logout() {
        MainActivity main = moreRow(R.string.menu_logout);
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("webApiLogout()"));
        // the push token is deleted and a new one handed to the engine
        java.util.List<Object[]> tokens = ShadowIpCameraRecorderApp.argsOf("updateNotificationToken");
        // Logout hands the engine a new push token, so the first and last values passed differ.
        assertNotEquals(tokens.get(0)[0], tokens.get(tokens.size() - 1)[0]);
        // The background MainService is stopped as part of logout.
        assertEquals(MainService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        assertEquals(string(R.string.user_has_been_logged_out), lastToast());
        Intent next = nextStarted(main);
        assertEquals(SignInUpActivity.class.getName(), next.getComponent().getClassName());
        // The chooser is opened with this flag set, and the web API status reads signed out once
        // the poll delivers it.
        assertTrue(next.getBooleanExtra("IGNORE_SING_IN", false));
        answer();
        assertTrue(IpCameraRecorderApp.currentWebApiStatus().signedOut);
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void tryWithoutAccountOnlyWithLocalRecording() {
        // With local recording on, the try-without-account button can be used, and it closes the
        // chooser.
        ShadowIpCameraRecorderApp.seedLocalRecording(true);
        SignInUpActivity chooser = chooser();
        click(chooser, R.id.tryWithoutAccountButton);
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void registerAnswer106LogsIntoTheAccount() {
        // NEW_EMAIL already has an account here, so registering it gets the account-exists answer;
        // confirming signs in once with the same credentials.
        ShadowIpCameraRecorderApp.seedAccount(NEW_EMAIL, PASSWORD);
        RegisterActivity register = open(R.id.registerButton, RegisterActivity.class);
        type(register, NEW_EMAIL, PASSWORD);
        click(register, R.id.signUpEmail);
        answer();
        assertTrue(dialogTexts().contains(string(R.string.account_exists_you_will_be_logged_in)));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, ShadowIpCameraRecorderApp.count("webApiLogin"));
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("webApiLogin(\"new@example.com\", \"Secret1\")"));
        answer();
        assertMainScreen(register);
    }

    @Test
    public void registerAnswer107IsAWrongPassword() {
        RegisterActivity register = open(R.id.registerButton, RegisterActivity.class);
        // The next web API answer is forced to 107, which the register screen shows as a wrong
        // password while staying put.
        ShadowIpCameraRecorderApp.seedWebApiAnswer(107);
        type(register, NEW_EMAIL, PASSWORD);
        click(register, R.id.signUpEmail);
        answer();
        assertTrue(dialogTexts().contains(string(R.string.password_is_incorrect)));
        assertNull(nextStarted(register));
    }

    @Test
    public void registerAnswer109LogsIntoTheOAuthAccount() throws Exception {
        ShadowIpCameraRecorderApp.seedOAuthAccount(2, EMAIL);
        // The Facebook account already exists, so the OAuth registration leads to the
        // account-exists dialog and then to an OAuth sign-in with the same values.
        f.b.n.users.put("tok-f", new JSONObject().put("email", EMAIL));
        RegisterActivity register = open(R.id.registerButton, RegisterActivity.class);
        click(register, R.id.signUpFacebook);
        facebookAnswers(register, "tok-f");
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("webApiRegisterOAuth(\"tok-f\", 2, \"user@example.com\")"));
        answer();
        assertTrue(dialogTexts().contains(string(R.string.account_exists_you_will_be_logged_in)));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("webApiLoginOAuth(\"tok-f\", 2, \"user@example.com\", true)"));
        answer();
        assertMainScreen(register);
    }

    @Test
    public void facebookLoginCancelledShowsFailure() {
        RegisterActivity register = open(R.id.registerButton, RegisterActivity.class);
        click(register, R.id.signUpFacebook);
        ShadowActivity.IntentForResult started = shadowOf(register).getNextStartedActivityForResult();
        // The register screen reports a cancelled Facebook login with its own sign-up failure
        // text, and no registration is sent.
        shadowOf(register).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(string(R.string.failed_to_sign_up), dialogTexts().get(0));
        assertEquals(0, ShadowIpCameraRecorderApp.count("webApiRegisterOAuth"));
    }

    @Test
    public void qrLoginFailureLetsScanningResume() throws Exception {
        // The seeded password differs from the one in the scanned code, so the sign-in fails with
        // 107.
        ShadowIpCameraRecorderApp.seedAccount(EMAIL, "Other1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LoginQRCodeActivity scan = open(R.id.loginQRCodeButton, LoginQRCodeActivity.class);
        surfaceReady(scan);
        cameraShows(scan, frame(EMAIL + "|" + PASSWORD));
        answer();
        assertTrue(dialogTexts().contains("error 107"));
        // Scanning stays paused while the error alert is up and resumes once the alert is
        // dismissed.
        assertTrue(scan.scanInProgress);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(scan.scanInProgress);
    }
}
