/*
 * Stops the search by calling the activity's cancelSearchP2pCamera, changing no activity fields
 * directly.
 */
package app.ui;

import com.talvovio.ipcamerarecorder.DiscoveredCameraListActivity;

public final class RescanListener implements DiscoveredCameraListActivity.SearchStopper {
	public final DiscoveredCameraListActivity activity;
	
	public RescanListener(DiscoveredCameraListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void stop() {
		activity.cancelSearchP2pCamera();
	}
}
