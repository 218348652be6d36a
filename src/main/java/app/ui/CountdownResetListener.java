/*
 * Restarts the discovery countdown by setting the activity's discoverTick back to 15, changing no
 * other search state.
 */
package app.ui;

import com.talvovio.ipcamerarecorder.DiscoveredCameraListActivity;

public final class CountdownResetListener implements DiscoveredCameraListActivity.SearchStopper {
	public final DiscoveredCameraListActivity activity;
	
	public CountdownResetListener(DiscoveredCameraListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void stop() {
		activity.discoverTick = 15;	
	}
}
