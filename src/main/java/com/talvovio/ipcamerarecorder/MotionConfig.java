/*
 * Holds motion settings as plain public fields, including a MotionRoi grid.
 */
package com.talvovio.ipcamerarecorder;

public class MotionConfig {
    public boolean enable;
    public int sensitivity;
    public int maintainMs;
    public boolean prebuffer;
    public int prebufferTime;
    public MotionRoi motionRoi;
}
