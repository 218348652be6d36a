/*
 * Runs the app's main screen: a bottom navigation bar swaps a camera list, group list or "more"
 * fragment into one frame, and a toolbar tab strip, shown only in landscape beside the camera
 * list, switches that list between live and archive mode. The group and camera-list fragments call
 * back into it through listener interfaces. It shares state with the application object through
 * static fields such as the current group, the offline flag and the background progress view. On
 * creation it may start an onboarding screen and opens a camera or message screen from a
 * notification's extras. While resumed it listens for Wi-Fi and new-message broadcasts to toggle
 * an offline banner and an unread badge.
 */
package com.talvovio.ipcamerarecorder;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import app.ui.CameraHelper;
import app.ui.CameraListFragment;
import app.ui.EventMarker;
import app.ui.GroupListFragment;
import app.ui.MoreFragment;

import java.util.Date;

public class MainActivity extends AppCompatActivity implements GroupListFragment.GroupClickListener, CameraListFragment.GroupRemovedListener {

    /**
     * Bundle key for the selected bottom-bar item, written in onSaveInstanceState and read in
     * onCreate to decide whether the tab strip is shown after recreation.
     */
    private static final String BOTTOM_SELECTED_ITEM_ID = "BOTTOM_SELECTED_ITEM_ID";
    /**
     * Bundle key under which the tab strip's visibility is saved.
     */
    private static final String TAB_VISIBLE = "TAB_VISIBLE";
    private static final String TAG = "MainActivity";
    /**
     * Set by restart; the next onResume clears it, returns to the all-cameras list and rechecks
     * the internal camera permission.
     */
    public static boolean restartPending;
    /**
     * True from onCreate until onDestroy; while false, restart returns without launching anything.
     */
    public static boolean activityAlive;
    public BottomNavigationView bottomNavigation;
    public ConstraintLayout messageLayout;
    public TabLayout tabLayout;
    /**
     * Camera list that the tab strip drives; onTabSelected casts it to CameraListFragment, and
     * hiding the tab strip sets it to null.
     */
    public EventMarker eventMarker;
    /**
     * Orientation read once in onCreate; the tab strip can become visible only when this is
     * landscape.
     */
    public int orientation;
    /**
     * Number of overlay-permission checks already retried after returning from the overlay
     * settings screen; reset to 0 before each polling run.
     */
    public int overlayRetryCount;
    /**
     * Receives local "WIFI_STATUS_EVENT" broadcasts between onResume and onPause.
     */
    public BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as connected, so the offline banner appears only when the
            // sender explicitly reports false.
            boolean connected = intent.getBooleanExtra("WIFI_STATUS_CONNECTED", true);
            messageLayout.setVisibility(connected ? View.GONE : View.VISIBLE);
        }
    };

    /**
     * Refreshes the unread badge on local "NEW_MESSAGE_CMD" broadcasts while the activity is
     * resumed.
     */
    public BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBadge();
        }
    };

    /**
     * Relaunches the package's launcher activity with FLAG_ACTIVITY_CLEAR_TOP, which removes
     * activities stacked above an existing instance, and flags the next onResume to reset the
     * screen.
     */
    public static void restart(Context context) {
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "restart");
        // Only relaunch while an activity instance is alive
        if (!activityAlive) {
            return;
        }
        Intent intent = IpCameraRecorderApp.getAppContext().getPackageManager()
                .getLaunchIntentForPackage(IpCameraRecorderApp.getAppContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        // startActivity returns before the activity resumes, so setting the flag after the call
        // still reaches the next onResume.
        restartPending = true;
    }

    @Override
    public void onGroupRemoved() {
        showGroupList();
    }

    @Override
    public void onGroupClick(Group group) {
        // The clicked group becomes the current group and its cameras replace the group list.
        showCameras(group);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 5 with result code 1 switches back to the group list; any other result for
        // code 5 leaves the screen unchanged.
        if (requestCode == 5) {
            if (resultCode == 1) {
                showGroupList();
            }
        }

        final Handler handler;

        // Code 2 is the overlay settings screen opened from onRequestPermissionsResult. The first
        // check runs after 50 ms and up to 20 retries follow at 50 ms each, so about 21 checks
        // over roughly 1.05 s; the progress dialog stays up until the grant is seen or the count
        // runs out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestCode == 2) {
            IpCameraRecorderApp.showProgressDialog(this, "", false, null);
            overlayRetryCount = 0;
            handler = new Handler(Looper.getMainLooper());
            // Poll until the overlay permission is reported as granted, or give up
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Settings.canDrawOverlays(MainActivity.this)) {
                        IpCameraRecorderApp.dismissProgressDialog();
                        IpCameraRecorderApp.reloadCameras();
                    } else if (overlayRetryCount++ < 20) {
                        handler.postDelayed(this, 50);
                    } else {
                        IpCameraRecorderApp.dismissProgressDialog();
                        IpCameraRecorderApp.log(Log.DEBUG, TAG, "onActivityResult: canDrawOverlays failed - timeout");
                    }
                }
            }, 50);
        }
    }

    @Override
    public void onBackPressed() {
        // On the cameras tab, back first leaves archive mode by selecting the first (live) tab of
        // the first camera list that is in archive mode; only when none is in archive mode does it
        // finish the activity.
        if (bottomNavigation.getSelectedItemId() == R.id.bottom_action_cameras) {
            boolean handled = false;
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof CameraListFragment) {
                    CameraListFragment cameraListFragment = (CameraListFragment) fragment;
                    if (cameraListFragment.archiveMode) {
                        cameraListFragment.tabLayout.getTabAt(0).select();
                        handled = true;
                    }
                    if (handled) {
                        break;
                    }
                }
            }

            if (!handled) {
                finish();
            }
        } else {
            // With a group's cameras open under the groups tab, back returns to the group list;
            // from any other case it returns to the all-cameras list.
            if (bottomNavigation.getSelectedItemId() == R.id.bottom_action_groups && IpCameraRecorderApp.currentGroup != null) {
                // showCameras(null) clears the current group and hides the up arrow; showGroupList
                // then replaces the fragment it just added.
                showCameras(null);
                showGroupList();
            } else {
                showCameras(null);
                // Keeps the bottom bar's highlighted item in step with the all-cameras list just
                // shown.
                bottomNavigation.setSelectedItemId(R.id.bottom_action_cameras);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "onCreate");
        activityAlive = true;
        IpCameraRecorderApp.applyLanguage(this);
        setContentView(R.layout.activity_main);
        FrameLayout frameLayout = findViewById(R.id.main_frame_layout);
        // Empties the fragment container before any fragment transaction adds to it.
        frameLayout.removeAllViews();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.all_cameras_title);

        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each bottom-bar selection first selects tab 0; the tab listener turns off
                // archive mode only while the strip is visible and a camera list is registered.
                tabLayout.getTabAt(0).select();
                switch (item.getItemId()) {
                    case R.id.bottom_action_cameras:
                        showCameras(null);
                        return true;
                    case R.id.bottom_action_groups:
                        showGroupList();
                        return true;
                    case R.id.bottom_action_more:
                        // The "more" screen hides the up arrow and the tab strip, which also drops
                        // the registered camera list.
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.main_frame_layout, new MoreFragment());
                        fragmentTransaction.commit();
                        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                        getSupportActionBar().setDisplayShowHomeEnabled(false);
                        setTabLayoutVisible(false);
                        return true;
                }
                // Unknown item ids return false, so the bar does not mark them as selected.
                return false;
            }
        });

        orientation = getResources().getConfiguration().orientation;

        tabLayout = findViewById(R.id.tabLayoutToolBar);
        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab events reach the camera list only while the strip is visible: position 1
                // turns archive mode on and any other position turns it off, passing the current
                // time in both cases.
                if (tabLayout.getVisibility() == View.VISIBLE) {
                    if (eventMarker != null) {
                        int position = tab.getPosition();
                        ((CameraListFragment) eventMarker).setArchiveMode(position == 1, new Date());
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        tabLayout.addOnTabSelectedListener(tabListener);

        // A fresh start clears the current group and shows all cameras. After recreation the
        // fragment manager restores the fragment, so only the up arrow and tab strip are reset.
        // For example, with groups selected and a group open, the strip is requested visible; with
        // groups selected and no group open, it stays hidden.
        if (savedInstanceState == null) {
            IpCameraRecorderApp.currentGroup = null;
            showCameras(null);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(IpCameraRecorderApp.currentGroup != null);
            getSupportActionBar().setDisplayShowHomeEnabled(IpCameraRecorderApp.currentGroup != null);
            int selectedItemId = savedInstanceState.getInt(BOTTOM_SELECTED_ITEM_ID);
            setTabLayoutVisible(selectedItemId == R.id.bottom_action_cameras || (selectedItemId == R.id.bottom_action_groups && IpCameraRecorderApp.currentGroup != null));
        }

        messageLayout = findViewById(R.id.messageLayout);
        // The offline banner is hidden unless the app is flagged offline; its close button hides
        // it and clears that flag.
        if (!IpCameraRecorderApp.offline) {
            messageLayout.setVisibility(View.GONE);
        }

        ImageButton closeImageButton = findViewById(R.id.closeImageButton);
        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageLayout.setVisibility(View.GONE);
                IpCameraRecorderApp.offline = false;
            }
        });
        // At most one onboarding screen is started: terms, then first run, then sign-in. The
        // notification intent is handled in every case, once: a recreated activity has handled it.
        checkInternalCameraPermission();
        // System state is refreshed here because its firstRun flag is read just below.
        IpCameraRecorderApp.systemState = IpCameraRecorderApp.getSystemState();
        if (!IpCameraRecorderApp.globalConfig.termsAccepted) {
            startActivity(new Intent(this, WelcomeActivity.class));
        } else {
            if (IpCameraRecorderApp.systemState.firstRun) {
                startActivity(new Intent(this, NewUserActivity.class));
            } else if (IpCameraRecorderApp.currentWebApiStatus().signedOut) {
                startActivity(new Intent(this, SignInUpActivity.class));
            }
        }
        if (savedInstanceState == null)
            handleNotificationIntent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, restart does nothing until another instance runs onCreate.
        activityAlive = false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes handleNotificationIntent read the new notification's
        // extras instead of the ones this activity was created with.
        setIntent(intent);
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "onNewIntent");
        handleNotificationIntent();
    }

    @Override
    public void onPause() {
        super.onPause();
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "onPause");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wifiReceiver);
        // The shared progress-bar field points at this activity's view only while it is resumed.
        IpCameraRecorderApp.backgroundProgress = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "onRequestPermissionsResult: " + requestCode);
        // Code 1 answers the camera request made by checkInternalCameraPermission. On Android M
        // and later a grant leads to the overlay settings (answered with code 2 in
        // onActivityResult) unless overlays are already allowed, and then cameras reload; below M
        // the grant reloads cameras directly; a denial changes nothing.
        switch (requestCode) {
            case 1:
                if (permissions.length == 1 && permissions[0].equals(Manifest.permission.CAMERA)) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.canDrawOverlays(this)) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, 2);
                            } else {
                                IpCameraRecorderApp.reloadCameras();
                            }
                            return;
                        }
                        IpCameraRecorderApp.reloadCameras();
                    }
                }
            default:
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "onResume");
        IntentFilter intentFilter = new IntentFilter("WIFI_STATUS_EVENT");
        LocalBroadcastManager.getInstance(this).registerReceiver(wifiReceiver, intentFilter);
        // Publishes this activity's progress bar to the application object until onPause clears
        // it.
        IpCameraRecorderApp.backgroundProgress = findViewById(R.id.backgroundProgressBar);
        // Refreshes the badge on resume, because broadcasts sent while paused never reach the
        // unregistered receiver.
        updateBadge();
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("NEW_MESSAGE_CMD"));
        if (restartPending) {
            restartPending = false;
            bottomNavigation.setSelectedItemId(R.id.bottom_action_cameras);
            showCameras(null);
            checkInternalCameraPermission();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the selected bottom-bar item so onCreate can decide tab strip visibility after
        // recreation.
        outState.putInt(BOTTOM_SELECTED_ITEM_ID, bottomNavigation.getSelectedItemId());
        outState.putBoolean(TAB_VISIBLE, tabLayout.getVisibility() == View.VISIBLE);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow follows exactly the same path as the back button.
        onBackPressed();
        return true;
    }

    /**
     * Nothing happens when signed out or when the intent has no extras. The "type" extra picks the
     * target: "motion_detected" opens CameraActivity for "camera_id" if that camera is known;
     * "event_recorded" does the same and also passes a numeric "timestamp" as POSITION_MS;
     * "new_message" opens MessageActivity. Unknown types and a missing type key are only logged.
     */
    public final void handleNotificationIntent() {
        if (!IpCameraRecorderApp.currentWebApiStatus().signedOut) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                IpCameraRecorderApp.log(Log.DEBUG, TAG, "checkIntentExtrasFromNotification: GOT EXTRAS!");
                if (extras.keySet().contains("type")) {
                    String type = extras.getString("type");
                    IpCameraRecorderApp.log(Log.DEBUG, "MessagingService", "processClickedNotification: type: " + type);
                    if (type.equals("motion_detected")) {
                        // An unparsable camera id becomes -1, so the lookup below decides whether
                        // any screen opens.
                        int camId = MessagingService.parseIntOrDefault(extras.getString("camera_id"), -1);
                        if (IpCameraRecorderApp.findCameraById(camId) != null) {
                            Intent intent = new Intent(this, CameraActivity.class);
                            intent.putExtra("CAMERA_ID", camId);
                            startActivity(intent);
                        }
                    } else if (type.equals("event_recorded")) {
                        int camId = MessagingService.parseIntOrDefault(extras.getString("camera_id"), -1);
                        String timestampStr = extras.getString("timestamp");
                        // -1 marks a missing or non-numeric timestamp: "abc" throws
                        // NumberFormatException, ts stays -1, and the camera opens without a
                        // position.
                        long ts = -1;
                        if (timestampStr != null) {
                            try {
                                ts = Long.parseLong(timestampStr);
                            } catch (NumberFormatException e) {
                                // nop
                            }
                        }
                        IpCameraRecorderApp.log(Log.DEBUG, "MessagingService", "processClickedNotification: motion_" + ", camera_id: " + camId);
                        if (IpCameraRecorderApp.findCameraById(camId) != null) {
                            Intent intent = new Intent(this, CameraActivity.class);
                            intent.putExtra("CAMERA_ID", camId);
                            if (ts != -1) {
                                intent.putExtra("POSITION_MS", ts);
                            }
                            startActivity(intent);
                        }
                    } else if (type.equals("new_message")) {
                        Intent intent = new Intent(this, MessageActivity.class);
                        startActivity(intent);
                    } else {
                        IpCameraRecorderApp.log(Log.ERROR, "MessagingService", "processClickedNotification: unknown type: " + type);
                        return;
                    }
                    return;
                }
                IpCameraRecorderApp.log(Log.ERROR, "MessagingService", "processClickedNotification: no type key");
            }
        }
    }

    /**
     * Looks for a camera of type 4 whose internal device id equals this device's id. If one exists
     * and camera permissions are missing, an explanation dialog is shown whose button requests
     * CAMERA with code 1; below Android M the button requests nothing.
     */
    public void checkInternalCameraPermission() {
        boolean hasInternalCamera = false;
        for (IpCamera camera : IpCameraRecorderApp.cameras) {
            // Once a match is found, the leading hasInternalCamera test skips the comparison for
            // the remaining cameras.
            if (hasInternalCamera || (camera.cameraType == 4 && camera.internalCameraDeviceId.equals(IpCameraRecorderApp.deviceId))) {
                hasInternalCamera = true;
            }
        }
        if (hasInternalCamera && !CameraHelper.hasCameraPermissions(this)) {
            String msg = getString(R.string.internal_camera_permission_info);
            IpCameraRecorderApp.showAlertDialog(this, msg, new IpCameraRecorderApp.ResultCallback() {
                @Override
                public void onResult(int result) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                    }
                }
            }, R.string.next);
        }
    }

    /**
     * Sets the current group before the new camera list is created; null means all cameras and
     * also hides the up arrow.
     */
    public void showCameras(Group group) {
        IpCameraRecorderApp.currentGroup = group;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.main_frame_layout, new CameraListFragment());
        fragmentTransaction.commit();
        setTabLayoutVisible(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(group != null);
        getSupportActionBar().setDisplayShowHomeEnabled(group != null);
    }

    /**
     * Leaves the current group as it is; callers that need it cleared, such as onBackPressed, call
     * showCameras(null) first.
     */
    public final void showGroupList() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.main_frame_layout, new GroupListFragment());
        fragmentTransaction.commit();
        setTabLayoutVisible(false);
    }

    /**
     * The strip is visible only when it is requested and the screen is landscape; a request in
     * portrait hides it but keeps eventMarker. A request to hide it clears eventMarker.
     */
    public final void setTabLayoutVisible(boolean visible) {
        tabLayout.setVisibility((visible && orientation == Configuration.ORIENTATION_LANDSCAPE) ? View.VISIBLE : View.GONE);
        if (!visible) {
            eventMarker = null;
        }
    }

    public final void updateBadge() {
        int count;
        // With unread messages the badge layout is inflated into the "more" item once and then
        // reused; for example, 3 unread shows "3".
        if ((count = MessageActivity.unreadMessageCount) > 0) {
            String badgeStr = Integer.toString(count);
            BottomNavigationItemView bottomActionMore = bottomNavigation.findViewById(R.id.bottom_action_more);
            TextView badge = bottomActionMore.findViewById(R.id.badge);
            if (badge == null) {
                LayoutInflater
                        .from(this)
                        .inflate(R.layout.notification_badge, bottomActionMore, true);
                badge = bottomActionMore.findViewById(R.id.badge);
            }
            badge.setText(badgeStr);
        } else {
            BottomNavigationItemView bottomActionMore = bottomNavigation.findViewById(R.id.bottom_action_more);
            // With no unread messages the badge is removed by index, relying on the inflated badge
            // being the item's third child.
            if (bottomActionMore.getChildCount() == 3) {
                bottomActionMore.removeViewAt(2);
            }
        }
    }
}
