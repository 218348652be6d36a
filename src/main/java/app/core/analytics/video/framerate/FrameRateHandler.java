package app.core.analytics.video.framerate;

/** Frame rate of the session recording, in frames per second. */
public final class FrameRateHandler {
    public static boolean allowFrameRateChange = true;
    public static int frameRate = getDefaultFrameRate();

    private FrameRateHandler() {
    }

    public static int getDefaultFrameRate() {
        return 2;
    }

    public static boolean isFrameRateValid(int frameRate) {
        return frameRate >= 1 && frameRate <= 10;
    }
}
