package app.ui;

/**
 * Declares no members; implementing it adds no behaviour.
 */
public interface CameraCallback {
}
