/*
 * Holds a camera group's id, name and column count.
 */
package com.talvovio.ipcamerarecorder;

public class Group {

    public int groupId;

    public String name;

    public int columnCount;
}
