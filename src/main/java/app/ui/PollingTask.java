/*
 * Refreshes the fragment's cameras, then reposts itself, repeating every 200 ms until removed from
 * the handler.
 */
package app.ui;

public class PollingTask implements Runnable {

	public final CameraListFragment owner;

	public  PollingTask(CameraListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.refreshCameras();
		owner.handler.postDelayed(this, 200);	
	}

}
