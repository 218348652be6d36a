/*
 * Shows one camera's live or archived picture, with status overlays, an editor for the motion
 * region and a bottom panel that holds one of several per-camera fragments. The activity loads the
 * camera from the CAMERA_ID extra and registers with IpCameraRecorderApp for camera-list reloads.
 * updateCameraStatus then refreshes the icons, the messages and the panel fragment held in
 * activeFragment. Switching between the live tab and the archive tab goes through setArchiveMode,
 * which swaps the surface's stream id, slides the timeline in or out and hides or shows the panel
 * fragment. Timeline callbacks then drive playback through IpCameraRecorderApp. Each nested
 * fragment looks up the camera from its cameraId argument, writes edits back through
 * IpCameraRecorderApp and looks the camera up again in onCamerasLoaded.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreference;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import app.util.AppUtils;
import app.ui.RecordingBatch;
import app.ui.AspectRatio;
import app.ui.CameraHelper;
import app.ui.CameraListCallback;
import app.ui.CameraUpdater;
import app.ui.TimelineListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

/**
 * The overlays, dialogs and timeline callbacks all read the shared camera field. That field is
 * replaced by a fresh lookup whenever the camera list reloads or the surface reports a new frame
 * size, so code should read it at the moment of use and not keep an earlier reference.
 */
public class CameraActivity extends AppCompatActivity implements TimelineListener, CameraListCallback {
    public TabLayout tabLayout;
    public BottomNavigationView bottomNavigation;
    /**
     * Height of the camera view's parent, read by updateLayout the first time it is nonzero and
     * reused after that. The 60% height cap therefore stays fixed when panels below change size.
     * onCreate resets it to 0 so a new activity measures again.
     */
    public int layoutHeight;
    public MotionGridView motionGridView;

    public IpCamera camera = null;

    public ImageView recordingImageView;
    public ImageView recordingWaitImageView;

    public ImageView viewerImageView;
    public ImageView viewerFrozenImageView;

    public ImageView uploadingImageView;

    public ImageView motionImageView;
    public TextView timestampTextView;

    public CameraSurfaceView cameraSurfaceView;

    public Button credentialsButton;

    public ArchiveBrowserView archiveBrowser;

    public AspectRelativeLayout aspectLayout;

    public View hatchedView;
    public ProgressBar waitingProgressBar;

    /**
     * True while the archive tab is shown. It selects stream 1 for the surface and for
     * getImageParams, and stream 0 for live view, and most overlay icons are hidden while it is
     * set.
     */
    public boolean archiveMode = false;
    public boolean motionMode = false;
    /**
     * Set on each ACTION_DOWN in the grid touch listener. It is true when the first cell touched
     * was not yet in the region, so the whole stroke adds cells, and false when that cell was
     * already in it, so the stroke erases instead.
     */
    public boolean motionDrawing = false;
    /**
     * The same object as motionGridView.roi, so edits made in the touch listener change what the
     * grid draws at once. It is saved to the motion config on ACTION_UP and replaced by a fresh
     * object in onCamerasLoaded.
     */
    public MotionRoi motionRoi;

    /**
     * Runs the CameraUpdater posted in onResume. onPause clears every callback and message on it,
     * so nothing queued here runs while the activity is paused.
     */
    public final Handler handler = new Handler();

    /**
     * Status panel with the editable name, the enabled switch, and text for connection state,
     * frame size, frame rate, bitrate and hub name. The activity calls updateStatus on it through
     * activeFragment while it is the shown panel.
     */
    public static class CameraDetailsFragment extends Fragment implements CameraStatusListener, CameraListCallback {

        public TextView statusText;
        public TextView imageText;
        public TextView fpsText;
        public TextView bitrateText;
        public TextView hubNameText;
        public EditText nameEdit;
        public Switch enabledSwitch;
        public IpCamera camera;

        @Override
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);
            // Registering here and removing in onDetach means onCamerasLoaded reaches this
            // fragment only while it is attached to an activity.
            IpCameraRecorderApp.addOperationListener(this);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            IpCameraRecorderApp.removeOperationListener(this);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_camera_details, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            final Bundle args = getArguments();
            // The cameraId argument is required. The camera is used right after this lookup, so
            // the lookup has to find it.
            this.camera = IpCameraRecorderApp.findCameraById(args.getInt("cameraId"));

