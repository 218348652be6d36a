/*
 * Lets the user preview one of the device's built-in cameras, choose its id and preview size in an
 * embedded settings fragment, and save it as a new camera. When camera permission is missing, the
 * preview surface is hidden until camera permission and, on Android M and later, overlay
 * permission are confirmed. Showing the surface lets it be created, which opens the camera, and
 * the following size change starts the preview. The chosen id, width and height live in a
 * VideoSizeViewModel that is read by the preview, onResume and the save button.
 */
package com.talvovio.ipcamerarecorder;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import app.ui.VideoSizeViewModel;
import app.ui.CameraHelper;

import java.io.IOException;

public class AddInternalCameraActivity extends AppCompatActivity implements SurfaceHolder.Callback,
        CameraActivity.InternalCameraSettingsFragment.InternalCameraListener {

    public SurfaceView surfaceView;
    /**
     * Null whenever no camera is open; set by openCamera and cleared by releaseCamera.
     */
    public Camera camera;
    public AspectRelativeLayout previewLayout;
    public CameraActivity.InternalCameraSettingsFragment cameraSettingsFragment;
    /**
     * Holds width, height, cameraId and registerOnFinish; obtained through ViewModelProvider so it
     * outlives configuration changes such as rotation.
     */
    public VideoSizeViewModel viewModel;
    /**
     * Counts overlay-permission polls after returning from the settings screen; reset to 0 before
     * each polling run.
     */
    public int overlayCheckCount;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        IpCameraRecorderApp.log(Log.DEBUG, "AddInternalCameraActivity", "onActivityResult: " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (requestCode) {
            // Request code 2 is the overlay settings screen opened by checkOverlayPermission.
            case 2:
                IpCameraRecorderApp.showProgressDialog(this, "", false, null);

                final Handler mainHandler = new Handler(Looper.getMainLooper());
                overlayCheckCount = 0;

                // Polls canDrawOverlays every 50 ms instead of checking once: the first check runs
                // at 50 ms and the count goes from 0 to 20, giving 21 checks and about 1050 ms
                // before the activity gives up and finishes.
                mainHandler.postDelayed(new Runnable() {
                    public void run() {
                        if (Settings.canDrawOverlays(AddInternalCameraActivity.this)) {
                            IpCameraRecorderApp.dismissProgressDialog();
                            surfaceView.setVisibility(View.VISIBLE);
                        } else if (overlayCheckCount++ < 20) {
                            mainHandler.postDelayed(this, 50);
                        } else {
                            IpCameraRecorderApp.dismissProgressDialog();
                            IpCameraRecorderApp.log(Log.DEBUG, "AddInternalCameraActivity", "onActivityResult: canDrawOverlays failed - timeout");
                            AddInternalCameraActivity.this.finish();
                        }
                    }
                }, 50);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IpCameraRecorderApp.applyLanguage(this);
        setTitle(R.string.add_internal_camera_title);
        setContentView(R.layout.activity_add_internal_camera);
        viewModel = new ViewModelProvider(this).get(VideoSizeViewModel.class);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // A caller can set REGISTER_ON_FINISH; the flag is kept in the view model and passed on to
        // RegisterActivity on save.
        if (getIntent().getBooleanExtra("REGISTER_ON_FINISH", false))
            viewModel.registerOnFinish = true;

        previewLayout = findViewById(R.id.aspectRelativeLayout);
        surfaceView = findViewById(R.id.surfaceView);

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        surfaceView.setKeepScreenOn(true);

        Button saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the camera with the size and id the view model holds at that moment, then
                // either continues to registration, forwarding the flag, or restarts the main
                // screen.
                IpCameraRecorderApp.addInternalCamera(viewModel.width, viewModel.height, 5, -1, viewModel.cameraId);
                if (viewModel.registerOnFinish) {
                    Intent intent = new Intent(AddInternalCameraActivity.this, RegisterActivity.class);
                    intent.putExtra("REGISTER_ON_FINISH", viewModel.registerOnFinish);
                    startActivity(intent);
                }
                else MainActivity.restart(AddInternalCameraActivity.this);
            }
        });

        // The fragment reports setting changes back through this activity as its listener;
        // rotation controls are hidden on this screen.
        cameraSettingsFragment = CameraActivity.InternalCameraSettingsFragment.newInstance(
                1, -1);
        cameraSettingsFragment.listener = this;
        cameraSettingsFragment.hideRotationControls = true;
        getSupportFragmentManager().beginTransaction().replace(R.id.internal_camera_settings, cameraSettingsFragment).commit();

        // Without camera permission the preview stays hidden until the permission flow below has
        // run.
        if (!CameraHelper.hasCameraPermissions(this)) {
            surfaceView.setVisibility(View.GONE);
            // Once the dialog is acknowledged, a denied CAMERA permission is requested with
            // request code 1 on M and later and ends the activity on older versions; if CAMERA is
            // already granted, the flow moves straight on to the overlay check.
            IpCameraRecorderApp.showAlertDialog(this, getString(R.string.internal_camera_permission_info), new IpCameraRecorderApp.ResultCallback() {
                @Override
                public void onResult(int result) {
                    // Check for camera permission at runtime
                    if (ContextCompat.checkSelfPermission(AddInternalCameraActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                        // Camera permission has not been granted yet. Request it directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                        else
                            finish();
                    } else {
                        checkOverlayPermission();
                    }
                }
            }, R.string.next);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        IpCameraRecorderApp.log(Log.DEBUG, "AddInternalCameraActivity", "onRequestPermissionsResult: " + requestCode);
        switch (requestCode) {
        case 1: {
            // Continues only if the first result is CAMERA and granted; an empty result ends the
            // activity, the same as a denial.
            if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.CAMERA)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted
                checkOverlayPermission();
            } else {
                finish();
            }
            break;
        }
        default:
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CameraActivity.InternalCameraSettingsFragment fragment = cameraSettingsFragment;
        // Pushes the view model's state back into the fragment's preferences so the fragment shows
        // the current choice after resuming.
        fragment.internalCameraIdPref.setValue(Integer.toString(viewModel.cameraId));
        // Select every resolution entry that matches the chosen preview size
        for (int i = 0; i < fragment.resolutions.length; i++) {
            CameraHelper.PreviewSize resolution = fragment.resolutions[i];
            // When several entries match, the last matching index is the one left selected.
            if (resolution.width == viewModel.width && resolution.height == viewModel.height)
                fragment.resolutionPref.setValue(Integer.toString(i));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back and returns to the previous screen rather than to a fixed parent.
        onBackPressed();
        return true;
    }

    public void checkOverlayPermission() {
        // Below Android M, or when overlay permission is already held, the preview is shown at
        // once; otherwise the overlay settings screen opens with request code 2 and
        // onActivityResult takes over.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 2);
        }
        else {
            surfaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the preview only if openCamera succeeded; after a failed open the camera is null and
     * the surface stays empty.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Now that the size is known, set up the camera parameters and begin
        // the preview.
        if (this.camera != null)
            startCameraPreview(holder);
    }

    /**
     * Opens the camera as soon as the surface exists, so the surfaceChanged call that follows
     * finds it ready.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, acquire the camera.
        openCamera();
    }

    /**
     * Releasing here frees the camera whenever the surface goes away, such as when the activity
     * leaves the screen.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Surface will be destroyed when we return, so stop the preview.
        releaseCamera();
    }

    /**
     * Stops and releases the camera and nulls the field, so a repeated call, or a call with no
     * camera open, does nothing.
     */
    public final void releaseCamera() {
        if (this.camera != null) {
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
        }
    }

    /**
     * Binds the preview to the surface, rotates it to match the display, applies the view model's
     * preview size and starts it, then resizes the container to that aspect ratio.
     */
    public final void startCameraPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(getCameraDisplayOrientation());
            if(camera != null) {
                // A rejected preview size is only logged; the preview still starts with the
                // camera's previous parameters.
                try {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setPreviewSize(viewModel.width, viewModel.height);
                    camera.setParameters(parameters);
                } catch (Exception e) {
                    e.printStackTrace();
                    IpCameraRecorderApp.log(Log.ERROR, "AddInternalCameraActivity", "Camera set parameter error: " + e.getMessage());
                }
            }
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
            IpCameraRecorderApp.log(Log.ERROR, "AddInternalCameraActivity", "Camera preview change error: " + e.getMessage());
        }

        if (viewModel.width > viewModel.height)
            previewLayout.aspectMode = 1;
        else
            previewLayout.aspectMode = 2;
        // The mode always ends up as 3, overriding the choice above
        previewLayout.aspectMode = 3;

        // In portrait the ratio is swapped to match the rotated preview: a 1280x720 choice gives
        // 1280:720 in landscape and 720:1280 in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            previewLayout.setAspectRatio(viewModel.width, viewModel.height);
        else
            previewLayout.setAspectRatio(viewModel.height, viewModel.width);

        // requestLayout makes the container measure again with the new ratio.
        previewLayout.requestLayout();
    }

    /**
     * First releases every camera held by the shared internal camera manager, so the chosen one is
     * not still held elsewhere in the app, then opens the chosen id. On failure camera stays null
     * and surfaceChanged skips the preview.
     */
    public final void openCamera() {
        ((CameraHelper.InternalCameraManager)CameraHelper.cameraController).releaseAllCameras();
        camera = CameraHelper.InternalCameraManager.getCameraInstance(viewModel.cameraId, false);
        if (camera == null) {
            IpCameraRecorderApp.log(Log.ERROR, "AddInternalCameraActivity", "Failed to open camera");
        }
    }

    /**
     * Maps the display rotation to a preview rotation: ROTATION_0 gives 90, ROTATION_90 gives 0,
     * ROTATION_180 gives 270 and ROTATION_270 gives 180; an unmatched value returns 0.
     */
    private int getCameraDisplayOrientation() {
        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();

        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 90; break;
            case Surface.ROTATION_90: degrees = 0; break;
            case Surface.ROTATION_180: degrees = 270; break;
            case Surface.ROTATION_270: degrees = 180; break;
        }
        return degrees;
    }
}
