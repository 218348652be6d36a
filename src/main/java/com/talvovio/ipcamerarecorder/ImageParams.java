/*
 * Holds one camera's frame size, timestamp and fps, along with its motion, connection, upload,
 * recording and error state and its connection details.
 */
package com.talvovio.ipcamerarecorder;

public class ImageParams {
    public boolean viewer;
    public int width, height;
    public long timeStampMs;
    public double fps;

    // állapotjelzők
    public boolean motionEnabled;
    public boolean motionDetected;
    public String rtspUrl;
    public String ipAddress;
    public int port;
    public String hubName;
    public boolean uploading;
    public int receiveStreamRate;
    public int recordStreamRate;
    public int connectionState;
    public boolean frozenImage;
    public int recordingState;
    public boolean waitingImage;

    public int errorCode;
    public String errorReason;
    public String debugStr;

    public boolean connectionDataUpdated;
}
