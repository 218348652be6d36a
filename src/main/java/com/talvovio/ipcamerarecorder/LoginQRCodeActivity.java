/*
 * Signs the user in by scanning a QR code with the device camera. onCreate sizes the preview
 * layout and builds an ML Kit barcode scanner into a LoginQrState that points back at this
 * activity. Without the camera permission it hides the preview until the permission is granted.
 * The SurfaceView callbacks open the camera, set up a 640x480 NV21 preview with a
 * QrPreviewCallback attached, and release the camera again. The web API outcome arrives through
 * onForegroundTaskFinished, which restarts into MainActivity on success or shows the error and
 * clears scanInProgress.
 */
package com.talvovio.ipcamerarecorder;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.mlkit.vision.barcode.internal.BarcodeScannerImpl;

import app.ui.CameraHelper;
import app.ui.LoginQrState;
import app.ui.LoginQrView;
import app.ui.QrPreviewCallback;
import app.ui.SignStateListener;
import app.util.g_2;
import f.c.a.c.i.k.k9;
import f.c.a.c.i.k.u9;
import f.c.c.a.c.h_2;
import f.c.c.b.a.c_2;
import f.c.c.b.a.d.a_2;
import f.c.c.b.a.d.d_2;
import f.c.c.b.a.d.f_2;

import java.io.IOException;
import java.util.concurrent.Executor;

public class LoginQRCodeActivity extends AppCompatActivity implements LoginQrView, SurfaceHolder.Callback, SignStateListener {

	public Camera camera;
	public SurfaceView surfaceView;
	public AspectRelativeLayout aspectLayout;

	/**
	 * Reset to false in the error dialog's callback in onForegroundTaskFinished.
	 */
	public boolean scanInProgress = false;

	public LoginQrState qrScanner;

	@Override
	public void onForegroundTaskFinished() {
		IpCameraRecorderApp.log(Log.DEBUG, TAG, "onForegroundTaskFinished - error code: " + IpCameraRecorderApp.currentWebApiStatus().foregroundErrorCode);
		IpCameraRecorderApp.removeStatusListener(this);
		IpCameraRecorderApp.dismissProgressDialog();

		int errorCode = IpCameraRecorderApp.currentWebApiStatus().foregroundErrorCode;
		if (errorCode == 0) {
			if (IpCameraRecorderApp.globalConfig.runInBackground) {
				MainService.start(this, "");
			}

			MainActivity.restart(this);
		} else {
			// Unlike the e-mail screen, every nonzero code goes straight to the error dialog with
			// no remapping.
			IpCameraRecorderApp.showAlertDialog(this, IpCameraRecorderApp.getErrorStr(errorCode), new IpCameraRecorderApp.ResultCallback() {
						@Override
						public void onResult(int result) {
							scanInProgress = false;
						}
					},
					R.string.ok);
		}
	}

	@Override
	public void onSignedChanged(boolean in, boolean out) {
		IpCameraRecorderApp.log(Log.DEBUG, TAG, "onSignedChanged - in: " + in + ", out: " + out);
	}

	private static final String TAG = "LoginQRCodeActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IpCameraRecorderApp.applyLanguage(this);

