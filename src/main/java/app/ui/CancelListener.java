/*
 * Single-method callback with no arguments, invoked to signal a cancel.
 */
package app.ui;

public interface CancelListener {
    void onCancel();
}
