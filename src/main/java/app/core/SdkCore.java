/*
 * Implements the SDK entry points: one-time setup, rendering-mode selection, replay-URL building,
 * and event and view-state tracking. setupInternal runs once per process, guarded by the static
 * isSetUp flag. In order, it optionally clears session or visitor data, checks stored preferences
 * against recorded files, stores the experimental, GL and frame-rate settings, applies a rendering
 * mode, installs crash, ANR, network and screen-lifecycle hooks, and stores the api key with the
 * environment its prefix selects. Collaborators come from ServiceLocator through Lazy fields
 * backed by the provider singletons. The tracking calls pass through checkSetup and do nothing
 * until setup has succeeded.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import app.core.analytics.Session;
import app.core.analytics.SessionHandler;
import app.core.analytics.connection.ConnectionCallback;
import app.core.analytics.connection.ConnectionTrackingHandler;
import app.core.analytics.error.ANRTrackingHandler;
import app.core.analytics.error.AnrListener;
import app.core.analytics.error.AnrWatchdog;
import app.core.analytics.error.CrashExceptionHandler;
import app.core.analytics.error.CrashTrackingHandler;
import app.core.analytics.event.TrackingHandler;
import app.core.analytics.identify.IdentifyHandler;
import app.core.analytics.video.events.RenderingModeEvent;
import app.core.analytics.video.framerate.FrameRateHandler;
import app.core.analytics.video.handlers.ScreenLifecycleHandler;
import app.core.analytics.video.handlers.VideoCaptureHandler;
import app.core.analytics.video.model.VideoSize;
import app.core.api.ServerEnvironment;
import app.core.api.model.InitResponse;
import app.core.api.model.SdkSettings;
import app.core.di.ServerConfig;
import app.core.json.JsonValidator;
import app.core.util.ContextExtractor;
import app.core.util.FileUtils;
import app.core.util.Logger;
import app.core.util.PreferenceStorage;
import app.core.util.VisitorUtils;

import com.smartlook.sdk.smartlook.RenderingMode;
import com.smartlook.sdk.smartlook.RenderingModeOption;
import com.smartlook.sdk.smartlook.Smartlook;
import com.smartlook.sdk.smartlook.analytics.video.model.annotation.ViewState;
import com.smartlook.sdk.smartlook.analytics.video.model.annotation.ViewType;

import common.util.LazyUtils;

import java.io.File;
import java.util.Arrays;

import kotlin.Lazy;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * Describes SDK functionality used as core for every application using Smartlook SDK.
 */
public abstract class SdkCore {

    /**
     * Setup SDK with given api key, context, and settings
     *
     * @param smartlookAPIKey     The apikey for identifying the app for which we are tracking data.
     * @param activity            The activity which to use for configuration.
     * @param allowsExperimental  Stores the experimental flag and enables GL surface capture.
     * @param recFrameRate        The preferred frame rate of the video recording from 1 to 10 frames per second or <code>null</code> for default configuration
     * @param renderingMode       The preferred rendering mode.
     * @param renderingModeOption The preferred rendering mode option.
     */
    public void setup(String smartlookAPIKey, Activity activity, boolean allowsExperimental, Integer recFrameRate, @RenderingMode String renderingMode, @RenderingModeOption String renderingModeOption) {
        // Public setup never resets stored session or visitor data, because both reset flags are
        // passed as false.
        setupInternal(smartlookAPIKey, activity, allowsExperimental, recFrameRate, renderingMode, renderingModeOption, false, false);
    }

