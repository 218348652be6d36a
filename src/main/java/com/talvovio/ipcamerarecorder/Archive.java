/*
 * Holds a status code and the recordings of one archive.
 */
package com.talvovio.ipcamerarecorder;

public class Archive {
    public int status;
    public Recording recordings[];
}
