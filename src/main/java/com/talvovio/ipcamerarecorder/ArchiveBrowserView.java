/*
 * Builds the archive browsing bar: it inflates its layout into itself, connects the date and time
 * fields and the playback, seek, event and expand buttons to listener objects, and forwards
 * position, day and view range to the embedded ArchiveView. It keeps the earliest and latest
 * recording starts seen across cameras in beginTime and endTime. Together with the current
 * position, these decide whether the previous and next event buttons are enabled. The listener
 * objects receive this view and act through its public fields and methods.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.core.date.util.DateUtils;
import app.ui.RecordingBatch;
import app.ui.TimelineListener;
import app.ui.ArchiveToggleListener;
import app.ui.ArchiveBrowserCallback;
import app.ui.ArchiveDateClickListener;
import app.ui.ArchiveTimeClickListener;
import app.ui.ArchivePlayPauseClickListener;
import app.ui.ArchiveFastForwardClickListener;
import app.ui.ArchiveRewindClickListener;
import app.ui.TintedImageButton;
import app.ui.NextEventClickListener;
import app.ui.PreviousEventClickListener;
import app.ui.EventListClickListener;

import java.util.Date;

public class ArchiveBrowserView extends LinearLayout {
    public ArchiveView archiveView;
    public ImageButton playButton;
    public ImageButton nextButton;
    public ImageButton previousButton;
    public ImageButton nextEventButton;
    public ImageButton previousEventButton;
    public ImageButton eventListButton;
    public ImageButton expandButton;
    public EditText dateEditText;
    public EditText timeEditText;
    public TintedImageButton previousEventIcon;
    public TintedImageButton nextEventIcon;
    public TimelineListener timelineListener;
    /**
     * Earliest and latest recording start seen so far, in the same units as Recording.start and
     * positions; 0 means none yet.
     */
    public long beginTime;
    public long endTime;

    public boolean playing = false;
    public boolean expanded = true;
    public int expandedHeight;

    public ArchiveBrowserView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public final void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.archive_browser, this, true);

        archiveView = findViewById(R.id.archiveView);
        archiveView.listener = new ArchiveBrowserCallback(this);

        dateEditText = findViewById(R.id.dateEditText);
        timeEditText = findViewById(R.id.timeEditText);

        // The date and time fields start at the current moment until a position is set.
        dateEditText.setText(DateUtils.formatDate(new Date()));
        dateEditText.setOnClickListener(new ArchiveDateClickListener(this, context));

        timeEditText.setText(DateUtils.formatTime(new Date()));
        timeEditText.setOnClickListener(new ArchiveTimeClickListener(this, context));

        playButton = findViewById(R.id.playImageButton);
        nextButton = findViewById(R.id.nextImageButton);
        previousButton = findViewById(R.id.previousImageButton);
        nextEventButton = findViewById(R.id.nextEventImageButton);
        previousEventButton = findViewById(R.id.previousEventImageButton);
        eventListButton = findViewById(R.id.eventListImageButton);
        expandButton = findViewById(R.id.expandImageButton);

        // Wrap the event buttons so updateNavigationButtons can switch how enabled they look.
        previousEventIcon = new TintedImageButton(getContext(), previousEventButton, R.drawable.ic_action_skip_previous);
        nextEventIcon = new TintedImageButton(getContext(), nextEventButton, R.drawable.ic_action_skip_next);

        playButton.setOnClickListener(new ArchivePlayPauseClickListener(this));
        nextButton.setOnClickListener(new ArchiveFastForwardClickListener(this));
        previousButton.setOnClickListener(new ArchiveRewindClickListener(this));
        nextEventButton.setOnClickListener(new NextEventClickListener(this));
        previousEventButton.setOnClickListener(new PreviousEventClickListener(this));
        eventListButton.setOnClickListener(new EventListClickListener(this));
        expandButton.setOnClickListener(new ArchiveToggleListener(this));
    }

    public void setRecordings(int cameraId, Recording[] recordings) {
        // Recordings replace those of every batch whose cameraId matches. Layout is redone on
        // the next draw.
        for (RecordingBatch item : archiveView.cameras)
            if (item.cameraId == cameraId)
                item.recordings = recordings;
        archiveView.needsLayout = true;
        archiveView.invalidate();

        // Only widens the bounds: the first element is taken as the earliest and the last as the
        // latest, so recordings are expected in start order. With both bounds at 0, starts from
        // 1000 to 5000 give 1000 and 5000; a later array from 500 to 3000 moves beginTime to 500
        // and leaves endTime at 5000. A null or empty array changes neither the bounds nor the
        // buttons.
        if (recordings != null && recordings.length > 0) {
            if (beginTime == 0 || beginTime > recordings[0].start)
                beginTime = recordings[0].start;
            if (endTime == 0 || endTime < recordings[recordings.length-1].start)
                endTime = recordings[recordings.length-1].start;

            updateNavigationButtons();
        }
    }

    /**
     * Changes only the visible window and redraws; unlike setRecordings it does not flag a
     * relayout.
     */
    public void setViewRange(long viewBegin, long viewEnd) {
        archiveView.viewBegin = viewBegin;
        archiveView.viewEnd = viewEnd;
        archiveView.invalidate();
    }

    public void updateNavigationButtons() {
        long position = archiveView.getPosition();

        // Previous is enabled only once a bound exists and the position is after the earliest
        // start; next likewise only before the latest start.
        previousEventIcon.applyEnabledState(beginTime != 0 && position > beginTime);
        nextEventIcon.applyEnabledState(endTime != 0 && position < endTime);
    }

    public long getPosition() {
        return archiveView.getPosition();
    }

    public long getViewBegin() {
        return archiveView.getViewBegin();
    }

    public long getViewEnd() {
        return archiveView.getViewEnd();
    }

    /**
     * Takes the day as a millisecond timestamp.
     */
    public void setDay(long day) {
        setDay(new Date(day));
    }

    public void setDay(Date day) {
        dateEditText.setText(DateUtils.formatDate(day));
        archiveView.setDay(day);
    }

    /**
     * While playing, the button shows pause, otherwise play.
     */
    public void setPlaying(boolean value) {
        this.playing = value;
        playButton.setImageResource(value ? R.drawable.ic_action_pause : R.drawable.ic_action_play_arrow);
    }

    public void setPosition(long position) {
        // Both fields come from the same timestamp, so moving past midnight also updates the date.
        // The view moves before the buttons refresh because they read the position back from it.
        timeEditText.setText(DateUtils.formatTime(new Date(position)));
        dateEditText.setText(DateUtils.formatDate(new Date(position)));
        archiveView.setPosition(position);
        updateNavigationButtons();
    }
}
