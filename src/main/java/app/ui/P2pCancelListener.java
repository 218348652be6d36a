/*
 * Ends a P2P camera search. It marks the view model's search as stopped, drops every pending
 * callback and message on discoverHandler so nothing queued there runs, hides the searching frame,
 * and then tells the view model's cancel listener.
 */
package app.ui;

import android.util.Log;

import com.talvovio.ipcamerarecorder.DiscoveredCameraListActivity;
import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;

public final class P2pCancelListener implements DiscoveredCameraListActivity.SearchStopper {
	public final DiscoveredCameraListActivity activity;

	public P2pCancelListener(DiscoveredCameraListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void stop() {
		IpCameraRecorderApp.log(Log.DEBUG, "DiscoveredCameraListAct", "cancelP2pCamera");
		activity.viewModel.searchStopped = true;
		activity.discoverHandler.removeCallbacksAndMessages(null);
		activity.hideSearchingFrame();
		activity.viewModel.cancelListener.onCancel();
	}
}
