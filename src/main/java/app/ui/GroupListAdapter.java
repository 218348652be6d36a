/*
 * Supplies the rows of the group grid, each showing a group's name and up to four of its cameras.
 * Binding looks up the group's cameras through IpCameraRecorderApp, resets all four slots, then
 * fills them in order with camera ids, the shared handler, and an aspect ratio and mode taken from
 * each camera's stored frame size. An empty group list gets a placeholder group with id -1, whose
 * row shows the add-group icon.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvovio.ipcamerarecorder.AspectRelativeLayout;
import com.talvovio.ipcamerarecorder.CameraSurfaceView;
import com.talvovio.ipcamerarecorder.Group;
import com.talvovio.ipcamerarecorder.ImageParams;
import com.talvovio.ipcamerarecorder.IpCamera;
import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;
import com.talvovio.ipcamerarecorder.R;

import java.util.ArrayList;

public class GroupListAdapter extends RecyclerView.Adapter {

	public interface GroupCallback {
	}

	/**
	 * Caches the name label, the add-group icon and four camera surfaces with their aspect
	 * layouts. Index i of cameraViews pairs with index i of aspectLayouts.
	 */
	public class GroupViewHolder extends RecyclerView.ViewHolder {

		public TextView nameView;
		public ImageView addGroupView;
		public CameraSurfaceView[] cameraViews = new CameraSurfaceView[4];
		public AspectRelativeLayout[] aspectLayouts = new AspectRelativeLayout[4];
		
		public GroupViewHolder(View view) {
			super(view);
			
			nameView = view.findViewById(R.id.nameTextView);
			addGroupView = view.findViewById(R.id.addGroupImageView);
			cameraViews[0] = view.findViewById(R.id.cameraSurfaceView1);
			cameraViews[1] = view.findViewById(R.id.cameraSurfaceView2);
			cameraViews[2] = view.findViewById(R.id.cameraSurfaceView3);
			cameraViews[3] = view.findViewById(R.id.cameraSurfaceView4);
			aspectLayouts[0] = view.findViewById(R.id.cameraAspectRelativeLayout1);
			aspectLayouts[1] = view.findViewById(R.id.cameraAspectRelativeLayout2);
			aspectLayouts[2] = view.findViewById(R.id.cameraAspectRelativeLayout3);
			aspectLayouts[3] = view.findViewById(R.id.cameraAspectRelativeLayout4);
		}
	}

	public ArrayList<Group> groups;
	public GroupCallback callback;
	public RecyclerView recyclerView;
	public Handler handler;

	public GroupListAdapter(ArrayList<Group> groups, RecyclerView recyclerView, GroupCallback callback, Handler handler) {
		// The list is kept by reference, not copied, so the caller and this adapter see the same
		// groups, including any placeholder added below.
		this.groups = groups;
		
		// If there are no groups, show the special group with the "+" to create a group
		if (groups.size() == 0) {
			Group addGroupGroup = new Group();
			// onBindViewHolder checks for this id of -1 to show the add icon.
			addGroupGroup.groupId = -1;
			addGroupGroup.name = IpCameraRecorderApp.getAppContext().getString(R.string.new_group_button);
			groups.add(addGroupGroup);
		}
		
		this.recyclerView = recyclerView;
		this.callback = callback;
		this.handler = handler;
	}
	
	@Override
	public int getItemCount() {
		return groups.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		GroupViewHolder groupHolder = (GroupViewHolder)holder;
		Group group = groups.get(position);

		// get cameras in group
		IpCamera[] cameras = IpCameraRecorderApp.getCameraSet(0, group.groupId, -1);

		// A recycled row first drops the cameras and ratios of the group it showed before.
		for (int slot = 0; slot < groupHolder.cameraViews.length; slot++) {
			groupHolder.cameraViews[slot].cameraId = -1;
			groupHolder.aspectLayouts[slot].aspectRatio = new AspectRatio();
			groupHolder.aspectLayouts[slot].aspectMode = 2;
		}
		
		if (cameras != null) {
			int numberOfCameras = cameras.length;
			
			for (int cameraIndex = 0; cameraIndex < numberOfCameras; cameraIndex++) {
				// Avoid index out of bounds
				if (cameraIndex >= groupHolder.cameraViews.length) {
					break;
				}

				IpCamera camera = cameras[cameraIndex];
				// Each filled surface gets stream 0 and this adapter's handler with message code
				// 1, the code that GroupListFragment's handler reads to store a camera's frame
				// size.
				groupHolder.cameraViews[cameraIndex].streamId = 0;
				groupHolder.cameraViews[cameraIndex].cameraId = camera.cameraId;
				groupHolder.cameraViews[cameraIndex].handler = this.handler;
				groupHolder.cameraViews[cameraIndex].messageWhat = 1;
			
				ImageParams imageParams = camera.imageParams;

				// Skipped while either dimension is zero, for example before any frame size has
				// been stored. In that case the layout keeps the default ratio and mode.
				if (imageParams.width != 0 && imageParams.height != 0) {
					groupHolder.aspectLayouts[cameraIndex].setAspectRatio(imageParams.width, imageParams.height);
					// A value below 16/9, about 1.78, selects mode 1. A value of 1.78 or more
					// selects mode 2, the same mode the reset loop gave every slot.
					if (AspectRatio.aspectRatioOf(imageParams.width, imageParams.height) < 16.0/9) {
						groupHolder.aspectLayouts[cameraIndex].aspectMode = 1;
					} else {
						groupHolder.aspectLayouts[cameraIndex].aspectMode = 2;
					}
				}
			}
		}
	
		groupHolder.nameView.setText(group.name);

		// Only the placeholder row shows the add icon; real groups hide it, taking no layout
		// space.
		int addGroupVisibility = (group.groupId == -1)
		? View.VISIBLE : View.GONE;
		groupHolder.addGroupView.setVisibility(addGroupVisibility);
		
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// Listeners are attached once per created row, not on every bind, and are built from this
		// adapter rather than from a position.
		View rowView = inflater.inflate(R.layout.group_list_item, parent, false);
		
		rowView.setOnClickListener(new GroupClickListener(this));
		rowView.setOnLongClickListener(new GroupLongClickListener(this));
		
		return new GroupViewHolder(rowView);
	}
}
