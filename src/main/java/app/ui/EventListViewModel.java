/*
 * Keeps the event list's state in a ViewModel so it outlives configuration changes: the items, a
 * pending scroll position, a loaded flag, queued thumbnail requests and per-day buckets keyed by a
 * long.
 */
package app.ui;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EventListViewModel extends ViewModel {
    public final MutableLiveData<List<ListItem>> itemsLiveData = new MutableLiveData<>();
    public final List<ListItem> items = new ArrayList<>();
    /**
     * -1 means there is no item to scroll to.
     */
    public int itemToScroll = -1;
    public boolean loaded = false;

    public final LinkedList<ThumbnailRequest> pendingRequests = new LinkedList<>();
    public final Map<Long, EntryBucket> bucketsByDay = new HashMap<>();

    public EventListViewModel() {
        // itemsLiveData holds the same list object as items, so later changes to items appear in
        // its value, but observers hear of them only on another setValue or postValue.
        itemsLiveData.setValue(items);
    }
}
