/*
 * Stands for the native library TalvoVioNativeLib (the recording engine behind the static native
 * methods of IpCameraRecorderApp: camera streams, decoding, recording, motion detection, archive,
 * the web API client, Wi-Fi/P2P set-up), which can't be had here. A Robolectric shadow: one
 * in-memory state that the calls change and read. What the engine would see from the outside
 * world (cameras on the network, recordings, support messages, web API answers, a pairing phone)
 * is seeded by tests.
 */
package com.talvovio.ipcamerarecorder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowApplication;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

@Implements(IpCameraRecorderApp.class)
public class ShadowIpCameraRecorderApp extends ShadowApplication {

    /** Error code of a camera that does not answer at its address; its errorReason is "timeout". */
    public static final int ERROR_NO_ANSWER = 5;
    /** Error code of a camera that refuses the stored user/password (connectionState 2). */
    public static final int ERROR_LOGIN = 401;
    /** connectionState: 0 streaming, 1 connecting, 2 login refused, 3 not reachable (or disabled). */
    public static final int STATE_STREAMING = 0, STATE_CONNECTING = 1, STATE_LOGIN = 2, STATE_UNREACHABLE = 3;
    /** foregroundOperation while a web API call runs. */
    public static final int OP_LOGIN = 1, OP_REGISTER = 2;

    /** A camera the engine can reach on the network (seeded by tests). */
    public static class NetworkCamera {
        public String name;
        public int cameraType = 2;
        public String host;
        public int port;
        public String rtspUrl = "";
        public int p2pDeviceId;
        /** Credentials the camera asks for; user "" = no login needed. */
        public String user = "";
        public String password = "";
        public int width = 640, height = 480;
        public double fps = 25;
        /** False for a P2P camera that is not yet on the user's Wi-Fi (p2pWifiConfigure puts it there). */
        public boolean onNetwork = true;
    }

