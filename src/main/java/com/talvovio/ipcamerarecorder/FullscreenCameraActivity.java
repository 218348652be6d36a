/*
 * Shows one camera full screen, either live or from the archive, in an immersive layout where
 * tapping the image closes the screen. CameraSurfaceView reports the frame size through
 * resizeHandler with message what 1. The handler stores the size in the camera's imageParams, and
 * adjustAspectRatio then picks the layout's aspect mode, locks the orientation and resets the zoom
 * overlay. The view also pushes zoom changes through updateZoom, which sets the factor label and
 * the ZoomPositionView rectangles.
 */
package com.talvovio.ipcamerarecorder;

import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;

import app.ui.CameraGestureListener;
import app.ui.CameraScaleListener;
import app.ui.CameraCallback;
import app.ui.AspectRatio;

public class FullscreenCameraActivity extends AppCompatActivity
    implements CameraCallback {

    public int cameraId = -1;

    public AspectRelativeLayout aspectLayout;
    public TextView zoomTextView;
    public ZoomPositionView zoomPositionView;
    public ImageButton backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IpCameraRecorderApp.applyLanguage(this);
        setContentView(R.layout.activity_fullscreen_camera);

        boolean archiveMode = false;
        Bundle extraData = getIntent().getExtras();
        if (extraData != null) {
            cameraId = extraData.getInt("cameraId");
            archiveMode = extraData.getBoolean("archiveMode");
        }

        aspectLayout = findViewById(R.id.aspectRelativeLayout);

        CameraSurfaceView surfaceView = findViewById(R.id.cameraSurfaceView);
        surfaceView.cameraId = cameraId;
        // Stream 1 is used in archive mode and stream 0 for live view.
        surfaceView.streamId = archiveMode ? 1 : 0;
        surfaceView.frameSource = this;
        surfaceView.gestureDetector = new GestureDetectorCompat(surfaceView.getContext(), new CameraGestureListener(surfaceView));
        surfaceView.scaleDetector = new ScaleGestureDetector(surfaceView.getContext(), new CameraScaleListener(surfaceView));

        // The view sends its size messages to resizeHandler with what 1, which is the only message
        // type that handler acts on.
        surfaceView.handler = resizeHandler;
        surfaceView.messageWhat = 1;

        // Hides the status and navigation bars; sticky immersive mode brings them back only
        // briefly on a swipe.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LOW_PROFILE
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        surfaceView.setSystemUiVisibility(uiOptions);

        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        zoomTextView = findViewById(R.id.zoomTextView);
        zoomPositionView = findViewById(R.id.zoomPositionView);

        backButton = findViewById(R.id.backImageButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        IpCamera camera = IpCameraRecorderApp.findCameraById(cameraId);
        // The orientation is locked from whatever size imageParams held before the first frame. It
        // is set again once a frame size arrives.
        if (camera != null) {
            lockOrientation(camera);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The container only has a real size once the window is laid out, so the ratio is
        // recomputed when focus changes.
        adjustAspectRatio();
    }

    @Override
    public void updateZoom(final Rect zoomRect, final Rect imageRect) {

        // Guards the division below and the height computation against zero or negative widths.
        if (zoomRect.width() <= 0 || imageRect.width() <= 0) {
            return;
        }

        // The zoom factor is the image width divided by the visible width. For example, 1920 / 960
        // gives "x2.0".
        zoomTextView.setText(String.format("x%.1f", imageRect.width() / (double) zoomRect.width()));
        // A relayout is needed only when the image size changes; a pan or zoom within the same
        // image just redraws.
        boolean resize = zoomPositionView.imageRect == null || !zoomPositionView.imageRect.equals(imageRect);

        zoomPositionView.zoomRect = zoomRect;
        zoomPositionView.imageRect = imageRect;

        if (resize) {
            ViewGroup.LayoutParams layoutParams = zoomPositionView.getLayoutParams();
            // The overview keeps the image's proportions at its set width. For example, a width of
            // 200 with a 1920x1080 image gives 200 * 1080 / 1920 = 112 using integer division.
            layoutParams.height = layoutParams.width * imageRect.height() / imageRect.width();
            zoomPositionView.requestLayout();
        } else {
            zoomPositionView.invalidate();
        }
    }

    public Handler resizeHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                Bundle data = message.getData();
                int width = data.getInt("width");
                int height = data.getInt("height");
                IpCamera camera = IpCameraRecorderApp.findCameraById(cameraId);
                // Stores the new frame size on the camera so that adjustAspectRatio can read it.
                camera.imageParams.width = width;
                camera.imageParams.height = height;
                aspectLayout.setAspectRatio(width, height);
                aspectLayout.requestLayout();
                IpCameraRecorderApp.log(Log.DEBUG, "FullscreenCameraActivity", "resizeSurfaceViewHandler: " + width + " x " + height);
                adjustAspectRatio();
            }
        }
    };
    public boolean resizing = false;
    public boolean controlsHidden = false;

    public final void adjustAspectRatio() {

        RelativeLayout fullscreenLayout = findViewById(R.id.fullScreenRelativeLayout);
        int containerWidth = fullscreenLayout.getWidth();
        int containerHeight = fullscreenLayout.getHeight();
        IpCamera camera = IpCameraRecorderApp.findCameraById(cameraId);

        // Stops until both the container and the frame have a non-zero size, because both feed the
        // ratio comparison.
        if (camera == null || containerWidth == 0 || containerHeight == 0 ||
            camera.imageParams.width == 0 || camera.imageParams.height == 0) {
            return;
        }

        aspectLayout.setAspectRatio(camera.imageParams.width, camera.imageParams.height);
        double frameAspectRatio = AspectRatio.aspectRatioOf(camera.imageParams.width, camera.imageParams.height);
        double containerAspectRatio = AspectRatio.aspectRatioOf(containerWidth, containerHeight);
        // Mode 1 is chosen when the frame's ratio is below the container's; otherwise mode 2 is
        // used. Both ratios come from AspectRatio.aspectRatioOf.
        if (frameAspectRatio < containerAspectRatio) {
            aspectLayout.aspectMode = 1;
        } else {
            aspectLayout.aspectMode = 2;
        }

        lockOrientation(camera);

        Rect imageRect = new Rect(0, 0, camera.imageParams.width, camera.imageParams.height);
        // Passing the full image as the zoom rectangle resets the label to x1.0 and resizes the
        // overview to the image.
        updateZoom(imageRect, imageRect);
    }

    public final void lockOrientation(IpCamera camera) {
        // Applies to any camera other than the device's own internal camera, and to that one only
        // when internalCameraRotation is set. A frame wider than it is tall locks landscape; a
        // square or taller frame locks portrait.
        if (!camera.isOwnInternalCamera() || camera.internalCameraRotation != -1) {
            if (camera.imageParams.width > camera.imageParams.height) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
    }
}
