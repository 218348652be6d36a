package app.ui;

import java.util.ArrayList;
import java.util.List;

public class EntryBucket {
    public List<ListItem> items = new ArrayList<>();
    /**
     * count is kept apart from items.size(); nothing in this class updates it.
     */
    public int count = 0;
}
