package app.ui;

import androidx.lifecycle.ViewModel;

public class VideoSizeViewModel extends ViewModel {

    /**
     * Defaults are zoom 1 at 1280x720 with controls shown; as a ViewModel they survive
     * configuration changes.
     */
    public int zoom = 1;
    public int width = 1280;
    public int height = 720;
    public boolean hideControls = false;
}
