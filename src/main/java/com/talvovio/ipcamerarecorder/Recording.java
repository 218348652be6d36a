/*
 * Plain holder of one recording's start, stop and event time as long fields.
 */
package com.talvovio.ipcamerarecorder;

public class Recording {

    public long start;
    public long stop;
    public long eventTime;

}
