/*
 * Plain holder for app-wide state; WelcomeActivity reads firstRun to choose its next screen.
 */
package com.talvovio.ipcamerarecorder;

public class SystemState {
  public int lastAppBuild;
  public int appState;
  public String pairingDeviceName;
  public String pairingDeviceUserEmail;
  public String pairingDeviceUserPassword;
  public int pairingDeviceGuiState;
  public boolean firstRun;
}
