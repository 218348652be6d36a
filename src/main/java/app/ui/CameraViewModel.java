package app.ui;

import androidx.lifecycle.ViewModel;

/**
 * Screen state held in a ViewModel so it outlives configuration changes. p2pDeviceId starts at
 * 0.
 */
public class CameraViewModel extends ViewModel {
	public int p2pDeviceId = 0;
	public boolean searchStopped;
	public CancelListener cancelListener;
	public String userWifiSsid;
	public String userWifiPassword;
	public String cameraWifiSsid;
}
