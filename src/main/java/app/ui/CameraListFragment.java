/*
 * Shows the current group's cameras, or all cameras, in a staggered grid and switches between live
 * view and an archive browser with a timeline. Selecting a tab calls setArchiveMode, which slides
 * the archive panel in or out, updates the menu items and gives the adapter stream id 0 for live
 * or 1 for archive. In archive mode, onDateChanged sets a requested end date on each camera, and
 * refreshCameras fetches and resolves those requests. onResume reloads cameras and posts a
 * PollingTask after 200 ms, and onPause cancels it. State is shared through IpCameraRecorderApp's
 * static cameras and currentGroup fields and the static cameraAdapter.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.core.date.util.DateUtils;
import app.util.AppUtils;

import com.google.android.material.tabs.TabLayout;
import com.talvovio.ipcamerarecorder.AddCameraActivity;
import com.talvovio.ipcamerarecorder.Archive;
import com.talvovio.ipcamerarecorder.ArchiveBrowserView;
import com.talvovio.ipcamerarecorder.ArchiveView;
import com.talvovio.ipcamerarecorder.CameraActivity;
import com.talvovio.ipcamerarecorder.EventListActivity;
import com.talvovio.ipcamerarecorder.FullscreenCameraActivity;
import com.talvovio.ipcamerarecorder.Group;
import com.talvovio.ipcamerarecorder.GroupCameraActivity;
import com.talvovio.ipcamerarecorder.ImageParams;
import com.talvovio.ipcamerarecorder.IpCamera;
import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;
import com.talvovio.ipcamerarecorder.MainActivity;
import com.talvovio.ipcamerarecorder.R;

import java.util.Date;

public class CameraListFragment extends Fragment implements CameraListAdapter.CameraItemListener, TimelineListener, EventMarker {

    /**
     * Static, so every instance of the fragment shares it. It is replaced on each setupCameraList
     * call and is null before the first one, which is why refreshCameras and setArchiveMode check
     * it.
     */
    public static CameraListAdapter cameraAdapter;
    /**
     * Set from the host context in onAttach and cleared in onDetach. The delete-group dialog calls
     * it after currentGroup has been reset.
     */
    public GroupRemovedListener groupListener;
    public RecyclerView cameraList;
    public StaggeredGridLayoutManager layoutManager;
    public ConstraintLayout addCameraLayout;
    /**
     * 0 means not chosen yet. onActivityCreated then takes the value from saved state, from the
     * current group, or from the count stored under group id 0.
     */
    public int columnCount = 0;
    /**
     * True while the archive tab is active. It selects stream 1 instead of 0 for image params and
     * for the adapter.
     */
    public boolean archiveMode = false;
    /**
     * Recomputed by updateRecordingState. The record action sends its negation to every camera.
     */
    public boolean recording = false;
    /**
     * Runs the PollingTask posted in onResume. onPause removes all of its callbacks and messages.
     */
    public final Handler handler = new Handler();
    public ArchiveBrowserView archiveBrowser;
    public TabLayout tabLayout;
    /**
     * Handles only messages whose what is 1, copying their cameraId, width and height bundle
     * values into that camera's imageParams. Unknown camera ids and other codes are ignored.
     * setupCameraList passes this handler to the adapter.
     */
    public Handler cameraHandler = new Handler() {
        @Override
        public void handleMessage(Message inputMessage) {
            switch (inputMessage.what) {

                case 1:
                    Bundle data = inputMessage.getData();
                    int cameraId = data.getInt("cameraId");
                    int width = data.getInt("width");
                    int height = data.getInt("height");
                    IpCamera camera = IpCameraRecorderApp.findCameraById(cameraId);
                    if (camera != null) {
                        camera.imageParams.width = width;
                        camera.imageParams.height = height;
                    }
            }
        }
    };

    /**
     * Implemented by the host activity. It is called after a group has been deleted and
     * currentGroup set to null.
     */
    public interface GroupRemovedListener {
        public void onGroupRemoved();
    }

    /**
     * The field is stored before the activity check, so the mode changes even while detached. In
     * that case the menu, the panel and the adapter stay as they were.
     */
    public final void setArchiveMode(boolean archiveMode, Date date) {
        this.archiveMode = archiveMode;
        if (getActivity() == null)
            return;

        Menu menu = ((Toolbar) getActivity().findViewById(R.id.toolbar)).getMenu();
        menu.findItem(R.id.action_record);
        // Search is offered only for the all-cameras view, in live mode, and when deviceRole is
        // not 2. Edit and delete need a current group and live mode.
        MenuItem searchMenuItem = menu.findItem(R.id.action_search_camera);
        if (searchMenuItem != null)
            searchMenuItem.setVisible(IpCameraRecorderApp.currentGroup == null && !archiveMode && IpCameraRecorderApp.globalConfig.deviceRole != 2);
        MenuItem editGroupMenuItem = menu.findItem(R.id.action_edit_group);
        if (editGroupMenuItem != null)
            editGroupMenuItem.setVisible(IpCameraRecorderApp.currentGroup != null && !archiveMode);
        MenuItem deleteMenuItem = menu.findItem(R.id.action_delete);
        if (deleteMenuItem != null)
            deleteMenuItem.setVisible(IpCameraRecorderApp.currentGroup != null && !archiveMode);

        // The panel is toggled when leaving archive mode, or when entering it with at least one
        // camera. Entering archive mode with no cameras leaves its visibility unchanged.
        if (!archiveMode || IpCameraRecorderApp.cameras.size() > 0) {
            archiveBrowser.setVisibility(archiveMode ? View.VISIBLE : View.GONE);
            if (archiveMode) {
                // Slides up from one panel height below to its place over 300 ms. The else branch
                // slides down by the same height over the same time.
                TranslateAnimation animation = new TranslateAnimation(
                        0.0f, 0.0f, archiveBrowser.getHeight(), 0.0f);
                animation.setDuration(300);
                archiveBrowser.startAnimation(animation);
                archiveBrowser.setVisibility(View.VISIBLE);
            } else {
                TranslateAnimation animation = new TranslateAnimation(
                        0.0f, 0.0f, 0.0f, archiveBrowser.getHeight());
                animation.setDuration(300);
                archiveBrowser.startAnimation(animation);
                archiveBrowser.setVisibility(View.GONE);
            }
        }

        // Entering archive mode loads the given day. Leaving it, if playback was running, calls
        // playPause(true) and marks the browser as stopped.
        if (archiveMode)
            onDateChanged(date);
        else {
            if (archiveBrowser.playing) {
                IpCameraRecorderApp.playPause(true);
                archiveBrowser.setPlaying(false);
            }
        }

        // Stream 1 is the archive stream and 0 the live stream, the same ids refreshCameras passes
        // to getImageParams.
        if (cameraAdapter != null)
            cameraAdapter.setStreamId(this.archiveMode ? 1 : 0);
    }

    /**
     * Reports recording only when at least one camera has errorCode 0 and every such camera has a
     * nonzero recordingState; cameras in error are ignored. For example, (error), (ok, state 1),
     * (ok, state 0) gives false; (error), (ok, state 1) gives true; all cameras in error gives
     * false. It reads the toolbar from the activity, so it must run while attached.
     */
    public final void updateRecordingState() {
        recording = IpCameraRecorderApp.cameras.size() > 0;
        boolean everyCameraError = true;
        for (int i = 0; i < IpCameraRecorderApp.cameras.size(); ++i) {
            IpCamera camera = IpCameraRecorderApp.cameras.get(i);
            if (camera.imageParams.errorCode == 0) {
                everyCameraError = false;
                if (camera.imageParams.recordingState == 0)
                    recording = false;
            }
        }
        if (everyCameraError) {
            recording = false;
        }

        Menu menu = ((Toolbar) getActivity().findViewById(R.id.toolbar)).getMenu();
        menu.findItem(R.id.action_record);
    }

    /**
     * For each camera, swaps in the current stream's image params when available and notifies the
     * adapter of that position. It then moves the timeline to the player position if playing and
     * recomputes the recording state.
     */
    public void refreshCameras() {
        for (int i = 0; i < IpCameraRecorderApp.cameras.size(); ++i) {
            IpCamera camera = IpCameraRecorderApp.cameras.get(i);
            ImageParams p = IpCameraRecorderApp.getImageParams(camera.cameraId, archiveMode ? 1 : 0);
            if (p != null)
                camera.imageParams = p;
            // Resolves a pending archive request for the span from the start of its day to the
            // requested end. Status 0 hands the recordings to the browser and clears the request.
            // Status 2 clears it without data. Any other status keeps it, so the next call asks
            // again.
            if (archiveMode && camera.requestedArchiveEndDate != null) {
                Archive archive = IpCameraRecorderApp.getArchiveSet(camera.cameraId, DateUtils.startOfDay(camera.requestedArchiveEndDate).getTime(), camera.requestedArchiveEndDate.getTime(), false);
                if (archive.status == 0) {
                    archiveBrowser.setRecordings(camera.cameraId, archive.recordings);
                    camera.requestedArchiveEndDate = null;
                }
                else if (archive.status == 2)
                    camera.requestedArchiveEndDate = null;
            }
            // A restored fragment gets its adapter later, in setupCameraList.
            if (cameraAdapter != null)
                cameraAdapter.notifyItemChanged(i);
        }
        // Keeps the timeline cursor in step with the player during playback.
        if (archiveBrowser.playing)
            archiveBrowser.setPosition(IpCameraRecorderApp.playGetPos());
        updateRecordingState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IpCameraRecorderApp.log(Log.DEBUG, "CameraListFragment", "onCreate");

        // Required for the framework to call onCreateOptionsMenu on this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement GroupRemovedListener fails right away.
            groupListener = (GroupRemovedListener) context;
        } catch (final ClassCastException e) {
            throw new RuntimeException(context.toString() + " must implement GroupRemovedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared to match onAttach, so the listener is only held while the fragment is attached.
        groupListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IpCameraRecorderApp.log(Log.DEBUG, "CameraListFragment", "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_camera_list, container, false);
    }

    /**
     * Looks up a view inside the fragment's root view. getView() is null until onCreateView has
     * returned, so this must be called after that.
     */
    public final <T extends View> T findView(int id) {
        return getView().findViewById(id);
    }

    /**
     * Builds a new shared adapter over the app's camera list using the current stream id and
     * attaches it to the list view. The add-camera panel replaces the list only when no group is
     * selected and there are no cameras; a selected group with no cameras still shows the empty
     * list. It reads addCameraLayout, so onActivityCreated must have found that view first.
     */
    public void setupCameraList() {
        RecyclerView cameraList = findView(R.id.camera_list_view);
        cameraAdapter = new CameraListAdapter(IpCameraRecorderApp.cameras, cameraList, this, cameraHandler, (archiveMode ? 1 : 0), 1, false, false);
        cameraAdapter.setStreamId(this.archiveMode ? 1 : 0);
        cameraList.setAdapter(cameraAdapter);

        boolean noCameras = (IpCameraRecorderApp.currentGroup == null && IpCameraRecorderApp.cameras.size() == 0);
        cameraList.setVisibility(noCameras ? View.GONE : View.VISIBLE);
        addCameraLayout.setVisibility(noCameras ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IpCameraRecorderApp.log(Log.DEBUG, "CameraListFragment", "onActivityCreated");

        // A saved column count takes priority. A saved or default 0 falls through to the lookup
        // below.
        if (savedInstanceState != null) {
            columnCount = savedInstanceState.getInt("columnCount");
        }

        final Group group = IpCameraRecorderApp.currentGroup;
        getActivity().setTitle(group == null ? getString(R.string.all_cameras_title) : group.name);

        // Without a saved value, a group uses its own column count and the all-cameras view uses
        // the count stored under id 0. onOptionsItemSelected writes that same key.
        if (columnCount == 0) {
            columnCount = (group != null ? group.columnCount : IpCameraRecorderApp.getGroupColumnCount(0));
        }

        cameraList = findView(R.id.camera_list_view);

        cameraList.setHasFixedSize(true);
        cameraList.setLayoutManager(new GridLayoutManager(getContext(), columnCount));

        // The staggered manager, with the same span count, is the one left on the list.
        // MOVE_ITEMS_BETWEEN_SPANS lets items shift columns to close gaps.
        layoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        cameraList.setLayoutManager(layoutManager);
        // With no item animator, the notifyItemChanged calls from refreshCameras redraw cells
        // without change animations.
        cameraList.setItemAnimator(null);

        // set item decorator to add 1 pixel margin around each item
        cameraList.setPadding(1,1,1,1);
        cameraList.setClipToPadding(false);
        cameraList.setClipChildren(false);
        // Each item gets 1 pixel on every side. Adjacent items therefore sit 2 pixels apart, and
        // edge items sit 2 pixels from the list bounds once the padding is added.
        cameraList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(1,1,1,1);
            }
        });

        addCameraLayout = findView(R.id.add_camera_layout);
        addCameraLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Covers clicks that arrive after the fragment has been detached.
                if (getActivity() == null)
                    return;

                Intent cameraIntent = new Intent(getActivity(), AddCameraActivity.class);

                startActivity(cameraIntent);
            }
        });

        // Hidden at start until setArchiveMode shows it.
        archiveBrowser = findView(R.id.archiveBrowserView);
        archiveBrowser.setVisibility(View.GONE);
        // The fragment takes the timeline's callbacks and then registers as the host's event
        // marker. The host must be a MainActivity, or that cast throws.
        archiveBrowser.timelineListener = this;

        ((MainActivity) getActivity()).eventMarker = this;

        // If the activity's toolbar has a visible tab bar, that bar is used and the fragment's own
        // tab bar is hidden. Otherwise the fragment's tab bar is used, tab 1 is relabelled as the
        // local archive when signed out, and selecting tab 1 enters archive mode at the current
        // time.
        tabLayout = getActivity().findViewById(R.id.tabLayoutToolBar);
        if (tabLayout == null || tabLayout.getVisibility() == View.GONE) {
            tabLayout = findView(R.id.tabLayout);
            if (IpCameraRecorderApp.currentWebApiStatus().signedOut) {
                tabLayout.getTabAt(1).setText(R.string.local_archive);
            }
            TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
                @Override public void onTabUnselected(TabLayout.Tab tab) {}
                @Override public void onTabReselected(TabLayout.Tab tab) {}
                @Override public void onTabSelected(TabLayout.Tab tab) {setArchiveMode(tab.getPosition() == 1, new Date());}
            };
            // register the tab listener only once
            tabLayout.addOnTabSelectedListener(tabListener);
        }
        else
            findView(R.id.tabLayout).setVisibility(View.GONE);

        // Restores archive state. Missing position keys default to now and to the bounds of that
        // day. The saved tab is selected, setArchiveMode runs at the saved position, and the
        // timeline range is restored. playPause gets the inverse of isPlaying, so playback
        // continues only if it was running.
        if (savedInstanceState != null) {
            boolean archiveMode = savedInstanceState.getBoolean("archiveMode", false);
            boolean isPlaying = savedInstanceState.getBoolean("isPlaying", false);
            long positionMs = savedInstanceState.getLong("positionMs", new Date().getTime());
            long viewBeginMs = savedInstanceState.getLong("viewBeginMs", DateUtils.startOfDay(new Date(positionMs)).getTime());
            long viewEndMs = savedInstanceState.getLong("viewEndMs", DateUtils.endOfDay(new Date(positionMs)).getTime());

            tabLayout.getTabAt(archiveMode ? 1 : 0).select();
            setArchiveMode(archiveMode, new Date(positionMs));
            archiveBrowser.setPlaying(isPlaying);
            archiveBrowser.setViewRange(viewBeginMs, viewEndMs);
            IpCameraRecorderApp.playPause(!isPlaying);
        }

        Group currentGroup = IpCameraRecorderApp.currentGroup;
        if (currentGroup != currentGroup)
        {
            IpCameraRecorderApp.currentGroup = currentGroup;
            IpCameraRecorderApp.reloadCameras();
            cameraAdapter.notifyDataSetChanged();
            if (archiveMode)
                onDateChanged(new Date(archiveBrowser.getPosition()));
        }
        // The adapter is built last, after addCameraLayout is found and archiveMode is restored,
        // so its stream id matches the restored mode.
        updateRecordingState();
        setupCameraList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the camera list on every resume. When it is empty, setupCameraList runs again so
        // the add-camera panel can replace the list.
        IpCameraRecorderApp.reloadCameras();
        if (IpCameraRecorderApp.cameras.size() == 0)
            setupCameraList();

        refreshCameras();

        // The first poll runs 200 ms after resume and receives this fragment.
        handler.postDelayed(new PollingTask(this), 200);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null removes every callback and message on this handler, which stops the polling
        // started in onResume.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys are read back in onActivityCreated. archiveBrowser must already exist,
        // because its playback and range state are saved here.
        outState.putInt("columnCount", columnCount);
        outState.putBoolean("archiveMode", archiveMode);
        outState.putBoolean("isPlaying", archiveBrowser.playing);
        outState.putLong("positionMs", archiveBrowser.getPosition());
        outState.putLong("viewBeginMs", archiveBrowser.getViewBegin());
        outState.putLong("viewEndMs", archiveBrowser.getViewEnd());
        super.onSaveInstanceState(outState);
    }

    /**
     * Asks each camera for an event position relative to the cursor with direction 0 and keeps the
     * smallest nonzero answer; 0 means no event. It jumps only if that event is on the cursor's
     * day. For example, answers 0, 5000 and 3000 give 3000, and all zeros leave the position
     * unchanged.
     */
    @Override
    public void onNextEvent() {
        long leastTime = 0;
        long currentTime = archiveBrowser.getPosition();
        for (int i = 0; i < IpCameraRecorderApp.cameras.size(); ++i) {
            long eventTime = IpCameraRecorderApp.getEventPos(IpCameraRecorderApp.cameras.get(i).cameraId, currentTime, 0);
            if (eventTime != 0 && (eventTime < leastTime || leastTime == 0))
                leastTime = eventTime;
        }
        if (leastTime != 0 && DateUtils.startOfDay(new Date(currentTime)).getTime() == DateUtils.startOfDay(new Date(leastTime)).getTime()) {
            archiveBrowser.setPosition(leastTime);
            IpCameraRecorderApp.playGoTo(-1, leastTime);
        }
    }

    /**
     * Steps the cursor back 1000 ms and seeks the player there. Unlike the event jumps, there is
     * no same-day check.
     */
    @Override
    public void onRewind() {
        long lastTime = archiveBrowser.getPosition() - 1000L;
        archiveBrowser.setPosition(lastTime);
        IpCameraRecorderApp.playGoTo(-1, lastTime);
    }

    /**
     * Mirrors onRewind, stepping 1000 ms forward.
     */
    @Override
    public void onFastForward() {
        long lastTime = archiveBrowser.getPosition() + 1000L;
        archiveBrowser.setPosition(lastTime);
        IpCameraRecorderApp.playGoTo(-1, lastTime);
    }

    @Override
    public void onPreviousEvent() {
        long latestTime = 0;
        long currentTime = archiveBrowser.getPosition();
        for (int i = 0; i < IpCameraRecorderApp.cameras.size(); ++i) {
            // Same as onNextEvent but with direction 1, keeping the largest nonzero event position.
            long eventTime = IpCameraRecorderApp.getEventPos(IpCameraRecorderApp.cameras.get(i).cameraId, currentTime, 1);
            if (eventTime != 0 && (eventTime > latestTime || latestTime == 0))
                latestTime = eventTime;
        }
        // As in onNextEvent, an event on another day is ignored.
        if (latestTime != 0 && DateUtils.startOfDay(new Date(currentTime)).getTime() == DateUtils.startOfDay(new Date(latestTime)).getTime()) {
            archiveBrowser.setPosition(latestTime);
            IpCameraRecorderApp.playGoTo(-1, latestTime);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Code 6 matches the request started in onEventList for the event list.
                case 6:
                    final Bundle args = data.getExtras();
                    if (args != null) {
                        // A position on the cursor's day becomes a plain seek. A position on
                        // another day reloads the archive through onDateChanged, which also seeks
                        // there.
                        if (DateUtils.isSameDay(new Date(archiveBrowser.getPosition()), new Date(args.getLong("positionMs")))) {
                            archiveBrowser.setPosition(args.getLong("positionMs"));
                            IpCameraRecorderApp.playGoTo(-1, args.getLong("positionMs"));
                        }
                        else
                            onDateChanged(new Date(args.getLong("positionMs")));
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onEventList() {
        if (getActivity() == null)
            return;

        // Passes -1 as cameraId together with the cursor position. The chosen positionMs comes
        // back through onActivityResult.
        Intent eventListIntent = new Intent(getActivity(), EventListActivity.class);
        eventListIntent.putExtra("cameraId", -1);
        eventListIntent.putExtra("positionMs", archiveBrowser.getPosition());

        startActivityForResult(eventListIntent, 6);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items from being added twice. Visibility follows the same rules as
        // setArchiveMode, but here the items are used without null checks, so menu_main must
        // define all three.
        menu.clear();
        inflater.inflate(R.menu.menu_main, menu);

        MenuItem editGroupMenuItem = menu.findItem(R.id.action_edit_group);
        editGroupMenuItem.setVisible(IpCameraRecorderApp.currentGroup != null && !archiveMode);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search_camera);
        searchMenuItem.setVisible(IpCameraRecorderApp.currentGroup == null && !archiveMode && IpCameraRecorderApp.globalConfig.deviceRole != 2);

        MenuItem deleteMenuItem = menu.findItem(R.id.action_delete);
        deleteMenuItem.setVisible(IpCameraRecorderApp.currentGroup != null && !archiveMode);

        updateRecordingState();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return false;

        switch (item.getItemId()) {
            case R.id.action_layout:
                // Cycles the columns from 1 up to a limit, which is the camera count clamped to
                // 2..4, then back to 1. With 3 cameras the sequence is 1, 2, 3, 1, and with one
                // camera the limit is 2. A count above the limit is clamped first, so 4 with limit
                // 3 becomes 3, then 4, which resets to 1.
                int maxLimit = Math.min(4, Math.max(2, IpCameraRecorderApp.cameras.size()));
                columnCount = Math.min(columnCount, maxLimit);
                columnCount++;
                if (columnCount > maxLimit)
                    columnCount = 1;
                layoutManager.setSpanCount(columnCount);

                // The new count is stored on the group and under its id, or under 0 for all
                // cameras; onActivityCreated reads it back from there.
                if (IpCameraRecorderApp.currentGroup != null)
                    IpCameraRecorderApp.currentGroup.columnCount = columnCount;
                IpCameraRecorderApp.setGroupColumnCount(IpCameraRecorderApp.currentGroup != null ? IpCameraRecorderApp.currentGroup.groupId : 0, columnCount);
                break;

            case R.id.action_delete:
                // After a yes, the current group is removed. The toast shows only if removal
                // succeeds, but currentGroup is cleared and the host is notified either way. The
                // dialog cannot be dismissed without choosing.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.delete_group_question)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (IpCameraRecorderApp.removeGroup(IpCameraRecorderApp.currentGroup.groupId) && getActivity() != null) {
                                    AppUtils.showToast(getActivity(), getString(R.string.group_has_been_removed), Toast.LENGTH_SHORT);
                                }
                                IpCameraRecorderApp.currentGroup = null;
                                groupListener.onGroupRemoved();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).setCancelable(false);

                final AlertDialog dialog = builder.create();
                dialog.show();
                break;

            case R.id.action_edit_group:
                Intent groupIntent = new Intent(activity, GroupCameraActivity.class);
                // Started from the activity, so the result for request code 5 goes to the
                // activity's onActivityResult, not this fragment's.
                activity.startActivityForResult(groupIntent, 5);
                break;

            case R.id.action_search_camera:
                Intent cameraIntent = new Intent(activity, AddCameraActivity.class);
                startActivity(cameraIntent);
                break;

            case R.id.action_record:
                // Sends the negation of the current state to every camera. All cameras start when
                // any working camera is idle, and all stop when every working camera records.
                // refreshCameras then recomputes the state.
                for (int i = 0; i < IpCameraRecorderApp.cameras.size(); ++i) {
                    IpCameraRecorderApp.record(IpCameraRecorderApp.cameras.get(i).cameraId, !recording);
                }
                refreshCameras();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Resets the archive view by clearing its rows, forcing a layout and zeroing the time range.
     * It then adds one empty RecordingBatch row per camera and sets each camera's requested end to
     * now for today, or to the end of that day otherwise. refreshCameras issues the archive
     * requests, and the timeline and player move to the given time.
     */
    @Override
    public void onDateChanged(Date date) {
        ArchiveView archive = archiveBrowser.archiveView;
        archive.cameras.clear();
        archive.needsLayout = true;
        archiveBrowser.beginTime = 0;
        archiveBrowser.endTime = 0;

        for (int i = 0; i < IpCameraRecorderApp.cameras.size(); ++i) {
            IpCamera camera = IpCameraRecorderApp.cameras.get(i);
            camera.requestedArchiveEndDate = DateUtils.isToday(date) ? new Date() : DateUtils.endOfDay(date);
            RecordingBatch row = new RecordingBatch();
            row.cameraId = camera.cameraId;
            archiveBrowser.archiveView.cameras.add(row);
        }
        refreshCameras();

        archiveBrowser.setDay(date);
        archiveBrowser.setPosition(date.getTime());
        IpCameraRecorderApp.playGoTo(-1, date.getTime());
    }

    @Override
    public void onTimeChanged(long time) {
        IpCameraRecorderApp.playGoTo(-1, time);
    }

    /**
     * playPause receives the inverse of the timeline's playing flag, the same convention
     * setArchiveMode uses when it passes true as it stops playback.
     */
    @Override
    public void onPlayPause(boolean playing) {
        IpCameraRecorderApp.playPause(!playing);
    }

    @Override
    public void onItemSingleClick(int position) {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        IpCameraRecorderApp.log(Log.DEBUG, "CameraListFragment", "onItemClick: " + position);

        // open selected camera
        Intent cameraIntent = new Intent(activity, CameraActivity.class);
        // The position indexes the adapter's camera list. In archive mode, the cursor position and
        // play state are passed along as well.
        cameraIntent.putExtra("CAMERA_ID", cameraAdapter.cameras.get(position).cameraId);
        if (archiveMode) {
            cameraIntent.putExtra("POSITION_MS", archiveBrowser.getPosition());
            cameraIntent.putExtra("IS_PLAYING", archiveBrowser.playing);
        }

        startActivity(cameraIntent);
    }

    @Override
    public void onItemDoubleClick(int position) {
        if (getActivity() == null)
            return;

        IpCamera camera = cameraAdapter.cameras.get(position);
        // Fullscreen opens only for a camera whose errorCode is 0; for any other camera the double
        // click does nothing.
        if (camera.imageParams.errorCode == 0) {
            Intent intent = new Intent(getActivity(), FullscreenCameraActivity.class);
            intent.putExtra("cameraId", camera.cameraId);
            intent.putExtra("archiveMode", archiveMode);
            startActivity(intent);
        }
    }

    @Override
    public void onCredentialsClick(int position) {

    }
}