		setTitle(R.string.login_qr_code_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		setContentView(R.layout.activity_login_qr_code);

		aspectLayout = findViewById(R.id.aspectRelativeLayout);
		// The ratio matches the 640x480 preview set in surfaceChanged, and is swapped to 480x640
		// in portrait because the preview is rotated there.
		aspectLayout.aspectMode = 3;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			aspectLayout.setAspectRatio(640, 480);
		else
			aspectLayout.setAspectRatio(480, 640);

		surfaceView = findViewById(R.id.surfaceView);
		surfaceView.getHolder().addCallback(this);
		surfaceView.setKeepScreenOn(true);

		qrScanner = new LoginQrState();

		// Builds the barcode scanner, using the options' executor if one is set
		c_2 options = new c_2(256, null);
		g_2.a_2.i(options, "You must provide a valid BarcodeScannerOptions.");
		d_2 scannerComponent = h_2.c().a(d_2.class);
		f_2 scannerDelegate = (f_2) scannerComponent.a.b(options);
		f.c.c.a.c.d_2 executors = scannerComponent.b;
		Executor optionsExecutor = options.b;
		Executor executor = optionsExecutor == null ? executors.a.get() : optionsExecutor;
		k9 scannerLogger = u9.a(a_2.b());
		// qrScanner gets the scanner and this activity as its view before any frame can arrive,
		// since the camera is opened only later from the surface callbacks.
		qrScanner.scanner = new BarcodeScannerImpl(options, scannerDelegate, executor, scannerLogger);
		qrScanner.view = this;

		// Without the camera permission the preview is hidden and an explanation dialog is shown;
		// its Next button requests the permission with request code 1 on API 23 and above.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			surfaceView.setVisibility(View.GONE);

			IpCameraRecorderApp.showAlertDialog(this, getString(R.string.internal_camera_qr_code_scan_permission_info), new IpCameraRecorderApp.ResultCallback() {
				@Override
				public void onResult(int result) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
						IpCameraRecorderApp.log(Log.DEBUG, TAG, "Request camera permission");
					}
				}
			},
			R.string.next);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		IpCameraRecorderApp.log(Log.DEBUG, TAG, "onRequestPermissionsResult: " + requestCode);

		switch (requestCode) {
			case 1: {
				// Only a grant with the camera as the first entry makes the preview visible again,
				// which lets its surface be created and the camera opened; a denial or an empty
				// result closes the screen.
				if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					surfaceView.setVisibility(View.VISIBLE);
				} else
					this.finish(); // force exit
			}
		}
	}

	@Override
	public boolean onSupportNavigateUp(){
		onBackPressed();
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		((CameraHelper.InternalCameraManager) CameraHelper.cameraController).releaseAllCameras();

		// Cameras held through CameraHelper are released first so this one can be opened.
		camera = CameraHelper.InternalCameraManager.getCameraInstance(1, true);
		// A null camera is only logged; surfaceChanged and surfaceDestroyed then skip all camera
		// work.
		if (camera == null) {
			IpCameraRecorderApp.log(Log.ERROR, TAG, "Failed to open camera");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
				// Maps the display rotation to the preview rotation: an upright phone (ROTATION_0)
				// gets 90 degrees, ROTATION_90 gets 0, ROTATION_180 gets 270 and ROTATION_270 gets
				// 180.
				int rotation = getWindowManager().getDefaultDisplay().getRotation();
				int degrees = 0;
				switch (rotation) {
					case Surface.ROTATION_0:
						degrees = 90;
						break;
					case Surface.ROTATION_90:
						degrees = 0;
						break;
					case Surface.ROTATION_180:
						degrees = 270;
						break;
					case Surface.ROTATION_270:
						degrees = 180;
						break;
				}
				camera.setDisplayOrientation(degrees);

				if (camera != null) {
					// Parameter errors are caught and logged on their own, so the preview still
					// starts with the camera's current parameters.
					try {
						Camera.Parameters parameters = camera.getParameters();

						parameters.setPreviewSize(640, 480);
						parameters.setPreviewFormat(ImageFormat.NV21);

						// Prefer continuous video focus, else continuous picture focus, if supported
						if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
							parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
						} else if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
							parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
						}

						camera.setParameters(parameters);
					} catch (Exception e) {
						e.printStackTrace();
						IpCameraRecorderApp.log(Log.ERROR, TAG, "Camera set parameter error: " + e.getMessage());
					}
				}

				// The callback is installed before startPreview so frames from the start reach
				// QrPreviewCallback.
				camera.setPreviewCallback(new QrPreviewCallback(this));

				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
				IpCameraRecorderApp.log(Log.ERROR, TAG, "Camera preview change error: " + e.getMessage());
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera == null)
			return;

		// The callback is cleared before the preview stops and the camera is released, so no frame
		// reaches QrPreviewCallback on a released camera.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
	}
}
