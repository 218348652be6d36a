/*
 * Shared scan state: a busy flag, the current view and a scanner.
 */
package app.ui;

public class LoginQrState {
	public boolean busy = false;
	public LoginQrView view;
	public f.c.c.b.a.b scanner;
}
