/*
 * Empty interface; CameraHelper.cameraController holds an InternalCameraManager through this type.
 */
package app.ui;

public interface CameraController {

}
