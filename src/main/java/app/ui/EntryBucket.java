package app.ui;

import java.util.ArrayList;
import java.util.List;

public class EntryBucket {
    public List<ListItem> events = new ArrayList<>();
    /**
     * Index of the day's first event in the list, right after its header; nothing in this class
     * updates it.
     */
    public int startIndex = 0;
}
