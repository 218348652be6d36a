package app.ui;

import com.talvovio.ipcamerarecorder.DiscoveredCameraListActivity;

public class ScanTimeoutCallback implements DiscoveredCameraListActivity.SearchStopper {

    public final DiscoveredCameraListActivity activity;

    public ScanTimeoutCallback(DiscoveredCameraListActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs when the discovery search times out. It hides the searching frame and sets searchStopped,
     * which makes later scan results be ignored.
     */
    @Override
    public void stop() {
        activity.hideSearchingFrame();
        activity.viewModel.searchStopped = true;
    }
}
