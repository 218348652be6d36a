/*
 * Plain holder of recording settings: an enable flag, quality, fps and whether notifications are
 * sent.
 */
package com.talvovio.ipcamerarecorder;

public class RecordingConfig {
    public boolean enable;
    public int quality;
    public int fps;
    public boolean sendNotifications;
}
