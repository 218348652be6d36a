package app.ui;

import java.util.Date;

/**
 * Receives timeline changes of time and date, and the clicks of its playback and event buttons.
 */
public interface TimelineListener {

    void onTimeChanged(long time);

    void onDateChanged(Date date);

    void onPlayPause(boolean playing);

    void onNextEvent();

    void onEventList();

    void onRewind();

    void onFastForward();

    void onPreviousEvent();
}
