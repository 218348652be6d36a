/*
 * Holds an array of messages and an integer status.
 */
package com.talvovio.ipcamerarecorder;

public class Conversation {

    public Message[] messages;

    public int status;
}
