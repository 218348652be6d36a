/*
 * Compares ListItem entries for sorting. Only pairs where both entries are type 1 are cast to
 * DateItem and ordered by comparing the second date with the first; every other pair returns 0.
 * Objects that are not ListItem throw ClassCastException.
 */
package app.ui;

import java.util.Comparator;

public class ItemComparator implements Comparator {
    
    public ItemComparator(EventListViewModel parent) {
        
    }
    
    @Override
    public int compare(Object o1, Object o2) {
        ListItem item1 = (ListItem) o1;
        ListItem item2 = (ListItem) o2;
        int comparison = 0;
        // date entries are sorted newest first
        if (item1.getItemType() == 1 && item2.getItemType() == 1) {
            DateItem dateItem1 = (DateItem) item1;
            DateItem dateItem2 = (DateItem) item2;
            comparison = dateItem2.date.compareTo(dateItem1.date);    
        }
        return comparison;
    }

}
