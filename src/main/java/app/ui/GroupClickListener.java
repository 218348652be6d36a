/*
 * Handles a click on a group row of the GroupListAdapter's RecyclerView, whose callback must be a
 * GroupListFragment. When the fragment's only group has id -1, the click opens the add-group
 * dialog; otherwise the clicked group goes to the fragment's groupClickListener. Nothing happens
 * while callback is null.
 */
package app.ui;

import android.view.View;

public class GroupClickListener  implements View.OnClickListener {
    public final GroupListAdapter adapter;

    public GroupClickListener(GroupListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        if (this.adapter.callback != null) {
            int itemPosition = this.adapter.recyclerView.getChildAdapterPosition(view);
            GroupListFragment fragment = (GroupListFragment) this.adapter.callback;
            if (fragment.groups.size() == 1 && fragment.groups.get(itemPosition).groupId == -1) {
                fragment.showAddGroupDialog();
            }
            else {
                fragment.groupClickListener.onGroupClick(fragment.groups.get(itemPosition));
            }
        }
    }
}
