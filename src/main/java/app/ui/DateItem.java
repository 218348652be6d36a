/*
 * List item of type 1 that holds a date together with selected and expanded flags.
 */
package app.ui;

import java.util.Date;

public class DateItem implements ListItem {
    public boolean selected;
    public boolean expanded;
    public Date date;

    public DateItem(Date date, boolean selected) {
        this.date = date;
        this.selected = selected;
        // A date created selected also starts expanded.
        this.expanded = selected;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
