/*
 * Part of the host (the phone) under Robolectric: each test is a fresh process start, but
 * Robolectric keeps the class loader between tests, so process-wide state outlives a test. This
 * puts it back as a new process has it: androidx's ProcessLifecycleOwner (its activity counters
 * and lifecycle), LocalBroadcastManager (its receivers) and the app's own process flags.
 * Robolectric calls it after each test through META-INF/services/org.robolectric.internal.ShadowProvider.
 */
package com.talvovio.ipcamerarecorder;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import app.ui.WifiStateReceiver;

public class ProcessStateResetter implements ShadowProvider {
    @Override
    public void reset(ClassTracker classTracker) {
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        set(owner, "mStartedCounter", 0);
        set(owner, "mResumedCounter", 0);
        set(owner, "mPauseSent", true);
        set(owner, "mStopSent", true);
        set(owner, "mRegistry", new LifecycleRegistry(owner));
        AppLifecycleObserver.inForeground = false;
        MainActivity.activityAlive = false;
        MainActivity.restartPending = false;
        MessageActivity.unreadMessageCount = 0;
        MessageActivity.messageScreenVisible = false;
        MessagingService.fcmToken = null;
        WifiStateReceiver.initialized = false;
        WifiStateReceiver.connected = false;
        // FileProvider keeps each authority's roots, and every test has a data folder of its own;
        // LocalBroadcastManager keeps the receivers of the last test's activities
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object target, String name, Object value) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
