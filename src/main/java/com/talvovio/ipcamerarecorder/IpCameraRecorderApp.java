/*
 * Application subclass that starts the app and then serves as a static hub between the Android UI
 * and a native library, which the static block loads. onCreate derives a device id, sends the
 * environment and data paths to native code, loads the config and cameras, and applies the
 * language. It may then start the background service, registers network and power receivers, and
 * starts a polling loop that runs every 200 ms. Each poll compares the native web status with the
 * previous one and turns the changes into listener calls, a toast, progress-bar visibility, camera
 * reloads or an activity restart. Static fields such as cameras, globalConfig, webApiStatus and
 * the listener lists are shared by every screen. reloadCameras keeps the internal camera
 * controller in step with the camera list.
 */
package com.talvovio.ipcamerarecorder;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.PreferenceManager;

import app.util.AppUtils;
import app.ui.WifiStateReceiver;
import app.ui.CameraListCallback;
import app.ui.CameraHelper;
import app.ui.StatusTextHolder;
import app.ui.FacebookSignInHelper;
import app.ui.GoogleSignInHelper;
import app.ui.StorageInfo;
import app.ui.SignStateListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class IpCameraRecorderApp extends Application {
    /**
     * Set in onCreate to the inverse of the Wi-Fi connection state at startup.
     */
    public static boolean offline;

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);
        // CameraHelper recomputes the device rotation on every configuration change, such as a
        // turn of the device.
        CameraHelper.updateDeviceRotation();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // instance must be set before the later steps, because getAppContext, which
        // updateAppDataPaths and pollWebApiStatus use, dereferences it.
        instance = this;

        MessagingService.fetchFcmToken();

        AppLifecycleObserver lifecycleObserver = new AppLifecycleObserver();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);

        // ANDROID_ID is used when the platform provides it. Otherwise a random 64-bit value is
        // written as hex, for example 255 becomes "ff", and it is saved once in the default shared
        // preferences so later launches reuse the same id.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        if (deviceId == null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            deviceId = preferences.getString("deviceId", null);
            if (deviceId == null) {
                deviceId = Long.toHexString(new Random().nextLong());
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("deviceId",deviceId);
                editor.apply();
            }
        }

        log(Log.INFO, "IpCameraRecorderApp", "Device ID: " + deviceId);

        AppUtils.Preconditions.setSentryUser(deviceId);

        // A device whose id is in testDeviceIds is flagged to native code as a test device and
        // also skips the session recording set up below.
        boolean testDevice = Arrays.asList(testDeviceIds).contains(deviceId);

        setEnvironment(
            testDevice,
            deviceId,
            Build.MANUFACTURER,
            Build.MODEL,
            Build.VERSION.RELEASE,
            "1.6.0",
            102);

        // Status is sent once here and again after the data paths are registered below.
        updateAppStatus();

        if (!testDevice) {
            com.smartlook.sdk.smartlook.Smartlook.setUserIdentifier(deviceId);
            com.smartlook.sdk.smartlook.Smartlook
                .setup("YOUR_SMARTLOOK_API_KEY");
            com.smartlook.sdk.smartlook.Smartlook.startRecording();
        }

        log(Log.DEBUG, "IpCameraRecorderApp", "onCreate");
        // The app-specific external files directory is the first data path sent to native code.
        // updateAppDataPaths then adds the other writable volumes.
        String path = getExternalFilesDir(null).getAbsolutePath();
        log(Log.DEBUG, "IpCameraRecorderApp", "path: " + path);

        setAppDataPath(path);

        webApiLogEvent(1, "");

        updateAppDataPaths();
        updateAppStatus();
        systemState = getSystemState();
        WifiStateReceiver.logDhcpInfo(this.getBaseContext());
        log(Log.DEBUG, "IpCameraRecorderApp", getString(R.string.app_name) + " " + getVersionString(this));
        log(Log.DEBUG, "IpCameraRecorderApp", "ID: " + deviceId);

        // globalConfig must be loaded before applyLanguage, which reads and may write its language
        // field.
        globalConfig = getGlobalConfig();
        reloadCameras();
        applyLanguage(this);

        WebApiMobileStatus status = getWebApiStatus(false);

        // The background service starts only when the config asks to run in the background, this
        // is not the first run, and the user is either not signed out or records locally.
        if (globalConfig.runInBackground &&
            !systemState.firstRun && (!status.signedOut || status.localRecording))
            MainService.start(this, "");

        // Only the starting state is taken here. The receiver registered next gets later Wi-Fi
        // network state broadcasts.
        offline = !WifiStateReceiver.isWifiConnected();
        networkReceiver = new WifiStateReceiver();

        // Listen for network changes
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(networkReceiver, filter);

        // Power changes reach no manifest receiver on Android 8 and later
        IntentFilter powerFilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        powerFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(new BatteryStatusReceiver(), powerFilter);

        googleSignIn.connect();
        facebookSignIn.initCallbackManager();

        // One poll runs at once. After that the runnable reposts itself every 200 ms on the
        // handler created with this instance, and nothing in this class ever removes it.
        pollWebApiStatus();

        // Poll the web API status periodically
        handler.postDelayed(new Runnable(){
            @Override
            public void run(){
                pollWebApiStatus();
                handler.postDelayed(this, 200L);
            }
        }, 200L);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        log(Log.DEBUG, "IpCameraRecorderApp", "onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        log(Log.DEBUG, "IpCameraRecorderApp", "onTrimMemory");
    }

    public final void pollWebApiStatus() {
        // prevStatus copies only the four fields compared below. If no poll has yet stored a
        // status, it keeps the default values of a new WebApiMobileStatus.
        WebApiMobileStatus prevStatus = new WebApiMobileStatus();

        if (webApiStatus != null) {
            prevStatus.signedIn = webApiStatus.signedIn;
            prevStatus.signedOut = webApiStatus.signedOut;
            prevStatus.foregroundOperation = webApiStatus.foregroundOperation;
            prevStatus.foregroundErrorCode = webApiStatus.foregroundErrorCode;
        }

        // When the native call returns null, all of the status handling is skipped, but the energy
        // update at the end still runs.
        webApiStatus = getWebApiStatus(true);

        if (webApiStatus != null) {
            // The toast shows only when signedIn goes from false to true while the app is in the
            // foreground, so it appears once per sign-in and not on every poll.
            if (webApiStatus.signedIn &&
                !prevStatus.signedIn &&
                AppLifecycleObserver.isInForeground())
                AppUtils.Preconditions.showToast(
                    getAppContext(),
                    getString(R.string.logged_in_as) + " " +
                        AppUtils.Preconditions.getAccountEmail(),
                    Toast.LENGTH_SHORT);

            // Notify foreground web operation result
            if (webApiStatus.signedIn != prevStatus.signedIn ||
                webApiStatus.signedOut != prevStatus.signedOut) {
                // Listeners are iterated over a copy, so a listener can add or remove itself
                // inside its callback without a ConcurrentModificationException.
                for (SignStateListener listener : new ArrayList<>(statusListeners))
                    listener.onSignedChanged(webApiStatus.signedIn, webApiStatus.signedOut);
            }

            // Notify new foreground web operation error string
            if (!foregroundOperationDone &&
                webApiStatus.foregroundOperation == 0 &&
                prevStatus.foregroundErrorCode != -1) {
                // The notification fires once for each addStatusListener call: that method clears
                // foregroundOperationDone, and this block sets it again. The condition is that no
                // foreground operation is running and the previous error code was not -1.
                for (SignStateListener listener : new ArrayList<>(statusListeners))
                    listener.onForegroundTaskFinished();
                foregroundOperationDone = true;
            }

            // backgroundProgress is a bar that another screen may assign. It is switched only
            // between GONE and VISIBLE, so a bar left INVISIBLE is never changed here.
            if (backgroundProgress != null) {
                if (backgroundProgress.getVisibility() == View.GONE && webApiStatus.backgroundProgress)
                    backgroundProgress.setVisibility(View.VISIBLE);
                else if (backgroundProgress.getVisibility() == View.VISIBLE && !webApiStatus.backgroundProgress)
                    backgroundProgress.setVisibility(View.GONE);
            }

            // A structural config change reloads globalConfig and restarts the main activity so
            // its screens are built again from the new config.
            if (webApiStatus.configStructChanged) {
                log(Log.DEBUG, "IpCameraRecorderApp", "configStructChanged");
                globalConfig = getGlobalConfig();
                MainActivity.restart(IpCameraRecorderApp.this);
            }

            if (webApiStatus.configFieldChange) {
                log(Log.DEBUG, "IpCameraRecorderApp", "configFieldChange");

                // The old list is copied before reloadCameras clears it. The copy is used to
                // compare rotations and is then passed to the operation listeners.
                IpCamera[] prevCameras = cameras.toArray(new IpCamera[cameras.size()]);

                reloadCameras();

                // Recompute the rotation of own internal cameras whose previous rotation was unset
                for (IpCamera camera : cameras) {
                    // Only own internal cameras count here. For example, a camera whose rotation
                    // was -1 before and now has another value gets the display orientation for its
                    // internal id, and the result is written back to native code with
                    // setCameraInternal.
                    if (camera.cameraType == 4 &&
                        camera.internalCameraDeviceId.equals(deviceId) &&
                        camera.internalCameraRotation != -1) {
                        for (IpCamera prevCam : prevCameras) {
                            if (camera.cameraId == prevCam.cameraId &&
                                prevCam.internalCameraRotation == -1) {
                                camera.internalCameraRotation =
                                    CameraHelper.getDisplayOrientation(camera.internalCameraId);

                                setCameraInternal(
                                    camera.cameraId,
                                    camera.internalCameraWidth,
                                    camera.internalCameraHeight,
                                    5,
                                    camera.internalCameraRotation,
                                    camera.internalCameraId);
                            }
                        }
                    }
                }

                // Unlike the status listeners, operation listeners are iterated directly, so a
                // callback must not add or remove operation listeners while it runs.
                for (CameraListCallback callback : operationListeners)
                    callback.onCamerasLoaded(prevCameras);
            }

            // Shown only while a status TextView is attached, as text such as "CPU: 12%, MEM: 80
            // MB".
            if (StatusTextHolder.isTextViewAttached()) {
                StatusTextHolder.setStatusText(
                    "CPU: " + webApiStatus.cpuUsage +
                    "%, MEM: " + webApiStatus.memoryUsageMB + " MB");
            }
        }

        Date date = new Date();
        // Battery level and charging state are sent at most once a minute. The first poll always
        // sends because lastEnergyUpdate starts at 0, and after that a send happens once more than
        // 60000 ms have passed.
        if (date.getTime() - lastEnergyUpdate > 60000) {
            setEnergyStatus(
                AppUtils.Preconditions.batteryLevel(getAppContext()),
                AppUtils.Preconditions.isPluggedIn(getAppContext()));
            lastEnergyUpdate = date.getTime();
        }
    }

    public static void updateAppDataPaths() {
        log(Log.DEBUG, "IpCameraRecorderApp", "updateAppDataPath:");

        List<StorageInfo> storageVolumes =
            AppUtils.Preconditions.getStorageVolumes(getAppContext());

        for (int i = 0; i < storageVolumes.size(); i++) {
            StorageInfo storageInfo = storageVolumes.get(i);
            // Read-only and internal private volumes are logged with "[-]" and skipped. Every
            // other volume is logged with "[+]" and added as a data path.
            boolean deny = storageInfo.readOnly || storageInfo.internalPrivate;
            String desc = (deny ?  "[-] " : "[+] ") + storageInfo.describe(getAppContext()) +
                ": " + storageInfo.name;
            log(Log.DEBUG, "IpCameraRecorderApp", desc);
            if (!deny)
                addAppDataPath(storageInfo.name);
        }
    }

    public static void updateAppStatus() {
        setAppStatus(
            WifiStateReceiver.isWifiConnected(),
            AppLifecycleObserver.isInForeground());
    }

    /**
     * Loads the camera set for currentGroup, or all cameras when no group is chosen, into the
     * shared cameras list. It then syncs the internal camera controller: cameras outside the kept
     * list are released, and each enabled own internal camera is opened. If the native call fails,
     * the list stays as it was and false is returned.
     */
    public static boolean reloadCameras() {
        int groupId;
        boolean showAll;

        if (currentGroup == null) {
            groupId = 0;
            showAll = true;
        } else {
            groupId = currentGroup.groupId;
            showAll = false;
        }

        IpCamera[] cameras = getCameraSet(
            showAll ? 1 : 0,
            groupId,
            -1);
        if (cameras == null) {
            log(Log.DEBUG, "IpCameraRecorderApp", "getCameraSet failed!");
            return false;
        }

        // The list is cleared and refilled in place, so the static cameras reference keeps
        // pointing to the same ArrayList object.
        IpCameraRecorderApp.cameras.clear();
        IpCameraRecorderApp.cameras.addAll(Arrays.asList(cameras));

        ArrayList<Integer> skippedCameraIds = new ArrayList<>();
        // Collects the ids of enabled own internal cameras. They are passed to
        // releaseNotUsedCameras, and then the same cameras are opened in the next loop.
        for (IpCamera camera : IpCameraRecorderApp.cameras) {
            if (camera.isOwnInternalCamera() && camera.enabled)
                skippedCameraIds.add(camera.cameraId);
        }

        ((CameraHelper.InternalCameraManager) CameraHelper.cameraController)
            .releaseNotUsedCameras(skippedCameraIds);

        for (IpCamera camera : IpCameraRecorderApp.cameras) {
            if (camera.isOwnInternalCamera() && camera.enabled) {
                ((CameraHelper.InternalCameraManager) CameraHelper.cameraController)
                    .openCamera(
                        camera.cameraId,
                        camera.internalCameraId,
                        camera.internalCameraWidth,
                        camera.internalCameraHeight);
            }
        }

        return true;
    }

    /**
     * Builds a string such as "2.0 (15) S": versionName, then versionCode in parentheses, then a
     * one-letter suffix for apiServer 1, 2 or 3. Any other apiServer, or a null globalConfig,
     * gives no suffix. If the package lookup fails, the app name is returned.
     */
    public static String getVersionString(Context context) {
        PackageInfo packageInfo = null;
        String version = context.getString(R.string.app_name);

        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo != null) {
            int versionCode = packageInfo.versionCode;
            String versionNum = packageInfo.versionName;
            String suffix = "";

            if (globalConfig != null) {
                int apiServer = globalConfig.apiServer;
                if (apiServer == 1)
                    suffix = " P";
                else if (apiServer == 2)
                    suffix = " S";
                else if (apiServer == 3)
                    suffix = " D";
            }

            version = String.format("%s (%d)%s", versionNum, versionCode, suffix);
        }

        return version;
    }

    public static Context getAppContext() {
        return IpCameraRecorderApp.instance.getApplicationContext();
    }

    /**
     * Linear search of the loaded camera list. It returns null when the id is not in the current
     * set, for example a camera outside the selected group.
     */
    public static IpCamera findCameraById(int cameraId) {
        for (int i = 0; i < cameras.size(); i++) {
            IpCamera camera = cameras.get(i);
            if (camera.cameraId == cameraId)
                return camera;
        }
        return null;
    }

    /**
     * Never returns null. Before any poll has stored a status, callers get a new default status
     * object.
     */
    public static WebApiMobileStatus currentWebApiStatus() {
        if (webApiStatus != null)
            return webApiStatus;
        return new WebApiMobileStatus();
    }

    /**
     * Adding a listener also rearms the one-shot onForegroundTaskFinished notification in
     * pollWebApiStatus. A listener that is already present is not added twice.
     */
    public static void addStatusListener(SignStateListener listener) {
        foregroundOperationDone = false;
        if (!statusListeners.contains(listener))
            statusListeners.add(listener);
    }
    public static void removeStatusListener(SignStateListener listener) {
        if (statusListeners.contains(listener))
            statusListeners.remove(listener);
    }

    /**
     * A callback that is already present is ignored, so each one is called once per camera reload.
     */
    public static void addOperationListener(CameraListCallback listener) {
        if (!operationListeners.contains(listener))
            operationListeners.add(listener);
    }
    public static void removeOperationListener(CameraListCallback listener) {
        if (operationListeners.contains(listener))
            operationListeners.remove(listener);
    }

    /**
     * Uses the progress layout with cancel disabled, so back does not close it and only
     * dismissProgressDialog does.
     */
    public static void showMessageDialog(final Activity activity, String message) {
        showProgressDialog(activity, message, false, null);
    }

    /**
     * progressDialog holds only the latest dialog built here, and dismissProgressDialog closes
     * that one.
     */
    public static void showProgressDialog(final Activity activity, String message,
        boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        // No dialog is built for an activity that is already finishing.
        if (activity.isFinishing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();

        View view = inflater.inflate(R.layout.progress_dialog, null);
        builder.setView(view);
        builder.setCancelable(cancelable);
        if (cancelListener != null) {
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // On cancel, the stored reference is cleared before the caller's listener
                    // runs.
                    dismissProgressDialog();
                    cancelListener.onCancel(dialog);
                }
            });
        }

        progressDialog = builder.create();

        TextView progressMessageTextView = view.findViewById(R.id.messageTextView);
        progressMessageTextView.setText(message);
        progressDialog.show();
    }

    public interface ResultCallback {
        void onResult(int result);
    }

    /**
     * When a callback is given, the dialog can't be cancelled, so the callback always runs from
     * the positive button and receives DialogInterface.BUTTON_POSITIVE as its result.
     */
    public static void showAlertDialog(
        final Activity activity,
        String message,
        final ResultCallback callback,
        int stringId) {
        if (activity.isFinishing())
            return;

        AlertDialog.Builder alert =
            new AlertDialog.Builder(activity);
        alert.setMessage(message);

        if (callback != null)
            alert.setCancelable(false);

        alert.setPositiveButton(stringId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null)
                    callback.onResult(which);
            }
        });
        alert.create().show();
    }

    /**
     * Does nothing when no dialog is stored. Clearing the reference makes a second call do
     * nothing.
     */
    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * An empty configured language is resolved once. The system language is used if it appears in
     * language_list_values, otherwise "en". For example, "de" is kept only if "de" is in that
     * array. The choice is saved through setGlobalConfig, so later calls skip this step.
     */
    public static void applyLanguage(Context context) {
        String language = globalConfig.language;
        if (language.isEmpty()) {
            String systemLanguage = Locale.getDefault().getLanguage();
            language = "en";

            String[] languages = context.getResources().getStringArray(R.array.language_list_values);
            for (String code : languages) {
                if (systemLanguage.equals(code))
                    language = systemLanguage;
            }

            globalConfig.language = language;
            setGlobalConfig(globalConfig);
        }

        // The locale becomes the JVM default and is written into the given context's resources, so
        // strings loaded later from that context use it.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);

        context.createConfigurationContext(configuration);
        resources.updateConfiguration(configuration, displayMetrics);

        log(Log.DEBUG, "IpCameraRecorderApp", "Language set to: " + language);
    }

    public static GoogleSignInHelper googleSignIn = new GoogleSignInHelper();
    public static FacebookSignInHelper facebookSignIn = new FacebookSignInHelper();
    public static Group currentGroup = null;
    public static ProgressBar backgroundProgress = null;

    // Add device id here that should be ignored by statistics or other remote reporting
    public static final String testDeviceIds[] = {
        "2d7b568726c37cd2",
        "cf346e82f9fcbf5c",
        "9b25531b50b489d2",
        "6696e13e7959298c",
        "18e7ac106b36e12b",
        "9818e166b4bbb252",
        "c5c1824eb8a28cc5",
        "e56c1bf3be9297aa",
        "5b6158f3c89169f",
        "41b2ab47f20c0028",
        "ff13f9edc82a0ed0",
        "380b42e7576687a0",
        "da1eacad1374f44e",
        "c57c753487db7965",
        "34c63bc20c9c15b2",
        "cefaed1cd06b840d",
        "92ba31861c45febc",
        "ac7a1ef454ecf349",
        "253f5ab3593978d6",
        "c57c753487db7965",
        "fd2367d8b7165036",
    };

    /**
     * Set after onForegroundTaskFinished has been delivered, and cleared by addStatusListener.
     */
    public static boolean foregroundOperationDone = false;

    /**
     * The latest polled status. It is null until a poll gets a result back from native code.
     */
    public static WebApiMobileStatus webApiStatus = null;
    public static List<SignStateListener> statusListeners = new ArrayList<>();
    public static List<CameraListCallback> operationListeners = new ArrayList<>();
    /**
     * Wall-clock time in milliseconds of the last setEnergyStatus call, or 0 before the first one.
     */
    public static long lastEnergyUpdate = 0;

    public final Handler handler = new Handler();

    public WifiStateReceiver networkReceiver;

    /**
     * The camera set for currentGroup. reloadCameras replaces its contents.
     */
    public static ArrayList<IpCamera> cameras = new ArrayList<>();
    public static ArrayList<IpCamera> cameraBuffer = new ArrayList<>();

    public static String deviceId;
    public static SystemState systemState;
    public static GlobalConfig globalConfig;
    public static AlertDialog progressDialog;

    public static IpCameraRecorderApp instance;

    /**
     * These are implemented in the native library loaded by the static block below.
     */
    public static native boolean updateNotificationToken(String token);
    public static native int putImage(int cameraId, byte[] image, int width, int height, int orientation);
    public static native boolean setCameraHost(int cameraId, String host, int port);
    public static native boolean setCredentials(int cameraId, String user, String password);
    public static native boolean removeCamera(int cameraId);
    public static native boolean setCameraName(int cameraId, String name);
    public static native boolean setCameraRtsp(int cameraId, String rtsp);
    public static native IpCamera[] getCameraSet(int showAll, int groupId, int numberOfCameras);
    public static native boolean addCameraToGroup(int cameraId, int groupId);
    public static native boolean removeCameraFromGroup(int cameraId, int groupId);
    public static native boolean addNewCamera(int cameraType);
    public static native boolean setCameraInternal(int cameraId, int width, int height, int type, int orientation, int internalCameraId);
    public static native boolean addInternalCamera(int width, int height, int type, int orientation, int internalCameraId);
    public static native void setNetworkData(String network, String ssid, String dns);
    public static native void setEnvironment(boolean test, String id, String manufacturer, String model, String version, String appVersion, int platform);
    public static native boolean addGroup(String name);
    public static native boolean removeGroup(int id);
    public static native boolean renameGroup(int id, String name);
    public static native boolean enable(int cameraId, boolean enable);
    public static native Group[] getGroups();
    public static native int getP2pWifiConfigureState();
    public static native boolean p2pWifiConfigure(int p2pDeviceId, String ssid, String pass);
    public static native boolean startDiscoverIp(String ip, int port, String user, String pass, boolean usehttps);
    public static native boolean startDiscover(boolean clear);
    public static native boolean stopDiscover();
    public static native boolean addOrder(int destination, String host, String port);
    public static native boolean setAppDataPath(String path);
    public static native ImageParams getImageParams(int cameraId, int size);
    public static native SystemState getSystemState();
    public static native GlobalConfig getGlobalConfig();
    public static native boolean setGlobalConfig(GlobalConfig config);
    public static native boolean setGroupColumnCount(int groupId, int count);
    public static native int getGroupColumnCount(int groupId);
    public static native long playGetPos();
    public static native boolean playGoTo(int mode, long position);
    public static native boolean playPause(boolean pause);
    public static native Archive getArchiveSet(int groupId, long startTimestamp, long endTimestamp, boolean buffer);
    public static native void removeArchive();
    public static native Thumbnail getThumbnail(int cameraId, long thumbTimestamp);
    public static native boolean record(int cameraId, boolean record);
    public static native RecordingConfig getRecordingConfig(int cameraId);
    public static native boolean setRecordingConfig(int cameraId, RecordingConfig config);
    public static native long getEventPos(int cameraId, long timestamp, int reason);
    public static native long renderBitmap(int cameraId, Bitmap bitmap, long startTimestamp, int minAtLeft);
    public static native boolean sendMessage(String type, String data, String data2);
    public static native MotionConfig getMotionConfig(int cameraId);
    public static native boolean setMotionConfig(int cameraId,MotionConfig config);
    public static native MotionRoi getMotionStatus(int cameraId);
    public static native String getLog();
    public static native void log(int level, String tag, String message);
    public static native String getErrorStr(int result);
    public static native boolean getLogFile(String fileName);
    public static native Conversation getMessageSet();
    public static native int isImageReady(int cameraId, int width, int height, long timestamp, int reverseOrder);
    public static native void setGuiState(int foreground);
    public static native void setEnergyStatus(int level, boolean charging);
    public static native void webApiLogEvent(int event, String message);
    public static native boolean webApiRegister(String username, String password);
    public static native boolean webApiLogin(String username, String password);
    public static native boolean webApiLoginOAuth(String token, int provider, String userIdOrEmail, boolean logon);
    public static native boolean webApiLogout();
    public static native boolean webApiResetPassword(String user);
    public static native WebApiMobileStatus getWebApiStatus(boolean pollVerificationData);
    public static native WebApiMobileSession getWebApiSession();
    public static native boolean webApiRegisterOAuth(String token, int provider, String userIdOrEmail);
    public static native void setAppStatus(boolean connectivity, boolean resumed);
    public static native void notificationUpdateReceived(int notificationType, String json);
    public static native void addAppDataPath(String path);

    static {
        // Runs when the class is initialized, before any of the native methods above can be
        // called.
        System.loadLibrary("TalvoVioNativeLib");
    }
}
