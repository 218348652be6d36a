/*
 * Plain holder pairing an image's bytes with an integer status.
 */
package com.talvovio.ipcamerarecorder;

public class Thumbnail {
  public byte[] image;
  public int status;
}