    /** One native call as the Java side made it. */
    public static class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(name).append('(');
            for (int i = 0; i < args.length; i++)
                sb.append(i > 0 ? ", " : "").append(describe(args[i]));
            return sb.append(')').toString();
        }
    }

    /** Every native call in order (render-thread calls only when their arguments change). */
    public static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

    private static class Cam {
        IpCamera data;
        boolean recording;
        long recordingStart;
        final List<Recording> recordings = new ArrayList<>();
        RecordingConfig recordingConfig = new RecordingConfig();
        MotionConfig motionConfig = newMotionConfig();
        int[] motionCells = new int[0];
        Integer seededError;
        String seededReason = "";
        byte[] frame;
        int frameWidth, frameHeight;
        long frameTime, prevFrameTime;
        boolean connectionDataUpdated;
        final Set<Long> thumbnailsAsked = new HashSet<>();
    }

    private static class GroupState {
        String name;
        int columnCount = 1;
        final List<Integer> members = new ArrayList<>();
    }

    private static final Object lock = new Object();
    private static GlobalConfig config;
    private static SystemState system;
    private static WebApiMobileStatus status;
    private static WebApiMobileSession session;
    private static Map<Integer, Cam> saved, buffer;
    private static List<NetworkCamera> network;
    private static Map<Integer, GroupState> groups;
    private static int allColumnCount, nextCameraId, nextGroupId, loginCount;
    private static Map<String, String> accounts;
    private static Set<String> oauthAccounts;
    private static int pendingCode, seededAnswer;
    private static Runnable pendingSuccess;
    private static boolean firstRunCleared;
    private static String environmentId, environmentModel;
    private static List<String> dataPaths;
    private static StringBuilder log;
    private static long playPos, playSetAt;
    private static boolean playPaused;
    private static int p2pState, p2pDevice;
    private static String p2pSsid;
    /** What the running discovery looks for (null: none runs until a start, and after stopDiscover). */
    private static Predicate<NetworkCamera> discovering;
    private static List<Message> messages;
    private static boolean messagesFetched;
    private static int messageStatus;
    private static Map<String, Call> lastRenderCall;

    static {
        resetEngine();
    }

    /**
     * Back to a fresh install, after each test: Robolectric keeps the class loader between
     * tests. NativeStandInResetter has Robolectric call it.
     */
    @Resetter
    public static void reset() {
        resetEngine();
        // The app's own statics outlive the test too; the next test's onCreate must not see them.
        IpCameraRecorderApp.webApiStatus = null;
        IpCameraRecorderApp.statusListeners.clear();
        IpCameraRecorderApp.operationListeners.clear();
        IpCameraRecorderApp.currentGroup = null;
        IpCameraRecorderApp.cameras.clear();
        IpCameraRecorderApp.cameraBuffer.clear();
        IpCameraRecorderApp.lastEnergyUpdate = 0;
        IpCameraRecorderApp.foregroundOperationDone = false;
        IpCameraRecorderApp.offline = false;
        IpCameraRecorderApp.backgroundProgress = null;
        IpCameraRecorderApp.progressDialog = null;
    }

    private static void resetEngine() {
        synchronized (lock) {
            calls.clear();
            config = new GlobalConfig();
            config.language = "";
            config.archivePath = "";
            config.apiServer = 1;
            system = new SystemState();
            system.pairingDeviceName = system.pairingDeviceUserEmail = system.pairingDeviceUserPassword = "";
            status = new WebApiMobileStatus();
            status.signedOut = true;
            session = new WebApiMobileSession();
            session.webServiceUrl = "http://127.0.0.1:8080/";
            session.sessionId = session.userEmail = session.userPassword = session.userToken = "";
            saved = new LinkedHashMap<>();
            buffer = new LinkedHashMap<>();
            network = new ArrayList<>();
            groups = new LinkedHashMap<>();
            allColumnCount = 1;
            nextCameraId = nextGroupId = 1;
            loginCount = 0;
            accounts = new HashMap<>();
            oauthAccounts = new HashSet<>();
            pendingCode = seededAnswer = -1;
            pendingSuccess = null;
            firstRunCleared = false;
            environmentId = "";
            environmentModel = "";
            dataPaths = new ArrayList<>();
            log = new StringBuilder();
            playPos = -1;
            playPaused = true;
            p2pState = 0;
            discovering = null;
            messages = new ArrayList<>();
            messagesFetched = false;
            messageStatus = 0;
            lastRenderCall = new HashMap<>();
        }
    }

    // ---------------------------------------------------------------- reading the calls

    /** The calls as text, e.g. record(1, true), webApiLogin("a@b.c", "pw"). */
    public static List<String> calls() {
        List<String> out = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls)
                out.add(call.toString());
        }
        return out;
    }

    /** Arguments of each call to one native, in order. */
    public static List<Object[]> argsOf(String name) {
        List<Object[]> out = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls)
                if (call.name.equals(name))
                    out.add(call.args);
        }
        return out;
    }

    public static int count(String name) {
        return argsOf(name).size();
    }

    public static void clearCalls() {
        calls.clear();
        synchronized (lock) {
            lastRenderCall.clear();
        }
    }

    // ---------------------------------------------------------------- seeding (the outside world)

    /** Settings as saved by an earlier run. */
    public static void seedConfig(GlobalConfig c) {
        synchronized (lock) {
            config = copy(c);
        }
    }

    public static void seedFirstRun(boolean firstRun) {
        synchronized (lock) {
            firstRunCleared = !firstRun;
        }
    }

    /** An e-mail account known to the web service. */
    public static void seedAccount(String email, String password) {
        synchronized (lock) {
            accounts.put(email, password);
        }
    }

    /** An OAuth account (provider 1 Google, 2 Facebook) known to the web service. */
    public static void seedOAuthAccount(int provider, String id) {
        synchronized (lock) {
            oauthAccounts.add(provider + ":" + id);
        }
    }

    /** Signed in by an earlier run with an account that exists. */
    public static void seedSignedIn(String email, String password) {
        synchronized (lock) {
            accounts.put(email, password);
            signIn(email, password, 0);
        }
    }

    public static void seedLocalRecording(boolean localRecording) {
        synchronized (lock) {
            status.localRecording = localRecording;
        }
    }

    public static void seedServiceUser(boolean serviceUser) {
        synchronized (lock) {
            session.serviceUser = serviceUser;
        }
    }

    public static void seedWebServiceUrl(String url) {
        synchronized (lock) {
            session.webServiceUrl = url;
        }
    }

    /** The answer code of the next web API operation (101, 106, 107, 108, 109, ...), whatever the accounts. */
    public static void seedWebApiAnswer(int code) {
        synchronized (lock) {
            seededAnswer = code;
        }
    }

    /** A paired phone that offers its sign-in (guiState 1 = its pairing screen is open). */
    public static void seedPairing(String deviceName, String email, String password, int guiState) {
        synchronized (lock) {
            system.pairingDeviceName = deviceName;
            system.pairingDeviceUserEmail = email;
            system.pairingDeviceUserPassword = password;
            system.pairingDeviceGuiState = guiState;
        }
    }

    /** A camera on the network; change the fields of the result to change the camera. */
    public static NetworkCamera seedNetworkCamera(String name, String host, int port) {
        NetworkCamera camera = new NetworkCamera();
        camera.name = name;
        camera.host = host;
        camera.port = port;
        synchronized (lock) {
            network.add(camera);
        }
        return camera;
    }

    /** A camera saved by an earlier run with the connection data of a network camera; returns its id. */
    public static int seedSavedCamera(NetworkCamera device) {
        synchronized (lock) {
            Cam cam = newCam(device);
            saved.put(cam.data.cameraId, cam);
            return cam.data.cameraId;
        }
    }

    /** A group made by an earlier run; returns its id. */
    public static int seedGroup(String name, int... cameraIds) {
        synchronized (lock) {
            int id = createGroup(name);
            for (int cameraId : cameraIds)
                groups.get(id).members.add(cameraId);
            return id;
        }
    }

    /** A recording in a camera's archive; eventTime 0 = no event. */
    public static void seedRecording(int cameraId, long start, long stop, long eventTime) {
        synchronized (lock) {
            Recording r = new Recording();
            r.start = start;
            r.stop = stop;
            r.eventTime = eventTime;
            cam(cameraId).recordings.add(r);
        }
    }

    /** A camera's stream fails with this code and reason (code 0 = its own state again). */
    public static void seedCameraError(int cameraId, int errorCode, String reason) {
        synchronized (lock) {
            Cam cam = cam(cameraId);
            cam.seededError = errorCode == 0 ? null : errorCode;
            cam.seededReason = reason;
        }
    }

    /** Motion seen now in these cells of the camera's motion grid (none = no motion). */
    public static void seedMotion(int cameraId, int... cells) {
        synchronized (lock) {
            cam(cameraId).motionCells = cells.clone();
        }
    }

    /** The camera was found at a new address: the engine updates its connection data. */
    public static void seedCameraMoved(int cameraId, String host, int port) {
        synchronized (lock) {
            Cam cam = cam(cameraId);
            cam.data.host = host;
            cam.data.port = port;
            cam.connectionDataUpdated = true;
        }
    }

    /** A message from support (sender 1) in the conversation. */
    public static void seedSupportMessage(String text) {
        synchronized (lock) {
            addMessage(text, 1, false);
        }
    }

    /** Status of the next message fetches: 0 ok, other = error. */
    public static void seedMessageStatus(int messageStatusCode) {
        synchronized (lock) {
            messageStatus = messageStatusCode;
            messagesFetched = false;
        }
    }

    public static void seedUsage(int cpuPercent, int memoryMB) {
        synchronized (lock) {
            status.cpuUsage = cpuPercent;
            status.memoryUsageMB = memoryMB;
        }
    }

    public static void seedBackgroundProgress(boolean busy) {
        synchronized (lock) {
            status.backgroundProgress = busy;
        }
    }

    /** The configuration's structure changed on the server (raises configStructChanged once). */
    public static void seedConfigStructChanged() {
        synchronized (lock) {
            status.configStructChanged = true;
        }
    }

    // ---------------------------------------------------------------- environment, log, status

    @Implementation
    protected static void setEnvironment(boolean test, String id, String manufacturer, String model, String version, String appVersion, int platform) {
        note("setEnvironment", test, id, manufacturer, model, version, appVersion, platform);
        synchronized (lock) {
            environmentId = id;
            environmentModel = model == null ? "" : model;
        }
    }

    @Implementation
    protected static boolean setAppDataPath(String path) {
        note("setAppDataPath", path);
        synchronized (lock) {
            config.archivePath = path;
            if (!dataPaths.contains(path))
                dataPaths.add(path);
            return true;
        }
    }

    @Implementation
    protected static void addAppDataPath(String path) {
        note("addAppDataPath", path);
        synchronized (lock) {
            if (!dataPaths.contains(path))
                dataPaths.add(path);
        }
    }

    @Implementation
    protected static void log(int level, String tag, String message) {
        // Not recorded as a call: log() only feeds getLog().
        String levels = "??VDIWEA";
        synchronized (lock) {
            log.append(level >= 0 && level < levels.length() ? levels.charAt(level) : '?')
                .append('/').append(tag).append(": ").append(message).append('\n');
        }
    }

    @Implementation
    protected static String getLog() {
        note("getLog");
        synchronized (lock) {
            return log.toString();
        }
    }

    @Implementation
    protected static String getErrorStr(int result) {
        note("getErrorStr", result);
        return "error " + result;
    }

    @Implementation
    protected static void setGuiState(int foreground) {
        note("setGuiState", foreground);
    }

    @Implementation
    protected static void setAppStatus(boolean connectivity, boolean resumed) {
        note("setAppStatus", connectivity, resumed);
    }

    @Implementation
    protected static void setEnergyStatus(int level, boolean charging) {
        note("setEnergyStatus", level, charging);
    }

    @Implementation
    protected static void setNetworkData(String ip, String netmask, String gateway) {
        note("setNetworkData", ip, netmask, gateway);
    }

    @Implementation
    protected static boolean updateNotificationToken(String token) {
        note("updateNotificationToken", token);
        return true;
    }

    @Implementation
    protected static void notificationUpdateReceived(int version, String deviceId) {
        note("notificationUpdateReceived", version, deviceId);
    }

    @Implementation
    protected static void webApiLogEvent(int event, String message) {
        note("webApiLogEvent", event, message);
    }

    @Implementation
    protected static GlobalConfig getGlobalConfig() {
        note("getGlobalConfig");
        synchronized (lock) {
            return copy(config);
        }
    }

    @Implementation
    protected static boolean setGlobalConfig(GlobalConfig c) {
        note("setGlobalConfig", copy(c));
        synchronized (lock) {
            config = copy(c);
            if (config.language == null)
                config.language = "";
            return true;
        }
    }

    @Implementation
    protected static SystemState getSystemState() {
        note("getSystemState");
        synchronized (lock) {
            SystemState s = copy(system);
            s.firstRun = !firstRunCleared;
            return s;
        }
    }

    @Implementation
    protected static WebApiMobileStatus getWebApiStatus(boolean poll) {
        note("getWebApiStatus", poll);
        synchronized (lock) {
            if (poll && status.foregroundOperation != 0) {
                // The pending web operation answers now.
                if (pendingCode == 0 && pendingSuccess != null)
                    pendingSuccess.run();
                else if (pendingCode != 0 && !status.signedIn)
                    status.signedOut = true;
                status.foregroundErrorCode = pendingCode;
                status.foregroundOperation = 0;
                pendingSuccess = null;
            }
            WebApiMobileStatus s = copy(status);
            if (poll) {
                status.configStructChanged = false;
                status.configFieldChange = false;
            }
            return s;
        }
    }

    @Implementation
    protected static WebApiMobileSession getWebApiSession() {
        note("getWebApiSession");
        synchronized (lock) {
            return copy(session);
        }
    }

    // ---------------------------------------------------------------- web API

    @Implementation
    protected static boolean webApiLogin(final String email, final String password) {
        note("webApiLogin", email, password);
        synchronized (lock) {
            String known = accounts.get(email);
            int code = known == null ? 101 : known.equals(password) ? 0 : 107;
            startOperation(OP_LOGIN, code, new Runnable() {
                public void run() {
                    signIn(email, password, 0);
                }
            });
            return true;
        }
    }

    @Implementation
    protected static boolean webApiRegister(final String email, final String password) {
        note("webApiRegister", email, password);
        synchronized (lock) {
            int code = accounts.containsKey(email) ? 106 : 0;
            startOperation(OP_REGISTER, code, new Runnable() {
                public void run() {
                    accounts.put(email, password);
                    signIn(email, password, 0);
                }
            });
            return true;
        }
    }

    @Implementation
    protected static boolean webApiLoginOAuth(String token, final int provider, final String idOrEmail, boolean logon) {
        note("webApiLoginOAuth", token, provider, idOrEmail, logon);
        synchronized (lock) {
            int code = oauthAccounts.contains(provider + ":" + idOrEmail) ? 0 : 108;
            startOperation(OP_LOGIN, code, new Runnable() {
                public void run() {
                    signIn(idOrEmail, "", provider);
                }
            });
            return true;
        }
    }

    @Implementation
    protected static boolean webApiRegisterOAuth(String token, final int provider, final String idOrEmail) {
        note("webApiRegisterOAuth", token, provider, idOrEmail);
        synchronized (lock) {
            int code = oauthAccounts.contains(provider + ":" + idOrEmail) ? 109 : 0;
            startOperation(OP_REGISTER, code, new Runnable() {
                public void run() {
                    oauthAccounts.add(provider + ":" + idOrEmail);
                    signIn(idOrEmail, "", provider);
                }
            });
            return true;
        }
    }

    @Implementation
    protected static boolean webApiLogout() {
        note("webApiLogout");
        synchronized (lock) {
            status.signedIn = false;
            status.signedOut = true;
            status.oAuthProvider = 0;
            session.sessionId = session.userEmail = session.userPassword = session.userToken = "";
            session.userId = 0;
            session.expiration = 0;
            return true;
        }
    }

    @Implementation
    protected static boolean webApiResetPassword(String user) {
        note("webApiResetPassword", user);
        synchronized (lock) {
            return accounts.containsKey(user);
        }
    }

    private static void startOperation(int operation, int code, Runnable onSuccess) {
        if (seededAnswer != -1) {
            code = seededAnswer;
            seededAnswer = -1;
        }
        pendingCode = code;
        pendingSuccess = onSuccess;
        status.foregroundOperation = operation;
        if (!status.signedIn)
            status.signedOut = false;
    }

    private static void signIn(String email, String password, int provider) {
        loginCount++;
        status.signedIn = true;
        status.signedOut = false;
        status.oAuthProvider = provider;
        session.userEmail = email;
        session.userPassword = password;
        session.userId = loginCount;
        session.userToken = "jwt" + loginCount;
        session.sessionId = "s" + loginCount;
        session.expiration = System.currentTimeMillis() + 3600 * 1000L;
        firstRunCleared = true;
    }

    // ---------------------------------------------------------------- cameras

    @Implementation
    protected static IpCamera[] getCameraSet(int which, int groupId, int cameraId) {
        note("getCameraSet", which, groupId, cameraId);
        synchronized (lock) {
            List<Cam> from = new ArrayList<>();
            if (which == 1)
                from.addAll(saved.values());
            else if (which == 2)
                from.addAll(buffer.values());
            else if (groups.containsKey(groupId))
                for (int id : groups.get(groupId).members)
                    if (saved.containsKey(id))
                        from.add(saved.get(id));
            List<IpCamera> out = new ArrayList<>();
            for (Cam cam : from) {
                if (cameraId != -1 && cam.data.cameraId != cameraId)
                    continue;
                if (cameraId != -1)
                    cam.connectionDataUpdated = false;
                out.add(cameraOut(cam));
            }
            return out.toArray(new IpCamera[0]);
        }
    }

    @Implementation
    protected static boolean addNewCamera(int bufferCameraId) {
        note("addNewCamera", bufferCameraId);
        synchronized (lock) {
            Cam cam = buffer.remove(bufferCameraId);
            if (cam == null)
                return false;
            cam.data.selected = false;
            saved.put(cam.data.cameraId, cam);
            firstRunCleared = true;
            return camerasChanged();
        }
    }

    @Implementation
    protected static boolean addInternalCamera(int width, int height, int type, int orientation, int lensId) {
        note("addInternalCamera", width, height, type, orientation, lensId);
        synchronized (lock) {
            NetworkCamera phone = new NetworkCamera();
            phone.name = environmentModel;
            phone.cameraType = 4;
            phone.host = "";
            phone.user = "";
            Cam cam = newCam(phone);
            cam.data.internalCameraDeviceId = environmentId;
            cam.data.internalCameraId = lensId;
            cam.data.internalCameraWidth = width;
            cam.data.internalCameraHeight = height;
            cam.data.internalCameraRotation = orientation;
            saved.put(cam.data.cameraId, cam);
            firstRunCleared = true;
            return camerasChanged();
        }
    }

    @Implementation
    protected static boolean setCameraInternal(int cameraId, int width, int height, int type, int rotation, int lensId) {
        note("setCameraInternal", cameraId, width, height, type, rotation, lensId);
        synchronized (lock) {
            Cam cam = saved.get(cameraId);
            if (cam == null || cam.data.cameraType != 4)
                return false;
            cam.data.internalCameraWidth = width;
            cam.data.internalCameraHeight = height;
            cam.data.internalCameraRotation = rotation;
            cam.data.internalCameraId = lensId;
            return camerasChanged();
        }
    }

    @Implementation
    protected static boolean removeCamera(int cameraId) {
        note("removeCamera", cameraId);
        synchronized (lock) {
            if (saved.remove(cameraId) == null)
                return false;
            for (GroupState group : groups.values())
                group.members.remove(Integer.valueOf(cameraId));
            return camerasChanged();
        }
    }

    @Implementation
    protected static boolean setCameraName(int cameraId, String name) {
        note("setCameraName", cameraId, name);
        synchronized (lock) {
            Cam cam = saved.get(cameraId);
            if (cam == null)
                return false;
            cam.data.name = name == null ? "" : name;
            return camerasChanged();
        }
    }

    @Implementation
    protected static boolean enable(int cameraId, boolean on) {
        note("enable", cameraId, on);
        synchronized (lock) {
            Cam cam = saved.get(cameraId);
            if (cam == null)
                return false;
            cam.data.enabled = on;
            return camerasChanged();
        }
    }

    @Implementation
    protected static boolean setCredentials(int cameraId, String user, String password) {
        note("setCredentials", cameraId, user, password);
        synchronized (lock) {
            Cam cam = saved.containsKey(cameraId) ? saved.get(cameraId) : buffer.get(cameraId);
            if (cam == null)
                return false;
            cam.data.user = user == null ? "" : user;
            cam.data.password = password == null ? "" : password;
            return camerasChanged();
        }
    }

    @Implementation
    protected static boolean setCameraHost(int cameraId, String host, int port) {
        note("setCameraHost", cameraId, host, port);
        synchronized (lock) {
            Cam cam = saved.get(cameraId);
            if (cam == null)
                return false;
            cam.data.host = host == null ? "" : host;
            cam.data.port = port;
            return camerasChanged();
        }
    }

    @Implementation
    protected static boolean setCameraRtsp(int cameraId, String rtsp) {
        note("setCameraRtsp", cameraId, rtsp);
        synchronized (lock) {
            Cam cam = saved.get(cameraId);
            if (cam == null)
                return false;
            cam.data.rtspUrl = rtsp == null ? "" : rtsp;
            return camerasChanged();
        }
    }

    @Implementation
    protected static int putImage(int cameraId, byte[] image, int width, int height, int orientation) {
        note("putImage", cameraId, image, width, height, orientation);
        synchronized (lock) {
            Cam cam = saved.get(cameraId);
            if (cam == null || cam.data.cameraType != 4 || !cam.data.enabled)
                return 1;
            cam.frame = image.clone();
            cam.frameWidth = width;
            cam.frameHeight = height;
            cam.prevFrameTime = cam.frameTime;
            cam.frameTime = System.currentTimeMillis();
            return 0;
        }
    }

    // ---------------------------------------------------------------- discovery, P2P

    @Implementation
    protected static boolean startDiscover(boolean clear) {
        note("startDiscover", clear);
        synchronized (lock) {
            if (clear)
                buffer.clear();
            discover(device -> true);
            return true;
        }
    }

    @Implementation
    protected static boolean startDiscoverIp(String host, int port, String user, String password, boolean clear) {
        note("startDiscoverIp", host, port, user, password, clear);
        synchronized (lock) {
            if (clear)
                buffer.clear();
            discover(device -> device.host.equals(host) && (port == 0 || port == device.port));
            return true;
        }
    }

    @Implementation
    protected static boolean stopDiscover() {
        note("stopDiscover");
        synchronized (lock) {
            discovering = null;
            return true;
        }
    }

    @Implementation
    protected static boolean p2pWifiConfigure(int p2pDeviceId, String ssid, String pass) {
        note("p2pWifiConfigure", p2pDeviceId, ssid, pass);
        synchronized (lock) {
            p2pState = 1;
            p2pDevice = p2pDeviceId;
            p2pSsid = ssid == null ? "" : ssid;
            // The engine then looks for that device until stopDiscover.
            discover(device -> device.cameraType == 5 && device.p2pDeviceId == p2pDeviceId);
            return true;
        }
    }

    @Implementation
    protected static int getP2pWifiConfigureState() {
        note("getP2pWifiConfigureState");
        synchronized (lock) {
            int now = p2pState;
            if (p2pState == 1) {
                // The next read has the device's answer: configured when it exists and got an SSID.
                p2pState = 2;
                for (NetworkCamera device : network)
                    if (device.cameraType == 5 && device.p2pDeviceId == p2pDevice && !p2pSsid.isEmpty()) {
                        device.onNetwork = true;
                        p2pState = 3;
                        if (discovering != null && discovering.test(device))
                            find(device);
                    }
            }
            return now;
        }
    }

    /** Adds what else to look for to the running discovery, and finds what is on the network now. */
    private static void discover(Predicate<NetworkCamera> what) {
        discovering = discovering == null ? what : discovering.or(what);
        for (NetworkCamera device : network)
            if (device.onNetwork && what.test(device))
                find(device);
    }

    private static void find(NetworkCamera device) {
        for (Cam cam : saved.values())
            if (matches(cam, device))
                return;
        for (Cam cam : buffer.values())
            if (matches(cam, device) && cam.data.name.equals(device.name))
                return;
        Cam cam = newCam(device);
        cam.data.user = "";
        cam.data.password = "";
        buffer.put(cam.data.cameraId, cam);
    }

    // ---------------------------------------------------------------- groups

    @Implementation
    protected static boolean addGroup(String name) {
        note("addGroup", name);
        synchronized (lock) {
            createGroup(name);
            return true;
        }
    }

    @Implementation
    protected static boolean removeGroup(int id) {
        note("removeGroup", id);
        synchronized (lock) {
            return groups.remove(id) != null;
        }
    }

    @Implementation
    protected static boolean renameGroup(int id, String name) {
        note("renameGroup", id, name);
        synchronized (lock) {
            GroupState group = groups.get(id);
            if (group == null)
                return false;
            group.name = name;
            return true;
        }
    }

    @Implementation
    protected static Group[] getGroups() {
        note("getGroups");
        synchronized (lock) {
            List<Group> out = new ArrayList<>();
            for (Map.Entry<Integer, GroupState> e : groups.entrySet()) {
                Group g = new Group();
                g.groupId = e.getKey();
                g.name = e.getValue().name;
                g.columnCount = e.getValue().columnCount;
                out.add(g);
            }
            return out.toArray(new Group[0]);
        }
    }

    /** Called (groupId, cameraId) although declared (cameraId, groupId). */
    @Implementation
    protected static boolean addCameraToGroup(int groupId, int cameraId) {
        note("addCameraToGroup", groupId, cameraId);
        synchronized (lock) {
            GroupState group = groups.get(groupId);
            if (group == null || !saved.containsKey(cameraId) || group.members.contains(cameraId))
                return false;
            group.members.add(cameraId);
            return camerasChanged();
        }
    }

    /** Called (groupId, cameraId) although declared (cameraId, groupId). */
    @Implementation
    protected static boolean removeCameraFromGroup(int groupId, int cameraId) {
        note("removeCameraFromGroup", groupId, cameraId);
        synchronized (lock) {
            GroupState group = groups.get(groupId);
            if (group == null || !group.members.remove(Integer.valueOf(cameraId)))
                return false;
            return camerasChanged();
        }
    }

    @Implementation
    protected static boolean setGroupColumnCount(int groupId, int count) {
        note("setGroupColumnCount", groupId, count);
        synchronized (lock) {
            if (groupId == 0)
                allColumnCount = count;
            else if (groups.containsKey(groupId))
                groups.get(groupId).columnCount = count;
            else
                return false;
            return true;
        }
    }

    @Implementation
    protected static int getGroupColumnCount(int groupId) {
        note("getGroupColumnCount", groupId);
        synchronized (lock) {
            if (groupId == 0)
                return allColumnCount;
            return groups.containsKey(groupId) ? groups.get(groupId).columnCount : allColumnCount;
        }
    }

    private static int createGroup(String name) {
        GroupState group = new GroupState();
        group.name = name == null ? "" : name;
        groups.put(nextGroupId, group);
        return nextGroupId++;
    }

    // ---------------------------------------------------------------- image, recording, motion

    @Implementation
    protected static ImageParams getImageParams(int cameraId, int stream) {
        note("getImageParams", cameraId, stream);
        synchronized (lock) {
            Cam cam = saved.containsKey(cameraId) ? saved.get(cameraId) : buffer.get(cameraId);
            return cam == null ? null : imageParams(cam, stream);
        }
    }

    @Implementation
    protected static int isImageReady(int cameraId, int width, int height, long timestamp, int stream) {
        recordRender("isImageReady", cameraId, width, height, timestamp, stream);
        synchronized (lock) {
            Cam cam = saved.get(cameraId);
            if (cam == null)
                return 2;
            ImageParams p = imageParams(cam, stream);
            if (p.errorCode != 0)
                return p.errorCode;
            if (p.width == 0)
                return 201;
            if (width != p.width || height != p.height)
                return 6;
            return p.timeStampMs > timestamp ? 0 : 201;
        }
    }

    @Implementation
    protected static long renderBitmap(int cameraId, Bitmap bitmap, long timestamp, int stream) {
        recordRender("renderBitmap", cameraId, bitmap, timestamp, stream);
        synchronized (lock) {
            Cam cam = saved.get(cameraId);
            if (cam == null)
                return 2;
            ImageParams p = imageParams(cam, stream);
            if (p.errorCode != 0 || p.width != bitmap.getWidth() || p.height != bitmap.getHeight())
                return 6;
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            if (cam.frame != null && stream == 0 && cam.frame.length >= w * h) {
                // The luma plane of the phone's NV21 frame, as grey.
                for (int i = 0; i < w * h; i++) {
                    int y = cam.frame[i] & 0xff;
                    pixels[i] = Color.rgb(y, y, y);
                }
            } else {
                Arrays.fill(pixels, frameColour(cameraId, p.timeStampMs));
            }
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return -p.timeStampMs;
        }
    }

    @Implementation
    protected static boolean record(int cameraId, boolean on) {
        note("record", cameraId, on);
        synchronized (lock) {
            Cam cam = saved.get(cameraId);
            if (cam == null)
                return false;
            if (on && !cam.recording) {
                cam.recording = true;
                cam.recordingStart = System.currentTimeMillis();
            } else if (!on && cam.recording) {
                cam.recording = false;
                Recording r = new Recording();
                r.start = cam.recordingStart;
                r.stop = System.currentTimeMillis();
                cam.recordings.add(r);
            }
            return true;
        }
    }

    @Implementation
    protected static RecordingConfig getRecordingConfig(int cameraId) {
        note("getRecordingConfig", cameraId);
        synchronized (lock) {
            Cam cam = saved.get(cameraId);
            return cam == null ? null : copy(cam.recordingConfig);
        }
    }

    @Implementation
    protected static boolean setRecordingConfig(int cameraId, RecordingConfig c) {
        note("setRecordingConfig", cameraId, copy(c));
        synchronized (lock) {
            Cam cam = saved.get(cameraId);
            if (cam == null)
                return false;
            cam.recordingConfig = copy(c);
            return true;
        }
    }

    @Implementation
    protected static MotionConfig getMotionConfig(int cameraId) {
        note("getMotionConfig", cameraId);
        synchronized (lock) {
            Cam cam = saved.get(cameraId);
            return cam == null ? null : copy(cam.motionConfig);
        }
    }

    @Implementation
    protected static boolean setMotionConfig(int cameraId, MotionConfig c) {
        note("setMotionConfig", cameraId, copy(c));
        synchronized (lock) {
            Cam cam = saved.get(cameraId);
            if (cam == null)
                return false;
            cam.motionConfig = copy(c);
            return true;
        }
    }

    @Implementation
    protected static MotionRoi getMotionStatus(int cameraId) {
        note("getMotionStatus", cameraId);
        synchronized (lock) {
            Cam cam = cam(cameraId);
            MotionRoi roi = new MotionRoi();
            roi.resX = cam.motionConfig.motionRoi.resX;
            roi.resY = cam.motionConfig.motionRoi.resY;
            roi.activeSet = cam.motionConfig.enable ? cam.motionCells.clone() : new int[0];
            return roi;
        }
    }

    // ---------------------------------------------------------------- archive and playback

    @Implementation
    protected static Archive getArchiveSet(int cameraId, long start, long end, boolean initial) {
        note("getArchiveSet", cameraId, start, end, initial);
        synchronized (lock) {
            Archive archive = new Archive();
            Cam cam = saved.get(cameraId);
            if (cam == null) {
                archive.status = 2;
                archive.recordings = new Recording[0];
                return archive;
            }
            List<Recording> out = new ArrayList<>();
            for (Recording r : recordingsOf(cam))
                if (r.stop >= start && r.start <= end)
                    out.add(copy(r));
            Collections.sort(out, new Comparator<Recording>() {
                public int compare(Recording a, Recording b) {
                    return Long.compare(a.start, b.start);
                }
            });
            archive.status = 0;
            archive.recordings = out.toArray(new Recording[0]);
            return archive;
        }
    }

    @Implementation
    protected static void removeArchive() {
        note("removeArchive");
        synchronized (lock) {
            for (Cam cam : saved.values())
                cam.recordings.clear();
        }
    }

    @Implementation
    protected static long getEventPos(int cameraId, long timestamp, int direction) {
        note("getEventPos", cameraId, timestamp, direction);
        synchronized (lock) {
            Cam cam = saved.get(cameraId);
            long found = 0;
            if (cam != null)
                for (Recording r : recordingsOf(cam)) {
                    if (r.eventTime == 0)
                        continue;
                    if (direction == 0 && r.eventTime > timestamp && (found == 0 || r.eventTime < found))
                        found = r.eventTime;
                    if (direction == 1 && r.eventTime < timestamp && r.eventTime > found)
                        found = r.eventTime;
                }
            return found;
        }
    }

    @Implementation
    protected static Thumbnail getThumbnail(int cameraId, long timestamp) {
        note("getThumbnail", cameraId, timestamp);
        Thumbnail t = new Thumbnail();
        t.image = new byte[0];
        Recording source = null;
        synchronized (lock) {
            Cam cam = saved.get(cameraId);
            if (cam == null || timestamp == 0) {
                // 0 drops the camera's pending requests.
                if (cam != null)
                    cam.thumbnailsAsked.clear();
                t.status = 2;
                return t;
            }
            for (Recording r : recordingsOf(cam))
                if (r.start <= timestamp && timestamp <= Math.max(r.stop, r.eventTime))
                    source = r;
            if (source == null) {
                t.status = 2;
                return t;
            }
            // The first request starts decoding; the image is there at the next one.
            if (cam.thumbnailsAsked.add(timestamp)) {
                t.status = 1;
                return t;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(frameColour(cameraId, timestamp));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        t.image = out.toByteArray();
        t.status = 0;
        return t;
    }

    @Implementation
    protected static long playGetPos() {
        note("playGetPos");
        synchronized (lock) {
            if (playPos == -1)
                return System.currentTimeMillis();
            return playPaused ? playPos : playPos + SystemClock.uptimeMillis() - playSetAt;
        }
    }

    @Implementation
    protected static boolean playGoTo(int cameraId, long position) {
        note("playGoTo", cameraId, position);
        synchronized (lock) {
            playPos = position;
            playSetAt = SystemClock.uptimeMillis();
            return true;
        }
    }

    @Implementation
    protected static boolean playPause(boolean pause) {
        note("playPause", pause);
        synchronized (lock) {
            if (playPos != -1 && !playPaused)
                playPos += SystemClock.uptimeMillis() - playSetAt;
            else if (playPos == -1)
                playPos = System.currentTimeMillis();
            playSetAt = SystemClock.uptimeMillis();
            playPaused = pause;
            return true;
        }
    }

    // ---------------------------------------------------------------- messages

    @Implementation
    protected static Conversation getMessageSet() {
        note("getMessageSet");
        synchronized (lock) {
            Conversation c = new Conversation();
            c.messages = new Message[0];
            if (!messagesFetched) {
                // The first read starts the fetch; it has arrived at the next read.
                messagesFetched = true;
                c.status = 1;
            } else if (messageStatus != 0) {
                c.status = messageStatus;
            } else {
                c.status = 0;
                List<Message> out = new ArrayList<>();
                for (Message m : messages)
                    out.add(copy(m));
                c.messages = out.toArray(new Message[0]);
            }
            return c;
        }
    }

    /** (text, logPath or "", imagePath or "") */
    @Implementation
    protected static boolean sendMessage(String text, String logPath, String imagePath) {
        note("sendMessage", text, logPath, imagePath);
        synchronized (lock) {
            addMessage(text, 0, !logPath.isEmpty() || !imagePath.isEmpty());
            return true;
        }
    }

    private static void addMessage(String text, int sender, boolean attachment) {
        Message m = new Message();
        m.content = text;
        m.sender = sender;
        m.attachment = attachment;
        m.time = System.currentTimeMillis();
        messages.add(m);
        messagesFetched = false;
    }

    // ---------------------------------------------------------------- no Java caller

    @Implementation
    protected static boolean addOrder(int destination, String host, String port) {
        note("addOrder", destination, host, port);
        return false;
    }

    @Implementation
    protected static boolean getLogFile(String fileName) {
        note("getLogFile", fileName);
        return false;
    }

    // ---------------------------------------------------------------- internals

    private static Cam newCam(NetworkCamera device) {
        Cam cam = new Cam();
        IpCamera c = new IpCamera();
        c.cameraId = nextCameraId++;
        c.name = device.name == null ? "" : device.name;
        c.cameraType = device.cameraType;
        c.p2pDeviceId = device.p2pDeviceId;
        c.host = device.host;
        c.port = device.port;
        c.user = device.user;
        c.password = device.password;
        c.rtspUrl = device.rtspUrl;
        c.enabled = true;
        c.internalCameraDeviceId = "";
        c.internalCameraRotation = -1;
        cam.data = c;
        return cam;
    }

    private static Cam cam(int cameraId) {
        Cam cam = saved.containsKey(cameraId) ? saved.get(cameraId) : buffer.get(cameraId);
        if (cam == null)
            throw new IllegalArgumentException("no camera " + cameraId);
        return cam;
    }

    private static boolean camerasChanged() {
        status.configFieldChange = true;
        return true;
    }

    private static boolean matches(Cam cam, NetworkCamera device) {
        if (cam.data.cameraType == 4 || cam.data.cameraType != device.cameraType)
            return false;
        if (device.cameraType == 5)
            return cam.data.p2pDeviceId == device.p2pDeviceId;
        if (!cam.data.rtspUrl.isEmpty())
            return cam.data.rtspUrl.equals(device.rtspUrl);
        return cam.data.host.equals(device.host) && cam.data.port == device.port;
    }

    private static NetworkCamera deviceOf(Cam cam) {
        for (NetworkCamera device : network)
            if (device.onNetwork && matches(cam, device))
                return device;
        return null;
    }

    private static IpCamera cameraOut(Cam cam) {
        IpCamera out = copy(cam.data);
        out.selected = false;
        out.imageParams = imageParams(cam, 0);
        return out;
    }

    private static ImageParams imageParams(Cam cam, int stream) {
        ImageParams p = new ImageParams();
        IpCamera c = cam.data;
        p.ipAddress = c.host;
        p.port = c.port;
        p.rtspUrl = c.rtspUrl;
        p.hubName = "";
        p.errorReason = "";
        p.debugStr = "";
        p.connectionDataUpdated = cam.connectionDataUpdated;
        p.motionEnabled = cam.motionConfig.enable;
        p.motionDetected = cam.motionConfig.enable && cam.motionCells.length > 0;
        if (!c.enabled) {
            p.connectionState = STATE_UNREACHABLE;
        } else if (c.cameraType == 4) {
            p.connectionState = cam.frame == null ? STATE_CONNECTING : STATE_STREAMING;
            p.width = cam.frame == null ? 0 : cam.frameWidth;
            p.height = cam.frame == null ? 0 : cam.frameHeight;
            p.timeStampMs = cam.frameTime;
            p.fps = cam.prevFrameTime == 0 || cam.frameTime == cam.prevFrameTime ? 0 : 1000.0 / (cam.frameTime - cam.prevFrameTime);
        } else {
            NetworkCamera device = deviceOf(cam);
            if (device == null) {
                p.connectionState = STATE_UNREACHABLE;
                p.errorCode = ERROR_NO_ANSWER;
                p.errorReason = "timeout";
            } else if (!device.user.isEmpty() && !(device.user.equals(c.user) && device.password.equals(c.password))) {
                p.connectionState = STATE_LOGIN;
                p.errorCode = ERROR_LOGIN;
            } else {
                p.connectionState = STATE_STREAMING;
                p.width = device.width;
                p.height = device.height;
                p.fps = device.fps;
                // Frames arrive at the camera's rate; the newest one is stamped with the clock.
                long step = device.fps > 0 ? (long) (1000 / device.fps) : 1000;
                p.timeStampMs = System.currentTimeMillis() / step * step;
            }
        }
        if (cam.seededError != null) {
            p.errorCode = cam.seededError;
            p.connectionState = STATE_UNREACHABLE;
            p.errorReason = cam.seededReason == null ? "" : cam.seededReason;
            p.width = p.height = 0;
        }
        p.recordingState = !cam.recording ? 0 : p.errorCode == 0 && p.connectionState == STATE_STREAMING ? 1 : 2;
        if (stream == 1) {
            // Archive stream: the frame at the play position, if a recording holds it.
            long pos = playPos == -1 ? System.currentTimeMillis() : playPaused ? playPos : playPos + SystemClock.uptimeMillis() - playSetAt;
            boolean held = false;
            for (Recording r : recordingsOf(cam))
                held |= r.start <= pos && pos <= r.stop;
            NetworkCamera device = c.cameraType == 4 ? null : deviceOf(cam);
            p.errorCode = 0;
            p.errorReason = "";
            p.recordingState = 0;
            p.width = held ? (device != null ? device.width : c.internalCameraWidth) : 0;
            p.height = held ? (device != null ? device.height : c.internalCameraHeight) : 0;
            p.timeStampMs = pos;
        }
        return p;
    }

    private static List<Recording> recordingsOf(Cam cam) {
        List<Recording> all = new ArrayList<>(cam.recordings);
        if (cam.recording) {
            Recording r = new Recording();
            r.start = cam.recordingStart;
            r.stop = System.currentTimeMillis();
            all.add(r);
        }
        return all;
    }

    private static int frameColour(int cameraId, long time) {
        int h = (int) (cameraId * 2654435761L ^ (time / 1000));
        return Color.rgb(64 + (h & 0x7f), 64 + ((h >> 8) & 0x7f), 64 + ((h >> 16) & 0x7f));
    }

    private static MotionConfig newMotionConfig() {
        MotionConfig c = new MotionConfig();
        c.motionRoi = new MotionRoi();
        c.motionRoi.resX = 16;
        c.motionRoi.resY = 12;
        c.motionRoi.activeSet = new int[0];
        return c;
    }

    private static void note(String name, Object... args) {
        calls.add(new Call(name, args));
    }

    /** Render-thread calls repeat in a loop: recorded only when their arguments change. */
    private static void recordRender(String name, Object... args) {
        Call call = new Call(name, args);
        synchronized (lock) {
            Call last = lastRenderCall.get(name);
            if (last != null && last.toString().equals(call.toString()))
                return;
            lastRenderCall.put(name, call);
        }
        calls.add(call);
    }

    /** A deep copy of one of the app's plain data objects (public fields). */
    @SuppressWarnings("unchecked")
    static <T> T copy(T source) {
        if (source == null)
            return null;
        try {
            Class<?> type = source.getClass();
            if (type.isArray()) {
                int n = Array.getLength(source);
                Object out = Array.newInstance(type.getComponentType(), n);
                for (int i = 0; i < n; i++)
                    Array.set(out, i, copy(Array.get(source, i)));
                return (T) out;
            }
            if (source instanceof java.util.Date)
                return (T) new java.util.Date(((java.util.Date) source).getTime());
            if (!type.getName().startsWith("com.talvovio."))
                return source;
            T out = (T) type.getDeclaredConstructor().newInstance();
            for (Field f : type.getFields())
                if (!Modifier.isStatic(f.getModifiers()))
                    f.set(out, copy(f.get(source)));
            return out;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static String describe(Object o) {
        if (o == null)
            return "null";
        if (o instanceof String)
            return "\"" + o + "\"";
        if (o instanceof byte[])
            return "byte[" + ((byte[]) o).length + "]";
        if (o instanceof Bitmap)
            return "Bitmap " + ((Bitmap) o).getWidth() + "x" + ((Bitmap) o).getHeight();
        if (o.getClass().isArray()) {
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < Array.getLength(o); i++)
                sb.append(i > 0 ? ", " : "").append(describe(Array.get(o, i)));
            return sb.append(']').toString();
        }
        if (!o.getClass().getName().startsWith("com.talvovio."))
            return String.valueOf(o);
        StringBuilder sb = new StringBuilder(o.getClass().getSimpleName()).append('{');
        boolean first = true;
        for (Field f : o.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers()))
                continue;
            try {
                sb.append(first ? "" : ", ").append(f.getName()).append('=').append(describe(f.get(o)));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            first = false;
        }
        return sb.append('}').toString();
    }
}
