/*
 * Shows frames of one camera stream on a SurfaceView through a background render thread that asks
 * the app whether a new image is ready, renders it into a Bitmap and draws it stretched onto the
 * surface. surfaceChanged stops any previous thread, records the surface size and starts a new
 * one, and surfaceDestroyed stops it. Rendering into the bitmap and drawing it are done while
 * locking on holder, which getBitmapCopy also takes. When a bitmap is first sized, a message can
 * be posted to handler so the view's size can follow the image proportions. No frame is fetched
 * until cameraId and streamId are both set.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.view.GestureDetectorCompat;

import app.ui.CameraCallback;

public class CameraSurfaceView extends SurfaceView implements Runnable, SurfaceHolder.Callback {

    /**
     * Static counter shared by all instances, incremented per construction and only printed in log
     * lines.
     */
    public static int instanceCount = 1;

    /**
     * The what code of the resize message posted to handler.
     */
    public int messageWhat;

    public SurfaceHolder holder;

    public int surfaceWidth = 0;
    public int surfaceHeight = 0;
    /**
     * The source rect covers the whole bitmap and this one the whole surface, so drawBitmap
     * stretches the frame to fill the surface.
     */
    public Rect surfaceRect;
    public Rect bitmapRect;
    public Rect sourceRect;

    public Thread renderThread = null;
    /**
     * Volatile because the UI thread clears it while the render thread polls it in run and pause.
     */
    public volatile boolean running;

    public int cameraId = -1;
    /**
     * Stays -1 until a frame is drawn; afterwards it holds the negated renderBitmap result and is
     * passed back on the next isImageReady and renderBitmap calls.
     */
    public long renderTime = -1;
    public int streamId = -1;

    public Handler handler = null;

    public Paint backgroundPaint;

    /**
     * Last size passed to requestResize, cleared on each surfaceChanged.
     */
    public Integer requestedSize = null;

    /**
     * Allocated by the render thread once image parameters are known; it is rendered into, drawn
     * and copied under the holder lock.
     */
    public Bitmap frame = null;

    public ScaleGestureDetector scaleDetector;

    public GestureDetectorCompat gestureDetector;

    public CameraCallback frameSource;

    // 1: fit the width to the height, 2: fit the height to the width
    public int scaleMode = 1;

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        instanceCount++;

        // Register Surface callback to this
        holder = getHolder();
        holder.addCallback(this);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.rgb(77, 77, 77));

    }

    public Bitmap getBitmapCopy() {
        // Same lock as the render thread's draw, so a copy is never taken while renderBitmap fills
        // the frame.
        synchronized (holder) {
            if (frame == null) {
                return null;
            }
            return frame.copy(frame.getConfig(), frame.isMutable());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until detectors are assigned, touches get default View handling.
        if (scaleDetector == null) {
            return super.onTouchEvent(event);
        }
        boolean retVal = scaleDetector.onTouchEvent(event);
        retVal = gestureDetector.onTouchEvent(event) || retVal;
        return retVal || super.onTouchEvent(event);
    }

    /**
     * Pause rendering.
     * <p>
     * Longer pauses sleep in steps of 10 ms, so that stopping
     * the rendering is noticed quickly.
     */
    public final void pause(int ms) {
        // With running false, a short pause falls through to the loop below, which then returns at
        // once; e.g. 105 ms becomes 10 slices of 10 ms.
        if (running && ms < 10) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                // The interruption is printed and ignored, so this pause simply ends early.
                e.printStackTrace();
            }
        } else {
            ms = ms / 10;
            while (running && ms > 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                --ms;
            }
        }
    }

    @Override
    public void run() {
        while (running) {
            // Polls every 10 ms until both ids are set.
            if (cameraId == -1 || streamId == -1) {
                pause(10);
                continue;
            }

            // On first render we need to create a bitmap
            int imageResult = 0;
            if (frame != null) {
                // The current bitmap size and last renderTime are passed in; only a result of 0
                // leads to renderBitmap. With no bitmap yet the code goes straight to 6, the value
                // that triggers allocation below.
                imageResult = IpCameraRecorderApp.isImageReady(cameraId, frame.getWidth(), frame.getHeight(), renderTime, streamId);
            } else {
                imageResult = 6;
            }

            if (imageResult != 0) {
                // 201 retries after 10 ms without touching the surface or renderTime.
                if (imageResult == 201) {
                    pause(10);
                    continue;
                }

                // Any other non-zero result sets renderTime to -1, which is what the next call
                // receives.
                renderTime = -1;

                // Something isnt' configured correctly.
                if (imageResult == 6) {
                    // A bitmap is allocated only when the params report error code 0 and a
                    // positive width; the source rect is resized with it.
                    ImageParams imageParams = IpCameraRecorderApp.getImageParams(cameraId, streamId);
                    if (imageParams != null && imageParams.errorCode == 0) {

                        if (imageParams.width > 0) {
                            frame = Bitmap.createBitmap(imageParams.width,
                                    imageParams.height, Bitmap.Config.ARGB_8888);
                            bitmapRect = new Rect(0, 0,
                                    imageParams.width, imageParams.height);
                            sourceRect = new Rect(0, 0,
                                    imageParams.width, imageParams.height);

                            IpCameraRecorderApp.log(Log.DEBUG, "CameraSurfaceView", instanceCount + " -> createBitmap: " + imageParams.width + " x " + imageParams.height);

                            if (handler != null) {
                                switch (scaleMode) {
                                    case 1:
                                        // Keeps the surface height and derives a matching width,
                                        // e.g. height 1080 with a 1920 x 1080 image gives 1920; a
                                        // resize is requested only if that differs from the
                                        // current width.
                                        int newWidth = surfaceHeight * imageParams.width / imageParams.height;
                                        if (newWidth != surfaceWidth) {
                                            requestResize(newWidth, imageParams);
                                        }
                                        break;
                                    case 2:
                                        // Mirror case: keeps the surface width and derives the
                                        // height.
                                        int newHeight = surfaceWidth * imageParams.height / imageParams.width;
                                        if (newHeight != surfaceHeight) {
                                            requestResize(newHeight, imageParams);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            }

            // Starts as the readiness code, so after any non-zero result the block below only
            // fills the background.
            long renderResult = imageResult;
            Canvas c = null;
            try {
                c = holder.lockCanvas();
                // lockCanvas returns null when the surface is unavailable; continue skips drawing,
                // and the finally block then has nothing to post.
                if (c == null) {
                    continue;
                }
                synchronized (holder) {
                    if (imageResult == 0) {
                        renderResult = IpCameraRecorderApp.renderBitmap(this.cameraId, frame, renderTime, streamId);
                    }

                    // renderBitmap signals success with zero or a negative value whose negation
                    // becomes renderTime; a positive value counts as failure.
                    if (renderResult <= 0) {
                        renderTime = -renderResult;
                        c.drawBitmap(frame, sourceRect, surfaceRect, null);
                    } else {
                        // Something is wrong. so just fill the background.
                        c.drawRect(surfaceRect, backgroundPaint);
                    }
                }
            } finally {
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                }
            }

            /*
             * When nothing was rendered, wait longer before the next try
             */
            if (renderResult > 0) {
                pause(100);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /**
     * The argument is stored in requestedSize, so the same value is posted once per surface. The
     * message carries the image size and camera id, not the computed dimension.
     */
    public final void requestResize(int newSize, ImageParams imageParams) {
        // Request layout change if useful
        if (requestedSize == null || requestedSize != newSize) {
            // requestedSize != newSize unboxes the Integer, so values are compared rather than
            // references.
            IpCameraRecorderApp.log(Log.DEBUG, "CameraSurfaceView", "resize: " + surfaceWidth + " x " + surfaceHeight + " -> " + newSize);
            // Request resize.
            Bundle data = new Bundle();
            data.putInt("width", imageParams.width);
            data.putInt("height", imageParams.height);
            data.putInt("cameraId", cameraId);

            // Post request to main thread.
            android.os.Message m = android.os.Message.obtain();
            m.what = messageWhat;
            m.setData(data);
            // run checks handler for null before calling this method.
            handler.sendMessage(m);

            // Recorded only after sending, so a repeated size posts nothing until surfaceChanged
            // clears it.
            requestedSize = newSize;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        IpCameraRecorderApp.log(Log.DEBUG, "CameraSurfaceView", instanceCount + " -> surfaceChanged: " + width + " x " + height);

        // Stop the previous render thread.
        stopRendering();

        // The old thread has been joined before these fields change, so it never sees a mix of old
        // and new sizes.
        surfaceWidth = width;
        surfaceHeight = height;
        surfaceRect = new Rect(0, 0, surfaceWidth, surfaceHeight);

        // Cleared so the new surface can request a resize again, even for a size already
        // requested.
        requestedSize = null;

        // Draw something onto the canvas immediately, so that it doesn't look like it froze.
        Canvas c = holder.lockCanvas();
        if (c == null) {
            IpCameraRecorderApp.log(Log.ERROR, "CameraSurfaceView", "Cannot draw onto the canvas as it's null");
        } else {
            c.drawRect(surfaceRect, backgroundPaint);
            holder.unlockCanvasAndPost(c);
        }

        // The new thread's first queries carry no earlier render time.
        renderTime = -1;
        // Set before start so the new thread's loop runs.
        running = true;
        renderThread = new Thread(this);
        renderThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        stopRendering();
    }

    public final void stopRendering() {
        if (running) {
            // End the rendering thread
            boolean retry = true;
            // Clearing running ends the run loop and any pause within about 10 ms.
            running = false;
            // The join is retried after an interruption, so the caller blocks until the thread has
            // finished.
            while (retry) {
                try {
                    renderThread.join();
                    retry = false;
                } catch (InterruptedException e) {
                    IpCameraRecorderApp.log(Log.DEBUG, "CameraSurfaceView", "surfaceDestroyed exception: " + e.getMessage());
                }
            }
        }

    }
}
