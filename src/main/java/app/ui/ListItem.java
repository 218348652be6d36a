/*
 * Entries report a numeric kind; ItemComparator casts kind 1 to DateItem.
 */
package app.ui;

public interface ListItem {
    
    int getItemType();
    
}
