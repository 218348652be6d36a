/*
 * Shows a day-grouped list of recorded events for one camera, or for every camera when no camera
 * id is passed. Archive data is fetched in two passes through requestArchive: an initial pass over
 * all time that builds one DateItem header per day, then a per-day pass that inserts that day's
 * RecordingItems after its header. requestCameraArchive is polled every 100 ms on loadHandler
 * until each camera reports a final status, while a cancellable progress dialog is shown. The
 * header and event lists and the per-day EntryBucket index live in EventListViewModel, and each
 * LiveData update makes the observer rebuild the adapter.
 */
package com.talvovio.ipcamerarecorder;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.date.util.DateUtils;
import app.ui.ThumbnailLoop;
import app.ui.ListItem;
import app.ui.ItemComparator;
import app.ui.EventTimeComparator;
import app.ui.EventListViewModel;
import app.ui.DateItem;
import app.ui.EntryBucket;
import app.ui.EventListAdapter;
import app.ui.RecordingItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class EventListActivity extends AppCompatActivity
    implements EventListAdapter.EventSelectionListener, EventListAdapter.EventListHost {

    /**
     * Chooses between the two adapter layouts. It is toggled from the menu and passed to each new
     * EventListAdapter.
     */
    public boolean listLayout = false;

    /**
     * Runs the archive polling loop. Cancelling the progress dialog clears it, which stops the
     * polling.
     */
    public final Handler loadHandler = new Handler();
    /**
     * Carries the ThumbnailLoop from onResume; onPause clears it.
     */
    public final Handler resumeHandler = new Handler();

    /**
     * -1 means no camera was given, so thumbnails and archives are requested for every camera in
     * IpCameraRecorderApp.cameras.
     */
    public int cameraId = -1;
    /**
     * Time in ms whose day is loaded and shown first and near which the list scrolls; -1 means no
     * position.
     */
    public long positionMs = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The observer is registered before the extras check, so it is attached even when the
        // activity finishes straight away for lack of extras.
        super.onCreate(savedInstanceState);

        IpCameraRecorderApp.applyLanguage(this);
        setTitle(R.string.event_list_title);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_event_list);

        // view model hozzáadás
        eventViewModel = new ViewModelProvider(this).get(EventListViewModel.class);
        // observer hozzffáadás
        eventViewModel.itemsLiveData.observe(this, eventsObserver);

        Bundle extraData = getIntent().getExtras();
        if (extraData == null) {
            finish();
            return;
        }
        cameraId = extraData.getInt("cameraId", -1);
        positionMs = extraData.getLong("positionMs", -1);

        IpCameraRecorderApp.log(Log.DEBUG, "EventListActivity", "Camera ID: " + cameraId + ", position: " + positionMs + " - " + DateUtils.formatTime(positionMs));
        // ha a view model még nincs betöltve, akkor firssíteni a listát
        boolean firstTime = !eventViewModel.loaded;
        eventViewModel.loaded = true;
        if (firstTime) {
            // lekérdezés
            requestArchive(0, new Date().getTime(), true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_event_list, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_layout_list:
                // Setting the same adapter again makes the RecyclerView rebind every row with the
                // new largeItems value. The layout manager state is saved before and restored
                // after, so the scroll position is kept.
                listLayout = !listLayout;
                eventAdapter.largeItems = listLayout;
                Parcelable recyclerViewState;
                recyclerViewState = eventListView.getLayoutManager().onSaveInstanceState();
                eventListView.setAdapter(eventAdapter);
                eventListView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                item.setIcon(listLayout ? R.drawable.ic_action_list : R.drawable.ic_action_calendar_view_day);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing every callback and message on resumeHandler stops anything posted to it,
        // including a ThumbnailLoop still waiting for its 100 ms delay.
        resumeHandler.removeCallbacksAndMessages(null);
        refreshThumbnails();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeHandler.postDelayed(new ThumbnailLoop(this), 100);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Requests a thumbnail, with a second argument of 0, for the single selected camera, or for
     * each known camera when cameraId is -1.
     */
    public final void refreshThumbnails() {
        if (cameraId != -1) {
            IpCameraRecorderApp.getThumbnail(cameraId, 0);
        } else {
            for (IpCamera camera : IpCameraRecorderApp.cameras) {
                IpCameraRecorderApp.getThumbnail(camera.cameraId, 0);
            }
        }
    }

    public EventListViewModel eventViewModel;

    public RecyclerView eventListView;
    public EventListAdapter eventAdapter;

    /**
     * Times are in ms. With initial true the range covers all time and only day headers are built;
     * with initial false startTime must be a bucketsByDay key, meaning the start of a day, and
     * that day's events are loaded.
     */
    public final void requestArchive(long startTime, long endTime, boolean initial) {
        IpCameraRecorderApp.log(Log.DEBUG, "EventListActivity", "requestArchive: " + startTime + " - " + endTime + " - " + initial);

        List<Integer> cameraIds = new ArrayList<>();
        if (cameraId != -1) {
            cameraIds.add(cameraId);
        } else {
            for (IpCamera camera : IpCameraRecorderApp.cameras) {
                cameraIds.add(camera.cameraId);
            }
        }
        // With no cameras to query, no dialog is shown and no polling starts, so an initial load
        // leaves the list empty.
        if (cameraIds.isEmpty()) {
            return;
        }

        IpCameraRecorderApp.showProgressDialog(this, "", true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                loadHandler.removeCallbacksAndMessages(null);
                // Cancelling the first load closes the screen. Cancelling a day load only
                // collapses and deselects that day's header, because the header sits at startIndex
                // - 1.
                if (initial) {
                    finish();
                } else {
                    EntryBucket bucket = eventViewModel.bucketsByDay.get(startTime);
                    if (bucket != null) {
                        // the day header stands right before the day's events
                        DateItem dayItem = (DateItem) eventViewModel.items.get(bucket.startIndex - 1);
                        dayItem.selected = false;
                        dayItem.expanded = false;
                    }
                    eventAdapter.notifyDataSetChanged();
                }
            }
        });
        // Each pass asks every camera still pending. A camera that returns true is removed from
        // the list; the rest are asked again 100 ms later by reposting this same Runnable.
        loadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ListIterator<Integer> iterator = cameraIds.listIterator();
                while (iterator.hasNext()) {
                    boolean finished = requestCameraArchive(iterator.next(), startTime, endTime, initial);
                    if (finished) {
                        iterator.remove();
                    }
                }
                if (cameraIds.isEmpty()) {
                    IpCameraRecorderApp.dismissProgressDialog();
                    if (initial) {
                        // After the day headers load, a second pass loads the events of
                        // positionMs's day, but only if a header for that day exists.
                        if (eventViewModel.bucketsByDay.get(DateUtils.startOfDay(new Date(positionMs)).getTime()) != null) {
                            requestArchive(DateUtils.startOfDay(new Date(positionMs)).getTime(), DateUtils.endOfDay(new Date(positionMs)).getTime(), false);
                        }
                    } else {
                        // Once the day load for the starting position is done, the position is
                        // cleared to -1. Later day loads then scroll to that day's last event,
                        // because every eventTime is >= -1.
                        positionMs = -1;
                    }
                } else {
                    loadHandler.postDelayed(this, 100);
                }
            }
        }, 0);
    }

    // visszatérés value: ha true, akkor a kamera már nincs hozzáadva a kérések listájához ismét
    private boolean requestCameraArchive(int cameraId, long startTime, long endTime, boolean initial) {
        // Returns false only for status 1, so only that camera stays in the polling list.
        IpCameraRecorderApp.log(Log.DEBUG, "EventListActivity", "requestCameraArchive: " + cameraId + ": " + startTime + " - " + endTime + " - " + initial);
        boolean result = false;
        Archive data = IpCameraRecorderApp.getArchiveSet(cameraId, startTime, endTime, initial);
        switch (data.status) {
            case 0:
                // A final status with no recordings still counts as finished, and the list is left
                // unchanged.
                if (data.recordings.length > 0) {
                    if (initial) {
                        // one header per day that has recordings
                        Date positionDay = DateUtils.startOfDay(new Date(positionMs));
                        for (Recording recording : data.recordings) {
                            Date day = DateUtils.startOfDay(new Date(recording.start));
                            long dayTime = day.getTime();
                            // Several recordings on one day add only one header. bucketsByDay keys
                            // are the day's start in ms.
                            if (!eventViewModel.bucketsByDay.containsKey(dayTime)) {
                                eventViewModel.bucketsByDay.put(dayTime, new EntryBucket());
                                // The second argument is true only for the header of positionMs's
                                // day.
                                eventViewModel.items.add(new DateItem(day, dayTime == positionDay.getTime()));
                                // Each new header publishes the list. LiveData calls the observer
                                // on every setValue, so the adapter is rebuilt once per new day.
                                eventViewModel.itemsLiveData.setValue(eventViewModel.items);
                            }
                        }
                        // Once the list is sorted, each header's index is written into its bucket.
                        // The cast requires the list to hold only DateItems at this point, which
                        // is the case on the initial pass before any events are added.
                        Collections.sort(eventViewModel.items, new ItemComparator(eventViewModel));
                        // a day's events start right after its header
                        for (int index = 0; index < eventViewModel.items.size(); index++) {
                            DateItem dateItem = (DateItem) eventViewModel.items.get(index);
                            eventViewModel.bucketsByDay.get(dateItem.date.getTime()).startIndex = index + 1;
                        }
                    } else {
                        // Cleared first, so a failed or empty day load leaves no earlier scroll
                        // target in place.
                        eventViewModel.itemToScroll = -1;
                        String cameraName = IpCameraRecorderApp.findCameraById(cameraId)
                            .getCameraName(IpCameraRecorderApp.getAppContext());
                        EntryBucket bucket = eventViewModel.bucketsByDay.get(startTime);
                        if (bucket != null) {
                            int oldCount = bucket.events.size();
                            for (Recording recording : data.recordings) {
                                // Recordings with an eventTime of 0 or below are skipped. The
                                // duration is passed as stop - start.
                                if (recording.eventTime > 0) {
                                    bucket.events.add(new RecordingItem(recording, recording.stop - recording.start, cameraId, cameraName));
                                }
                            }
                            Collections.sort(bucket.events, new EventTimeComparator(eventViewModel));
                            int addedCount = bucket.events.size() - oldCount;
                            // replace the day's old events in the list with the sorted ones
                            eventViewModel.items.subList(bucket.startIndex, oldCount + bucket.startIndex).clear();
                            eventViewModel.items.addAll(bucket.startIndex, bucket.events);
                            // scroll to the last event that is not before the requested position
                            for (int index = bucket.startIndex;
                                 index < bucket.startIndex + bucket.events.size()
                                     && ((RecordingItem) eventViewModel.items.get(index)).recording.eventTime >= positionMs;
                                 index++) {
                                eventViewModel.itemToScroll = index;
                            }
                            // shift the start positions of the earlier days
                            for (Map.Entry<Long, EntryBucket> entry : eventViewModel.bucketsByDay.entrySet()) {
                                if (entry.getKey() < startTime) {
                                    entry.getValue().startIndex += addedCount;
                                }
                            }
                            eventViewModel.itemsLiveData.setValue(eventViewModel.items);
                        } else {
                            IpCameraRecorderApp.log(Log.ERROR, "EventListViewModel", "addEvents: day does not exists in map: " + startTime + " - " + DateUtils.formatTime(startTime));
                        }
                    }
                }
                result = true;
                break;
            // The data is not ready yet, so the camera stays pending and is asked again on the
            // next poll.
            case 1:
                break;
            // The camera is treated as finished with no data added, and the dialog is dismissed
            // even if other cameras are still pending.
            case 2:
                IpCameraRecorderApp.dismissProgressDialog();
                result = true;
                break;
            default:
                IpCameraRecorderApp.log(Log.ERROR, "EventListActivity", "Unknown getArchiveSet status: " + data.status);
                result = true;
        }
        return result;
    }

    /**
     * Every change builds a new adapter and sets it on the RecyclerView. A pending itemToScroll is
     * applied once and then reset to -1, so later rebuilds do not scroll again.
     */
    public Observer<List<ListItem>> eventsObserver = new Observer<List<ListItem>>() {
        @Override
        public void onChanged(List<ListItem> items) {
            IpCameraRecorderApp.log(Log.DEBUG, "EventListActivity", "Observer:onChanged: " + items.size() + ". itemToScroll: " + eventViewModel.itemToScroll);
            eventAdapter = new EventListAdapter(
                items, listLayout, EventListActivity.this, EventListActivity.this);

            eventListView = findViewById(R.id.eventListView);
            eventListView.setLayoutManager(new LinearLayoutManager(EventListActivity.this));
            eventListView.setItemAnimator(new DefaultItemAnimator());
            eventListView.setAdapter(eventAdapter);
            int itemToScroll = eventViewModel.itemToScroll;
            if (itemToScroll != -1) {
                eventListView.scrollToPosition(itemToScroll);
                eventViewModel.itemToScroll = -1;
            }
        }
    };
}
