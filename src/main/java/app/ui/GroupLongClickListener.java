/*
 * Opens a rename dialog on a long press of a group row, with an EditText prefilled with the
 * group's name. OK goes to RenameGroupListener with the fragment, group, input field and row
 * position, and Cancel goes to GroupDialogCancelListener. A group with id -1 gets no dialog.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.talvovio.ipcamerarecorder.Group;
import com.talvovio.ipcamerarecorder.R;

public class GroupLongClickListener implements View.OnLongClickListener {
    public final GroupListAdapter adapter;

    public GroupLongClickListener(GroupListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View view) {
        int position = this.adapter.recyclerView.getChildAdapterPosition(view);
        GroupListFragment fragment = (GroupListFragment) this.adapter.callback;

        Group group = fragment.groups.get(position);
        if (fragment.groups.get(position).groupId != -1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
            builder.setTitle(R.string.group_name_message_title);

            final EditText input = new EditText(fragment.getContext());
            input.setText(group.name);
            builder.setView(input);

            builder.setPositiveButton(R.string.ok, new RenameGroupListener(fragment, group, input, position));
            builder.setNegativeButton(R.string.cancel, new GroupDialogCancelListener(fragment));

            builder.show();
        }

        // Returning true consumes the long press even when no dialog opens, so no click follows
        // it.
        return true;
    }
}
