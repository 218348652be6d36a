/*
 * Shows the user's groups as a two-column grid and keeps it in step with IpCameraRecorderApp. The
 * groups list is refilled from the app whenever the view is created or cameras finish loading, and
 * it is shared by reference with the adapter, which may add a placeholder to it. A handler records
 * frame sizes sent by camera surfaces, and adding a group from the options menu reloads the whole
 * fragment. The host context must implement GroupClickListener.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvovio.ipcamerarecorder.Group;
import com.talvovio.ipcamerarecorder.ImageParams;
import com.talvovio.ipcamerarecorder.IpCamera;
import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;
import com.talvovio.ipcamerarecorder.R;

import java.util.ArrayList;

public class GroupListFragment extends Fragment implements GroupListAdapter.GroupCallback, CameraListCallback {
	public GroupClickListener groupClickListener;
	public ArrayList<Group> groups = new ArrayList<Group>();
	public GroupListAdapter groupAdapter;

	/**
	 * For messages with code 1, stores the bundle's width and height on the matching camera's
	 * ImageParams and ignores other codes. Nothing is redrawn here, so the new ratio appears on
	 * the next bind, such as after notifyDataSetChanged.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Bundle data = msg.getData();
				int cameraId = data.getInt("cameraId");
				int width = data.getInt("width");
				int height = data.getInt("height");
				IpCamera camera = IpCameraRecorderApp.findCameraById(cameraId);
				ImageParams imageParams = camera.imageParams;
				imageParams.width = width;
				imageParams.height = height;
			}
		}
	};

	/**
	 * Interface for calling back from activity to implement tapping group.
	 */
	public interface GroupClickListener {
		void onGroupClick(Group group);
	}

    @Override
	public void onCamerasLoaded(IpCamera[] cameras) {
		groups.clear();
		
		for (Group group : IpCameraRecorderApp.getGroups()) {
			groups.add(group);
		}
		// With no groups left, a new adapter adds its add-group placeholder again.
		if (groups.isEmpty()) {
			groupAdapter = new GroupListAdapter(groups, groupAdapter.recyclerView, this, handler);
			groupAdapter.recyclerView.setAdapter(groupAdapter);
		}

		// Rebinds every row, which also applies any frame sizes the handler has stored since the
		// last bind.
		groupAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			// The host must implement GroupClickListener; if it doesn't, attaching fails at once
			// with a RuntimeException that names the context.
			groupClickListener = (GroupClickListener)context;
		} catch (ClassCastException e) {
			throw new RuntimeException(context.toString() + " must implement GroupClickListener");
		}

		// Paired with removeOperationListener in onDetach, so registrations don't build up across
		// attach cycles.
		IpCameraRecorderApp.addOperationListener(this);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
	    menu.clear();
	    // The clear() call above drops any items already present, so only menu_group's entries
	    // appear afterwards.
	    inflater.inflate(R.menu.menu_group, menu);
	    super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the group list layout

		View rootView = inflater.inflate(R.layout.fragment_group_list, container, false);
		getActivity().setTitle(getString(R.string.my_groups_title));
		
		// Create the recycler view of groups

		RecyclerView recyclerView = rootView.findViewById(R.id.group_list_view);
		recyclerView.setHasFixedSize(true);

		RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		// These are raw pixels: 20 px of recycler padding plus a 20 px offset on every side of
		// each item. Neighbouring cells sit 40 px apart and outer cells 40 px from the edge.
		// Clipping is off, so children may draw into the padding.
		int padding = 20;
		recyclerView.setPadding(padding, padding, padding, padding);
		recyclerView.setClipToPadding(false);
		recyclerView.setClipChildren(false);

		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				outRect.set(padding, padding, padding, padding);
			}
		});
		
		// Add the existing groups to the adapter
		groups.clear();
		
		for (Group group : IpCameraRecorderApp.getGroups()) {
			groups.add(group);
		}

		// A new adapter is made on each view creation; with no groups, it appends the placeholder
		// to this same list.
		groupAdapter = new GroupListAdapter(groups, recyclerView, this, this.handler);
		recyclerView.setAdapter(groupAdapter);
		
		setHasOptionsMenu(true);
		return rootView;
	}
	@Override
	public void onDetach() {
		super.onDetach();
		groupClickListener = null;
		IpCameraRecorderApp.removeOperationListener(this);
	}
	
	/**
	 * Called when a menu item is clicked.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_add: {
				showAddGroupDialog();
				return true;
			}
			default: {
				return super.onOptionsItemSelected(item);
			}
		}
	}
	
	/**
	 * Shows a dialog that allows the user to add a group.
	 */
	public final void showAddGroupDialog() {
		// Find out the group name
		
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(R.string.group_name_message_title);

        // Set an EditText view to get user input 
        final EditText input = new EditText(getContext());
        alertDialogBuilder.setView(input);

        alertDialogBuilder.setPositiveButton(R.string.ok,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,int id) {
                	// The dialog can outlive the fragment's attachment; in that case no group is
                	// added.
                	if (GroupListFragment.this.getActivity() == null) {
                		return;
                	}

            		// The typed text is passed unchanged, so an empty field reaches addGroup as an
            		// empty string.
            		IpCameraRecorderApp.addGroup(input.getText().toString());
                	// Detaching and reattaching this fragment destroys and rebuilds its view, so
                	// onCreateView reloads the groups from the app.
                	GroupListFragment.this.getActivity().getSupportFragmentManager().beginTransaction().detach(GroupListFragment.this).attach(GroupListFragment.this).commit();
            
                }
            });
        alertDialogBuilder.setNegativeButton(R.string.cancel,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,int id) {
                    dialog.cancel();
                }
            });

        alertDialogBuilder.show();
	}
}
