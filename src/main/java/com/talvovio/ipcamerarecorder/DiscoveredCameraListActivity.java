/*
 * Finds cameras on the network and lets the user pick which ones to add, by polling a shared
 * discovery buffer and showing the results in a selectable list. A search starts from the
 * launching intent, from a typed host address or P2P device id, or from a Wi-Fi scan for camera
 * access points, and each path ends in stopDiscovering, which compares the buffer size with the
 * count saved before the search and picks a follow-up dialog. For a P2P camera it joins the
 * camera's own access point, asks for the home Wi-Fi SSID and password, and hands them to the
 * camera. P2P state is kept in the view model so dialogs and callbacks share it across steps.
 */
package com.talvovio.ipcamerarecorder;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.CameraListAdapter;
import app.ui.CameraListDialogListener;
import app.ui.CameraListRetryListener;
import app.ui.CameraViewModel;
import app.ui.CancelListener;
import app.ui.WifiPermissionRequester;
import app.ui.CountdownResetListener;
import app.ui.CredentialsSaveListener;
import app.ui.DiscoveredCameraCancelListener;
import app.ui.DiscoveredCameraDismissListener;
import app.ui.DiscoveredCameraRefreshTask;
import app.ui.MulticastHelper;
import app.ui.P2pCancelListener;
import app.ui.P2pReconnectListener;
import app.ui.P2pWifiPoller;
import app.ui.RescanListener;
import app.ui.CameraListPermissionListener;
import app.ui.WifiScanResultCallback;
import app.ui.WifiStateReceiver;
import app.ui.WifiUtils;
import app.wifi.p2p.P2pWifiFinder;

import java.util.Arrays;
import java.util.Iterator;

