/*
 * Plain holder for web API status flags and counters, read through currentWebApiStatus(). Its
 * signedIn and localRecording flags decide which sign-in and archive options the activities show.
 */
package com.talvovio.ipcamerarecorder;

public class WebApiMobileStatus {
  public boolean signedIn;
  public boolean signedOut;
  public boolean connectionLost;
  public boolean localRecording;
  public boolean premium;
  public boolean configStructChanged;
  public boolean configFieldChange;
  public boolean backgroundProgress;
  public int foregroundOperation;
  public int foregroundErrorCode;
  public int foregroundHttpCode;
  public int cpuUsage;
  public int memoryUsageMB;
  public int oAuthProvider;
}