    /**
     * A null key throws from the parameter check. An empty key only logs a warning and returns
     * with isSetUp still false, so a later call can retry. Once setup has succeeded, every further
     * call returns at once, even with another key or other settings, because isSetUp is static.
     */
    public void setupInternal(String smartlookAPIKey, Activity activity, boolean allowExperimental, Integer frameRate, @RenderingMode String renderingMode, @RenderingModeOption String renderingModeOption, boolean resetSession, boolean resetVisitor) {
        Intrinsics.checkParameterIsNotNull(smartlookAPIKey, "smartlookAPIKey");
        if (isSetUp) {
            return;
        }
        boolean apiKeyValid = true;
        if (TextUtils.isEmpty(smartlookAPIKey)) {
            Logger.logWarning(0, "Smartlook", "Smartlook api key cannot be empty!");
            apiKeyValid = false;
        }
        if (apiKeyValid) {
            // Either reset flag clears stored session data, and resetVisitor also resets the
            // visitor, so a visitor reset always includes a session reset.
            if (resetVisitor || resetSession) {
                PreferenceStorage.clearSessionData();
                if (resetVisitor) {
                    ((VisitorUtils) this.visitorUtils.getValue()).resetVisitor();
                }
            }
            // The consistency check is skipped only when the stored last-known version equals this
            // build's version and CONSISTENCY_CHECKED is set. A version change, or a preference
            // store that was cleared, makes the check run again.
            if (Intrinsics.areEqual("1.5.2-native", PreferenceStorage.getPreferences().getString("LAST_KNOWN_SDK_VERSION", null)) && PreferenceStorage.getPreferences().getBoolean("CONSISTENCY_CHECKED", false)) {
                Logger.logDebug(9, "Consistency", "SDK files and preferences consistency already checked.");
            } else {
                // Stored preferences and recorded files are wiped when they do not match each other
                boolean storedValuesValid = PreferenceStorage.isStoredValueValid("FOLDER_SIZE", FileUtils.FolderSize.deserializer)
                        && PreferenceStorage.isStoredValueValid("SDK_VIDEO_SIZE", VideoSize.deserializer)
                        && PreferenceStorage.isStoredValueValid("SDK_INIT_RESPONSE", InitResponse.deserializer)
                        && PreferenceStorage.isStoredValueValid("SDK_ANALYTICS_SETTINGS", SdkSettings.AnalyticsSettings.deserializer)
                        && PreferenceStorage.isStoredValueValid("SDK_RECORDING_SETTINGS", SdkSettings.RecordingSettings.deserializer)
                        && PreferenceStorage.isStoredValueValid("SDK_OPTIONS", SdkSettings.Options.deserializer)
                        && PreferenceStorage.isStoredValueValid("SDK_CONSENT", SdkSettings.Consent.deserializer);
                // Starts false so that any stored value that fails its deserializer leads to the
                // wipe below. The && chain stops at the first invalid key, and the file checks run
                // only when every preference parsed.
                boolean consistent = false;
                if (storedValuesValid) {
                    // Only the first entry of the root directory, and the first entry of its
                    // video_images folder, are examined. A missing or empty directory at either
                    // level, or a null result from readFile, counts as consistent. Example: the
                    // root holds one folder whose video_images is empty, so consistent becomes
                    // true without reading any file.
                    File[] listFiles = new File(FileUtils.rootDirectoryPath).listFiles();
                    if (listFiles != null && listFiles.length != 0) {
                        File rootFile = listFiles[0];
                        Intrinsics.checkExpressionValueIsNotNull(rootFile, "rootFiles[0]");
                        File[] videoImageFiles = new File(rootFile, "video_images").listFiles();
                        if (videoImageFiles != null && videoImageFiles.length != 0) {
                            String config = FileUtils.readFile(new File(videoImageFiles[0], "config_raw.txt"));
                            if (config != null) {
                                // The recorded capture config must parse against the
                                // VideoCaptureHandler config deserializer; otherwise everything is
                                // wiped below.
                                consistent = JsonValidator.isValid(config, VideoCaptureHandler.Config.deserializer);
                            } else {
                                consistent = true;
                            }
                        } else {
                            consistent = true;
                        }
                    } else {
                        consistent = true;
                    }
                }
                if (consistent) {
                    Logger.logDebug(9, "Consistency", "SDK files and preferences are consistent.");
                } else {
                    Logger.logInfo(9, "Consistency", "SDK files and preferences are inconsistent -> removing all");
                    // Clears every key in the preference store, then deletes everything under the
                    // root directory, so stored settings and recorded files restart together.
                    PreferenceStorage.getPreferences().edit().clear().apply();
                    FileUtils.deleteFiles(new File(FileUtils.rootDirectoryPath).listFiles());
                }
                // Written after the clear so that the flag survives a wipe and the check is not
                // repeated on the next launch with the same version.
                PreferenceStorage.putBoolean(true, "CONSISTENCY_CHECKED");
            }
            // Stored on every successful setup so that the version comparison above matches on the
            // next launch.
            PreferenceStorage.putString("1.5.2-native", "LAST_KNOWN_SDK_VERSION");
            boolean isGameFramework = Intrinsics.areEqual("nativeapp", "unreal") || Intrinsics.areEqual("nativeapp", "unity") || Intrinsics.areEqual("nativeapp", "unityLite") || Intrinsics.areEqual("nativeapp", "cocos") || Intrinsics.areEqual("nativeapp", "flutter");
            SharedPreferences experimentalPreferences = ContextExtractor.appContext().getSharedPreferences("SMART_LOOK_SDK", Context.MODE_PRIVATE);
            Intrinsics.checkExpressionValueIsNotNull(experimentalPreferences, "ContextExtractor.appCont\u2026ME, Context.MODE_PRIVATE)");
            experimentalPreferences.edit().putBoolean("SDK_EXPERIMENTAL", allowExperimental).apply();
            // GL surface capture is on whenever the experimental flag or the game-framework check
            // is true. Both values go to SMART_LOOK_SDK.
            boolean glSurfaceCapture = isGameFramework || allowExperimental;
            // Both flags go through separate editors with apply, which writes asynchronously; each
            // key is written on its own.
            SharedPreferences sharedPreferences = ContextExtractor.appContext().getSharedPreferences("SMART_LOOK_SDK", Context.MODE_PRIVATE);
            Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, "ContextExtractor.appCont\u2026ME, Context.MODE_PRIVATE)");
            sharedPreferences.edit().putBoolean("GL_SURFACE_CAPTURE", glSurfaceCapture).apply();
            // Frame-rate rules. A null rate takes the default and leaves allowFrameRateChange
            // true. A rate accepted by isFrameRateValid is fixed and allowFrameRateChange becomes
            // false. A rejected rate falls back to the default with a warning and
            // allowFrameRateChange true. Example: a rate of 5, if accepted, gives frameRate 5 and
            // allowFrameRateChange false.
            if (frameRate == null) {
                FrameRateHandler.allowFrameRateChange = true;
                FrameRateHandler.frameRate = FrameRateHandler.getDefaultFrameRate();
            } else if (FrameRateHandler.isFrameRateValid(frameRate)) {
                FrameRateHandler.allowFrameRateChange = false;
                FrameRateHandler.frameRate = frameRate;
            } else {
                FrameRateHandler.allowFrameRateChange = true;
                FrameRateHandler.frameRate = FrameRateHandler.getDefaultFrameRate();
                String format = String.format("Framerate has to be in range between min: %d fps - max: %d fps -> using default: %d fps", Arrays.copyOf(new Object[]{1, 10, 2}, 3));
                Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
                Logger.logWarning(0, "b", format);
            }
            Logger.logDebug(-1, "b", String.format("Frame rate setup: frameRate=[%d] allowFrameRateChange=[%s]", Arrays.copyOf(new Object[]{Integer.valueOf(FrameRateHandler.frameRate), Boolean.toString(FrameRateHandler.allowFrameRateChange)}, 2)));
            // Persists whichever rate the branches above chose, so the stored value matches the
            // rate FrameRateHandler holds.
            PreferenceStorage.setFrameRate(FrameRateHandler.frameRate);
            // A null mode leaves the stored rendering mode as it is; passing null to
            // setRenderingMethod would treat it as invalid and clear it.
            if (renderingMode != null) {
                setRenderingMethod(renderingMode, renderingModeOption);
            }
            // The current default handler is read before the new one is installed, and it is kept
            // on the crash handler. Reversing these two steps would store the new
            // CrashExceptionHandler as its own previous handler.
            CrashTrackingHandler crashHandler = (CrashTrackingHandler) this.crashTrackingHandler.getValue();
            crashHandler.previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new CrashExceptionHandler(crashHandler));
            ANRTrackingHandler anrHandler = (ANRTrackingHandler) this.anrTrackingHandler.getValue();
            // The isSetUp guard keeps a second setup from building and starting another watchdog
            // in the same process.
            AnrWatchdog anrWatchdog = new AnrWatchdog(new AnrListener(anrHandler), 0L, 2);
            anrWatchdog.isActive = true;
            anrWatchdog.start();
            ConnectionTrackingHandler connectionTrackingHandler = (ConnectionTrackingHandler) this.connectionTrackingHandler.getValue();
            // registerDefaultNetworkCallback exists only from API 24 (N), so older devices get no
            // network callback. On newer devices any registration exception is swallowed and setup
            // still completes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connectionTrackingHandler.networkCallback = new ConnectionCallback(connectionTrackingHandler);
                try {
                    ((ConnectivityManager) connectionTrackingHandler.connectivityManager.getValue()).registerDefaultNetworkCallback(connectionTrackingHandler.networkCallback);
                } catch (Exception ignored) {
                    // registration failures are ignored
                }
            }
            // The screen lifecycle handler is registered in both branches; an activity, when one
            // is given, is attached after registration.
            if (activity != null) {
                ScreenLifecycleHandler screenLifecycleHandler = getScreenLifecycleHandler();
                screenLifecycleHandler.register();
                screenLifecycleHandler.attachActivity(activity);
            } else {
                getScreenLifecycleHandler().register();
            }
            // The api key prefix selects the server environment
            if (StringsKt.startsWith(smartlookAPIKey, "alfa_", false)) {
                ServerConfig.environment = new ServerEnvironment(0);
                PreferenceStorage.setApiKey(StringsKt.replace(smartlookAPIKey, "alfa_", "", false));
            } else if (StringsKt.startsWith(smartlookAPIKey, "beta_", false)) {
                ServerConfig.environment = new ServerEnvironment(1);
                PreferenceStorage.setApiKey(StringsKt.replace(smartlookAPIKey, "beta_", "", false));
            } else {
                // A key with neither prefix leaves ServerConfig.environment untouched and is
                // stored as given. By contrast, "beta_abc" selects ServerEnvironment(1) and stores
                // "abc".
                PreferenceStorage.setApiKey(smartlookAPIKey);
            }
            // Set last, so an exception thrown by any step above leaves isSetUp false and tracking
            // calls still refused.
            isSetUp = true;
        }
    }

    /**
     * @see #setup(String, Activity, boolean, Integer, String, String)
     */
    public void setupAndStartRecording(String smartlookAPIKey, Activity activity, boolean allowsExperimental, Integer recFrameRate, @RenderingMode String renderingMode, @RenderingModeOption String renderingModeOption) {
        setup(smartlookAPIKey, activity, allowsExperimental, recFrameRate, renderingMode, renderingModeOption);
        // Called whether or not setup succeeded; setup returns no result to check.
        Smartlook.startRecording();
    }

    /**
     * Validates a mode and option pair, then stores the resulting internal mode through
     * applyRenderingMode. Native or no_rendering with a null option gives that mode. Wireframe
     * with a null option gives wireframe. Wireframe with the option wireframe, blueprint or
     * icon_blueprint gives that option. Any other pair logs a warning and reaches
     * applyRenderingMode with null, which clears the stored mode.
     */
    public final void setRenderingMethod(@RenderingMode String renderingMode, @RenderingModeOption String renderingModeOption) {
        if (Intrinsics.areEqual(renderingMode, "wireframe") && !Intrinsics.areEqual("nativeapp", "nativeapp") && !Intrinsics.areEqual("nativeapp", "nativeappTest") && !Intrinsics.areEqual("nativeapp", "react") && !Intrinsics.areEqual("nativeapp", "reactLite")) {
            Logger.logWarning(0, "Smartlook", "setRenderingMethod(): Wireframe rendering mode only allowed on Native and React!");
            return;
        }
        // When SDK options are stored and the user is not a power user, a wireframe request
        // returns early and leaves the stored mode unchanged. With no stored options, this limit
        // does not apply.
        SdkSettings.Options options = PreferenceStorage.getSdkOptions();
        if (options != null && !options.powerUser) {
            if (Intrinsics.areEqual(renderingMode, "wireframe")) {
                Logger.logWarning(0, "Smartlook", "setRenderingMethod(): Only POWER users can change rendering mode!");
                return;
            }
        }
        String mode = null;
        if (renderingMode != null) {
            // Switches on the string hash first, then confirms with equals because different
            // strings can share a hash. A hash match whose equals fails falls to the invalid-mode
            // warning.
            int hashCode = renderingMode.hashCode();
            if (hashCode != -1052618729) {
                if (hashCode != -941784056) {
                    if (hashCode == -228167282 && renderingMode.equals("no_rendering")) {
                        // Example: the pair ("no_rendering", "blueprint") is an invalid
                        // combination, so mode stays null.
                        if (renderingModeOption == null) {
                            mode = "no_rendering";
                        } else {
                            Logger.logWarning(0, "Smartlook", "setRenderingMethod(): Invalid combination of renderingMode and renderingModeOption!");
                        }
                    } else {
                        Logger.logWarning(0, "Smartlook", "setRenderingMethod(): You have entered invalid rendering method!");
                    }
                } else if (renderingMode.equals("wireframe")) {
                    // For wireframe, the option refines the stored mode: ("wireframe",
                    // "icon_blueprint") stores icon_blueprint, while ("wireframe", null) stores
                    // wireframe.
                    if (renderingModeOption != null) {
                        int optionHashCode = renderingModeOption.hashCode();
                        if (optionHashCode != -941784056) {
                            if (optionHashCode != 1297309261) {
                                if (optionHashCode == 1965271699 && renderingModeOption.equals("blueprint")) {
                                    mode = "blueprint";
                                } else {
                                    Logger.logWarning(0, "Smartlook", "setRenderingMethod(): You have entered invalid rendering method!");
                                }
                            } else if (renderingModeOption.equals("icon_blueprint")) {
                                mode = "icon_blueprint";
                            } else {
                                Logger.logWarning(0, "Smartlook", "setRenderingMethod(): You have entered invalid rendering method!");
                            }
                        } else if (renderingModeOption.equals("wireframe")) {
                            mode = "wireframe";
                        } else {
                            Logger.logWarning(0, "Smartlook", "setRenderingMethod(): You have entered invalid rendering method!");
                        }
                    } else {
                        mode = "wireframe";
                    }
                } else {
                    Logger.logWarning(0, "Smartlook", "setRenderingMethod(): You have entered invalid rendering method!");
                }
            } else if (renderingMode.equals("native")) {
                if (renderingModeOption == null) {
                    mode = "native";
                } else {
                    Logger.logWarning(0, "Smartlook", "setRenderingMethod(): Invalid combination of renderingMode and renderingModeOption!");
                }
            } else {
                Logger.logWarning(0, "Smartlook", "setRenderingMethod(): You have entered invalid rendering method!");
            }
        } else {
            Logger.logWarning(0, "Smartlook", "setRenderingMethod(): You have entered invalid rendering method!");
        }
        // Reached on every path that passes the two early returns, including invalid input where
        // mode is still null.
        applyRenderingMode(mode);
    }

    /**
     * Returns the replay url, with the elapsed session time appended when requested.
     */
    public final String getReplayUrl(boolean includeTimestamp) {
        // The URL comes from the stored init response, so the method returns null when no init
        // response is stored.
        InitResponse initResponse = PreferenceStorage.getInitResponse();
        String replayUrl = initResponse != null ? initResponse.sessionUrl : null;
        long currentTimeMillis = System.currentTimeMillis();
        Session session = getSessionHandler().currentSession;
        // With no current session, the start is taken as now, so the elapsed time is 0 and the
        // bare URL is returned. Example: start 10000 and now 13500 give 3500, so the result is the
        // URL plus "?time=3500".
        long elapsedMillis = currentTimeMillis - (session == null ? currentTimeMillis : session.startTimestamp);
        boolean urlEmpty = replayUrl == null || replayUrl.length() == 0;
        // A null or empty URL is returned as is, so null stays null. A non-positive elapsed time,
        // such as a start stamp ahead of the clock, also skips the suffix.
        if (urlEmpty || elapsedMillis <= 0 || !includeTimestamp) {
            return replayUrl;
        }
        return replayUrl + "?time=" + elapsedMillis;
    }

    /**
     * Tracks event in Smartlook analytics
     */
    public final void trackEvent(String eventName, JSONObject eventProperties) {
        // Null arguments throw before the setup check. Before setup succeeds, the event is dropped
        // after checkSetup logs a warning.
        Intrinsics.checkParameterIsNotNull(eventName, "eventName");
        Intrinsics.checkParameterIsNotNull(eventProperties, "eventProperties");
        if (checkSetup()) {
            getTracker().trackEvent(eventName, eventProperties);
        }
    }

    /**
     * Tracks view state in Smartlook analytics
     */
    public final void trackViewState(String name, @ViewType String viewType, @ViewState String viewState) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(viewType, "viewType");
        Intrinsics.checkParameterIsNotNull(viewState, "viewState");
        // As with trackEvent, nothing is recorded until setup has succeeded, and the session
        // handler receives the three values unchanged.
        if (checkSetup()) {
            getSessionHandler().trackViewState(name, viewType, viewState);
        }
    }

    /**
     * Shared gate for the public tracking calls. It returns the static isSetUp flag and logs a
     * warning every time that flag is false.
     */
    public final boolean checkSetup() {
        if (!isSetUp) {
            Logger.logWarning(0, "Smartlook", "Smartlook setup not called or failed! Did you call setup() with correct Smartlook api key?");
        }
        return isSetUp;
    }

    /**
     * Writes the mode to SMART_LOOK_SDK first, so the stored value changes even when no session is
     * recording. A null mode removes the key, because putString with null acts as remove. The
     * event carries the mode read back through PreferenceStorage and is added only to a current
     * session that is recording and not closed.
     */
    public final void applyRenderingMode(String renderingMode) {
        SharedPreferences sharedPreferences = ContextExtractor.appContext().getSharedPreferences("SMART_LOOK_SDK", Context.MODE_PRIVATE);
        Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, "ContextExtractor.appCont\u2026ME, Context.MODE_PRIVATE)");
        sharedPreferences.edit().putString("INTERNAL_RENDERING_MODE", renderingMode).apply();
        SessionHandler sessionHandler = getSessionHandler();
        RenderingModeEvent event = new RenderingModeEvent(PreferenceStorage.getRenderingMode(), System.currentTimeMillis());
        if (sessionHandler.currentSession == null) {
            return;
        }
        if (!sessionHandler.recordingState.isRecording()) {
            return;
        }
        Session session = sessionHandler.currentSession;
        // A closed session receives no further rendering-mode events; the event built above is
        // then discarded.
        if (!session.closed.get()) {
            session.renderingModeEvents.add(event);
        }
    }

    /**
     * Each getter pairs its lazy field with the delegatedProperties entry at that field's
     * position; here that is 6 for identifyHandler.
     */
    public final IdentifyHandler getIdentifyHandler() {
        KProperty identifyProperty = delegatedProperties[6];
        return (IdentifyHandler) identifyHandler.getValue();
    }

    public final ScreenLifecycleHandler getScreenLifecycleHandler() {
        KProperty screenLifecycleProperty = delegatedProperties[3];
        return (ScreenLifecycleHandler) screenLifecycleHandler.getValue();
    }

    public final SessionHandler getSessionHandler() {
        KProperty sessionProperty = delegatedProperties[5];
        return (SessionHandler) sessionHandler.getValue();
    }

    public final TrackingHandler getTracker() {
        KProperty trackerProperty = delegatedProperties[4];
        return (TrackingHandler) tracker.getValue();
    }

    public String lastApiKey;
    public boolean isPendingStart;
    /**
     * Each collaborator is a LazyUtils.lazy wrapper around its provider singleton, so
     * ServiceLocator is reached through the wrapper rather than when SdkCore is constructed.
     */
    public final Lazy crashTrackingHandler = LazyUtils.lazy(CrashHandlerProvider.INSTANCE);
    public final Lazy anrTrackingHandler = LazyUtils.lazy(AnrHandlerProvider.INSTANCE);
    public final Lazy connectionTrackingHandler = LazyUtils.lazy(ConnectionHandlerProvider.INSTANCE);
    public final Lazy screenLifecycleHandler = LazyUtils.lazy(ScreenLifecycleHandlerProvider.INSTANCE);
    public final Lazy tracker = LazyUtils.lazy(TrackerProvider.INSTANCE);
    public final Lazy sessionHandler = LazyUtils.lazy(SessionHandlerProvider.INSTANCE);
    public final Lazy identifyHandler = LazyUtils.lazy(IdentifyHandlerProvider.INSTANCE);
    public final Lazy visitorUtils = LazyUtils.lazy(VisitorUtilsProvider.INSTANCE);

    /**
     * Static, so the set-up state is shared by every SdkCore instance. It is set only at the end
     * of a successful setupInternal, and no shown code clears it.
     */
    public static boolean isSetUp;
    public static final Companion Companion = new Companion(null);

    /**
     * Property references in the same order as the eight lazy fields above. The getters index into
     * this array by position (3 screen lifecycle, 4 tracker, 5 session, 6 identify), so reordering
     * either list breaks that pairing.
     */
    public static final KProperty[] delegatedProperties = {new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SdkCore.class), "crashTrackingHandler", "getCrashTrackingHandler()Lcom/smartlook/sdk/smartlook/analytics/error/CrashTrackingHandler;"), new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SdkCore.class), "anrTrackingHandler", "getAnrTrackingHandler()Lcom/smartlook/sdk/smartlook/analytics/error/ANRTrackingHandler;"), new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SdkCore.class), "connectionTrackingHandler", "getConnectionTrackingHandler()Lcom/smartlook/sdk/smartlook/analytics/connection/ConnectionTrackingHandler;"), new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SdkCore.class), "screenLifecycleHandler", "getScreenLifecycleHandler()Lcom/smartlook/sdk/smartlook/analytics/video/handlers/ScreenLifecycleHandler;"), new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SdkCore.class), "tracker", "getTracker()Lcom/smartlook/sdk/smartlook/analytics/event/TrackingHandler;"), new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SdkCore.class), "sessionHandler", "getSessionHandler()Lcom/smartlook/sdk/smartlook/analytics/SessionHandler;"), new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SdkCore.class), "identifyHandler", "getIdentifyHandler()Lcom/smartlook/sdk/smartlook/analytics/identify/IdentifyHandler;"), new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SdkCore.class), "visitorUtils", "getVisitorUtils()Lcom/smartlook/sdk/smartlook/util/VisitorUtils;")};

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
        }
    }
}
