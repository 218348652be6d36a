package app.ui;

import java.util.Date;

/**
 * Receives timeline changes of time, date, sort order and playback.
 */
public interface TimelineListener {

    void onTimeChanged(long time);

    void onDateChanged(Date date);

    void onFilterChanged(boolean asc);

    void onPlay();

    void onEventList();

    void onRewind();

    void onFastForward();

    void onClear();
}
