/*
 * Reports sign-in success or failure, each tagged with an int sign type.
 */
package app.ui;

public interface SignInCallback {
    public void onSignInSuccess( String userName, String passwd, int signType );
    public void onSignInError(boolean exception, String message, int signType);
}
