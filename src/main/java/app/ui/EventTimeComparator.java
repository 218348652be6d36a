/*
 * Orders RecordingItem objects by recording.eventTime, latest first, because b is compared before
 * a; other element types fail the cast, and the constructor ignores its view model.
 */
package app.ui;

import java.util.Comparator;

public class EventTimeComparator implements Comparator {

    public EventTimeComparator(EventListViewModel viewModel) {
    }

    @Override
    public int compare(Object a, Object b) {
        RecordingItem ca = (RecordingItem) a;
        RecordingItem cb = (RecordingItem) b;
        return Long.compare(cb.recording.eventTime, ca.recording.eventTime);
    }
}