            nameEdit = getView().findViewById(R.id.cameraNameEditText);
            nameEdit.setText(camera.getCameraName(getContext()));
            nameEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog starts from the stored camera.name rather than from the display
                    // text that getCameraName puts into the field.
                    android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getContext());

                    alert.setTitle(getString(R.string.camera_name_title));

                    final EditText input = new EditText(getContext());
                    input.setText(camera.name);
                    alert.setView(input);

                    alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The dialog can still be open after the fragment leaves its activity.
                            // Returning here avoids casting a null activity and writing the name
                            // from a detached fragment.
                            if (getActivity() == null)
                                return;

                            camera.name = input.getText().toString();
                            nameEdit.setText(camera.name);

                            // The name is saved by camera id first, and then the toolbar title is
                            // rebuilt through getCameraName so it matches what the field shows.
                            IpCameraRecorderApp.setCameraName(camera.cameraId, camera.name);
                            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(camera.getCameraName(getContext()));
                        }
                    });

                    alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });

                    alert.show();
                }
            });

            enabledSwitch = getView().findViewById(R.id.cameraEnabledSwitch);
            enabledSwitch.setChecked(camera.enabled);
            enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The local flag is set before the call that saves it, so the next
                    // updateStatus already blanks or fills the frame rate and bitrate to match the
                    // switch.
                    camera.enabled = isChecked;
                    IpCameraRecorderApp.enable(camera.cameraId, isChecked);
                    // Internal camera of this device: open or release it directly
                    if (camera.cameraType == 4 && camera.internalCameraDeviceId.equals(IpCameraRecorderApp.deviceId)) {
                        // Opening passes the stored internal camera id and preview size. Both
                        // opening and releasing are keyed by the recorder's cameraId, the same id
                        // the settings fragment releases before it changes the device or the size.
                        if (camera.enabled)
                            ((CameraHelper.InternalCameraManager) CameraHelper.cameraController).openCamera(camera.cameraId, camera.internalCameraId, camera.internalCameraWidth, camera.internalCameraHeight);
                        else
                            ((CameraHelper.InternalCameraManager) CameraHelper.cameraController).releaseCamera(camera.cameraId);
                    }
                }
            });

            // These text views are filled only by updateStatus; onViewCreated sets just the name
            // and the switch.
            statusText = getView().findViewById(R.id.statusTextView);
            imageText = getView().findViewById(R.id.imageTextView);
            fpsText = getView().findViewById(R.id.fpsTextView);
            bitrateText = getView().findViewById(R.id.bitrateTextView);
            hubNameText = getView().findViewById(R.id.hubNameTextView);

            // Bitrate row is hidden for internal cameras of this device
            if (camera.cameraType == 4 && camera.internalCameraDeviceId.equals(IpCameraRecorderApp.deviceId))
                getView().findViewById(R.id.bitrateTableRow).setVisibility(View.GONE);
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            FragmentActivity activity = getActivity();
            // After the activity is recreated it does not build this fragment itself, because the
            // fragment manager restores it. Claiming activeFragment here keeps status updates
            // flowing to the restored instance.
            if (activity != null)
                ((CameraActivity)activity).activeFragment = this;
        }

        @Override
        public void onCamerasLoaded(IpCamera[] cameras) {
            // A reload can produce new IpCamera objects, so the camera is looked up again by id.
            // If it is no longer found, camera becomes null and updateStatus returns early from
            // then on.
            if (camera != null)
                camera = IpCameraRecorderApp.findCameraById(camera.cameraId);
            if (camera != null) {
                nameEdit.setText(camera.getCameraName(getContext()));
                enabledSwitch.setChecked(camera.enabled);
            }
        }

        @Override
        public void updateStatus() {
            if (camera == null)
                return;

            // connectionState is turned into text by AppUtils; this fragment adds no logic of its
            // own to it.
            statusText.setText(AppUtils.getConnectionStatusStr(getContext(), camera.imageParams.connectionState));

            // Both dimensions are 0 until a frame size is known, and then the text is left blank.
            // Otherwise the size is shown as, for example, "1920 x 1080".
            if (camera.imageParams.width == 0 && camera.imageParams.height == 0)
                imageText.setText("");
            else
                imageText.setText(Integer.toString(camera.imageParams.width) + " x " + Integer.toString(camera.imageParams.height));

            if (camera.enabled) {
                // Rates of 2 and above, or below 0.1, print with no decimals, and rates in between
                // print with one. For example 12.4 shows "12", 0.5 shows "0.5" and 0.05 shows "0".
                // Locale.US keeps the decimal point fixed.
                fpsText.setText(String.format(Locale.US, (camera.imageParams.fps < 0.1 || camera.imageParams.fps >= 2.0) ? "%.0f" : "%.1f", camera.imageParams.fps) );
                bitrateText.setText(Integer.toString(camera.imageParams.receiveStreamRate) + " kb/s");
            } else {
                fpsText.setText("");
                bitrateText.setText("");
            }

            hubNameText.setText(camera.imageParams.hubName);
        }
    }

    /**
     * Connection panel with the current state and IP address. It also embeds a settings fragment
     * chosen by the camera type, placed in its own frame layout.
     */
    public static class ConnectionStatusFragment extends Fragment implements CameraStatusListener, CameraListCallback {
        public TextView statusText;
        public TextView ipText;
        public IpCamera camera;

        @Override
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);
            IpCameraRecorderApp.addOperationListener(this);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            IpCameraRecorderApp.removeOperationListener(this);
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            FragmentActivity activity = getActivity();
            if (activity != null)
                ((CameraActivity)activity).activeFragment = this;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_camera_connection_status, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            final Bundle args = getArguments();
            // The same cameraId argument convention as the details fragment. The camera is used
            // right away in the type switch below.
            this.camera = IpCameraRecorderApp.findCameraById(args.getInt("cameraId"));

            statusText = getView().findViewById(R.id.statusTextView);
            ipText = getView().findViewById(R.id.ipTextView);

            Fragment detailsFragment;

            // Types 1 to 5 each map to their own connection or settings fragment. All of them
            // except the UUID one are given mode 2, which loads the stored camera's values for
            // editing. Any other type gets no child fragment, and the frame stays empty.
            switch (camera.cameraType) {
                case 1: {
                    Bundle detailsArguments = new Bundle();
                    detailsArguments.putInt("cameraId", camera.cameraId);
                    detailsFragment = new UuidConnectionFragment();
                    detailsFragment.setArguments(detailsArguments);
                    break;
                }
                case 2: {
                    Bundle detailsArguments = new Bundle();
                    detailsArguments.putInt("mode", 2);
                    detailsArguments.putInt("cameraId", camera.cameraId);
                    detailsFragment = new HostConnectionFragment();
                    detailsFragment.setArguments(detailsArguments);
                    break;
                }
                case 3: {
                    Bundle detailsArguments = new Bundle();
                    detailsArguments.putInt("mode", 2);
                    detailsArguments.putInt("cameraId", camera.cameraId);
                    detailsFragment = new RtspConnectionFragment();
                    detailsFragment.setArguments(detailsArguments);
                    break;
                }
                case 4:
                    // Internal cameras use the same settings fragment as the bottom navigation's
                    // settings item, built through newInstance with mode 2.
                    detailsFragment = InternalCameraSettingsFragment.newInstance(2, camera.cameraId);
                    break;
                case 5: {
                    Bundle detailsArguments = new Bundle();
                    detailsArguments.putInt("mode", 2);
                    detailsArguments.putInt("cameraId", camera.cameraId);
                    detailsFragment = new P2pConnectionFragment();
                    detailsFragment.setArguments(detailsArguments);
                    break;
                }
                default:
                    detailsFragment = null;
                    break;
            }

            if (detailsFragment != null) {
                // The child fragment manager ties the embedded fragment to this one, so it is
                // removed together with this panel when the activity swaps panels.
                FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.camera_connection_settings_frame_layout, detailsFragment);
                fragmentTransaction.commit();
            }
        }

        @Override
        public void onCamerasLoaded(IpCamera[] cameras) {
            if (camera != null)
                camera = IpCameraRecorderApp.findCameraById(camera.cameraId);
        }

        @Override
        public void updateStatus() {
            if (camera == null)
                return;
            // updateStatus is reached through activeFragment only, so it refreshes just the state
            // and the address; the child fragments refresh themselves through onCamerasLoaded.
            statusText.setText(AppUtils.getConnectionStatusStr(getContext(), camera.imageParams.connectionState));
            ipText.setText(camera.imageParams.ipAddress);
        }
    }

    /**
     * Recording panel that joins two configs into one mode list. Mode 1 turns both off, mode 2
     * turns on motion detection only, mode 3 turns on recording only and mode 4 turns on both.
     * Sensitivity, notifications and the frame rate are edited as well.
     */
    public static class RecordingSettingsFragment extends PreferenceFragmentCompat implements CameraStatusListener, CameraListCallback {
        public IpCamera camera;
        /**
         * Limits the purchase prompt for the motion-only mode to once per fragment instance, and
         * that mode is still applied. The two recording modes show the prompt every time and
         * refuse the change.
         */
        public boolean premiumPromptShown = false;
        /**
         * Stays -1 until onCreatePreferences reads the argument. Every config read and write below
         * goes through this id.
         */
        public int cameraId = -1;
        public ListPreference modePref;
        public SeekBarPreference sensitivityPref;
        public SwitchPreference notificationsPref;
        public ListPreference optimizationPref;

        @Override
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);
            IpCameraRecorderApp.addOperationListener(this);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            IpCameraRecorderApp.removeOperationListener(this);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.camera_recording_preferences, rootKey);

            Bundle arguments = getArguments();
            this.cameraId = arguments.getInt("cameraId");
            this.camera = IpCameraRecorderApp.findCameraById(cameraId);

            modePref = findPreference("recordingMode");
            sensitivityPref = findPreference("sensitivity");
            notificationsPref = findPreference("sendNotifications");
            optimizationPref = findPreference("optimization");

            // Both configs must exist. If either is null, the preferences keep their XML defaults,
            // no change listeners are attached, and only updateStatus runs.
            final RecordingConfig recordingConfig = IpCameraRecorderApp.getRecordingConfig(cameraId);
            final MotionConfig motionConfig = IpCameraRecorderApp.getMotionConfig(cameraId);
            if (recordingConfig != null && motionConfig != null) {
                // Maps the two enable flags to a mode. For example, recording on and motion off
                // gives 3, and recording off and motion on gives 2.
                int recordingMode = recordingConfig.enable ? (motionConfig.enable ? 4 : 3) : (motionConfig.enable ? 2 : 1);
                modePref.setValue(Integer.toString(recordingMode));

                sensitivityPref.setValue(motionConfig.sensitivity);
                notificationsPref.setChecked(recordingConfig.sendNotifications);
                // Only 1 and 10 are matched exactly. Any other stored frame rate, such as 7, is
                // shown as the "5" entry.
                optimizationPref.setValue(recordingConfig.fps == 1 ? "1" : recordingConfig.fps == 10 ? "10" : "5");

                // Sensitivity and notifications apply only to motion detection, so they are greyed
                // out when it is off. The activity's grid editor is shown or hidden to match.
                sensitivityPref.setEnabled(motionConfig.enable);
                notificationsPref.setEnabled(motionConfig.enable);
                ((CameraActivity) getActivity()).setMotionMode(motionConfig.enable);

                modePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // A change can arrive while the fragment is detached. Returning false then
                        // keeps the old value, because the activity is needed both for the
                        // purchase dialog and for the motion grid.
                        final FragmentActivity activity = getActivity();
                        if (activity == null)
                            return false;
                        // motionConfig is read fresh on each change, while recordingConfig is the
                        // object captured in onCreatePreferences. Both are written back whole
                        // after the switch.
                        MotionConfig motionConfig = IpCameraRecorderApp.getMotionConfig(cameraId);

                        // The prompt is needed only when the status shows neither premium nor
                        // localRecording.
                        boolean showPremium = !(IpCameraRecorderApp.currentWebApiStatus().premium || IpCameraRecorderApp.currentWebApiStatus().localRecording);

                        // Returning false from a preference change listener keeps the list's old
                        // value. For example, choosing "4" without premium shows the dialog and
                        // leaves the previous mode selected, with no config written.
                        switch (Integer.parseInt((String)newValue)) {
                            case 1:
                                recordingConfig.enable = false;
                                motionConfig.enable = false;
                                break;
                            case 2:
                                if (showPremium && !premiumPromptShown) {
                                    PurchaseActivity.showPurchaseDialog(activity);
                                    premiumPromptShown = true;
                                }
                                recordingConfig.enable = false;
                                motionConfig.enable = true;
                                break;
                            case 3:
                                if (showPremium) {
                                    PurchaseActivity.showPurchaseDialog(activity);
                                    return false;
                                }
                                recordingConfig.enable = true;
                                motionConfig.enable = false;
                                break;
                            case 4:
                                if (showPremium) {
                                    PurchaseActivity.showPurchaseDialog(activity);
                                    return false;
                                }
                                recordingConfig.enable = true;
                                motionConfig.enable = true;
                                break;
                        }

                        // Both configs are saved even when the mode changes only one of them, so
                        // they always agree with the selected entry.
                        IpCameraRecorderApp.setRecordingConfig(cameraId, recordingConfig);
                        IpCameraRecorderApp.setMotionConfig(cameraId, motionConfig);

                        sensitivityPref.setEnabled(motionConfig.enable);
                        notificationsPref.setEnabled(motionConfig.enable);
                        ((CameraActivity) activity).setMotionMode(motionConfig.enable);

                        return true;
                    }
                });

                sensitivityPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // SeekBarPreference passes an Integer. Only the sensitivity field of a
                        // freshly read config is changed before it is saved.
                        MotionConfig motionConfig = IpCameraRecorderApp.getMotionConfig(cameraId);
                        motionConfig.sensitivity = (Integer) newValue;
                        IpCameraRecorderApp.setMotionConfig(cameraId, motionConfig);
                        return true;
                    }
                });

                notificationsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Written into the recordingConfig captured at creation, the same object
                        // the mode listener saves, so edits to either preference build on one
                        // another.
                        recordingConfig.sendNotifications = (Boolean) newValue;
                        IpCameraRecorderApp.setRecordingConfig(cameraId, recordingConfig);
                        return true;
                    }
                });

                optimizationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Entry values are the strings "1", "5" and "10", parsed straight into the
                        // frame rate field.
                        recordingConfig.fps = Integer.parseInt((String)newValue);
                        IpCameraRecorderApp.setRecordingConfig(cameraId, recordingConfig);
                        return true;
                    }
                });
            }

            updateStatus();
        }

        @Override
        public void onCamerasLoaded(IpCamera[] cameras) {
            // A reload can arrive after the fragment is detached. The cast to CameraActivity below
            // needs a live activity.
            if (getActivity() == null)
                return;

            if (camera != null)
                camera = IpCameraRecorderApp.findCameraById(camera.cameraId);

            // The configs are read again by cameraId, so the preferences show what was saved and
            // not what the captured objects hold.
            RecordingConfig recordingConfig = IpCameraRecorderApp.getRecordingConfig(cameraId);
            MotionConfig motionConfig = IpCameraRecorderApp.getMotionConfig(cameraId);
            if (recordingConfig == null || motionConfig == null)
                return;

            // The same flag-to-mode mapping as in onCreatePreferences.
            int recordingMode = recordingConfig.enable ? (motionConfig.enable ? 4 : 3) : (motionConfig.enable ? 2 : 1);
            modePref.setValue(Integer.toString(recordingMode));

            sensitivityPref.setValue(motionConfig.sensitivity);
            notificationsPref.setChecked(recordingConfig.sendNotifications);
            optimizationPref.setValue(recordingConfig.fps == 1 ? "1" : recordingConfig.fps == 10 ? "10" : "5");

            sensitivityPref.setEnabled(motionConfig.enable);
            ((CameraActivity) getActivity()).setMotionMode(motionConfig.enable);
        }

        @Override
        public void updateStatus() {
            // activeFragment can still point at this fragment after it detaches, so the null
            // context check covers calls that arrive after detach.
            Context context = getContext();
            if (context == null)
                return;

            if (!camera.imageParams.viewer) {
                String info = context.getString(R.string.pref_recording_stream_rate) + ": ";
                if (camera.imageParams.recordingState == 1 && camera.imageParams.recordStreamRate <= 0)
                    info += context.getString(R.string.pref_recording_stream_rate_calculating);
            }
        }
    }

    /**
     * P2P connection preferences. Mode 1 starts from blank or default values and shows separate
     * user and password fields. Mode 2 loads the stored camera, hides those fields and edits the
     * credentials through one combined preference that opens a dialog.
     */
    public static class P2pConnectionFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, CameraListCallback {
        public int mode;

        public IpCamera camera;
        public EditTextPreference p2pIdPref;
        public EditTextPreference userPref;
        public EditTextPreference passwordPref;
        public Preference userPasswordPref;

        @Override
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);
            IpCameraRecorderApp.addOperationListener(this);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            IpCameraRecorderApp.removeOperationListener(this);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.camera_connection_p2p_preferences, rootKey);

            Bundle arguments = getArguments();
            // The mode is read before the switch below decides which preferences are visible and
            // which listeners are attached.
            this.mode = arguments.getInt("mode");
            this.camera = IpCameraRecorderApp.findCameraById(arguments.getInt("cameraId"));

            p2pIdPref = findPreference("p2p_device_id");
            userPref = findPreference("user");
            passwordPref = findPreference("password");
            userPasswordPref = findPreference("user_password");
            p2pIdPref.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void onBindEditText(@NonNull EditText editText) {
                    // The device id is typed with a numeric keyboard, so onPreferenceChange in
                    // mode 2 parses text made of digits.
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            });

            switch (mode) {
                case 1: {
                    passwordPref.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                        @Override
                        public void onBindEditText(@NonNull EditText editText) {
                            editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        }
                    });

                    passwordPref.setSummaryProvider(new Preference.SummaryProvider<EditTextPreference>() {
                        @Override
                        public CharSequence provideSummary(EditTextPreference preference) {
                            String password = preference.getText();
                            String ret;
                            // The summary never shows the password itself. For example, "abc12" is
                            // shown as "*****", and a null or empty password shows the not-set
                            // string.
                            if (TextUtils.isEmpty(password)) {
                                ret = getString(R.string.pref_summary_not_set);
                            } else {
                                // Mask the password with one asterisk per character
                                StringBuilder stringBuilder = new StringBuilder();
                                for (int i = 0; i < password.length(); i++)
                                    stringBuilder.append("*");
                                ret = stringBuilder.toString();
                            }
                            return ret;
                        }
                    });

                    // Defaults for mode 1: blank id, user "admin" and a blank password.
                    p2pIdPref.setText("");
                    userPref.setText("admin");
                    passwordPref.setText("");

                    p2pIdPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            String sId = (String) newValue;
                            // An empty id is refused, so the preference never keeps a blank device
                            // id.
                            if (sId.isEmpty())
                                return false;
                            return true;
                        }
                    });

                    // Mode 1 edits user and password through the separate fields, so the combined
                    // preference is hidden.
                    userPasswordPref.setVisible(false);
                    break;
                }
                case 2: {
                    // In mode 2 the stored id is shown as text, and changes go to this fragment's
                    // onPreferenceChange.
                    p2pIdPref.setText(Integer.toString(camera.p2pDeviceId));
                    userPref.setVisible(false);
                    passwordPref.setVisible(false);
                    p2pIdPref.setOnPreferenceChangeListener(this);
                    // The combined preference is filled with the stored user and password.
                    // Clicking it opens AppUtils' connection dialog for this camera.
                    AppUtils.setUserPassword(userPasswordPref, camera.user, camera.password);

                    userPasswordPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            AppUtils.showConnectionDialog(getContext(), camera, preference);
                            return true;
                        }
                    });

                    break;
                }
            }
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Empty text is refused before parsing. Otherwise, for example, "12345" becomes 12345
            // in camera.p2pDeviceId.
            switch (preference.getKey()) {
                case "p2p_device_id":
                    String sId = (String) newValue;
                    if (sId.isEmpty())
                        return false;
                    this.camera.p2pDeviceId = Integer.parseInt(sId);
                    break;
                case "host":
                    this.camera.host = (String) newValue;
                    break;
            }
            return true;
        }

        @Override
        public void onCamerasLoaded(IpCamera[] cameras) {
            // The camera is looked up again after a reload, and the combined credentials
            // preference is refilled with its values.
            if (camera != null)
                camera = IpCameraRecorderApp.findCameraById(camera.cameraId);
            if (camera != null) {
                AppUtils.setUserPassword(userPasswordPref, camera.user, camera.password);
            }
        }
    }

    /**
     * RTSP connection preferences with the same mode split as the P2P fragment: defaults in mode
     * 1, the stored URL plus the combined credentials preference in mode 2.
     */
    public static class RtspConnectionFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, CameraListCallback {
        public int mode;

        public IpCamera camera;
        public EditTextPreference rtspUrlPref;
        public EditTextPreference userPref;
        public EditTextPreference passwordPref;
        public Preference userPasswordPref;

        @Override
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);
            IpCameraRecorderApp.addOperationListener(this);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            IpCameraRecorderApp.removeOperationListener(this);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.camera_connection_rtsp_preferences, rootKey);

            Bundle arguments = getArguments();
            this.mode = arguments.getInt("mode");
            this.camera = IpCameraRecorderApp.findCameraById(arguments.getInt("cameraId"));

            rtspUrlPref = findPreference("rtspUrl");
            userPref = findPreference("user");
            passwordPref = findPreference("password");
            userPasswordPref = findPreference("user_password");
            passwordPref.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void onBindEditText(@NonNull EditText editText) {
                    // The password field uses a masked text input, and the summary below masks it
                    // with one asterisk per character.
                    editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            });

            passwordPref.setSummaryProvider(new Preference.SummaryProvider<EditTextPreference>() {
                @Override
                public CharSequence provideSummary(EditTextPreference preference) {
                    String password = preference.getText();
                    String ret;
                    if (TextUtils.isEmpty(password)) {
                        ret = getString(R.string.pref_summary_not_set);
                    } else {
                        // Mask the password with one asterisk per character
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < password.length(); i++)
                            stringBuilder.append("*");
                        ret = stringBuilder.toString();
                    }
                    return ret;
                }
            });

            switch (mode) {
                case 1: {
                    // Defaults for mode 1: blank URL and "admin" for both user and password. No
                    // change listener is attached in this mode.
                    rtspUrlPref.setText("");
                    userPref.setText("admin");
                    passwordPref.setText("admin");
                    userPasswordPref.setVisible(false);
                    break;
                }
                case 2: {
                    rtspUrlPref.setText(this.camera.rtspUrl);
                    userPref.setVisible(false);
                    passwordPref.setVisible(false);
                    // Only mode 2 reacts to URL edits, through this fragment's onPreferenceChange.
                    rtspUrlPref.setOnPreferenceChangeListener(this);
                    AppUtils.setUserPassword(userPasswordPref, camera.user, camera.password);
                    userPasswordPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            AppUtils.showConnectionDialog(getContext(), camera, preference);
                            return true;
                        }
                    });
                    break;
                }
            }
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // The URL is stored on the camera and then saved with setCameraRtsp on every accepted
            // change.
            switch (preference.getKey()) {
                case "rtspUrl":
                    this.camera.rtspUrl = (String) newValue;
                    break;
            }
            IpCameraRecorderApp.setCameraRtsp(this.camera.cameraId, this.camera.rtspUrl);
            return true;
        }

        @Override
        public void onCamerasLoaded(IpCamera[] cameras) {
            if (camera != null)
                camera = IpCameraRecorderApp.findCameraById(camera.cameraId);
            if (camera != null) {
                // After a reload the URL preference and the credentials summary are refreshed from
                // the camera looked up again.
                rtspUrlPref.setText(camera.rtspUrl);
                AppUtils.setUserPassword(userPasswordPref, camera.user, camera.password);
            }
        }
    }

    /**
     * Host and port connection preferences with the same mode split: defaults in mode 1, the
     * stored host, port and combined credentials in mode 2.
     */
    public static class HostConnectionFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, CameraListCallback {
        public EditTextPreference hostPref;
        public EditTextPreference portPref;
        public EditTextPreference userPref;
        public EditTextPreference passwordPref;
        public Preference userPasswordPref;

        public int mode;

        public IpCamera camera;

        @Override
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);
            IpCameraRecorderApp.addOperationListener(this);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            IpCameraRecorderApp.removeOperationListener(this);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.camera_connection_host_preferences, rootKey);

            Bundle arguments = getArguments();
            this.mode = arguments.getInt("mode");
            this.camera = IpCameraRecorderApp.findCameraById(arguments.getInt("cameraId"));

            this.hostPref = findPreference("host");
            this.portPref = findPreference("port");
            this.userPref = findPreference("user");
            this.passwordPref = findPreference("password");
            this.userPasswordPref = findPreference("user_password");
            this.portPref.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void onBindEditText(@NonNull EditText editText) {
                    // The port is typed with a numeric keyboard, which keeps the text passed to
                    // parseInt to digits.
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            });

            switch (mode) {
                case 1: {
                    this.passwordPref.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                        @Override
                        public void onBindEditText(@NonNull EditText editText) {
                            editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        }
                    });

                    this.passwordPref.setSummaryProvider(new Preference.SummaryProvider<EditTextPreference>() {
                        @Override
                        public CharSequence provideSummary(EditTextPreference preference) {
                            String password = preference.getText();
                            String ret;
                            if (TextUtils.isEmpty(password)) {
                                ret = getString(R.string.pref_summary_not_set);
                            } else {
                                // Mask the password with one asterisk per character
                                StringBuilder stringBuilder = new StringBuilder();
                                for (int i = 0; i < password.length(); i++)
                                    stringBuilder.append("*");
                                ret = stringBuilder.toString();
                            }
                            return ret;
                        }
                    });

                    this.hostPref.setText("");
                    // Defaults for mode 1: blank host, port "80" and "admin" for both user and
                    // password.
                    this.portPref.setText("80");
                    this.userPref.setText("admin");
                    this.passwordPref.setText("admin");

                    this.portPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            String port = (String) newValue;
                            // In mode 1 an empty port is refused, so the port preference never
                            // becomes blank.
                            if (port.isEmpty())
                                return false;
                            return true;
                        }
                    });

                    this.userPasswordPref.setVisible(false);
                    break;
                }
                case 2: {
                    // The stored port is shown as text. Both host and port edits go to
                    // onPreferenceChange below.
                    this.hostPref.setText(this.camera.host);
                    this.portPref.setText(Integer.toString(this.camera.port));
                    this.userPref.setVisible(false);
                    this.passwordPref.setVisible(false);
                    this.hostPref.setOnPreferenceChangeListener(this);
                    this.portPref.setOnPreferenceChangeListener(this);
                    AppUtils.setUserPassword(this.userPasswordPref, this.camera.user, this.camera.password);

                    this.userPasswordPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            AppUtils.showConnectionDialog(getContext(), camera, preference);
                            return true;
                        }
                    });

                    break;
                }
            }
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Host or port is stored on the camera, and then both are saved together with
            // setCameraHost. An empty port is refused before parsing and the old port stays. For
            // example, "8080" sets port 8080 and saves it with the current host.
            switch (preference.getKey()) {
                case "host":
                    this.camera.host = (String) newValue;
                    break;
                case "port":
                    String port = (String) newValue;
                    if (port.isEmpty())
                        return false;
                    this.camera.port = Integer.parseInt(port);
                    break;
            }
            IpCameraRecorderApp.setCameraHost(camera.cameraId, camera.host, camera.port);
            return true;
        }

        @Override
        public void onCamerasLoaded(IpCamera[] cameras) {
            // The camera is looked up again after a reload, and host, port and credentials are
            // refilled from it.
            if (this.camera != null)
                this.camera = IpCameraRecorderApp.findCameraById(this.camera.cameraId);
            if (this.camera != null) {
                this.hostPref.setText(this.camera.host);
                this.portPref.setText(Integer.toString(this.camera.port));
                AppUtils.setUserPassword(this.userPasswordPref, this.camera.user, this.camera.password);
            }
        }
    }

    /**
     * Connection preferences for UUID cameras. They hold only the combined credentials preference,
     * with no mode split.
     */
    public static class UuidConnectionFragment extends PreferenceFragmentCompat implements CameraListCallback {
        public Preference userPasswordPref;
        public IpCamera camera;

        @Override
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);
            IpCameraRecorderApp.addOperationListener(this);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            IpCameraRecorderApp.removeOperationListener(this);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.camera_connection_uuid_preferences, rootKey);

            Bundle arguments = getArguments();
            // The cameraId argument is required. The camera's user and password are read right
            // after.
            this.camera = IpCameraRecorderApp.findCameraById(arguments.getInt("cameraId"));
            this.userPasswordPref = findPreference("user_password");

            AppUtils.setUserPassword(userPasswordPref, camera.user, camera.password);

            userPasswordPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AppUtils.showConnectionDialog(getContext(), camera, preference);
                    return true;
                }
            });
        }

        @Override
        public void onCamerasLoaded(IpCamera[] cameras) {
            if (camera != null)
                camera = IpCameraRecorderApp.findCameraById(camera.cameraId);
            if (camera != null) {
                AppUtils.setUserPassword(userPasswordPref, camera.user, camera.password);
            }
        }
    }

    /**
     * Internal camera settings: which device camera to use (rear or front), the preview resolution
     * and rotation. Mode 1 builds a new internal camera in applyCameraSettings, and mode 2 edits a
     * stored one, releasing its open device before each change.
     */
    public static class InternalCameraSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, CameraListCallback {
        public ListPreference internalCameraIdPref;
        public ListPreference resolutionPref;
        public SwitchPreference autoRotationPref;
        public Preference rotatePref;

        /**
         * When set, it is cast to AddInternalCameraActivity in the change listeners, so only that
         * activity can act as the listener. It restarts that activity's preview after a device or
         * resolution change.
         */
        public InternalCameraListener listener;

        public int mode;

        public IpCamera camera;

        /**
         * Read once in onCreatePreferences, so it must be set before the fragment creates its
         * preferences.
         */
        public boolean hideRotationControls = false;

        /**
         * A fixed list of preview sizes. Its index, as the string "0", "1" or "2", is the
         * resolution preference's entry value, used by applyCameraSettings and by the resolution
         * listener.
         */
        public CameraHelper.PreviewSize[] resolutions = new CameraHelper.PreviewSize[] {
                new CameraHelper.PreviewSize(1920, 1080),
                new CameraHelper.PreviewSize(1280, 720),
                new CameraHelper.PreviewSize(640, 480)
        };

        /**
         * Builds the fragment with the mode and cameraId arguments that onCreatePreferences reads.
         */
        public static InternalCameraSettingsFragment newInstance(int mode, int cameraId) {
            Bundle bundle = new Bundle();
            bundle.putInt("mode", mode);
            bundle.putInt("cameraId", cameraId);
            InternalCameraSettingsFragment preferenceFragment = new InternalCameraSettingsFragment();
            preferenceFragment.setArguments(bundle);
            return preferenceFragment;
        }

        @Override
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);
            IpCameraRecorderApp.addOperationListener(this);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            IpCameraRecorderApp.removeOperationListener(this);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.camera_settings_internal_preferences, rootKey);

            Bundle arguments = getArguments();
            mode = arguments.getInt("mode");
            camera = IpCameraRecorderApp.findCameraById(arguments.getInt("cameraId"));

            internalCameraIdPref = findPreference("internal_camera_id");
            resolutionPref = findPreference("resolution");

            autoRotationPref = findPreference("auto_rotation");
            rotatePref = findPreference("rotate");

            if (hideRotationControls) {
                autoRotationPref.setVisible(false);
                rotatePref.setVisible(false);
            }

            if (mode != 1)
                camera.internalCameraDeviceId.equals(IpCameraRecorderApp.deviceId);

            // Labels and device handles come from CameraHelper, so its camera list is filled once
            // if it is still empty.
            if (CameraHelper.cameraList.size() == 0)
                ((CameraHelper.InternalCameraManager) CameraHelper.cameraController).enumerateCameras();

            // Rear and front camera
            final int[] cameraIds = {1, 2};
            // Two entries: labels from CameraHelper.getCameraLabel, with values "1" and "2".
            String[] entries = new String[2];
            String[] entryValues = new String[2];
            int internalCameraId;
            // Mode 2 preselects the camera's stored device; any other mode starts on device 1.
            if (mode == 2)
                internalCameraId = camera.internalCameraId;
            else
                internalCameraId = 1;
            for (int i = 0; i < 2; ++i) {
                entries[i] = CameraHelper.getCameraLabel(cameraIds[i]);
                entryValues[i] = Integer.toString(cameraIds[i]);
            }

            internalCameraIdPref.setEntries(entries);
            internalCameraIdPref.setEntryValues(entryValues);
            internalCameraIdPref.setValue(Integer.toString(internalCameraId));
            internalCameraIdPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // In mode 2 the currently open device is released before the id changes, so
                    // the old device is freed before anything opens the new one.
                    // selectInternalCamera then rebuilds the resolution list, and
                    // applyCameraSettings saves the new id.
                    int selectedInternalCameraId = Integer.parseInt((String)newValue);
                    if (mode == 2) {
                        ((CameraHelper.InternalCameraManager) CameraHelper.cameraController).releaseCamera(camera.cameraId);
                        camera.internalCameraId = selectedInternalCameraId;
                    }
                    selectInternalCamera(selectedInternalCameraId);
                    if (mode == 2)
                        applyCameraSettings();
                    // The preview in the listener activity is restarted in order: release, set the
                    // new device id, open, then start the preview on its surface.
                    if (listener != null) {
                        AddInternalCameraActivity activity = (AddInternalCameraActivity) listener;
                        activity.releaseCamera();
                        activity.viewModel.cameraId = selectedInternalCameraId;
                        activity.openCamera();
                        activity.startCameraPreview(activity.surfaceView.getHolder());
                    }
                    return true;
                }
            });
            // Fills the resolution list for the starting device before any change listener fires.
            selectInternalCamera(internalCameraId);

            // Auto rotation is shown as on when there is no camera or when the stored rotation is
            // -1, the value used here for automatic.
            autoRotationPref.setChecked(camera == null || camera.internalCameraRotation == -1);
            autoRotationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (mode == 2) {
                        // Turning auto on stores -1. Turning it off fixes the rotation at the
                        // display orientation for the current device.
                        camera.internalCameraRotation = (Boolean) newValue ? -1 : CameraHelper.getDisplayOrientation(camera.internalCameraId);
                        applyCameraSettings();
                    }
                    return true;
                }
            });

            rotatePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (mode == 2) {
                        // Steps the stored rotation through 0 to 3. For example, -1 becomes 0 and
                        // 3 wraps back to 0.
                        camera.internalCameraRotation = (camera.internalCameraRotation + 1) % 4;
                        applyCameraSettings();
                    }
                    return true;
                }
            });
        }

        @Override
        public void onCamerasLoaded(IpCamera[] cameras) {
            if (camera == null)
                return;

            camera = IpCameraRecorderApp.findCameraById(camera.cameraId);
            if (camera == null)
                return;

            internalCameraIdPref.setValue(Integer.toString(camera.internalCameraId));
            selectInternalCamera(camera.internalCameraId);
            autoRotationPref.setChecked(camera.internalCameraRotation == -1);
        }

        /**
         * Returns false without saving anything when no resolution is selected. Otherwise it saves
         * the settings and reloads the camera list.
         */
        public boolean applyCameraSettings() {
            String selectedResolutionId = resolutionPref.getValue();
            if (selectedResolutionId == null || selectedResolutionId.isEmpty())
                return false;

            // The selected value is an index into resolutions. For example, "1" gives 1280 x 720.
            CameraHelper.PreviewSize previewSize = resolutions[Integer.parseInt(selectedResolutionId)];
            switch (mode) {
                case 1: {
                    int iCameraId = Integer.parseInt(internalCameraIdPref.getValue());
                    // The rotation is fixed at the display orientation for the chosen device,
                    // unless auto rotation is on, in which case -1 is passed.
                    int orientation = CameraHelper.getDisplayOrientation(iCameraId);
                    if (autoRotationPref.isChecked())
                        orientation = -1;
                    IpCameraRecorderApp.addInternalCamera(previewSize.width, previewSize.height, 5, orientation, iCameraId);
                    break;
                }
                case 2: {
                    // Mode 2 sends the camera's own width, height, rotation and device id, which
                    // the listeners update before calling here.
                    IpCameraRecorderApp.setCameraInternal(camera.cameraId, camera.internalCameraWidth, camera.internalCameraHeight, 5, camera.internalCameraRotation, camera.internalCameraId);
                    break;
                }
            }
            // The reload runs after either mode, so the other screens and their onCamerasLoaded
            // see the saved values.
            IpCameraRecorderApp.reloadCameras();
            return true;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            switch (preference.getKey()) {
                case "internal_camera_id":
                    break;
                default:
                    break;
            }

            return true;
        }

        /**
         * Probes the chosen device and then rebuilds the resolution list, selecting the stored
         * size in mode 2.
         */
        public void selectInternalCamera(int cameraId) {
            IpCameraRecorderApp.log(Log.DEBUG, "CameraActivity", "selectedInternalCameraId: " + cameraId);

            // Defaults to index 1, 1280 x 720. In mode 2 a stored size that matches one of the
            // entries overrides it; for example, a stored 640 x 480 selects index 2.
            int selectedIndex = 1;

            if (mode != 1)
                camera.internalCameraDeviceId.equals(IpCameraRecorderApp.deviceId);

            CameraHelper.InternalCameraManager cameraManager = (CameraHelper.InternalCameraManager) CameraHelper.cameraController;
            IpCameraRecorderApp.log(Log.DEBUG, "InternalCamera", "getResolutionList: " + cameraId);

            // Query preview sizes; reuse the camera if it is already open, else open it temporarily
            Camera deviceCamera = null;
            boolean alreadyOpen = false;
            // Open devices are looked for first, so a device that InternalCameraManager already
            // holds is not opened a second time.
            for (CameraHelper.InternalCameraManager.CameraPreview openedCamera : cameraManager.cameras) {
                if (openedCamera.cameraId == cameraId) {
                    deviceCamera = openedCamera.camera;
                    alreadyOpen = true;
                    break;
                }
            }
            // Opens the device for the probe only when it is not already open. A null result skips
            // the probe.
            if (deviceCamera == null)
                deviceCamera = CameraHelper.InternalCameraManager.getCameraInstance(cameraId, false);
            if (deviceCamera != null) {
                // getParameters can throw a RuntimeException while the device is locked or in use.
                // That case is logged, and the list is still built from the fixed sizes.
                try {
                    deviceCamera.getParameters().getSupportedPreviewSizes();
                } catch (RuntimeException e) {
                    IpCameraRecorderApp.log(Log.DEBUG, "InternalCamera", "getResolutionList: getParameters failed, camera locked/in use? " + cameraId);
                }
                // Only a device opened for this probe is released here. One found in
                // cameraManager.cameras stays open for its owner.
                if (!alreadyOpen)
                    deviceCamera.release();
            }

            // The entries come from the fixed resolutions array, shown as for example "1920 x
            // 1080", with the index as each value.
            if (resolutions.length > 0) {
                String entries[] = new String[resolutions.length];
                String entryValues[] = new String[resolutions.length];

                for (int i = 0; i < resolutions.length; ++i) {
                    CameraHelper.PreviewSize r = resolutions[i];
                    entries[i] = r.width + " x " + r.height;
                    entryValues[i] = Integer.toString(i);
                    if (mode == 2 && r.width == this.camera.internalCameraWidth && r.height == this.camera.internalCameraHeight)
                        selectedIndex = i;
                }

                resolutionPref.setEntries(entries);
                resolutionPref.setEntryValues(entryValues);

                // The chosen index is applied both by position and by value, and the log line
                // records which entry was chosen.
                resolutionPref.setValueIndex(selectedIndex);
                resolutionPref.setValue(entryValues[selectedIndex]);
                IpCameraRecorderApp.log(Log.DEBUG, "CameraActivity", "fillCameraResolutionList: " + entries[selectedIndex]);
                resolutionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // In mode 2 the open device is released, the new size is stored on the
                        // camera and then saved. A listener activity restarts its preview at the
                        // new width and height.
                        CameraHelper.PreviewSize previewSize = resolutions[Integer.parseInt((String)newValue)];
                        if (mode == 2) {
                            ((CameraHelper.InternalCameraManager) CameraHelper.cameraController).releaseCamera(camera.cameraId);
                            camera.internalCameraWidth = previewSize.width;
                            camera.internalCameraHeight = previewSize.height;
                            applyCameraSettings();
                        }
                        if (listener != null) {
                            AddInternalCameraActivity activity = (AddInternalCameraActivity) listener;
                            activity.releaseCamera();
                            activity.viewModel.width = previewSize.width;
                            activity.viewModel.height = previewSize.height;
                            activity.openCamera();
                            activity.startCameraPreview(activity.surfaceView.getHolder());
                        }
                        return true;
                    }
                });
            }
        }

        /**
         * An interface with no methods. Setting the listener field is what switches on the preview
         * restarts, and the code casts it to AddInternalCameraActivity.
         */
        public interface InternalCameraListener {
        }
    }

    /**
     * Implemented by the panel fragments that show live status. updateCameraStatus calls it on
     * activeFragment.
     */
    public interface CameraStatusListener {
        void updateStatus();
    }

    /**
     * The fragment that receives updateStatus. It is null while the settings fragment is shown,
     * because that fragment does not implement CameraStatusListener.
     */
    public CameraStatusListener activeFragment = null;

    /**
     * Receives frame-size messages from cameraSurfaceView, which onCreate sets up to send what 1
     * to this handler.
     */
    public Handler resizeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                int w = bundle.getInt("width");
                int h = bundle.getInt("height");

                // The camera is looked up again by id before the new size is stored, so the size
                // lands on the current object after any reload.
                camera = IpCameraRecorderApp.findCameraById(camera.cameraId);
                camera.imageParams.width = w;
                camera.imageParams.height = h;

                // The aspect ratio is applied and a relayout is requested. updateLayout then
                // chooses the aspect mode from the new size.
                aspectLayout.setAspectRatio(w, h);
                aspectLayout.requestLayout();
                IpCameraRecorderApp.log(Log.DEBUG, "CameraActivity", "resizeSurfaceViewHandler: " + w + " x " + h);

                updateLayout();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IpCameraRecorderApp.applyLanguage(this);

        IpCameraRecorderApp.log(Log.DEBUG, "CameraActivity", "onCreate");

        // Forces updateLayout to measure the parent height again in this activity.
        layoutHeight = 0;

        final Bundle args = getIntent().getExtras();
        // The activity needs the CAMERA_ID extra and a camera it can find. Otherwise it finishes
        // before any layout is set or any listener is registered.
        if (args == null) {
            finish();
            return;
        }

        final int cameraId = args.getInt("CAMERA_ID");
        this.camera = IpCameraRecorderApp.findCameraById(cameraId);
        if (this.camera == null) {
            IpCameraRecorderApp.log(Log.ERROR, "CameraActivity", "onCreate: no camera of ID: " + cameraId);
            finish();
            return;
        }

        // Registered only once a camera is found. onDestroy removes it.
        IpCameraRecorderApp.addOperationListener(this);

        setContentView(R.layout.activity_camera);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        cameraSurfaceView = findViewById(R.id.cameraSurfaceView);
        // The surface shows stream 0, live, at first. Resize messages go to resizeHandler with
        // what 1.
        cameraSurfaceView.cameraId = cameraId;
        cameraSurfaceView.streamId = 0;
        cameraSurfaceView.handler = resizeHandler;
        cameraSurfaceView.messageWhat = 1;

        aspectLayout = findViewById(R.id.aspectRelativeLayout);

        // A first guess at the mode: 1 for a portrait frame and 2 otherwise. updateLayout refines
        // it once the parent size is known.
        if (camera.imageParams.width < camera.imageParams.height)
            aspectLayout.aspectMode = 1;
        else
            aspectLayout.aspectMode = 2;

        // The aspect ratio is set only when both dimensions are known, which avoids a ratio with a
        // zero side.
        if (camera.imageParams.width > 0 && camera.imageParams.height > 0)
            aspectLayout.setAspectRatio(camera.imageParams.width, camera.imageParams.height);

        cameraSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap opens fullscreen only when there is no error, passing along whether the
                // archive is shown.
                if (camera.imageParams.errorCode == 0) {
                    Intent intent = new Intent(CameraActivity.this, FullscreenCameraActivity.class);
                    intent.putExtra("cameraId", camera.cameraId);
                    intent.putExtra("archiveMode", archiveMode);
                    startActivity(intent);
                }
            }
        });

        viewerImageView = findViewById(R.id.viewerImageView);
        viewerFrozenImageView = findViewById(R.id.viewerFrozenImageView);
        uploadingImageView = findViewById(R.id.uploadingImageView);
        recordingImageView = findViewById(R.id.recordingImageView);
        recordingWaitImageView = findViewById(R.id.recordingWaitImageView);
        motionImageView = findViewById(R.id.motionImageView);
        timestampTextView = findViewById(R.id.timestampTextView);

        credentialsButton = findViewById(R.id.credentialsButton);
        // Opens a credentials dialog that cannot be cancelled by tapping outside. OK stores the
        // user and password on the camera and saves them.
        credentialsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(CameraActivity.this);
                View dialogView = inflater.inflate(R.layout.camera_credentials_dialog, null);

                AlertDialog.Builder dialog = new AlertDialog.Builder(CameraActivity.this);
                dialog.setView(dialogView);

                final EditText loginName = dialogView.findViewById(R.id.login_name);
                final EditText loginPassword = dialogView.findViewById(R.id.login_password);
                loginName.setText(camera.user);
                loginPassword.setText(camera.password);

                // The title shows the camera name with its current IP address.
                dialog.setTitle(camera.name + " (" + camera.imageParams.ipAddress + ")");
                dialog.setCancelable(false).setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            camera.user = loginName.getText().toString();
                            camera.password = loginPassword.getText().toString();
                            IpCameraRecorderApp.setCredentials(camera.cameraId, camera.user, camera.password);
                        }
                    });
                dialog.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });

                // The dialog is shown only while the activity is not finishing, so it is not
                // attached to a window that is going away.
                if (!isFinishing())
                    dialog.show();
            }
        });

        archiveBrowser = findViewById(R.id.archiveBrowserView);
        // Timeline gestures call back into this activity: date and time changes, play or pause,
        // events, rewind and fast forward.
        archiveBrowser.timelineListener = this;
        archiveBrowser.setVisibility(View.GONE);

        hatchedView = findViewById(R.id.hatchedView);
        waitingProgressBar = findViewById(R.id.waitingProgressBar);

        motionGridView = findViewById(R.id.motionGridView);
        // The motion config is expected to exist for the camera, since its region is read right
        // away and shared with the grid.
        motionRoi = IpCameraRecorderApp.getMotionConfig(camera.cameraId).motionRoi;
        motionGridView.roi = motionRoi;
        motionGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent me) {
                // Map the touch point to the index of the grid cell under it
                float x = me.getX();
                float y = me.getY();
                MotionRoi roi = motionGridView.roi;
                int roiindex;
                if (roi != null && roi.resX > 0 && roi.resY > 0) {
                    float cellWidth = motionGridView.getWidth() / motionGridView.roi.resX;
                    int gridHeight = motionGridView.getHeight();
                    // Row-major cell index, row * resX + column. With a 400 x 300 grid, resX 16
                    // and resY 12, cells are 25 x 25 px, so a touch at (130, 95) gives row 3 and
                    // column 5, which is index 3 * 16 + 5 = 53. The cell width comes from int
                    // division of the view width by resX, so it is truncated, as the grid is drawn.
                    // A touch in the leftover edge or past the grid takes the nearest cell.
                    int row = Math.max(0, Math.min(roi.resY - 1, (int) (y / (gridHeight / roi.resY))));
                    roiindex = row * roi.resX + Math.max(0, Math.min(roi.resX - 1, (int) (x / cellWidth)));
                } else {
                    roiindex = 0;
                }

                // Whether the stroke adds or removes cells is decided once, at ACTION_DOWN, from
                // the first cell touched.
                if (me.getAction() == MotionEvent.ACTION_DOWN)
                    motionDrawing = !motionRoi.exists(roiindex);

                // Every cell the finger passes over is added or removed, and the grid is redrawn
                // for each event.
                if (me.getAction() == MotionEvent.ACTION_DOWN || me.getAction() == MotionEvent.ACTION_MOVE) {
                    if (motionDrawing)
                        motionRoi.add(roiindex);
                    else
                        motionRoi.remove(roiindex);
                    motionGridView.invalidate();
                }

                // The region is saved only when the finger lifts, which writes the whole edited
                // region once per stroke.
                if (me.getAction() == MotionEvent.ACTION_UP) {
                    MotionConfig motionConfig = IpCameraRecorderApp.getMotionConfig(camera.cameraId);
                    motionConfig.motionRoi = motionRoi;
                    IpCameraRecorderApp.setMotionConfig(camera.cameraId, motionConfig);
                }

                // Returning true keeps the MOVE and UP events coming to this listener.
                return true;
            }
        });

        // Some layouts put the tabs in the toolbar. When those tabs exist, the standalone tab
        // layout is hidden so only one is visible.
        tabLayout = findViewById(R.id.tabLayoutToolBar);
        if (tabLayout == null)
            tabLayout = findViewById(R.id.tabLayout);
        else
            findViewById(R.id.tabLayout).setVisibility(View.GONE);

        // When signed out, the second tab is relabelled as the local archive.
        if (IpCameraRecorderApp.currentWebApiStatus().signedOut)
            tabLayout.getTabAt(1).setText(R.string.local_archive);

        // archiveMode is still false at this point, so the live tab is selected before the
        // listener below is added.
        tabLayout.getTabAt(archiveMode ? 1 : 0).select();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // Tab 1 is the archive. Switching through setArchiveModeNow positions the archive
                // at the current time.
                setArchiveModeNow(CameraActivity.this, tab.getPosition() == 1);
            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {}

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {}
        });

        // Restores the modes and timeline state. Missing keys fall back to now for the position
        // and to the whole day around it for the view range.
        if (savedInstanceState != null) {
            boolean archiveMode = savedInstanceState.getBoolean("archiveMode", false);
            boolean motionMode = savedInstanceState.getBoolean("motionMode", false);
            boolean isPlaying = savedInstanceState.getBoolean("isPlaying", false);
            long positionMs = savedInstanceState.getLong("positionMs", new Date().getTime());
            long viewBeginMs = savedInstanceState.getLong("viewBeginMs", AppUtils.startOfDay(new Date(positionMs)).getTime());
            long viewEndMs = savedInstanceState.getLong("viewEndMs", AppUtils.endOfDay(new Date(positionMs)).getTime());
            boolean topPanelVisible = savedInstanceState.getBoolean("topPanelVisible", false);

            setArchiveMode(archiveMode, new Date(positionMs));
            archiveBrowser.setPlaying(isPlaying);
            archiveBrowser.setViewRange(viewBeginMs, viewEndMs);
            // The playPause argument is the inverse of playing, as in onPlayPause, so a restored
            // playing state resumes playback.
            IpCameraRecorderApp.playPause(!isPlaying);
            setTopPanelVisible(topPanelVisible);
            setMotionMode(motionMode);
        } else {
            // A POSITION_MS extra greater than 0 opens straight into the archive on that day,
            // playing if IS_PLAYING is set.
            long playbackPositionMs = args.getLong("POSITION_MS", 0);
            if (playbackPositionMs > 0) {
                setArchiveMode(true, new Date(playbackPositionMs));
                long viewBeginMs = AppUtils.startOfDay(new Date(playbackPositionMs)).getTime();
                long viewEndMs = AppUtils.endOfDay(new Date(playbackPositionMs)).getTime();
                archiveBrowser.setViewRange(viewBeginMs, viewEndMs);

                boolean isPlaying = args.getBoolean("IS_PLAYING", false);
                if (isPlaying) {
                    archiveBrowser.setPlaying(true);
                    archiveBrowser.setViewRange(viewBeginMs, viewEndMs);
                    IpCameraRecorderApp.playPause(false);
                }
            }

            // Motion editing starts off. The recording panel turns it on when motion detection is
            // enabled.
            setMotionMode(false);

            Bundle detailsArguments = new Bundle();
            detailsArguments.putInt("cameraId", cameraId);
            CameraDetailsFragment detailsFragment = new CameraDetailsFragment();
            detailsFragment.setArguments(detailsArguments);

            // Built only on a fresh start. After recreation the fragment manager restores the
            // panel fragment itself.
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.camera_params_frame_layout, detailsFragment);
            // If the POSITION_MS path has already entered the archive, there was no panel to hide
            // then, so the new one is added hidden.
            if (archiveMode)
                fragmentTransaction.hide(detailsFragment);
            fragmentTransaction.commit();
            this.activeFragment = detailsFragment;
        }

        this.bottomNavigation = findViewById(R.id.bottom_navigation);

        // Internal cameras show the settings item and hide the connection item; other camera types
        // do the opposite.
        if (camera.cameraType == 4)
            this.bottomNavigation.getMenu().findItem(R.id.bottom_action_connection).setVisible(false);
        else
            this.bottomNavigation.getMenu().findItem(R.id.bottom_action_settings).setVisible(false);

        bottomNavigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        switch (item.getItemId()) {
                            // Each item replaces the panel fragment and sets activeFragment to
                            // match. The first three also leave the archive and turn off motion
                            // editing, and the recording panel can turn motion editing back on
                            // itself.
                            case R.id.bottom_action_connection: {
                                Bundle fragmentArguments = new Bundle();
                                fragmentArguments.putInt("cameraId", camera.cameraId);
                                ConnectionStatusFragment fragment = new ConnectionStatusFragment();
                                fragment.setArguments(fragmentArguments);
                                getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.camera_params_frame_layout, fragment)
                                        .commit();
                                setTopPanelVisible(false);
                                setArchiveModeNow(CameraActivity.this, false);
                                setMotionMode(false);
                                activeFragment = fragment;
                                return true;
                            }
                            case R.id.bottom_action_recording: {
                                Bundle fragmentArguments = new Bundle();
                                fragmentArguments.putInt("cameraId", camera.cameraId);
                                RecordingSettingsFragment fragment = new RecordingSettingsFragment();
                                fragment.setArguments(fragmentArguments);
                                getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.camera_params_frame_layout, fragment)
                                        .commit();
                                setTopPanelVisible(false);
                                setArchiveModeNow(CameraActivity.this, false);
                                setMotionMode(false);
                                activeFragment = fragment;
                                return true;
                            }
                            case R.id.bottom_action_settings: {
                                InternalCameraSettingsFragment fragment = InternalCameraSettingsFragment.newInstance(2, camera.cameraId);
                                getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.camera_params_frame_layout, fragment)
                                        .commit();
                                setTopPanelVisible(false);
                                setArchiveModeNow(CameraActivity.this, false);
                                setMotionMode(false);
                                // The settings fragment has no updateStatus, so status updates go
                                // to no fragment while it is shown.
                                activeFragment = null;
                                return true;
                            }
                            case R.id.bottom_action_status: {
                                Bundle fragmentArguments = new Bundle();
                                fragmentArguments.putInt("cameraId", camera.cameraId);
                                CameraDetailsFragment fragment = new CameraDetailsFragment();
                                fragment.setArguments(fragmentArguments);
                                getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.camera_params_frame_layout, fragment)
                                        .commit();
                                // The status panel shows the tab bar again and keeps the current
                                // archive mode.
                                setTopPanelVisible(true);
                                setMotionMode(false);
                                activeFragment = fragment;
                                return true;
                            }
                            default:
                                return false;
                        }
                    }
                }
        );

        // The first refresh runs right away, before onResume posts the updater.
        updateCameraStatus();
    }

    /**
     * Asks for recordings from the start of the requested day up to
     * camera.requestedArchiveEndDate, which must already be set. Status 0 hands the recordings to
     * the timeline and status 2 gives up; both clear the request. Any other status leaves
     * requestedArchiveEndDate set.
     */
    public final void loadArchive() {
        Archive archive = IpCameraRecorderApp.getArchiveSet(camera.cameraId, AppUtils.startOfDay(camera.requestedArchiveEndDate).getTime(), camera.requestedArchiveEndDate.getTime(), false);
        switch (archive.status) {
            case 0:
                archiveBrowser.setRecordings(camera.cameraId, archive.recordings);
                camera.requestedArchiveEndDate = null;
                break;
            case 2:
                camera.requestedArchiveEndDate = null;
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears every pending callback and message on handler, including the updater posted in
        // onResume.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        IpCameraRecorderApp.log(Log.DEBUG, "CameraActivity", "onResume");
        IpCameraRecorderApp.applyLanguage(this);

        getSupportActionBar().setTitle(camera.getCameraName(this));
        // Applies the language again, since the title text may depend on it, and schedules the
        // updater 100 ms later.
        handler.postDelayed(new CameraUpdater(this), 100);
    }

    /**
     * The event list opens at the timeline's current position. Its result comes back with request
     * code 1.
     */
    @Override
    public void onEventList() {
        Intent intent = new Intent(this, EventListActivity.class);
        intent.putExtra("cameraId", camera.cameraId);
        intent.putExtra("positionMs", archiveBrowser.getPosition());
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        long oldPos = archiveBrowser.getPosition();
                        long newPos = bundle.getLong("positionMs");
                        // A position on the same day only seeks. A different day goes through
                        // onDateChanged, which rebuilds the timeline and loads that day's
                        // recordings.
                        if (AppUtils.isSameDay(new Date(oldPos), new Date(newPos))) {
                            archiveBrowser.setPosition(newPos);
                            IpCameraRecorderApp.playGoTo(camera.cameraId, newPos);
                        } else
                            onDateChanged(new Date(newPos));
                    }
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the state that onCreate reads back. The top panel counts as visible only when the
        // tab layout is VISIBLE, not INVISIBLE.
        outState.putInt("cameraId", camera.cameraId);
        outState.putBoolean("archiveMode", archiveMode);
        outState.putBoolean("motionMode", motionMode);
        outState.putBoolean("isPlaying", archiveBrowser.playing);
        outState.putLong("positionMs", archiveBrowser.getPosition());
        outState.putLong("viewBeginMs", archiveBrowser.getViewBegin());
        outState.putLong("viewEndMs", archiveBrowser.getViewEnd());
        outState.putBoolean("topPanelVisible", tabLayout.getVisibility() == View.VISIBLE);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IpCameraRecorderApp.log(Log.DEBUG, "CameraActivity", "onDestroy");
        // Pairs with the registration in onCreate, so the app stops calling onCamerasLoaded on
        // this activity.
        IpCameraRecorderApp.removeOperationListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        IpCameraRecorderApp.log(Log.DEBUG, "CameraActivity", "onWindowFocusChanged");
        // By the time the window gains focus the parent has usually been laid out, so the sizes
        // updateLayout reads are real.
        updateLayout();
    }

    @Override
    public void onCamerasLoaded(IpCamera[] cameras) {
        // After a reload the camera and its motion region are taken again from the app, and the
        // grid is redrawn from the new region.
        if (this.camera != null)
            this.camera = IpCameraRecorderApp.findCameraById(this.camera.cameraId);
        if (this.camera != null) {
            this.motionRoi = IpCameraRecorderApp.getMotionConfig(this.camera.cameraId).motionRoi;
            motionGridView.roi = motionRoi;
            motionGridView.invalidate();
        }
    }

    @Override
    public void onPlayPause(boolean playing) {
        // The engine takes a pause flag, so the timeline's playing state is inverted.
        IpCameraRecorderApp.playPause(!playing);
    }

    @Override
    public void onDateChanged(Date date) {
        // Reset the archive view and show only this camera
        ArchiveView archiveView = archiveBrowser.archiveView;
        // Clears the timeline's cameras and time range and adds back only this camera before
        // switching day, so no recordings from an earlier day stay on it.
        archiveView.cameras.clear();
        archiveView.needsLayout = true;
        archiveBrowser.beginTime = 0L;
        archiveBrowser.endTime = 0L;
        RecordingBatch archiveCamera = new RecordingBatch();
        archiveCamera.cameraId = camera.cameraId;
        archiveBrowser.archiveView.cameras.add(archiveCamera);
        archiveBrowser.setDay(date);
        archiveBrowser.setPosition(date.getTime());
        IpCameraRecorderApp.playGoTo(camera.cameraId, date.getTime());
        // Today loads up to now; any other day loads up to its end. For example, choosing
        // yesterday asks for the whole of yesterday.
        camera.requestedArchiveEndDate = AppUtils.isToday(date) ? new Date() : AppUtils.endOfDay(date);

        loadArchive();
    }

    @Override
    public void onTimeChanged(long timeMs) {
        IpCameraRecorderApp.playGoTo(camera.cameraId, timeMs);
    }

    @Override
    public void onNextEvent() {
        long startTime = archiveBrowser.getPosition();
        // The third argument is 0 here and 1 in onPreviousEvent. A result of 0 means no event; an
        // event on another day is ignored, so seeking stays within the day shown.
        long pos = IpCameraRecorderApp.getEventPos(camera.cameraId, startTime, 0);
        if (pos != 0 && (AppUtils.startOfDay(new Date(startTime)).getTime() == AppUtils.startOfDay(new Date(pos)).getTime())) {
            archiveBrowser.setPosition(pos);
            IpCameraRecorderApp.playGoTo(camera.cameraId, pos);
        }
    }

    @Override
    public void onPreviousEvent() {
        long startTime = archiveBrowser.getPosition();
        long pos = IpCameraRecorderApp.getEventPos(camera.cameraId, startTime, 1);
        if (pos != 0 && (AppUtils.startOfDay(new Date(startTime)).getTime() == AppUtils.startOfDay(new Date(pos)).getTime())) {
            archiveBrowser.setPosition(pos);
            IpCameraRecorderApp.playGoTo(camera.cameraId, pos);
        }
    }

    @Override
    public void onRewind() {
        // Steps back by 1000 ms, one second, moving the timeline and the playback together.
        // onFastForward steps forward the same way.
        long newPos = archiveBrowser.getPosition() - 1000;
        archiveBrowser.setPosition(newPos);
        IpCameraRecorderApp.playGoTo(camera.cameraId, newPos);
    }

    @Override
    public void onFastForward() {
        long newPos = archiveBrowser.getPosition() + 1000;
        archiveBrowser.setPosition(newPos);
        IpCameraRecorderApp.playGoTo(camera.cameraId, newPos);
    }

    /**
     * Switches between live and archive. It sets the stream id, animates the timeline and hides or
     * shows the panel fragment only when the mode really changes, and always updates the tab,
     * playback and the delete menu.
     */
    public final void setArchiveMode(boolean archiveMode, Date playBackPosition) {
        boolean changed = this.archiveMode != archiveMode;

        this.archiveMode = archiveMode;
        cameraSurfaceView.streamId = archiveMode ? 1 : 0;
        // Visibility is set on every call, even with no change, so a restored timeline is shown
        // without replaying the animation.
        archiveBrowser.setVisibility(archiveMode ? View.VISIBLE : View.GONE);

        if (changed) {
            if (archiveMode) {
                archiveBrowser.setVisibility(View.VISIBLE);
                // The timeline slides up from its own height over 200 ms when the archive opens,
                // and slides down the same way when it closes.
                TranslateAnimation translateAnimationUp = new TranslateAnimation(0,0,archiveBrowser.getHeight(),0);
                translateAnimationUp.setDuration(200);
                archiveBrowser.startAnimation(translateAnimationUp);

                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment detailsFragment = fragmentManager.findFragmentById(R.id.camera_params_frame_layout);
                if (detailsFragment != null) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // The panel fragment fades out while the archive is shown and fades back in
                    // when the archive closes.
                    fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    fragmentTransaction.hide(detailsFragment);
                    fragmentTransaction.commit();
                }
            }
            else {
                TranslateAnimation translateAnimationDown = new TranslateAnimation(0,0,0, archiveBrowser.getHeight());
                translateAnimationDown.setDuration(200);
                archiveBrowser.startAnimation(translateAnimationDown);

                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment detailsFragment = fragmentManager.findFragmentById(R.id.camera_params_frame_layout);
                if (detailsFragment != null) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    fragmentTransaction.show(detailsFragment);
                    fragmentTransaction.commit();
                }
            }
        }

        // Selecting the tab can re-enter this method through the tab listener with the current
        // time. That inner call sees no change, and this call's own onDateChanged still runs after
        // it with playBackPosition.
        if (tabLayout != null)
            tabLayout.getTabAt(this.archiveMode ? 1 : 0).select();

        // Entering the archive loads the requested day. Leaving it pauses any playback and resets
        // the timeline's playing flag.
        if (this.archiveMode) {
            onDateChanged(playBackPosition);
        } else {
            if (archiveBrowser.playing) {
                IpCameraRecorderApp.playPause(true);
                archiveBrowser.setPlaying(false);
            }
        }

        updateDeleteMenu();
    }

    // Switches archive mode, positioning at the current time
    public static void setArchiveModeNow(CameraActivity activity, boolean archiveMode) {
        activity.setArchiveMode(archiveMode, new Date());
    }

    /**
     * The flag is stored even without a camera. The grid is shown only when motion editing is on
     * and the camera reports no error.
     */
    public final void setMotionMode(boolean motionMode) {
        this.motionMode = motionMode;
        if (this.camera == null)
            return;
        this.motionGridView.setVisibility(motionMode && this.camera.imageParams.errorCode == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Hidden tabs use INVISIBLE, not GONE, so they keep their space and the views below do not
     * move.
     */
    public void setTopPanelVisible(boolean visible) {
        if (visible)
            tabLayout.setVisibility(View.VISIBLE);
        else
            tabLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Pulls fresh image parameters for the stream being shown, then updates every overlay and the
     * active panel fragment from them. It returns at once if the app has none.
     */
    public final void updateCameraStatus() {
        ImageParams imageParams = IpCameraRecorderApp.getImageParams(camera.cameraId, archiveMode ? 1 : 0);
        if (imageParams == null)
            return;

        // When the connection data has changed, the URL and credentials are copied from a fresh
        // single-camera query, and only when exactly one camera comes back.
        if (imageParams.connectionDataUpdated) {
            IpCamera[] cameras = IpCameraRecorderApp.getCameraSet(1, 0, camera.cameraId);
            IpCameraRecorderApp.log(Log.DEBUG, "CameraActivity", "[ACMEVIEW core] showCameraParams update (" + camera.cameraId + ") length: " + (cameras == null ? -1 : cameras.length));
            if (cameras != null && cameras.length == 1) {
                camera.rtspUrl = cameras[0].rtspUrl;
                camera.user = cameras[0].user;
                camera.password = cameras[0].password;
            }
        }

        // The new parameters replace the old ones, so every check below uses one consistent
        // snapshot.
        camera.imageParams = imageParams;

        // The viewer icon and the frozen-viewer icon show only for a viewer in live mode with no
        // error, and at most one of them shows, chosen by frozenImage.
        viewerImageView.setVisibility(!camera.imageParams.viewer || archiveMode || camera.imageParams.errorCode != 0 ? View.GONE : camera.imageParams.frozenImage ? View.GONE : View.VISIBLE);
        viewerFrozenImageView.setVisibility(!camera.imageParams.viewer || archiveMode || camera.imageParams.errorCode != 0 ? View.GONE : camera.imageParams.frozenImage ? View.VISIBLE : View.GONE);
        uploadingImageView.setVisibility(!camera.imageParams.uploading || archiveMode || camera.imageParams.errorCode != 0 ? View.GONE : View.VISIBLE);

        // The tab bar is shown only while the status item is selected in the bottom navigation.
        this.setTopPanelVisible(bottomNavigation.getSelectedItemId() == R.id.bottom_action_status);

        // Recording state 1 shows the recording icon and state 2 shows the waiting icon, both only
        // in live mode.
        recordingImageView.setVisibility(archiveMode || imageParams.recordingState != 1 ? View.INVISIBLE : View.VISIBLE);
        recordingWaitImageView.setVisibility(archiveMode || imageParams.recordingState != 2 ? View.INVISIBLE : View.VISIBLE);

        // The motion icon switches between its colour and dark versions as motion is detected. It
        // is hidden in the archive or when there is an error.
        if (camera.imageParams.motionEnabled && !archiveMode && camera.imageParams.errorCode == 0) {
            motionImageView.setVisibility(View.VISIBLE);
            motionImageView.setImageResource(camera.imageParams.motionDetected ? R.drawable.ic_action_directions_run_color : R.drawable.ic_action_directions_run_dark);
        } else {
            motionImageView.setVisibility(View.INVISIBLE);
        }

        // While motion is detected the mask is fetched and redrawn on every update. Once it stops,
        // the grid is redrawn only if a mask was showing, so it gets cleared.
        boolean needsInvalidate = motionGridView.maskRoi != null;

        if (imageParams.motionDetected) {
            motionGridView.maskRoi = IpCameraRecorderApp.getMotionStatus(camera.cameraId);
            motionGridView.invalidate();
        }
        else {
            motionGridView.maskRoi = null;
            if (needsInvalidate)
                motionGridView.invalidate();
        }
        if (archiveMode) {
            // While playing, the timeline follows the engine's play position.
            if (archiveBrowser.playing)
                archiveBrowser.setPosition(IpCameraRecorderApp.playGetPos());
            timestampTextView.setVisibility(imageParams.errorCode == 0 ? View.VISIBLE : View.GONE);
            timestampTextView.setText(AppUtils.formatTime(imageParams.timeStampMs));
        }

        timestampTextView.setVisibility(imageParams.errorCode == 0 ? View.VISIBLE : View.GONE);
        timestampTextView.setText(AppUtils.formatTime(imageParams.timeStampMs));

        TextView textView = findViewById(R.id.messageTextView);

        // Error codes 111 and 206 are treated like no error, so no message is shown. The reason
        // text is appended when there is one; otherwise the error string is appended except for
        // connection states 1, 2 and 3.
        if (imageParams.errorCode != 0 && imageParams.errorCode != 111 && imageParams.errorCode != 206) {
            String msg = AppUtils.getConnectionErrorStr(this, imageParams.connectionState);
            if (imageParams.errorReason.length() > 0)
                msg += "\n(" + getString(R.string.camera_error_reason)+ ": '" + imageParams.errorReason + "')";
            else if (imageParams.connectionState != 1 && imageParams.connectionState != 3 && imageParams.connectionState != 2)
                msg += "\n(" + IpCameraRecorderApp.getErrorStr(imageParams.errorCode) + ")";
            textView.setText(msg);
            textView.setVisibility(View.VISIBLE);
        } else
            textView.setVisibility(View.GONE);

        // The credentials button shows only in live mode when the connection state is 2.
        credentialsButton.setVisibility(!archiveMode && camera.imageParams.connectionState == 2 ? View.VISIBLE : View.GONE);

        // A hatched overlay covers the picture on any error, and the spinner shows while waiting
        // for an image.
        hatchedView.setVisibility(camera.imageParams.errorCode == 0 ? View.GONE : View.VISIBLE);
        waitingProgressBar.setVisibility(!camera.imageParams.waitingImage ? View.GONE : View.VISIBLE);

        // The shown panel fragment refreshes last, from the parameters just stored.
        if (activeFragment != null)
            activeFragment.updateStatus();
    }

    /**
     * Chooses the aspect mode by comparing the camera's ratio with the parent's, and caps the
     * camera frame's height when the layout has a ConstraintLayout parent.
     */
    public final void updateLayout() {
        IpCameraRecorderApp.log(Log.DEBUG, "CameraActivity", "prepareLayout");

        if (camera == null || camera.imageParams == null)
            return;

        RelativeLayout parentLayout = findViewById(R.id.parentRelativeLayout);
        int width = parentLayout.getWidth();
        int height = parentLayout.getHeight();

        if (AspectRatio.aspectRatioOf(camera.imageParams.width, camera.imageParams.height) < AspectRatio.aspectRatioOf(width, height))
            aspectLayout.aspectMode = 1;
        else
            aspectLayout.aspectMode = 2;

        ConstraintLayout viewParent = findViewById(R.id.camera_view_parent);
        if (viewParent != null) {
            FrameLayout frameLayout = findViewById(R.id.camera_view_frame);

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) frameLayout.getLayoutParams();
            // For example, a parent of 1000 px caps the camera frame at 600 px. A height that
            // still reads 0 is measured again on the next call.
            if (layoutHeight == 0)
                layoutHeight = viewParent.getHeight();
            // Camera view takes at most 60% of the parent height
            layoutParams.matchConstraintMaxHeight = layoutHeight * 6 / 10;
            frameLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * The delete action is hidden in the archive. The menu may not be inflated yet, so a missing
     * item is skipped.
     */
    public final void updateDeleteMenu() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_delete);
        if (menuItem != null) {
            menuItem.setVisible(!archiveMode);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_camera, menu);
        // The menu is inflated after onCreate, so the archive mode chosen there is applied to the
        // new item here.
        updateDeleteMenu();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_share:
                // Shares a copy of the current frame. Nothing happens when there is no frame yet.
                Bitmap bitmap = cameraSurfaceView.getBitmapCopy();
                if (bitmap != null) {
                    File cachePath = new File(getCacheDir(), "images");
                    Uri contentUri = null;
                    try {
                        cachePath.mkdirs();
                        // The same cache file is overwritten on every share.
                        File file = new File(cachePath, "image.png");
                        FileOutputStream stream = new FileOutputStream(file);
                        // PNG is lossless, so the quality value 90 has no effect on the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
                        stream.flush();
                        stream.close();
                        // The authority must match the app's FileProvider, and the images cache
                        // folder must be one of its shared paths.
                        String fileProviderDomainName = "com.talvovio.ipcamerarecorder.provider";
                        contentUri = FileProvider.getUriForFile(this, fileProviderDomainName, file);
                    } catch (IOException e) {
                        IpCameraRecorderApp.log(Log.DEBUG, "CameraActivity", "IOException while trying to write file for sharing: " + e.getMessage());
                        // If writing fails, the share is dropped after logging, and the item still
                        // counts as handled.
                        return true;
                    }
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    // The receiving app gets read access to the content URI only through this
                    // grant.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setType("image/png");
                    startActivity(shareIntent);
                }
                return true;
            case R.id.action_delete:
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                // Asks for confirmation and cannot be dismissed by tapping outside. Yes removes
                // the camera, toasts only if the removal succeeded, and then closes the activity
                // either way.
                builder.setTitle(R.string.delete_camera_question)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                boolean cameraRemoved = IpCameraRecorderApp.removeCamera(camera.cameraId);
                                if (cameraRemoved)
                                    AppUtils.showToast(CameraActivity.this, getString(R.string.camera_has_been_removed), Toast.LENGTH_SHORT);
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setCancelable(false);
                android.app.AlertDialog alert = builder.create();
                // The dialog is shown only while the activity is not finishing.
                if (!this.isFinishing())
                    alert.show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

}
