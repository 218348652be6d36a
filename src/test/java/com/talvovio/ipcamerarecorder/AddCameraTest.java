/*
 * Robolectric tests that drive the add-camera flows end to end: the chooser, LAN and by-address
 * discovery, saving found cameras, P2P Wi-Fi setup, and adding the phone's own camera with its
 * frame path. Each test seeds state through ShadowIpCameraRecorderApp and AppTestSupport, launches
 * each activity from the intent the previous screen started, advances the looper with idle or
 * idleMs, then checks dialog texts, view visibility and the recorded app calls. The @Before hook
 * puts every test on Wi-Fi "HomeNet" first, so a test that needs another state overrides it
 * afterwards. Static helpers such as chooser, discovery and p2pDeviceId reach the shared steps.
 */
package com.talvovio.ipcamerarecorder;

import static com.talvovio.ipcamerarecorder.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.CameraHelper;
import app.ui.WifiStateReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.Collections;

/** Finding and adding cameras, and this phone's camera: jobs J60-J68, J104. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {

    @Before
    public void wifiOn() {
        // Runs before each test; j60 later clears the connected flag to get the no-Wi-Fi warning,
        // and j66 expects "HomeNet" to be prefilled and later restored.
        onWifi("HomeNet");
    }

    // ---------------------------------------------------------------- helpers

    /** The phone is on Wi-Fi network ssid. */
    static void onWifi(String ssid) {
        // The shadow WifiManager returns this connection info, so any SSID lookup in the app sees
        // ssid.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        // The receiver's static flags are set directly, so the app sees a known, connected state
        // without any broadcast being sent.
        WifiStateReceiver.initialized = true;
        WifiStateReceiver.connected = true;
    }

    /**
     * Grants on the shadow application, so permission checks pass and no system prompt has to be
     * answered.
     */
    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Signed in, no cameras saved: main shows the add prompt, which opens the chooser. */
    static AddCameraActivity chooser() {
        // Order matters: terms and sign-in are seeded and refreshed before MainActivity launches,
        // so main shows the add prompt rather than onboarding.
        termsAccepted();
        ShadowIpCameraRecorderApp.seedSignedIn(EMAIL, PASSWORD);
        refresh();
        MainActivity main = launchMain();
        click(main, R.id.add_camera_layout);
        // follow builds the next activity from the intent main started, so the chooser receives
        // whatever extras main set.
        return follow(main, AddCameraActivity.class);
    }

    /** Taps a chooser button that opens the discovered-camera list, and opens it. */
    static ActivityController<DiscoveredCameraListActivity> discovery(int button) {
        AddCameraActivity add = chooser();
        click(add, button);
        // The chooser finishes itself once it hands over to discovery.
        assertTrue(add.isFinishing());
        // Built from the chooser's own intent so the ADD_CAMERA_MODE extra reaches the list; setup
        // runs create, start and resume, and idle lets the search's first posted work run.
        ActivityController<DiscoveredCameraListActivity> c =
            Robolectric.buildActivity(DiscoveredCameraListActivity.class, nextStarted(add)).setup();
        idle();
        return c;
    }

    /** Lets the 15 polls of one search run out. */
    static void searchRunsOut() {
        // 17 × 200 ms = 3400 ms, which covers 15 polls 200 ms apart (3000 ms) with two spare
        // intervals for the result dialog to be posted.
        idleMs(17 * 200);
    }

    static RecyclerView list(Activity a) {
        return CameraListTest.list(a, R.id.camera_list_view);
    }

    static void typeInDialog(String text) {
        CameraListTest.typeInDialog(text);
    }

    static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void j60_addChooser() {
        // With Wi-Fi marked disconnected, the search button first shows a warning; its positive
        // button still opens the search.
        WifiStateReceiver.connected = false;
        AddCameraActivity add = chooser();
        click(add, R.id.searchIpCameraButton);
        assertTrue(dialogTexts().contains(string(R.string.no_wifi_on_discover_warning)));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent search = nextStarted(add);
        assertEquals(DiscoveredCameraListActivity.class.getName(), search.getComponent().getClassName());
        // The search button passes mode 1, the address button mode 2; a default of 0 makes a
        // missing extra fail the check.
        assertEquals(1, search.getIntExtra("ADD_CAMERA_MODE", 0));

        // A fresh chooser is needed each time, because the previous one already started another
        // activity.
        add = chooser();
        click(add, R.id.addIpCameraButton);
        assertEquals(2, nextStarted(add).getIntExtra("ADD_CAMERA_MODE", 0));

        // Once the camera feature is reported, the internal-camera button is enabled and opens
        // AddInternalCameraActivity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.camera", true);
        add = chooser();
        assertTrue(add.findViewById(R.id.addInternalCameraButton).isEnabled());
        click(add, R.id.addInternalCameraButton);
        assertEquals(AddInternalCameraActivity.class.getName(), nextStarted(add).getComponent().getClassName());
    }

    @Test
    public void j61_lanSearch() {
        foundCamera("Door");
        foundCamera("Yard");
        ActivityController<DiscoveredCameraListActivity> c = discovery(R.id.searchIpCameraButton);
        DiscoveredCameraListActivity d = c.get();
        // The searching overlay covers the list while polling is still going on.
        assertEquals(View.VISIBLE, visibility(d, R.id.searchingFrameLayout));
        searchRunsOut();
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("startDiscover(true)"));
        // Exactly 15 polls with these arguments confirm the search stops by itself after its fixed
        // count.
        assertEquals(15, Collections.frequency(ShadowIpCameraRecorderApp.calls(), "getCameraSet(2, 0, -1)"));
        // The result dialog reports the count, here 2 for the two seeded cameras.
        assertTrue(dialogTexts().contains(string(R.string.we_found_2d_of_your_cameras, 2)));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, visibility(d, R.id.saveButton));
        assertTrue(texts(list(d)).containsAll(Arrays.asList("Door", "Yard")));
        // Tearing the activity down must stop discovery, so no search keeps running after the
        // screen is gone.
        c.pause().stop().destroy();
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("stopDiscover()"));
    }

    @Test
    public void j62_emptySearch() {
        DiscoveredCameraListActivity d = discovery(R.id.searchIpCameraButton).get();
        searchRunsOut();
        assertTrue(dialogTexts().contains(string(R.string.no_cameras_found_message)));
        // On the no-cameras dialog the neutral button just closes the list and starts nothing.
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(d.isFinishing());
        assertNull(nextStarted(d));
    }

    @Test
    public void j62_emptySearchDuringOnboardingGoesToRegister() {
        termsAccepted();
        // The intent is built by hand with REGISTER_ON_FINISH set and mode 1, as onboarding would
        // send it; no sign-in is seeded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscoveredCameraListActivity.class);
        intent.putExtra("REGISTER_ON_FINISH", true);
        intent.putExtra("ADD_CAMERA_MODE", 1);
        DiscoveredCameraListActivity d = launch(DiscoveredCameraListActivity.class, intent);
        searchRunsOut();
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        // With that extra, the same neutral button leads to registration instead of only
        // finishing.
        assertEquals(RegisterActivity.class.getName(), nextStarted(d).getComponent().getClassName());
    }

    @Test
    public void j63_byAddress() {
        foundCamera("Door");
        DiscoveredCameraListActivity d = discovery(R.id.addIpCameraButton).get();
        typeInDialog("127.0.0.1");
        // The typed address goes to startDiscoverIp with port 0 and empty user and password.
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("startDiscoverIp(\"127.0.0.1\", 0, \"\", \"\", true)"));
        searchRunsOut();
        assertTrue(dialogTexts().contains(string(R.string.we_found_1_your_camera)));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(texts(list(d)).contains("Door"));
    }

    @Test
    public void j64_selectAndSave() {
        foundCamera("Door");
        foundCamera("Yard");
        DiscoveredCameraListActivity d = discovery(R.id.searchIpCameraButton).get();
        searchRunsOut();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Ids are read from cameraBuffer after the result dialog, because the save step is checked
        // against these exact ids.
        int first = IpCameraRecorderApp.cameraBuffer.get(0).cameraId, second = IpCameraRecorderApp.cameraBuffer.get(1).cameraId;
        CameraListTest.tap(list(d), 0);
        CameraListTest.tap(list(d), 1);
        click(d, R.id.saveButton);
        assertTrue(ShadowIpCameraRecorderApp.calls().containsAll(Arrays.asList("addNewCamera(" + first + ")", "addNewCamera(" + second + ")")));
        Intent main = nextStarted(d);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Main is relaunched from the started intent to check that both saved cameras now show in
        // its list.
        MainActivity m = launch(MainActivity.class, main);
        assertTrue(texts(CameraListTest.list(m, R.id.camera_list_view)).containsAll(Arrays.asList("Door", "Yard")));
    }

    @Test
    public void j65_foundCameraLogin() {
        ShadowIpCameraRecorderApp.NetworkCamera door = foundCamera("Door");
        // Giving the found camera a user and password makes its row show the credentials button.
        door.user = "admin";
        door.password = "1234";
        DiscoveredCameraListActivity d = discovery(R.id.searchIpCameraButton).get();
        searchRunsOut();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        int id = IpCameraRecorderApp.cameraBuffer.get(0).cameraId;
        View credentials = CameraListTest.row(list(d), 0).findViewById(R.id.credentialsButton);
        assertEquals(View.VISIBLE, credentials.getVisibility());
        credentials.performClick();
        idle();
        ((EditText) dialog().findViewById(R.id.login_name)).setText("admin");
        ((EditText) dialog().findViewById(R.id.login_password)).setText("1234");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The entered login is sent for this camera's buffered id.
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("setCredentials(" + id + ", \"admin\", \"1234\")"));
    }

    /** A P2P camera 1234567 not yet on the network; the user enters its id; the phone can join its Wi-Fi. */
    static DiscoveredCameraListActivity p2pDeviceId(boolean exists) {
        // With exists false nothing is seeded, so there is no camera to configure and j66's
        // failure path follows.
        if (exists) {
            ShadowIpCameraRecorderApp.NetworkCamera p2p = foundCamera("P2P");
            // Type 5 with a device id and off the network is what makes this camera reachable only
            // by its P2P id.
            p2p.cameraType = 5;
            p2p.p2pDeviceId = 1234567;
            p2p.onNetwork = false;
        }
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        DiscoveredCameraListActivity d = discovery(R.id.addIpCameraButton).get();
        typeInDialog("1234567");
        return d;
    }

    @Test
    public void j66_p2pWifiSetup() {
        DiscoveredCameraListActivity d = p2pDeviceId(true);
        // the phone joined the camera's Wi-Fi MV1234567 and asks for the home network
        assertEquals("MV1234567", WifiStateReceiver.getSsid(d));
        AlertDialog wifiDialog = (AlertDialog) dialog();
        EditText ssid = wifiDialog.findViewById(R.id.wifiSsidTextEdit);
        Button ok = wifiDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The Wi-Fi dialog is prefilled with the home SSID the phone was on before joining the
        // camera's network.
        assertEquals("HomeNet", ssid.getText().toString());
        ssid.setText("");
        // An empty SSID keeps the OK button disabled.
        assertFalse(ok.isEnabled());
        ssid.setText("HomeNet");
        ((EditText) wifiDialog.findViewById(R.id.wifiPasswordEditText)).setText("pw12345678");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("p2pWifiConfigure(1234567, \"HomeNet\", \"pw12345678\")"));
        // The password is passed to the configure call but must not appear in the app log.
        assertFalse("the Wi-Fi password stays out of the log", IpCameraRecorderApp.getLog().contains("pw12345678"));
        idleMs(400);
        // 400 ms after configuring, the screen shows that the home connection is being restored.
        assertTrue(texts(d).contains(string(R.string.restoring_wifi_connection)));
        // 25 × 200 + 400 = 5400 ms, enough for the switch back to be forced after the 5 s wait.
        idleMs(25 * 200 + 400); // still on the camera's Wi-Fi after 5 s: back to HomeNet
        assertEquals("HomeNet", WifiStateReceiver.getSsid(d));
        assertEquals(View.GONE, visibility(d, R.id.searchingFrameLayout));
        // the configured camera is listed and saved
        assertTrue(dialogTexts().contains(string(R.string.we_found_1_your_camera)));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("P2P", texts(list(d)).get(0));
        int p2p = IpCameraRecorderApp.cameraBuffer.get(0).cameraId;
        CameraListTest.tap(list(d), 0);
        click(d, R.id.saveButton);
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("addNewCamera(" + p2p + ")"));
        // The saved camera, read back through getCameraSet, keeps its P2P device id.
        assertEquals(1234567, IpCameraRecorderApp.getCameraSet(1, 0, -1)[0].p2pDeviceId);
    }

    @Test
    public void j66_configureFailureShowsAlert() {
        p2pDeviceId(false);
        ((EditText) dialog().findViewById(R.id.wifiPasswordEditText)).setText("pw12345678");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        idleMs(400);
        // The failure alert shows the configure-failed text with a code in parentheses appended.
        assertTrue(dialogTexts().contains(string(R.string.p2p_cameera_wifi_configure_failed) + " (2)"));
    }

    @Test
    public void j67_p2pScan() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Two networks are visible; only the first carries a camera-style SSID, from which the id
        // 1234567 is read.
        shadowOf(wifi).setScanResults(Arrays.asList(
            ShadowScanResult.newInstance("MV1234567", "00:00:00:00:00:01", "", -50, 2412),
            ShadowScanResult.newInstance("Cafe", "00:00:00:00:00:02", "", -50, 2412)));
        DiscoveredCameraListActivity d = discovery(R.id.searchIpCameraButton).get();
        searchRunsOut();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE); // advanced search
        idle();
        // After the advanced search the view model holds the parsed id and the phone has joined
        // that camera's network.
        assertEquals(1234567, d.viewModel.p2pDeviceId);
        assertEquals("MV1234567", WifiStateReceiver.getSsid(d));
        assertTrue(dialogTexts().contains(string(R.string.enter_ssid_password_of_your_wifi)));
    }

    @Test
    public void j68_addThisPhone() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.camera", true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // One back-facing camera is registered at index 0, so the activity has a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        AddCameraActivity add = chooser();
        click(add, R.id.addInternalCameraButton);
        AddInternalCameraActivity aica = follow(add, AddInternalCameraActivity.class);
        // An explanation dialog comes before the system permission request.
        assertTrue(dialogTexts().contains(string(R.string.internal_camera_permission_info)));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        grant(Manifest.permission.CAMERA);
        // Request code 1 with result 0 (PERMISSION_GRANTED) reports the camera permission as
        // granted.
        aica.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        // After the camera permission, the activity asks for overlay permission through the
        // settings screen.
        Intent overlay = shadowOf(aica).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", overlay.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // The result is delivered only after overlays are allowed, so the activity finds the
        // permission present when it checks.
        shadowOf(aica).receiveResult(overlay, Activity.RESULT_OK, null);
        idleMs(100);
        assertEquals(View.VISIBLE, visibility(aica, R.id.surfaceView));
        click(aica, R.id.saveButton);
        // Saving records the preview size 1280×720 and the other arguments shown.
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("addInternalCamera(1280, 720, 5, -1, 1)"));
        IpCamera own = IpCameraRecorderApp.getCameraSet(1, 0, -1)[0];
        // The phone's camera is stored as type 4, tied to this device's id.
        assertEquals(4, own.cameraType);
        assertEquals(IpCameraRecorderApp.deviceId, own.internalCameraDeviceId);

        AddInternalCameraActivity interrupted = launch(AddInternalCameraActivity.class, null);
        // Empty arrays mean the permission request was cancelled; the activity then finishes.
        interrupted.onRequestPermissionsResult(1, new String[0], new int[0]); // the request was cut short
        assertTrue(interrupted.isFinishing());
    }

    @Test
    public void j104_phoneCameraToNative() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        grant(Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
        termsAccepted();
        // Saving directly, then refreshing, makes CameraHelper start the internal-camera manager
        // with one preview.
        IpCameraRecorderApp.addInternalCamera(1280, 720, 5, -1, 1); // saved by an earlier run
        refresh();
        CameraHelper.InternalCameraManager manager = (CameraHelper.InternalCameraManager) CameraHelper.cameraController;
        assertEquals(1, manager.cameras.size());
        CameraHelper.InternalCameraManager.CameraPreview preview = manager.cameras.get(0);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) preview.getLayoutParams();
        // The preview runs in a 1-pixel-wide application overlay window.
        assertEquals(1, lp.width);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, lp.type);
        // the system creates the overlay's surface
        SurfaceHolder holder = preview.getHolder();
        preview.surfaceCreated(holder);
        ((ShadowCamera.ShadowParameters) Shadow.extract(preview.camera.getParameters())).addSupportedPreviewSize(1280, 720);
        preview.surfaceChanged(holder, 0, 1, 1);
        // One 4:2:0 frame: 1280 × 720 luma bytes plus half as many chroma bytes, 1,382,400 in all.
        byte[] frame = new byte[1280 * 720 * 3 / 2];
        shadowOf(preview.camera).invokePreviewCallback(frame);
        // The first putImage call carries the saved camera's id, width 1280, height 720 and 1; the
        // second argument is not checked.
        Object[] args = ShadowIpCameraRecorderApp.argsOf("putImage").get(0);
        assertEquals(Arrays.asList((Object) IpCameraRecorderApp.cameras.get(0).cameraId, 1280, 720, 1),
            Arrays.asList(args[0], args[2], args[3], args[4]));
        manager.releaseAllCameras(); // the manager is static: the next test's window manager is another
    }
}
