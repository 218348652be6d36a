/*
 * Shows an event list with two kinds of row: day headers (view type 1, DateItem) and recordings
 * (view type 2, RecordingItem), each type taken from the item's getItemType. onBindViewHolder
 * passes the item, itemListener and host to the holder's bind, and both holders cast those objects
 * to EventListActivity, so the adapter works only inside that activity. A recording row shows its
 * thumbnail, or a progress bar plus a queued thumbnail request, and a tap on it finishes the
 * activity with the event time as its result. A header's expand button first asks the activity for
 * that day's archive, and afterwards splices the day's rows in or out of the view model's items.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvovio.ipcamerarecorder.EventListActivity;
import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;
import com.talvovio.ipcamerarecorder.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import app.core.date.util.DateUtils;

public class EventListAdapter extends RecyclerView.Adapter {

    /**
     * Declares no methods; the holders cast the object passed as this listener to
     * EventListActivity.
     */
    public interface EventSelectionListener {
    }

    /**
     * Declares no methods; the recording holder casts the host to EventListActivity to reach its
     * view model.
     */
    public interface EventListHost {
    }

    public List<ListItem> items;
    public final EventSelectionListener itemListener;
    public final EventListHost host;

    /**
     * Chooses the large or normal layout for recording rows in onCreateViewHolder; header rows are
     * not affected.
     */
    public boolean largeItems = false;

    /**
     * bind receives the listener and host on each call rather than storing them.
     */
    public abstract class EventBaseViewHolder extends RecyclerView.ViewHolder {
        public EventBaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void bind(final ListItem item, final EventSelectionListener listener, final EventListHost host);
    }

    public class EventItemViewHolder extends EventBaseViewHolder {
        public final TextView timeText;
        public final TextView eventText;
        public final TextView durationText;
        public final TextView cameraNameText;
        public final ImageView thumbnailImage;
        public final ProgressBar progressBar;

        public EventItemViewHolder(@NonNull View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.timeTextView);
            eventText = itemView.findViewById(R.id.eventTextView);
            durationText = itemView.findViewById(R.id.durationTextView);
            cameraNameText = itemView.findViewById(R.id.cameraNameTextView);
            thumbnailImage = itemView.findViewById(R.id.thumbnailImageView);
            progressBar = itemView.findViewById(R.id.waitingProgressBar);
        }

        @Override
        public void bind(final ListItem item, final EventSelectionListener listener, final EventListHost host) {
            // The cast holds because only view type 2 creates this holder, and RecordingItem
            // reports type 2.
            final RecordingItem recordingItem = (RecordingItem)item;
            timeText.setText(DateUtils.formatTime(new Date(recordingItem.recording.eventTime)));
            String eventTypeText;
            // An eventTime of 0 labels the row as a recording, and any other time labels it as
            // motion detected.
            if (recordingItem.recording.eventTime == 0) {
                eventTypeText = eventText.getContext().getString(R.string.event_type_recording);
            } else {
                eventTypeText = eventText.getContext().getString(R.string.event_type_motion_detected);
            }
            eventText.setText(eventTypeText);
            cameraNameText.setText(recordingItem.cameraName);
            SimpleDateFormat durationFormat;
            // Durations under one hour (3,600,000 ms) start with minutes; for example, 75,300 ms
            // prints as 1:15.300 and 3,723,000 ms as 1:02:03.0.
            if (recordingItem.durationMs < 3600000) {
                durationFormat = new SimpleDateFormat("m:ss.S");
            } else {
                durationFormat = new SimpleDateFormat("H:mm:ss.S");
            }
            // UTC keeps the device's zone offset out, so the Date built from durationMs formats as
            // elapsed time.
            durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            durationText.setText(durationFormat.format(new Date(recordingItem.durationMs)));
            // Without a thumbnail the row shows progress and queues a ThumbnailRequest keyed by camera index
            // and event time. Each such bind queues another request, and host must be an
            // EventListActivity.
            if (recordingItem.thumbnail != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(recordingItem.thumbnail,
                        0, recordingItem.thumbnail.length);
                thumbnailImage.setImageBitmap(bitmap);
                thumbnailImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                // INVISIBLE keeps the thumbnail's space, so the row does not change size when the
                // image arrives.
                thumbnailImage.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                ((EventListActivity)host).eventViewModel.pendingRequests.add(
                        new ThumbnailRequest(recordingItem.cameraIndex, recordingItem.recording.eventTime));
            }
            // The click listener is replaced on each bind, so it always holds the item last bound
            // to this row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Return the selected event position to the caller
                    Activity activity = (EventListActivity)listener;
                    IpCameraRecorderApp.log(Log.DEBUG, "EventListActivity", "onEventItemClick: " + DateUtils.formatDateTime(recordingItem.recording.eventTime));
                    Bundle bundle = new Bundle();
                    // The caller reads the event time from the result extras under the key
                    // positionMs.
                    bundle.putLong("positionMs", recordingItem.recording.eventTime);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    // The result is set before finish so that it is delivered to the activity that
                    // started this one.
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            });
        }
    }

    public class DateHeaderViewHolder extends EventBaseViewHolder {
        public final TextView dateText;
        public final ImageButton expandButton;

        public DateHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.dateTextView);
            expandButton = itemView.findViewById(R.id.expandImageButton);
        }

        @Override
        public void bind(final ListItem item, final EventSelectionListener listener, final EventListHost host) {
            final DateItem dateItem = (DateItem)item;
            dateText.setText(DateUtils.formatDate(dateItem.date));
            // The icon follows selected, which the press below changes; notifyDataSetChanged at
            // the end rebinds the header so the icon updates.
            expandButton.setImageResource(dateItem.selected ? R.drawable.ic_action_expand_less : R.drawable.ic_action_expand_more);
            expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventListActivity activity = ((EventListActivity)listener);
                    // The first press only marks the day expanded and selected and requests the
                    // archive from the start to the end of that day; no rows are inserted here.
                    if (dateItem.expanded == false) {
                        dateItem.expanded = true;
                        dateItem.selected = true;
                        activity.requestArchive(DateUtils.startOfDay(dateItem.date).getTime(), DateUtils.endOfDay(dateItem.date).getTime(), false);
                    } else {
                        // Later toggles insert or remove the day's rows locally. bucket.startIndex
                        // is the day's start index in vm.items. Buckets for earlier days come later
                        // in the list and shift by the row count. E.g. collapsing 3 rows at index
                        // 5 moves a bucket at 12 to 9.
                        dateItem.selected = ! dateItem.selected;
                        // The layout state is saved before the list changes and restored
                        // afterwards, so the scroll position survives the insert or removal.
                        RecyclerView.LayoutManager lm = activity.eventListView.getLayoutManager();
                        Parcelable savedRecyclerLayoutState = lm.onSaveInstanceState();
                        EventListViewModel vm = activity.eventViewModel;
                        Date date = DateUtils.startOfDay(dateItem.date);
                        boolean selection = dateItem.selected;
                        int sign = 1;
                        // Buckets are keyed by the day's start in milliseconds, and one must exist
                        // for this key or the next lines throw NullPointerException.
                        EntryBucket bucket = vm.bucketsByDay.get(date.getTime());
                        int count;
                        if (selection) {
                            // Expanding inserts the day's event rows at its start index;
                            // collapsing clears the same range through a subList view, which
                            // removes the rows from vm.items in place.
                            vm.items.addAll(bucket.startIndex, bucket.events);
                            count = bucket.events.size();
                            sign = 1;
                        } else {
                            vm.items.subList(bucket.startIndex, bucket.startIndex + bucket.events.size()).clear();
                            count = bucket.events.size();
                            sign = -1;
                        }
                        for (Map.Entry<Long, EntryBucket> entry: vm.bucketsByDay.entrySet()) {
                            if (entry.getKey() < date.getTime()) {
                                entry.getValue().startIndex = entry.getValue().startIndex + sign * count;
                            }
                        }
                        lm.onRestoreInstanceState(savedRecyclerLayoutState);
                    }
                    // Runs for both branches, so the first press also rebinds the list with the
                    // header's new icon.
                    activity.eventAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * The item list is held as given, not copied.
     */
    public EventListAdapter(List<ListItem> items, boolean largeItems, EventSelectionListener itemListener, EventListHost host) {
        this.items = items;
        this.largeItems = largeItems;
        this.itemListener = itemListener;
        this.host = host;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ListItem item = items.get(position);
        ((EventBaseViewHolder)holder).bind(item, itemListener, host);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        EventBaseViewHolder holder = null;
        // Type 1 inflates the date header layout, and type 2 inflates an event layout chosen by
        // largeItems.
        switch (viewType) {
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_date_item, parent, false);
                holder = new DateHeaderViewHolder(v);
                break;
            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(largeItems ?
                        R.layout.event_list_event_item_large : R.layout.event_list_event_item, parent, false);
                holder = new EventItemViewHolder(v);
                break;
        }
        return holder;
    }
}
