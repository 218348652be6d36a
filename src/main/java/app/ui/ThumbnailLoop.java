/*
 * Fetches thumbnails for the event list's pending requests and attaches each received image to its
 * matching recording row, then reposts itself on the activity's resumeHandler. Each pass keeps
 * only the last 10 requests and asks for a thumbnail refresh when older ones are dropped. Status 0
 * stores the image and removes the request, status 2 logs and removes it, and any other status
 * keeps it for a later pass. The adapter is notified only when images were updated.
 */
package app.ui;

import android.util.Log;

import app.core.date.util.DateUtils;

import com.talvovio.ipcamerarecorder.EventListActivity;
import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;
import com.talvovio.ipcamerarecorder.Thumbnail;

import java.util.Date;
import java.util.ListIterator;

public class ThumbnailLoop implements Runnable {
    public final EventListActivity activity;

    public ThumbnailLoop(EventListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.eventViewModel.pendingRequests.isEmpty()) {
            // For example, 13 pending requests lose the first three to removeFirst, and
            // refreshThumbnails then runs once.
            boolean requestsDropped = (activity.eventViewModel.pendingRequests.size() > 10);
            while (activity.eventViewModel.pendingRequests.size() > 10)
                activity.eventViewModel.pendingRequests.removeFirst();
            if (requestsDropped)
                activity.refreshThumbnails();

            long beginTime = System.currentTimeMillis();
            int updatedCount = 0;
            ListIterator<ThumbnailRequest> iter = activity.eventViewModel.pendingRequests.listIterator();
            while (iter.hasNext()) {
                final ThumbnailRequest request = iter.next();
                final Thumbnail thumbnail = IpCameraRecorderApp.getThumbnail(request.cameraIndex, request.timestamp);
                switch (thumbnail.status) {
                    case 0:

                        IpCameraRecorderApp.log(Log.DEBUG, "EventListActivity", "startThumbnailLoop: thumbnail " + request.cameraIndex + ": " + request.timestamp + " received: " + thumbnail.image.length);
                        {
                            // look up the recording item inside its day section, only if that section is expanded
                            EventListViewModel model = activity.eventViewModel;
                            RecordingItem item = null;
                            // The section key is the start of the request's day. The section's
                            // DateItem header is the item just before startIndex.
                            EntryBucket section = model.bucketsByDay.get(DateUtils.startOfDay(new Date(request.timestamp)).getTime());
                            if (section != null && ((DateItem) model.items.get(section.startIndex - 1)).expanded) {
                                for (int pos = section.startIndex; pos < section.startIndex + section.events.size(); ++pos) {
                                    ListItem listItem = model.items.get(pos);
                                    // Type 2 marks recording rows; the other rows in the section
                                    // are skipped.
                                    if (listItem.getItemType() == 2) {
                                        RecordingItem recording = (RecordingItem) listItem;
                                        // Matches on the camera index and the exact event time.
                                        if (recording.cameraIndex == request.cameraIndex && recording.recording.eventTime == request.timestamp) {
                                            item = recording;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Without a match, for example in a collapsed section, the image is
                            // dropped but the request is still removed.
                            if (item != null)
                                item.thumbnail = thumbnail.image;
                        }
                        iter.remove();
                        ++updatedCount;
                        break;

                    case 2:
                        IpCameraRecorderApp.log(Log.ERROR, "EventListActivity", "startThumbnailLoop: error: " + request.cameraIndex + ": " + request.timestamp);
                        iter.remove();
                        break;
                }

                long now = System.currentTimeMillis();
                // After 100 ms in one pass, any updates so far are published and the loop yields,
                // continuing with the remaining requests 10 ms later.
                if (now - beginTime > 100) {
                    IpCameraRecorderApp.log(Log.WARN, "EventListActivity", "startThumbnailLoop - too long! " + (now - beginTime));
                    if (updatedCount > 0)
                        activity.eventAdapter.notifyDataSetChanged();
                    activity.resumeHandler.postDelayed(this, 10);
                    return;
                }
            }

            if (updatedCount > 0) {
                activity.eventAdapter.notifyDataSetChanged();
            }

            // Requests left with other statuses are retried after 10 ms.
            if (!activity.eventViewModel.pendingRequests.isEmpty()) {
                activity.resumeHandler.postDelayed(this, 10);
                return;
            }
        }
        // Reached only when no requests remain; idle passes run every 100 ms.
        activity.resumeHandler.postDelayed(this, 100);
    }
}
