/*
 * An interface with no members; LoginQrScanHandler casts it to LoginQRCodeActivity.
 */
package app.ui;

public interface LoginQrView {
}
