package app.ui;

/**
 * Receives the web API sign-in state from IpCameraRecorderApp's status poll: a change of the
 * signed-in / signed-out flags, and the end of a foreground web operation (login, register, ...).
 */
public interface SignStateListener {
    void onSignedChanged(boolean signedIn, boolean signedOut);

    void onForegroundTaskFinished();
}
