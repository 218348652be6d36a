/*
 * Lets the user edit which cameras belong to IpCameraRecorderApp.currentGroup, using two grids.
 * The upper grid lists the cameras from getCameraSet(1, 0, -1), with those that findCameraById
 * already knows marked as selected. Tapping one toggles its membership on the spot through
 * addCameraToGroup or removeCameraFromGroup. IpCameraRecorderApp.cameras is then reloaded, and the
 * lower grid, which shows that list, is refreshed. Because every change is applied at once, the
 * Apply menu item only closes the screen.
 */
package com.talvovio.ipcamerarecorder;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.CameraListAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class GroupCameraActivity extends AppCompatActivity
    implements CameraListAdapter.CameraItemListener {

    /**
     * The list is static, so it lasts between openings of this screen. If getCameraSet returns
     * null, the previous contents are reused.
     */
    public static ArrayList<IpCamera> selectableCameras = new ArrayList<>();

    public CameraListAdapter cameraAdapter, groupAdapter;

    /**
     * Handles frame-size reports, what 1, from both adapters. It stores the width and height on
     * the matching selectable camera, looked up by cameraId. Reports for ids not in that list are
     * ignored.
     */
    public Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    Bundle data = message.getData();
                    int cameraId = data.getInt("cameraId");
                    int width = data.getInt("width");
                    int height = data.getInt("height");
                    IpCamera camera = null;
                    for (int i = 0; i < selectableCameras.size(); i++) {
                        if (selectableCameras.get(i).cameraId == cameraId) {
                            camera = selectableCameras.get(i);
                            break;
                        }
                    }
                    if (camera != null) {
                        camera.imageParams.width = width;
                        camera.imageParams.height = height;
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IpCameraRecorderApp.applyLanguage(this);
        setContentView(R.layout.activity_group_camera);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(IpCameraRecorderApp.currentGroup.name);

        // camera list
        RecyclerView cameraListView = findViewById(R.id.camera_list_view);
        cameraListView.setHasFixedSize(true);
        cameraListView.setLayoutManager(new GridLayoutManager(this, 2));
        cameraListView.setItemAnimator(null);
        // A 1 px padding around the grid and a 1 px offset on every side of each cell give 2 px
        // gaps between cells and 1 px at the edges.
        int px = 1;
        cameraListView.setPadding(px, px, px, px);
        cameraListView.setClipToPadding(false);
        cameraListView.setClipChildren(false);

        final int space = 1;
        cameraListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(
                Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(space, space, space, space);
            }
        });

        // group list
        RecyclerView groupListView = findViewById(R.id.group_list_view);
        groupListView.setHasFixedSize(true);
        groupListView.setLayoutManager(new GridLayoutManager(this, 3));
        groupListView.setItemAnimator(null);
        groupListView.setPadding(px, px, px, px);
        groupListView.setClipToPadding(false);
        groupListView.setClipChildren(false);

        groupListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(
                Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(space, space, space, space);
            }
        });

        IpCamera[] cameras = IpCameraRecorderApp.getCameraSet(1, 0, -1);
       if (cameras != null) {
            selectableCameras.clear();
            selectableCameras.addAll(Arrays.asList(cameras));
        }
        // A camera is marked selected when findCameraById returns it. Cameras that are not found
        // keep whatever selected value they already had.
        for (int i = 0; i < selectableCameras.size(); i++) {
            IpCamera camera = IpCameraRecorderApp.findCameraById(selectableCameras.get(i).cameraId);
            if (camera != null) {
                selectableCameras.get(i).selected = true;
            }
        }

        RecyclerView cameraView = findViewById(R.id.camera_list_view);
        // Only this adapter gets a click listener. The group adapter below gets null, so
        // onItemSingleClick positions always index selectableCameras.
        cameraAdapter = new CameraListAdapter(
            selectableCameras, cameraView, this, updateHandler,
            0, 1, true, false);
        cameraView.setAdapter(cameraAdapter);

        RecyclerView groupView = findViewById(R.id.group_list_view);
        groupAdapter = new CameraListAdapter(
            IpCameraRecorderApp.cameras, groupView, null, updateHandler,
            0, 1, false, true);
        groupView.setAdapter(groupAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_group_edit, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_apply:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onCredentialsClick(int position) {

    }

    @Override
    public void onItemDoubleClick(int position) {
    }

    /**
     * The toggle changes membership immediately. The order matters: reloadCameras must run before
     * the group grid is notified, so the grid shows the updated list.
     */
    @Override
    public void onItemSingleClick(int position) {
        // camera list
        IpCamera camera = selectableCameras.get(position);
        camera.selected = !camera.selected;
        cameraAdapter.notifyItemChanged(position);
        if (camera.selected) {
            IpCameraRecorderApp.addCameraToGroup(IpCameraRecorderApp.currentGroup.groupId, camera.cameraId);
        } else {
            IpCameraRecorderApp.removeCameraFromGroup(IpCameraRecorderApp.currentGroup.groupId, camera.cameraId);
        }
        IpCameraRecorderApp.reloadCameras();
        groupAdapter.notifyDataSetChanged();
    }
}
