package app.ui;

import java.util.Comparator;

/**
 * Orders only pairs of date items. Any other pair compares equal, so a stable sort keeps their
 * order. The parent argument is ignored.
 */
public class ItemComparator implements Comparator {
    
    public ItemComparator(EventListViewModel parent) {
        
    }
    
    @Override
    public int compare(Object o1, Object o2) {
        ListItem r1 = (ListItem) o1;
        ListItem r2 = (ListItem) o2;
        int comparison = 0;
        // date entries are sorted newest first
        if (r1.getItemType() == 1 && r2.getItemType() == 1) {
            DateItem d1 = (DateItem) r1;
            DateItem d2 = (DateItem) r2;
            comparison = d2.date.compareTo(d1.date);    
        }
        return comparison;
    }

}
