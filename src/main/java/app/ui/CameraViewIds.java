/*
 * A fixed table of four int view ids, held as a static array.
 */
package app.ui;

public final class CameraViewIds {
	public static final int[] cameraViewIds = {2130968924, 2130968925, 2130968926, 2130968927};
}
