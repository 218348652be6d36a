/*
 * Plain data holder for one message: content, type, sender, status, time and attachment flag.
 */
package com.talvovio.ipcamerarecorder;

public class Message {

    public boolean attachment;
    public String content;
    public int messageType;
    public int sender;
    public int status;
    public long time;
}
