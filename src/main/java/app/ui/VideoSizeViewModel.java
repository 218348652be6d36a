package app.ui;

import androidx.lifecycle.ViewModel;

public class VideoSizeViewModel extends ViewModel {

    /**
     * Defaults are lens 1 (back) at 1280x720, not registering on finish; as a ViewModel they
     * survive configuration changes.
     */
    public int cameraId = 1;
    public int width = 1280;
    public int height = 720;
    public boolean registerOnFinish = false;
}