public class DiscoveredCameraListActivity extends AppCompatActivity implements CameraListAdapter.CameraItemListener {
    private static final String TAG = "DiscoveredCameraListAct";
    /**
     * Read from the ADD_CAMERA_MODE extra in onCreate: 1 starts a network search at once, 2 opens
     * the manual host dialog, and any other value, including the 0 default when the key is absent,
     * starts neither.
     */
    public int addCameraMode = 0;
    public Button addAnotherButton;
    /**
     * Size of the shared camera buffer taken just before a search; stopDiscovering and
     * updateCameraList subtract it from the current size to count only the cameras that search
     * added.
     */
    public int camerasBeforeSearch = 0;
    /**
     * Count of poll runs in the current discovery; startDiscovering resets it to 0 and the poll
     * runnable stops the search when it reaches 15.
     */
    public int discoverTick;
    public TextView foundCameraText;
    /**
     * Last text entered in the host dialog, kept so the next askForHost call shows it again.
     */
    public String hostAddress;
    public Button saveButton;
    public FrameLayout searchingFrame;
    /**
     * Number of searches started so far; the first one (value 1 after increment) is flagged to the
     * discovery call and clears the camera buffer in startDiscovering.
     */
    public int searchRound = 0;
    public TextView stopText;
    public TextView titleText;
    /**
     * Taken from the REGISTER_ON_FINISH extra and passed on to RegisterActivity or
     * AddInternalCameraActivity so the next screen knows it is part of the registration flow.
     */
    public boolean registerOnFinish = false;
    /**
     * Carries the discovery poll runnable and the P2P Wi-Fi poller; stopDiscovering removes
     * everything posted here, which stops both loops at once.
     */
    public final Handler discoverHandler = new Handler();
    /**
     * Carries the refresh task posted in onResume; onPause clears it so nothing runs while the
     * activity is in the background.
     */
    public final Handler pauseHandler = new Handler();
    /**
     * Called when the user taps the stop text; showSearchingStatus swaps in the stopper that fits
     * the current kind of search.
     */
    public SearchStopper searchStopper;
    public CameraViewModel viewModel;
    public int pendingCount;
    /**
     * Static so code outside this instance can reach the adapter; each onCreate replaces it with
     * one bound to the freshly cleared camera buffer.
     */
    public static CameraListAdapter cameraAdapter;
    /**
     * Created without a looper argument, so it binds to the looper of the thread that constructs
     * the activity; it is passed to the adapter, which can report a camera's frame size through
     * it.
     */
    public Handler cameraHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message code 1 is handled: it carries a camera id and a width and height, and
            // any other code is ignored.
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                int cameraId = bundle.getInt("cameraId");
                int width = bundle.getInt("width");
                int height = bundle.getInt("height");
                IpCamera ipCamera = null;
                // A linear search of the buffer by camera id; if no camera matches, or the match
                // has no image params yet, the size is dropped.
                Iterator<IpCamera> iterator = IpCameraRecorderApp.cameraBuffer.iterator();
                while (iterator.hasNext()) {
                    IpCamera ipcam = iterator.next();
                    if (ipcam.cameraId == cameraId) {
                        ipCamera = ipcam;
                        break;
                    }

                }
                if (ipCamera != null) {
                    ImageParams imageParams = ipCamera.imageParams;
                    if (imageParams != null) {
                        imageParams.width = width;
                        imageParams.height = height;
                    }
                }
            }
        }
    };

    /**
     * Offers three ways forward after a search: search again, add a camera by hand, or finish. The
     * dialog cannot be dismissed by back or by tapping outside, so the user must pick one of the
     * buttons.
     */
    public static void showSearchFailedDialog(DiscoveredCameraListActivity cameraList) {

        Dialog dialog = new AlertDialog.Builder(cameraList).setTitle(R.string.add_camera_message_title)
                .setPositiveButton(R.string.search_again, new CameraListRetryListener(cameraList))
                .setNegativeButton(R.string.add_camera_manually, new CameraListDialogListener(cameraList))
                .setNeutralButton(R.string.finish, new DiscoveredCameraDismissListener(cameraList))
                .setCancelable(false).create();
        dialog.setCanceledOnTouchOutside(false);

        // A dialog is not shown on an activity that is finishing, so no window is attached to a
        // screen that is going away.
        if (!cameraList.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Static helper taking the activity explicitly, run once the phone is on the camera's access
     * point and the user's Wi-Fi details are known.
     */
    public static void reconfigureP2pCamera(DiscoveredCameraListActivity cameraList) {
        // The view model fields carry the P2P setup state: p2pDeviceId is the device id,
        // userWifiSsid and userWifiPassword hold the user's Wi-Fi SSID and password, and
        // cameraWifiSsid holds the camera's access point SSID.
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "reconfigureP2pCameraWifi: " + cameraList.viewModel.p2pDeviceId + ", " + cameraList.viewModel.userWifiSsid);

        cameraList.showSearchingStatus(new P2pCancelListener(cameraList), cameraList.getString(R.string.setting_up_camera) + " " + cameraList.viewModel.p2pDeviceId);
        // Sends the stored device id and the user's Wi-Fi SSID and password to the camera, so all
        // three view model fields must be filled before this call.
        IpCameraRecorderApp.p2pWifiConfigure(cameraList.viewModel.p2pDeviceId, cameraList.viewModel.userWifiSsid, cameraList.viewModel.userWifiPassword);  // device id, wifi SSID, wifi password
        // The poller goes on discoverHandler, so stopDiscovering and cancelSearchP2pCamera remove
        // it along with any other pending poll.
        cameraList.discoverHandler.postDelayed(new P2pWifiPoller(cameraList), 200);
    }

    /**
     * Moves the phone back to the Wi-Fi saved as the user's network, but only when one was saved
     * and it differs from the current SSID; if the phone is already on it, nothing is done.
     */
    public final void restoreUserWifi() {
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "restoreUserWifi");
        String currentSsid = WifiStateReceiver.getSsid(DiscoveredCameraListActivity.this);
        if (viewModel.userWifiSsid != null && !viewModel.userWifiSsid.equals(currentSsid)) {
            IpCameraRecorderApp.log(Log.DEBUG, TAG, "restoreUserWifi: " + currentSsid + " -> " + viewModel.userWifiSsid);
            Context applicationContext = getApplicationContext();
            String ssid = viewModel.userWifiSsid;
            String password = viewModel.userWifiPassword;
            // A null stored password is sent as an empty string; the null listener means no result
            // of the reconnect is reported back here.
            if (password == null) {
                password = "";
            }
            WifiUtils.connectToWifi(applicationContext, ssid, password, null);
        }
    }

    /**
     * Starts a network discovery round: the multicast lock is taken first so discovery traffic can
     * reach the app, and the pre-increment marks the very first round, for example searchRound 0
     * becomes 1 and passes true.
     */
    public final void searchForCameras() {
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "searchForCameras: searching UUIDs");
        MulticastHelper.acquireMulticastLock();
        IpCameraRecorderApp.startDiscover(++searchRound == 1);
        foundCameraText.setVisibility(View.GONE);
        showSearchingStatus(null, null);
        startDiscovering();
    }

    /**
     * Scans nearby Wi-Fi for camera access points instead of the local network, with the rescan
     * listener as the stop action.
     */
    public final void searchP2pCameraWifi() {
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "searchP2pCameraWifi");
        // Snapshot taken here rather than in startDiscovering, because this path does not go
        // through startDiscovering, and stopDiscovering still needs a baseline.
        camerasBeforeSearch = IpCameraRecorderApp.cameraBuffer.size();
        foundCameraText.setVisibility(View.GONE);
        showSearchingStatus(new RescanListener(this), null);
        // The start time from System.nanoTime only has meaning as a difference from a later
        // nanoTime reading, not as a clock time.
        long nano = System.nanoTime();
        WifiUtils.WifiStateListener wifiStateListener = new CameraListHolder(nano);
        IpCameraRecorderApp.log(Log.DEBUG, "P2pCamera", "findCameraWifi");
        P2pWifiFinder finder = new P2pWifiFinder(this);
        finder.resultListener = new WifiScanResultCallback(wifiStateListener);
        finder.start();
    }

    /**
     * Shows the searching overlay and sets up what the stop text will do and what the title says
     * for this search.
     */
    public final void showSearchingStatus(SearchStopper stopper, String title) {
        searchingFrame.setVisibility(View.VISIBLE);
        // Clearing searchStopped re-enables the connect callbacks in connectToCameraWifi. A null stopper
        // falls back to CountdownResetListener, and a null title to the default searching message.
        viewModel.searchStopped = false;
        if (stopper != null) {
            searchStopper = stopper;
        } else {
            searchStopper = new CountdownResetListener(this);
        }
        if (title != null) {
            titleText.setText(title);
        } else {
            titleText.setText(R.string.search_cameras_message);
        }
    }

    /**
     * Ends a search and chooses what to show next from how many cameras the search added: none
     * leads to a help dialog, one or more leads to a confirmation or, when the phone sits on a P2P
     * camera's access point, to P2P setup.
     */
    public void stopDiscovering() {
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "stopDiscoveringCameras");
        // Passing null removes every callback and message on this handler, which stops the poll
        // loop before its own stop condition fires.
        discoverHandler.removeCallbacksAndMessages(null);
        hideSearchingFrame();
        // No dialog is built while the activity is finishing, since there would be no window to
        // show it in.
        if (!isFinishing()) {
            int newCameras = IpCameraRecorderApp.cameraBuffer.size() - camerasBeforeSearch;
            int internalCameraExists = 1;
            if (newCameras == 0) {
                // The no-Wi-Fi hint is added only when Wi-Fi is not connected and the screen was
                // opened for an automatic network search (mode 1).
                int showNoWifiFoundWarning = (WifiStateReceiver.isWifiConnected() || addCameraMode != 1) ? 0 : 1;
                // Check whether this device's own camera has already been added
                Iterator<IpCamera> it = IpCameraRecorderApp.cameras.iterator();
                // internalCameraExists stays 1 when a type 4 camera for this device's deviceId
                // is already saved, and drops to 0 when none matches.
                while (true) {
                    if (it.hasNext()) {
                        IpCamera camera = it.next();
                        if (camera.cameraType == 4 && camera.internalCameraDeviceId.equals(IpCameraRecorderApp.deviceId)) {
                            break;
                        }
                    } else {
                        internalCameraExists = 0;
                        break;
                    }
                }
                String message = getString(R.string.no_cameras_found_message);
                if (showNoWifiFoundWarning != 0) {
                    message = message + "\n\n" + getString(R.string.no_wifi_on_discover_warning);
                }
                // Advanced search scans Wi-Fi for camera access points, which needs location
                // permission; without it an info dialog is shown first and its listener takes
                // over.
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.add_camera_message_title).setMessage(message).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.advanced_search, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (WifiUtils.hasLocationPermission(DiscoveredCameraListActivity.this)) {
                            IpCameraRecorderApp.log(Log.DEBUG, TAG, "searchWifiPermission: permission granted already");
                            searchP2pCameraWifi();
                        } else {
                            IpCameraRecorderApp.showAlertDialog(DiscoveredCameraListActivity.this, getString(R.string.wifi_scan_location_permission_info), new CameraListPermissionListener(DiscoveredCameraListActivity.this), R.string.next);
                        }
                    }
                });
                // Adding the phone's own camera is offered only when the buffer is empty and no
                // internal camera of this device is saved yet; otherwise the slot offers manual
                // entry instead.
                if (IpCameraRecorderApp.cameraBuffer.size() == 0 && internalCameraExists == 0) {
                    builder.setNegativeButton(R.string.add_internal_camera, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(DiscoveredCameraListActivity.this, AddInternalCameraActivity.class);
                            intent.putExtra("REGISTER_ON_FINISH", registerOnFinish);
                            startActivity(intent);
                            finish();
                        }
                    });
                } else {
                    builder.setNegativeButton(R.string.add_camera_manually, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling the host dialog runs stopDiscovering again, so the user
                            // lands back on this same no-cameras dialog.
                            askForHost(new CancelListener() {
                                @Override
                                public void onCancel() {
                                    stopDiscovering();
                                }
                            });
                        }
                    });
                }
                builder.setNeutralButton(R.string.finish, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With cameras in the buffer the selection screen is shown so the user can
                        // still pick and save them; with none the screen closes, first opening
                        // registration when registerOnFinish is set.
                        if (IpCameraRecorderApp.cameraBuffer.size() > 0) {
                            getSupportActionBar().show();
                            setTitle(R.string.select_cameras_title);
                            saveButton.setVisibility(View.VISIBLE);
                            addAnotherButton.setVisibility(View.VISIBLE);
                        } else {
                            if (registerOnFinish) {
                                Intent intent = new Intent(DiscoveredCameraListActivity.this, RegisterActivity.class);
                                intent.putExtra("REGISTER_ON_FINISH", registerOnFinish);
                                startActivity(intent);
                            }
                            finish();
                        }
                    }
                });
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // Ends here so the found-cameras branch below is not also run.
                return;
            }
            String newSsid = WifiStateReceiver.getSsid(getApplicationContext());
            IpCameraRecorderApp.log(Log.DEBUG, TAG, "New cameras: " + newCameras + ", active SSID: " + newSsid);
            int newCameraFound = 0;
            // Connected to a P2P camera's own access point ("MV" + device id)?
            if (newSsid != null && newSsid.matches("^MV\\d{7,9}$")) {
                Iterator<IpCamera> it = IpCameraRecorderApp.cameraBuffer.iterator();
                while (true) {
                    if (it.hasNext()) {
                        IpCamera camera = it.next();
                        // The digits after "MV" are parsed and compared with each type 5 camera's
                        // device id; for example SSID MV12345678 matches a camera with p2pDeviceId
                        // 12345678. Up to nine digits always fit in an int.
                        if (camera.cameraType == 5 && camera.p2pDeviceId == Integer.parseInt(newSsid.substring(2))) {
                            newCameraFound = 1;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            // On the camera's own access point: keep its SSID in cameraWifiSsid and its id in
            // p2pDeviceId, then ask for the user's Wi-Fi so the camera can be configured. If the
            // user cancels, the selection buttons are shown instead.
            if (newCameraFound != 0) {
                viewModel.cameraWifiSsid = newSsid;
                viewModel.p2pDeviceId = WifiUtils.parseCameraId(newSsid);
                viewModel.cancelListener = new CancelListener() {
                    @Override
                    public void onCancel() {
                        getSupportActionBar().show();
                        setTitle(R.string.select_cameras_title);
                        saveButton.setVisibility(View.VISIBLE);
                        addAnotherButton.setVisibility(View.VISIBLE);
                    }
                };
                foundCameraText.setVisibility(View.GONE);
                // The cancel listener set above must be in place before this call, because the
                // password dialog's cancel paths call it.
                askForUserWifiPassword();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.good_message_title).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getSupportActionBar().show();
                        setTitle(R.string.select_cameras_title);
                        saveButton.setVisibility(View.VISIBLE);
                        addAnotherButton.setVisibility(View.VISIBLE);
                    }
                }).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert);
                // Picks the message by count: 1 has its own text, 2 to 4 use one format and 5 or
                // more another; for example 3 new cameras gives the 2d text with 3 filled in.
                if (newCameras == 1) {
                    builder.setMessage(R.string.we_found_1_your_camera);
                } else if (newCameras < 5) {
                    builder.setMessage(String.format(getString(R.string.we_found_2d_of_your_cameras), newCameras));
                } else {
                    builder.setMessage(String.format(getString(R.string.we_found_5d_of_your_cameras), newCameras));
                }
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                if (!isFinishing()) {
                    dialog.show();
                }
            }
        }
    }

    /**
     * Starts the poll loop: the first run is 200 ms after the call and each run posts the next one
     * 200 ms later.
     */
    public void startDiscovering() {
        discoverTick = 0;
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "startDiscoveringCameras");
        // The buffer is cleared only on the first round, so later rounds add to the cameras
        // already found rather than replacing them.
        if (searchRound == 1) {
            IpCameraRecorderApp.cameraBuffer.clear();
        }
        // The baseline is taken after any clear, so on a first round it is 0 and every camera
        // found counts as new.
        camerasBeforeSearch = IpCameraRecorderApp.cameraBuffer.size();
        foundCameraText.setVisibility(View.GONE);
        discoverHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Poll the camera list every 200 ms, stop after 15 polls
                if (discoverTick++ == 15) {
                    stopDiscovering();
                } else {
                    updateCameraList();
                    discoverHandler.postDelayed(this, 200);
                }
            }
        }, 200);
    }

    /**
     * Pulls the latest camera set and copies it into the shared buffer only if it differs, then
     * refreshes each row's image params on every call.
     */
    public void updateCameraList() {
        boolean cameraListChanged = false;
        IpCamera[] cameraListBuffer = IpCameraRecorderApp.getCameraSet(2, 0, -1);
        if (cameraListBuffer != null) {
            int i = 0;
            // A change in length marks the list as changed at once; i is set to 1 only so the
            // following test sets the flag, and the loop below is then skipped.
            if (cameraListBuffer.length != IpCameraRecorderApp.cameraBuffer.size()) {
                i = 1;
            }
            if (i != 0) {
                cameraListChanged = true;
            }
            // With equal lengths, ids are compared position by position, so order counts: a buffer
            // of ids 3, 7 against a new set 7, 3 is treated as changed.
            while (!cameraListChanged) {
                if (i >= cameraListBuffer.length) {
                    break;
                }
                if (cameraListBuffer[i].cameraId != IpCameraRecorderApp.cameraBuffer.get(i).cameraId) {
                    cameraListChanged = true;
                }
                i++;
            }
            if (cameraListChanged) {
                IpCameraRecorderApp.log(Log.DEBUG, TAG, "updateCameraList: " + cameraListBuffer.length);
                // The list is cleared and refilled in place rather than replaced, because the
                // adapter holds this same list object.
                IpCameraRecorderApp.cameraBuffer.clear();
                IpCameraRecorderApp.cameraBuffer.addAll(Arrays.asList(cameraListBuffer));
                cameraAdapter.notifyDataSetChanged();
                // For example, with 1 camera before the search and 4 in the new set, 3 are new and
                // the 2d text shows 3.
                int newCameras = cameraListBuffer.length - camerasBeforeSearch;
                if (newCameras > 0) {
                    foundCameraText.setVisibility(View.VISIBLE);
                    if (newCameras == 1) {
                        foundCameraText.setText(getString(R.string.found_1_camera));
                    } else if (newCameras < 5) {
                        foundCameraText.setText(String.format(getString(R.string.found_2d_camera), newCameras));
                    } else {
                        foundCameraText.setText(String.format(getString(R.string.found_5d_camera), newCameras));
                    }
                }
            }
        }
        // Runs whether or not the list changed, so rows get fresh image params on every poll; a
        // null result keeps the camera's previous params.
        for (int i = 0; i < IpCameraRecorderApp.cameraBuffer.size(); i++) {
            IpCamera camera = IpCameraRecorderApp.cameraBuffer.get(i);
            ImageParams imageParams = IpCameraRecorderApp.getImageParams(camera.cameraId, 0);
            if (imageParams != null) {
                camera.imageParams = imageParams;
            }
            cameraAdapter.notifyItemChanged(i);
        }
    }

    @Override
    public void onCredentialsClick(int position) {
        // The camera id is taken now and handed to the listener, so the save acts on this camera
        // even if the buffer is reordered by a later poll before OK is pressed.
        int cameraId = IpCameraRecorderApp.cameraBuffer.get(position).cameraId;
        View layout = LayoutInflater.from(DiscoveredCameraListActivity.this).inflate(R.layout.camera_credentials_dialog, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DiscoveredCameraListActivity.this);
        dialogBuilder.setView(layout);
        EditText editText_name = layout.findViewById(R.id.login_name);
        EditText editText_password = layout.findViewById(R.id.login_password);
        dialogBuilder.setTitle(getString(R.string.authentication_message_title));

        dialogBuilder.setCancelable(false).setPositiveButton(R.string.ok, new CredentialsSaveListener(this, editText_password, editText_name, cameraId));
        dialogBuilder.setNegativeButton(R.string.cancel, new DiscoveredCameraCancelListener(this));
        if (!isFinishing()) {
            dialogBuilder.show();
        }
    }

    @Override
    public void onItemSingleClick(int position) {
        // XOR with true flips the flag, so each tap toggles the camera between selected and not
        // selected for saving.
        IpCameraRecorderApp.cameraBuffer.get(position).selected ^= true;
        cameraAdapter.notifyItemChanged(position);
    }

    @Override
    public void onItemDoubleClick(int position) {
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the searching overlay is visible, so a search can only be left
        // through the stop text.
        if (searchingFrame.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        IpCameraRecorderApp.applyLanguage(this);
        setTitle("");
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "onCreate");
        setContentView(R.layout.activity_discover);
        // The view model outlives configuration changes, so P2P state such as device id and SSIDs
        // stays in place when the activity is recreated.
        this.viewModel = new ViewModelProvider(this).get(CameraViewModel.class);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        saveButton = findViewById(R.id.saveButton);
        saveButton.setVisibility(View.GONE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves each camera the user left selected; unselected ones in the buffer are
                // dropped.
                for (int i = 0; i < IpCameraRecorderApp.cameraBuffer.size(); i++) {
                    IpCamera camera = IpCameraRecorderApp.cameraBuffer.get(i);
                    if (camera.selected) {
                        IpCameraRecorderApp.addNewCamera(camera.cameraId);
                    }
                }
                if (registerOnFinish) {
                    // Column count for group 0 is 2 when more than two cameras are saved and 1
                    // otherwise; for example 3 cameras give 2 columns and 2 cameras give 1.
                    IpCameraRecorderApp.setGroupColumnCount(0, IpCameraRecorderApp.getCameraSet(1, 0, -1).length > 2 ? 2 : 1);
                    Intent intent = new Intent(DiscoveredCameraListActivity.this, RegisterActivity.class);
                    intent.putExtra("REGISTER_ON_FINISH", registerOnFinish);
                    startActivity(intent);
                    finish();
                } else {
                    MainActivity.restart(DiscoveredCameraListActivity.this);
                }
            }
        });
        addAnotherButton = findViewById(R.id.addAnotherButton);
        addAnotherButton.setVisibility(View.GONE);
        addAnotherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchFailedDialog(DiscoveredCameraListActivity.this);
            }
        });
        RecyclerView cameraRecyclerView = findViewById(R.id.camera_list_view);
        cameraRecyclerView.setHasFixedSize(true);
        cameraRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        cameraRecyclerView.setItemAnimator(null);
        findViewById(R.id.archiveBrowserView).setVisibility(View.GONE);
        findViewById(R.id.tabLayout).setVisibility(View.GONE);
        searchingFrame = findViewById(R.id.searchingFrameLayout);
        titleText = findViewById(R.id.titleTextView);
        foundCameraText = findViewById(R.id.foundCameraTextView);
        foundCameraText.setText("");
        foundCameraText.setVisibility(View.INVISIBLE);
        stopText = findViewById(R.id.stopTextView);
        stopText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchStopper.stop();
            }
        });
        // A default stopper is set before any search so a tap on the stop text always has
        // something to call.
        searchStopper = new CountdownResetListener(this);
        this.registerOnFinish = getIntent().getBooleanExtra("REGISTER_ON_FINISH", false);
        // The buffer is cleared before the adapter is built on it, so a new screen never shows
        // cameras left from a previous visit.
        IpCameraRecorderApp.cameraBuffer.clear();
        RecyclerView recyclerView = findViewById(R.id.camera_list_view);

        cameraAdapter = new CameraListAdapter(IpCameraRecorderApp.cameraBuffer, recyclerView, this, cameraHandler, 0, 2, false, false);
        recyclerView.setAdapter(cameraAdapter);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.addCameraMode = extras.getInt("ADD_CAMERA_MODE");
            // Mode 1 starts a network search at once, while mode 2 below skips the overlay and
            // asks for a host, closing the screen if the user cancels.
            if (this.addCameraMode == 1) {
                searchForCameras();
            }
            if (this.addCameraMode == 2) {
                hideSearchingFrame();
                askForHost(new CancelListener() {
                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "onDestroy");
        // Releases the multicast lock taken by a search and clears the static reference, so a
        // later check does not release it twice.
        if (MulticastHelper.lock != null) {
            IpCameraRecorderApp.log(Log.DEBUG, "MulticastLock", "release");
            MulticastHelper.lock.release();
            MulticastHelper.lock = null;
        }
        // Discovery is stopped whenever this screen is destroyed, whether or not a search was
        // running.
        IpCameraRecorderApp.stopDiscover();
    }

    @Override
    public void onPause() {
        super.onPause();
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "onPause");
        pauseHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "onRequestPermissionsResult: " + requestCode);
        // Request code 1 comes from the connected-Wi-Fi permission request and 2 from the search
        // one. A refusal under code 1 runs the stored cancel action, while under code 2 it closes
        // the activity.
        if (requestCode == 1) {
            // An empty result, as when the request is interrupted, counts as a refusal; only a
            // fine location grant in the first slot counts as success.
            if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                connectToCameraWifi();
            } else {
                // The cancel listener stored by askForHost decides what a refusal leads to.
                viewModel.cancelListener.onCancel();
            }
        }
        if (requestCode == 2) {
            if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                searchP2pCameraWifi();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        // Only logs; state that must survive recreation lives in the view model.
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "onRestoreInstanceState");
    }

    @Override
    public void onResume() {
        super.onResume();
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "onResume");
        // Image params are pulled once at once, and the delayed task on pauseHandler runs 200 ms
        // later; onPause removes it if the screen leaves first.
        refreshCameraImageParams();
        pauseHandler.postDelayed(new DiscoveredCameraRefreshTask(this), 200);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only logs; nothing extra is written to the bundle.
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "onSaveInstanceState");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow follows the same rule as back, so it also does nothing while a
        // search is running.
        onBackPressed();
        return true;
    }

    /**
     * Asks for an IP or RTSP address or a P2P device id; the given listener runs on both the
     * cancel button and a dialog cancel.
     */
    public final void askForHost(CancelListener cancelListener) {
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "askForHost: " + (hostAddress == null ? "NULL" : hostAddress));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.enter_camera_ip_or_rtsp_address);
        final EditText text = new EditText(this);
        if (hostAddress != null) {
            text.setText(hostAddress);
        }
        builder.setView(text);
        builder.setCancelable(false);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelListener.onCancel();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The entry is stored before it is checked, so the next dialog is prefilled even
                // if this entry fails.
                hostAddress = text.getText().toString();
                // A bare 7-9 digit number is taken as a P2P camera device id
                if (hostAddress.matches("^\\d{7,9}$")) {
                    IpCameraRecorderApp.log(Log.DEBUG, TAG, "It semms to be a P2P camera device ID: " + hostAddress);
                    viewModel.p2pDeviceId = Integer.parseInt(hostAddress);
                    // Stored so that a later refusal of permission or a cancel in the Wi-Fi dialog
                    // returns to the caller's chosen action.
                    viewModel.cancelListener = cancelListener;
                    if (WifiUtils.hasLocationPermission(DiscoveredCameraListActivity.this)) {
                        IpCameraRecorderApp.log(Log.DEBUG, TAG, "checkConnectedWifiPermission: permission granted already");
                        connectToCameraWifi();
                    } else {
                        IpCameraRecorderApp.showAlertDialog(DiscoveredCameraListActivity.this, getString(R.string.wifi_scan_location_permission_info), new WifiPermissionRequester(DiscoveredCameraListActivity.this), R.string.next);
                    }
                } else {
                    IpCameraRecorderApp.log(Log.DEBUG, TAG, "addCameraManually: searching HOST: " + hostAddress);
                    // The host search follows the same steps as searchForCameras: take the lock,
                    // flag the first round, show the overlay, start the poll loop.
                    MulticastHelper.acquireMulticastLock();
                    IpCameraRecorderApp.startDiscoverIp(hostAddress, 0, "", "", ++searchRound == 1);
                    showSearchingStatus(null, null);
                    startDiscovering();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelListener.onCancel();
            }
        });
        if (!isFinishing()) {
            builder.show();
        }
    }

    /**
     * Asks which home Wi-Fi the camera should join; both cancel routes run the cancel listener
     * stored in the view model, so one must be set before this is called.
     */
    public final void askForUserWifiPassword() {
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "askForUserWifiPassword: " + viewModel.userWifiSsid);
        View dialogLayout = LayoutInflater.from(DiscoveredCameraListActivity.this).inflate(R.layout.wifi_ssid_password_dialog, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DiscoveredCameraListActivity.this);
        dialogBuilder.setView(dialogLayout);
        final EditText ssidEdit = dialogLayout.findViewById(R.id.wifiSsidTextEdit);
        final EditText passwordEdit = dialogLayout.findViewById(R.id.wifiPasswordEditText);
        ssidEdit.setText(viewModel.userWifiSsid);
        // With no SSID known, focus goes to the empty SSID field so the user can type it.
        if (viewModel.userWifiSsid == null) {
            ssidEdit.requestFocus();
        }

        dialogBuilder.setTitle(getString(R.string.enter_ssid_password_of_your_wifi));
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                viewModel.cancelListener.onCancel();
            }
        });
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                viewModel.userWifiSsid = ssidEdit.getText().toString();
                viewModel.userWifiPassword = passwordEdit.getText().toString();
                IpCameraRecorderApp.log(Log.DEBUG, TAG, "Got password");
                String currentSsid = WifiStateReceiver.getSsid(getApplicationContext());
                // cameraWifiSsid must already be set here; if the phone is still on the camera's
                // access point the camera is configured at once, otherwise it reconnects first.
                if (viewModel.cameraWifiSsid.equals(currentSsid)) {
                    reconfigureP2pCamera(DiscoveredCameraListActivity.this);
                    return;
                }
                IpCameraRecorderApp.log(Log.DEBUG, TAG, "Current WiFi is not P2P AP: " + currentSsid + ". Reconnect to " + viewModel.cameraWifiSsid);
                IpCameraRecorderApp.log(Log.DEBUG, TAG, "reconnectToP2pCameraWifiAndReconfigure");
                showSearchingStatus(new P2pCancelListener(DiscoveredCameraListActivity.this), getString(R.string.connecting_to) + " " + viewModel.cameraWifiSsid);
                // The camera's access point is joined with an empty password, and the reconnect
                // listener takes over once the attempt finishes.
                WifiUtils.connectToWifi(getApplicationContext(), viewModel.cameraWifiSsid, "", new P2pReconnectListener(DiscoveredCameraListActivity.this));
            }
        });
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                viewModel.cancelListener.onCancel();
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        if (!isFinishing()) {
            dialog.show();
        }
        {
            // The button is looked up only after show(), because an AlertDialog creates its
            // buttons when it is first shown. OK stays
            // disabled while the SSID field is empty, and the watcher keeps it in step with every
            // edit.
            final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // Sets the starting state for a prefilled SSID; the watcher below then tracks each
            // later edit.
            button.setEnabled(!ssidEdit.getText().toString().isEmpty());
            ssidEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    button.setEnabled(!s.toString().isEmpty());
                }
            });
        }
    }

    /**
     * Stop action for P2P setup, undoing the network change and ending the search.
     */
    public final void cancelSearchP2pCamera() {
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "cancelSearchP2pCamera");
        // searchStopped is set first so that any pending connect callback from connectToCameraWifi sees
        // it and does nothing. Then the user's Wi-Fi is restored, and stopDiscovering shows the
        // result dialog for whatever the buffer now holds.
        viewModel.searchStopped = true;
        hideSearchingFrame();
        restoreUserWifi();
        stopDiscovering();
    }


    /**
     * Saves the current SSID as the user's network so it can be restored, then joins the camera's
     * access point named "MV" plus the device id, for example MV1234567 for id 1234567.
     */
    public final void connectToCameraWifi() {
        viewModel.userWifiSsid = WifiStateReceiver.getSsid(DiscoveredCameraListActivity.this);
        viewModel.cameraWifiSsid = "MV" + Integer.toString(viewModel.p2pDeviceId);
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "connectToCameraWifi: " + viewModel.cameraWifiSsid + ", store user WiFi SSID: " + viewModel.userWifiSsid);
        // Shows the overlay before connecting, which also clears searchStopped so the callbacks
        // below are allowed to act.
        showSearchingStatus(new P2pCancelListener(this), getString(R.string.connecting_to) + " " + viewModel.cameraWifiSsid);
        WifiUtils.connectToWifi(getApplicationContext(), viewModel.cameraWifiSsid, "", new WifiUtils.WifiConnectListener() {
            @Override
            public void onConnectError(int code) {
                // Ignored once cancelSearchP2pCamera has set searchStopped; showSearchingStatus clears
                // it again for the next attempt.
                if (!viewModel.searchStopped) {
                    hideSearchingFrame();
                    IpCameraRecorderApp.log(Log.DEBUG, TAG, "connectToCameraWifi: " + viewModel.cameraWifiSsid + " failed: " + code);
                    IpCameraRecorderApp.showAlertDialog(DiscoveredCameraListActivity.this, getString(R.string.p2p_camera_wifi_connection_failed, viewModel.cameraWifiSsid), new IpCameraRecorderApp.ResultCallback() {
                        @Override
                        public void onResult(int result) {
                            // The retry button runs a normal network search rather than another
                            // P2P connect.
                            searchForCameras();
                        }
                    }, R.string.search_again);
                }
            }

            @Override
            public void onConnected() {
                if (!viewModel.searchStopped) {
                    hideSearchingFrame();
                    IpCameraRecorderApp.log(Log.DEBUG, TAG, "connectToCameraWifi: " + viewModel.cameraWifiSsid + " connected!");
                    // Once on the camera's access point, the user's Wi-Fi details are asked for
                    // next.
                    askForUserWifiPassword();
                }
            }
        });
    }

    /**
     * Hides the searching overlay and leaves the stop text visible; hiding the overlay also lets
     * back and up work again.
     */
    public final void hideSearchingFrame() {
        stopText.setVisibility(View.VISIBLE);
        searchingFrame.setVisibility(View.GONE);
    }

    /**
     * Copies the latest image params into each buffered camera, keeping the old ones when none are
     * returned, and redraws each row.
     */
    public void refreshCameraImageParams() {
        for (int i = 0; i < IpCameraRecorderApp.cameraBuffer.size(); i++) {
            IpCamera camera = IpCameraRecorderApp.cameraBuffer.get(i);
            ImageParams imageParams = IpCameraRecorderApp.getImageParams(camera.cameraId, 0);
            if (imageParams != null) {
                camera.imageParams = imageParams;
            }
            cameraAdapter.notifyItemChanged(i);
        }
    }

    /**
     * Ties a P2P Wi-Fi scan to this activity and to the time the scan started.
     */
    public class CameraListHolder implements WifiUtils.WifiStateListener {
        /**
         * Both this field and the next hold the same outer activity instance.
         */
        public final DiscoveredCameraListActivity activity = DiscoveredCameraListActivity.this;
        public final DiscoveredCameraListActivity outer = DiscoveredCameraListActivity.this;
        /**
         * Monotonic start time of the scan, usable only for measuring how long it has run.
         */
        public final long startNanos;

        public CameraListHolder(long startNanos) {
            this.startNanos = startNanos;
        }
    }

    /**
     * The action behind the stop text; showSearchingStatus chooses the implementation for each
     * kind of search.
     */
    public interface SearchStopper {
        void stop();
    }
}
