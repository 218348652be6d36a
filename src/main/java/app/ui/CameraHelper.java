/*
 * Opens device cameras in tiny overlay windows and feeds their frames to the app, keyed by an
 * ipCameraId. InternalCameraManager.openCamera adds a 1×1 window holding a CameraPreview, and that
 * window's surface callbacks drive the camera: surfaceCreated opens it, surfaceChanged configures
 * and starts the preview, and surfaceDestroyed releases it. Each throttled frame goes to
 * IpCameraRecorderApp.putImage with an orientation code from getDisplayOrientation, which reads
 * the static deviceRotation cached by updateDeviceRotation. The static cameraList maps the facing
 * codes 1 and 2 to hardware indexes and is filled lazily by enumerateCameras.
 */
package app.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.ErrorCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;
import com.talvovio.ipcamerarecorder.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraHelper {
  /**
   * Maps a facing code and the cached deviceRotation to a code from 0 to 3. For facing 1,
   * rotations 0, 90, 180 and 270 give 1, 0, 3 and 2; for facing 2 they give 3, 0, 1 and 2; any
   * other facing or rotation gives 0. Example: facing 1 with the device at 180 returns 3.
   */
  public static int getDisplayOrientation(int facing) {
    int rotation = deviceRotation;
    if (facing != 1) {
      if (facing != 2) {
        return 0;
      }
      if (rotation != 0) {
        if (rotation == 90) {
          return 0;
        }
        if (rotation != 180) {
          return rotation != 270 ? 0 : 2;
        }
        return 1;
      }
      return 3;
    }
    if (rotation == 0) {
      return 1;
    }
    if (rotation == 90) {
      return 0;
    }
    if (rotation != 180) {
      return rotation != 270 ? 0 : 2;
    }
    return 3;
  }

  /**
   * True only when CAMERA is not denied and, from Android M on, the app may also draw overlays;
   * openCamera needs both because it places the preview in an overlay window. Below M the camera
   * check alone decides.
   */
  public static boolean hasCameraPermissions(Context context) {
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != 
        PackageManager.PERMISSION_DENIED) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        return Settings.canDrawOverlays(context);
      }
      return true;
    }
    return false;
  }

  /**
   * Converts the default display's Surface.ROTATION_* constant to degrees (ROTATION_90 becomes 90,
   * and so on) and caches the result in deviceRotation; an unrecognized value gives 0. It must be
   * called again after the display rotates, because getDisplayOrientation never queries the
   * display itself.
   */
  public static void updateDeviceRotation() {
    int rotation = ((WindowManager) 
        IpCameraRecorderApp.getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    if (rotation != Surface.ROTATION_0) {
      deviceRotation = 
          rotation != Surface.ROTATION_90 ? rotation != Surface.ROTATION_180 ? rotation != Surface.ROTATION_270 ? 0 : 270 : 180 : 
          90;
    } else {
      deviceRotation = 0;
    }
  }

  static {
    // Static initializers run top to bottom, so this fills deviceRotation as soon as the class
    // loads, before cameraController is created.
    updateDeviceRotation();
  }

  /**
   * getCameraInstance casts this field to InternalCameraManager when cameraList is empty, so
   * assigning any other CameraController here makes that cast throw.
   */
  public static CameraController cameraController = new InternalCameraManager();
  // No initializer: the static block above has already set it.
  public static int deviceRotation;
  /**
   * Shared by every manager instance; enumerateCameras clears and refills it, and
   * getCameraInstance fills it on first use.
   */
  public static List<CameraInfo> cameraList = new ArrayList<CameraInfo>();

  /**
   * Facing 1 gives the back-camera string, 2 gives the front-camera string, and anything else
   * gives the literal "Unknown".
   */
  public static String getCameraLabel(int facing) {
    return facing != 1 ? facing != 2 ? "Unknown" : IpCameraRecorderApp.getAppContext().getString(R.string.front_camera) : 
        IpCameraRecorderApp.getAppContext().getString(R.string.back_camera);
  }

  /**
   * One entry per hardware camera: cameraId is the index passed to Camera.open, and facing is 1
   * for back, 2 for front, and stays 0 for any other facing the device reports.
   */
  public static class CameraInfo {
    public int facing;
    public int cameraId;
  }

  public static class PreviewSize {
    public int width;
    public int height;

    public PreviewSize(int width, int height) {
      this.width = width;
      this.height = height;
    }
  }

  /**
   * Keeps every open CameraPreview in cameras. Before adding a new preview, openCamera releases an
   * existing one that has the same ipCameraId but a different camera or size.
   */
  public static class InternalCameraManager implements CameraController {
    /**
     * Binds one camera to one surface; openCamera sets the fields before the view is added, and
     * the surface callbacks read them. cameraId is passed as the facing argument to
     * getCameraInstance and getDisplayOrientation, so it is compared with CameraInfo.facing (1 or
     * 2).
     */
    public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, PreviewCallback, ErrorCallback {
      /**
       * The supported size equal to width×height, chosen in surfaceChanged; null until then, and
       * null when no size matches.
       */
      public Size previewSize;
      public int cameraId;
      public int ipCameraId;
      public Camera camera;
      /**
       * Requested frame size; it must exactly equal one of the camera's supported preview sizes,
       * or surfaceChanged releases the camera.
       */
      public int width;
      public int height;
      /**
       * Wall-clock milliseconds of the last frame passed on; the initial 0 lets the first frame
       * through.
       */
      public long lastFrameTime = 0;

      /**
       * Clears both preview callbacks before stopPreview and release, so onPreviewFrame is not
       * called on a camera being torn down; setting camera to null makes later calls skip that
       * block.
       */
      public void release() {
        IpCameraRecorderApp.log(Log.DEBUG, "InternalCamera:CameraPreview", "release [" + ipCameraId + "]: " + cameraId);
        if(camera != null) {
          camera.setPreviewCallback(null);
          camera.setPreviewCallbackWithBuffer(null);
          camera.stopPreview();
          camera.release();
          camera = null;
        }
        if (getHandler() != null) {
          getHandler().removeCallbacks(null);
        }
        removeCallbacks(null);
      }

      @Override 
      public void onError(int error, Camera localCamera) {
        IpCameraRecorderApp.log(Log.ERROR, "InternalCamera:CameraPreview", "onError: " + error);
        releaseCamera(ipCameraId);
      }

      public CameraPreview(Context context) {
        super(context);
      }

      public SurfaceHolder surfaceHolder;

      /**
       * With setPreviewCallbackWithBuffer, the camera fills only buffers that have been queued,
       * and surfaceChanged queues just one. The buffer is therefore re-queued after every frame,
       * whether it was sent or dropped; without that, frames would stop after the first.
       */
      @Override 
      public void onPreviewFrame(byte[] data, Camera localCamera) {
        // throttle framerate to no more than 25 fps
        long time = (new java.util.Date()).getTime();
        // 1000 / 25 is integer division, giving 40 ms: of frames at t, t+33 and t+66 ms, the first
        // and third are sent and t+33 is dropped.
        if(time - lastFrameTime >= 1000 / 25) {
          lastFrameTime = time;
          // A per-camera internalCameraRotation of -1 falls back to the code computed from
          // deviceRotation; any other value is used as given.
          int displayOrientation = IpCameraRecorderApp.findCameraById(ipCameraId).internalCameraRotation;
          if(displayOrientation == -1) {
            displayOrientation = CameraHelper.getDisplayOrientation(cameraId);
          }
          IpCameraRecorderApp.putImage(ipCameraId, data, width, height, displayOrientation);
        }

        //put forlorn byte array back to buffer
        camera.addCallbackBuffer(data);
      }

      /**
       * The width and height parameters are the surface size, while this.width and this.height are
       * the requested frame size; only the latter selects the preview size. The preview is stopped
       * first because its size can't change while it runs, and it is restarted at the end with a
       * fresh buffer.
       */
      @Override 
      public void surfaceChanged(SurfaceHolder holder, int format, int width, 
                                 int height) {
        IpCameraRecorderApp.log(Log.DEBUG, "InternalCamera:CameraPreview", 
                   "surfaceChanged: " + width + ", " + height);
        // camera is null when surfaceCreated failed to open it, or when an earlier size mismatch
        // released it.
        if (camera == null) {
          IpCameraRecorderApp.log(Log.ERROR, "InternalCamera:CameraPreview", 
                     "surfaceChanged: camera not initialized");
          return;
        }

        camera.stopPreview();

        Parameters parameters = camera.getParameters();
        // Set the camera preview size
        List<Size> sizes = parameters.getSupportedPreviewSizes();
        // Reset so that a match from an earlier call can't survive when the current size list has
        // none.
        previewSize = null;
        for (Size size : sizes) {
          IpCameraRecorderApp.log(Log.DEBUG, "InternalCamera:CameraPreview", 
                     "Supported sizes: " + size.width + " x " + size.height);
          if (size.width == this.width && size.height == this.height) {
            previewSize = size;
            IpCameraRecorderApp.log(Log.DEBUG, "InternalCamera:CameraPreview", 
                       "Preview size matched: " + size.width + " x " + size.height);
            break;
          }
        }
        // Fail if the requested size is not supported
        if (previewSize == null) {
            IpCameraRecorderApp.log(
                Log.ERROR, 
                "InternalCamera:CameraPreview", 
                "Camera size not supported: " + this.width + " x " + this.height);
            // There is no nearest-size fallback: the camera is released, but the view stays in the
            // window and in cameras, so this ipCameraId gets no frames until it is released or
            // openCamera is called with a different size.
            release();
            return;
        } else {
          parameters.setPreviewSize(previewSize.width, previewSize.height);
        }

        // NV21 is set explicitly so the buffer size computed below matches the frame data handed
        // to putImage.
        parameters.setPreviewFormat(ImageFormat.NV21);

        // Prefers continuous video focus, then auto focus; if neither is listed, or the list is
        // null, the focus mode is left as it was.
        List<String> focusModes = camera.getParameters().getSupportedFocusModes();
        if(focusModes != null) {
          if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            IpCameraRecorderApp.log(Log.DEBUG, "InternalCamera:CameraPreview", "Set focus mode: FOCUS_MODE_CONTINUOUS_VIDEO");
          } else if(focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            IpCameraRecorderApp.log(Log.DEBUG, "InternalCamera:CameraPreview", "Set focus mode: FOCUS_MODE_AUTO");
          }
        }
        camera.setParameters(parameters);

        IpCameraRecorderApp.log(Log.DEBUG, "InternalCamera:CameraPreview", "Camera (config) size: " + this.width + " x " + this.height);
        IpCameraRecorderApp.log(Log.DEBUG, "InternalCamera:CameraPreview", "Surface (display) size: " + width + " x " + height);
        IpCameraRecorderApp.log(Log.DEBUG, "InternalCamera:CameraPreview", "Frame (preview) size: " + previewSize.width + " x " + previewSize.height);
        IpCameraRecorderApp.log(Log.DEBUG, "InternalCamera:CameraPreview", "PixelFormat: " + parameters.getPreviewFormat());
        // Bytes per frame: for NV21, getBitsPerPixel gives 12, so a 640×480 frame needs 640 * 480
        // * 12 / 8 = 460800 bytes. Only this one buffer is ever queued.
        int sz = previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(parameters.getPreviewFormat()) / 8;
        IpCameraRecorderApp.log(Log.DEBUG, "InternalCamera:CameraPreview", "Buffer size: " + sz);
        byte[] buffer = new byte[sz];
        camera.addCallbackBuffer(buffer);
        camera.setPreviewCallbackWithBuffer(this);

        try {
          // Set again with the holder passed here; an IOException is only printed, and the preview
          // is still started.
          camera.setPreviewDisplay(holder);
        } catch (IOException e) {
          e.printStackTrace();
        }

        // The error callback is registered just before the preview starts, so camera errors reach
        // onError, which releases this preview.
        camera.setErrorCallback(this);
        camera.startPreview();
      }

      /**
       * Only opens the camera and attaches the surface; configuring and starting happen in
       * surfaceChanged, which the surface calls after creation. If opening fails, camera stays
       * null and surfaceChanged returns early.
       */
      @Override 
      public void surfaceCreated(SurfaceHolder holder) {
        IpCameraRecorderApp.log(Log.DEBUG, "InternalCamera:CameraPreview", "surfaceCreated");

        camera = getCameraInstance(cameraId, false);
        if (camera == null) {
          IpCameraRecorderApp.log(Log.ERROR, "InternalCamera:CameraPreview", 
                     "surfaceCreated: failed to open camera");
          return;
        }

        try {
          camera.setPreviewDisplay(holder);
        } catch (IOException e) {
          IpCameraRecorderApp.log(Log.ERROR, "InternalCamera:CameraPreview", 
                     "surfaceCreated: failed to setPreviewDisplay: " + e.toString());
          e.printStackTrace();
        }
        IpCameraRecorderApp.log(Log.DEBUG, "InternalCamera:CameraPreview", 
                   "surfaceCreated: camera initialized: " + cameraId);
      }

      @Override 
      public void surfaceDestroyed(SurfaceHolder holder) {
        IpCameraRecorderApp.log(Log.DEBUG, "InternalCamera:CameraPreview", "surfaceDestroyed");
        release();
      }
    }

    /**
     * Returns the camera for the first cameraList entry whose facing equals the argument. It
     * returns null when no entry matches or when Camera.open throws, for example because the
     * camera is in use. barcodeMode switches the scene mode to barcode only if the device lists
     * that mode.
     */
    public static Camera getCameraInstance(int facing, boolean barcodeMode) {
      IpCameraRecorderApp.log(Log.DEBUG, "InternalCamera", "getCameraInstance: " + facing);

      if(cameraList.size() == 0) {
        ((InternalCameraManager) CameraHelper.cameraController).enumerateCameras();
      }

      Camera result = null;
      int cameraId = -1;
      // The first match wins, and the list is in hardware index order, so with two back cameras
      // the lower index is always used.
      for(CameraInfo camera : cameraList) {
        if(camera.facing == facing) {
          cameraId = camera.cameraId;
          break;
        }
      }
      if(cameraId == -1) {
        IpCameraRecorderApp.log(Log.ERROR,
            "InternalCamera",
            "getCameraInstance: no camera ID: " + facing + "  " + cameraList.size());
        return null;
      }

      try {
        result = Camera.open(cameraId);
        if(result != null && barcodeMode) {
          Camera.Parameters params = result.getParameters();
          if(params != null) {
            List<String> sceneModes = params.getSupportedSceneModes();
            for(String mode : sceneModes) {
              if(mode.equals(Camera.Parameters.SCENE_MODE_BARCODE)) {
                params.setSceneMode(Camera.Parameters.SCENE_MODE_BARCODE);
              }
            }
            result.setParameters(params);
          }
        }
      } catch (Exception e) {
        IpCameraRecorderApp.log(Log.ERROR, "InternalCamera", "getCameraInstance: " + e.toString());
      }
      return result;
    }

    /**
     * Rebuilds cameraList in hardware index order and returns the static list itself, not a copy,
     * so the returned list changes with later rebuilds.
     */
    public List<CameraInfo> enumerateCameras() {
      IpCameraRecorderApp.log(Log.DEBUG, "InternalCamera", "enumerateCameras");
      cameraList.clear();
      int cnt = Camera.getNumberOfCameras();
      for(int i = 0; i < cnt; i++) {
        CameraInfo camera = new CameraInfo();
        Camera.CameraInfo cInfo = new Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(i, cInfo);
        camera.cameraId = i;
        // Facing values other than front and back match neither case and leave facing at 0, which
        // a request for 1 or 2 never matches.
        switch(cInfo.facing) {
          case Camera.CameraInfo.CAMERA_FACING_FRONT:
            camera.facing = 2;
            break;
          case Camera.CameraInfo.CAMERA_FACING_BACK:
            camera.facing = 1;
            break;
        }
        IpCameraRecorderApp.log(Log.DEBUG,
            "InternalCamera",
            "enumerateCameras: " + camera.facing + " - " + camera.cameraId + 
            " - " + CameraHelper.getCameraLabel(camera.facing));
        cameraList.add(camera);
      }
      return cameraList;
    }

    /**
     * Returns true once a matching preview exists or a new preview window has been added, and
     * false only when permissions are missing. The camera itself opens later, in surfaceCreated,
     * so true does not mean frames will arrive.
     */
    public boolean openCamera(int ipCameraId, int cameraId, int width, int height) {
      IpCameraRecorderApp.log(Log.DEBUG, "InternalCamera", 
                 "openCamera [" + ipCameraId + "]: " + cameraId + ", " + 
                 width + " x " + height);

      if (!CameraHelper.hasCameraPermissions(IpCameraRecorderApp.getAppContext())) {
        IpCameraRecorderApp.log(Log.ERROR, 
                   "InternalCamera", 
                   "openCamera failed - no required permissions");
        return false;
      }

      // Check if another preview of the same ipCameraId is used
      for(int x = 0; x < cameras.size(); x++) {
        // Because of the break, only the first preview of this ipCameraId with a different ID or size
        // is released.
        CameraPreview cameraPreview = cameras.get(x);
        // If ipCameraId is same as requested but camera id or size is different - release
        if(cameraPreview.ipCameraId == ipCameraId && 
            (cameraPreview.cameraId != cameraId || cameraPreview.width != width || cameraPreview.height != height)) {
          IpCameraRecorderApp.log(Log.DEBUG, "InternalCamera", 
                     "openCamera: release opened and not used camera: " + cameraId);
          windowManager.removeView(cameraPreview);
          cameraPreview.release();
          cameras.remove(x);
          break;
        }
      }

      // A preview with the same ID, ipCameraId and size means there is nothing to do. Any difference
      // adds a new preview.
      for(int x = 0; x < cameras.size(); x++) {
        CameraPreview cameraPreview = cameras.get(x);
        IpCameraRecorderApp.log(Log.DEBUG, "InternalCamera", 
                   "openCamera: " + cameraPreview.cameraId + " --- " + cameraId);
        if (cameraPreview.cameraId == cameraId) {
          IpCameraRecorderApp.log(Log.DEBUG, "InternalCamera", 
                     cameraPreview.ipCameraId + " , " + cameraPreview.width + 
                     " x " + cameraPreview.height);
          if (cameraPreview.ipCameraId == ipCameraId && 
              cameraPreview.width == width && 
              cameraPreview.height == height) {
            IpCameraRecorderApp.log(Log.DEBUG, "InternalCamera", 
                       "openCamera: camera already opened: " + cameraId);
            // Camera already initialized and open
            return true;
          }
        }
      }

      Context context = IpCameraRecorderApp.getAppContext();

      CameraPreview cameraPreview = new CameraPreview(context);
      IpCameraRecorderApp.log(Log.DEBUG, "InternalCamera:CameraPreview", 
                 "init [" + ipCameraId + "]: " + cameraId + ", " + 
                 width + " x " + height);
      // These fields are set before addView because the surface callbacks that adding the view
      // triggers read them.
      cameraPreview.ipCameraId = ipCameraId;
      cameraPreview.cameraId = cameraId;
      cameraPreview.width = width;
      cameraPreview.height = height;
      cameraPreview.surfaceHolder = cameraPreview.getHolder();
      cameraPreview.surfaceHolder.addCallback(cameraPreview);
      cameraPreview.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

      // Fetched on the first open. releaseCamera relies on it, and it is non-null whenever cameras
      // has entries, because only this method adds them.
      if (this.windowManager == null) {
        windowManager = (WindowManager) IpCameraRecorderApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
      }

      WindowManager.LayoutParams parms;
      // Both window types are overlay windows, which is why hasCameraPermissions also checks the
      // overlay permission.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        parms = 
            new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, 
                                           WindowManager.LayoutParams.WRAP_CONTENT, 
                                           WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 
                                           WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, 
                                           PixelFormat.TRANSLUCENT);
      } else {
        parms = 
            new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, 
                                           WindowManager.LayoutParams.WRAP_CONTENT, 
                                           WindowManager.LayoutParams.TYPE_PHONE, 
                                           WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, 
                                           PixelFormat.TRANSLUCENT);
      }
      // A 1×1 pixel window at the top-left corner: the preview needs a surface to run on, yet the
      // window stays practically invisible.
      parms.width = 1;
      parms.height = 1;
      parms.gravity = Gravity.TOP | Gravity.LEFT;
      // This assignment replaces the flags passed to the constructor, so FLAG_WATCH_OUTSIDE_TOUCH
      // is no longer set; the window neither takes focus nor holds touches that land outside its
      // bounds.
      parms.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 
          WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

      windowManager.addView(cameraPreview, parms);
      cameraPreview.setZOrderOnTop(true);
      cameraPreview.surfaceHolder.setFormat(PixelFormat.TRANSPARENT);

      cameras.add(cameraPreview);
      IpCameraRecorderApp.log(Log.DEBUG, "InternalCamera", 
                 "openCamera: cameraPreview added to list: " + cameraId);

      return true;
    }

    public void releaseAllCameras() {
      IpCameraRecorderApp.log(Log.DEBUG, "InternalCamera", "releaseAllCameras");
      // The loop ends because releaseCamera always removes the entry at index 0, whose ipCameraId is the
      // first match.
      while (cameras.size() > 0) {
        releaseCamera(cameras.get(0).ipCameraId);
      }
    }

    /**
     * Only the first preview with this ipCameraId is removed. Removing the view can also fire
     * surfaceDestroyed, and the second release call then finds camera already null.
     */
    public void releaseCamera(int ipCameraId) {
      IpCameraRecorderApp.log(Log.DEBUG, "InternalCamera", "releaseCamera [" + ipCameraId + "]...");
      for(int x = 0; x < cameras.size(); x++) {
        CameraPreview cameraPreview = cameras.get(x);
        if(cameraPreview.ipCameraId == ipCameraId) {
          windowManager.removeView(cameraPreview);
          cameraPreview.release();
          cameras.remove(x);
          IpCameraRecorderApp.log(Log.DEBUG, "InternalCamera", "releaseCamera [" + ipCameraId + "]: done");
          break;
        }
      }
    }

    public void releaseNotUsedCameras(List<Integer> usedCameras) {
      IpCameraRecorderApp.log(Log.DEBUG, "InternalCamera", "releaseNotUsedCameras");
      // Ids are collected first because releaseCamera removes entries from cameras, which would
      // break iteration over that list.
      List<Integer> releaseList = new ArrayList<Integer>();
      // Find not used cameras
      for(CameraPreview preview : cameras) {
        // contains boxes the int, so the match is by Integer value.
        if(!usedCameras.contains(preview.ipCameraId)) {
          releaseList.add(preview.ipCameraId);
        }
      }

      // Release not used cameras
      for(int ipCameraId : releaseList) {
        releaseCamera(ipCameraId);
      }
    }

    /**
     * Every preview added by openCamera and not yet released, in the order the previews were
     * added.
     */
    public List<CameraPreview> cameras = new ArrayList<CameraPreview>();
    public WindowManager windowManager = null;
  }
}
