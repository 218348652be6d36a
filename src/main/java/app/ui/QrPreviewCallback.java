/*
 * Feeds camera preview frames to the login screen's QR scanner, one at a time. A frame is
 * processed only when activity.scanInProgress is false and the scanner state's busy flag is clear;
 * this method sets busy but never clears it, and passes the state to both scan listeners. Each
 * processed frame is wrapped as a 640x480 NV21 image, a detector is fetched under a lock on
 * p6.class, an image-construction event is reported at most every 30 seconds, and the scan is
 * started. Every buffer, processed or skipped, is returned to the camera.
 */
package app.ui;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;

import com.talvovio.ipcamerarecorder.LoginQRCodeActivity;

import f.c.a.c.i.l.d6;
import f.c.a.c.i.l.e4;
import f.c.a.c.i.l.f6;
import f.c.a.c.i.l.g6;
import f.c.a.c.i.l.h4;
import f.c.a.c.i.l.i4;
import f.c.a.c.i.l.j4;
import f.c.a.c.i.l.n4;
import f.c.a.c.i.l.o4;
import f.c.a.c.i.l.o6;
import f.c.a.c.i.l.p6;
import f.c.a.c.i.l.y5;

import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class QrPreviewCallback implements Camera.PreviewCallback {
    public final LoginQRCodeActivity loginActivity;
    public QrPreviewCallback(LoginQRCodeActivity activity) {
        loginActivity = activity;
    }
    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        LoginQRCodeActivity activity = loginActivity;
        if (!activity.scanInProgress)
        {
            LoginQrState state = activity.qrScanner;
            if (!state.busy)
            {
                // Set before any work so frames arriving while this scan runs are skipped.
                state.busy = true;
                long starttime = SystemClock.elapsedRealtime();

                Objects.requireNonNull(data, "null reference");

                ByteBuffer dataBuffer = ByteBuffer.wrap(data);
                // Size and rotation are fixed here rather than read from the camera, so the
                // preview must deliver 640x480 frames.
                int width = 640;
                int height = 480;
                int rotation = 0;
                // ImageFormat.NV21 matches the NV21 format logged below; one such frame is
                // 640*480*3/2 = 460800 bytes.
                int format = ImageFormat.NV21;
                f.c.c.b.b.a_2 frame = new f.c.c.b.b.a_2(
                        dataBuffer,
                        width,
                        height,
                        rotation,
                        format);
                int size = data.length;
                String label = "vision-common";
                f6 detector;
                // The inner synchronized block on the same class re-enters the lock this thread
                // already holds.
                synchronized (p6.class) {
                    Boolean enableFirelog = Boolean.TRUE;
                    f.c.a.a.d_2 priority = f.c.a.a.d_2.VERY_LOW;
                    Objects.requireNonNull(priority, "Null firelogEventPriority");
                    Integer eventType = 0;
                    Boolean enableClearcut = p6.b.contains(label);
                    String missing = "";
                    if (enableClearcut == null) {
                        missing = "".concat(" enableClearcut");
                    }
                    if (enableFirelog == null) {
                        missing = String.valueOf(missing).concat(" enableFirelog");
                    }
                    if (eventType == null) {
                        missing = String.valueOf(missing).concat(" firelogEventType");
                    }
                    if (!missing.isEmpty()) {
                        String message = missing.length() != 0 ? "Missing required properties:".concat(missing)
                                : new String("Missing required properties:");
                        throw new IllegalStateException(message);
                    }
                    y5 options = new y5(label, enableClearcut, true, priority, eventType);
                    synchronized (p6.class) {
                        // Created once and kept in p6.a, so later frames reuse it.
                        if (p6.a == null) {
                            p6.a = new o6();
                        }
                        detector = (f6) p6.a.b(options);
                    }
                }
                // Covers wrapping the buffer and fetching the detector.
                long initializationTimeMillis = SystemClock.elapsedRealtime() - starttime;
                n4 event = n4.INPUT_IMAGE_CONSTRUCTION;
                // Report the image construction at most once every 30 seconds
                long now = SystemClock.elapsedRealtime();
                // With the last report at 100000 ms, a frame at 125000 ms is skipped because 25000
                // is not over 30000, and one at 130001 ms is reported.
                if (detector.h.get(event) == null || now - detector.h.get(event).longValue() > TimeUnit.SECONDS.toMillis(30L)) {
                    detector.h.put(event, now);
                    h4 imageInfo = new h4();
                    imageInfo.c = e4.NV21;
                    imageInfo.b = i4.BYTEARRAY;
                    // Masking clears the sign bit so each field is non-negative; a 460800-byte
                    // frame passes unchanged.
                    imageInfo.d = size & 0x7fffffff;
                    imageInfo.f = height & 0x7fffffff;
                    imageInfo.e = width & 0x7fffffff;
                    imageInfo.a = initializationTimeMillis & 0x7fffffffffffffffL;
                    imageInfo.g = rotation & 0x7fffffff;
                    j4 imageDetails = new j4(imageInfo);
                    o4 eventData = new o4();
                    eventData.c = imageDetails;
                    g6 logEvent = new g6(eventData);
                    f.c.c.a.c.q.INSTANCE.execute(new d6(detector, logEvent, event));
                }
                state.scanner.B(frame).f(new LoginQrScanHandler(state)).d(new QrCodeFailureListener(state));
            }
        }
        // This sits outside both checks: with callback buffers the camera only fills buffers it
        // has been given, so returning each one here keeps previews coming.
        loginActivity.camera.addCallbackBuffer(data);
    }
}
