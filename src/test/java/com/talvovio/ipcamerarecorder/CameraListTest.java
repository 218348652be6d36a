/*
 * Robolectric tests that drive MainActivity's camera tiles and its groups tab through
 * AppTestSupport helpers, using ShadowIpCameraRecorderApp to seed cameras, groups, errors and
 * config, and to keep a log of engine calls as strings. Each test seeds a signed-in state,
 * launches the main screen, and lays out a list so its rows exist. It then acts through clicks,
 * menu items or dialogs. Finally it checks the call log, what the adapter holds and the visibility
 * of row views.
 */
package com.talvovio.ipcamerarecorder;

import static com.talvovio.ipcamerarecorder.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Camera list and groups: jobs J20-J31. */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest {

    // ---------------------------------------------------------------- helpers

    static RecyclerView list(android.app.Activity a, int id) {
        // Measures and lays out the list at a fixed 1080 x 1920 so it binds its rows. row()
        // depends on this, because findViewHolderForAdapterPosition returns null for a position
        // that has no laid-out holder.
        RecyclerView list = a.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static View row(RecyclerView list, int position) {
        // Throws NullPointerException when the position has no holder, for example a row that
        // falls outside the 1920 px laid out by list().
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static Menu menu(android.app.Activity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    }

    static void menuClick(android.app.Activity a, int id) {
        // performIdentifierAction with flags 0 runs the item as if the user picked it. The idle
        // that follows lets posted work finish before the caller asserts.
        menu(a).performIdentifierAction(id, 0);
        idle();
    }

    /** Taps a row and lets the double-tap timeout pass, so it counts as a single tap. */
    static void tap(RecyclerView list, int position) {
        clickItem(list, position);
        idleMs(400);
    }

    static void typeInDialog(String text) {
        // Fills the first text field AppTestSupport.edit finds in the dialog, then presses OK, so
        // the dialog's positive handler reads the typed text.
        AppTestSupport.edit(dialog().getWindow().getDecorView()).setText(text);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    static MainActivity groups() {
        MainActivity main = launchMain();
        // The group screens live in the same activity and are reached through the bottom bar, not
        // through a new activity.
        click(main, R.id.bottom_action_groups);
        return main;
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void j20_cameraTiles() {
        signedInWithCameras();
        // Yard gets error code 5, so its tile (row 1) shows the hatched overlay and Door's tile
        // (row 0) does not.
        ShadowIpCameraRecorderApp.seedCameraError(yard, 5, "timeout");
        MainActivity main = launchMain();
        RecyclerView list = list(main, R.id.camera_list_view);
        assertTrue(texts(list).containsAll(Arrays.asList("Door", "Yard")));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.hatchedView).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.hatchedView).getVisibility());
        // Clearing the log first means only the polls made during the next 600 ms are counted.
        ShadowIpCameraRecorderApp.clearCalls();
        idleMs(600);
        int polls = ShadowIpCameraRecorderApp.count("getImageParams");
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("getImageParams(" + door + ", 0)"));
        // In 600 ms at 200 ms per round there are up to 3 rounds. 2 cameras x 2 rounds = 4 is the
        // lower bound, which leaves one round of slack for timing.
        assertTrue("every 200 ms", polls >= 2 * 2);
    }

    @Test
    public void j21_columns() {
        signedInWithCameras();
        MainActivity main = launchMain();
        RecyclerView list = main.findViewById(R.id.camera_list_view);
        // Each press toggles the span count, 1 -> 2 -> 1. Both writes go to group 0, and the
        // stored value must end as 1.
        menuClick(main, R.id.action_layout);
        assertEquals(2, ((StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount());
        menuClick(main, R.id.action_layout);
        assertEquals(1, ((StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertTrue(ShadowIpCameraRecorderApp.calls().containsAll(Arrays.asList("setGroupColumnCount(0, 2)", "setGroupColumnCount(0, 1)")));
        assertEquals(1, IpCameraRecorderApp.getGroupColumnCount(0));
    }

    @Test
    public void j22_recordAll() {
        signedInWithCameras();
        MainActivity main = launchMain();
        menuClick(main, R.id.action_record);
        assertTrue(ShadowIpCameraRecorderApp.calls().containsAll(Arrays.asList("record(" + door + ", true)", "record(" + yard + ", true)")));
        // Gives the tiles time to refresh before the recording icons are read.
        idleMs(200);
        RecyclerView list = list(main, R.id.camera_list_view);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.recordingImageView).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.recordingImageView).getVisibility());
    }

    @Test
    public void j23_openByTap() {
        signedInWithCameras();
        MainActivity main = launchMain();
        // Takes and discards the next started intent, so the nextStarted after the tap returns the
        // intent the tap caused.
        nextStarted(main);
        tap(list(main, R.id.camera_list_view), 0);
        Intent intent = nextStarted(main);
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        // The camera screen reads the id from "CAMERA_ID", while the full-screen view (j24) uses
        // "cameraId".
        assertEquals(door, intent.getIntExtra("CAMERA_ID", -1));
    }

    @Test
    public void j24_fullScreenByDoubleTap() {
        signedInWithCameras();
        ShadowIpCameraRecorderApp.seedCameraError(yard, 5, "timeout");
        MainActivity main = launchMain();
        nextStarted(main);
        RecyclerView list = list(main, R.id.camera_list_view);
        // Two clicks with no wait in between fall inside the double-tap window, so they count as
        // one double tap.
        clickItem(list, 0);
        clickItem(list, 0);
        Intent intent = nextStarted(main);
        assertEquals(FullscreenCameraActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(door, intent.getIntExtra("cameraId", -1));
        // The default passed here is true, so this passes only if the intent carries archiveMode
        // set to false.
        assertFalse(intent.getBooleanExtra("archiveMode", true));
        idleMs(400);
        // After the timeout has passed, the first tap of the double tap must not also open the
        // camera screen.
        assertNull("a double tap is no single tap", nextStarted(main));
        clickItem(list, 1);
        clickItem(list, 1);
        idleMs(400);
        assertNull("Yard has an error", nextStarted(main));
    }

    @Test
    public void j25_goToAdding() {
        // Signed in with no cameras, so the empty-list "add camera" layout is shown.
        termsAccepted();
        ShadowIpCameraRecorderApp.seedSignedIn(EMAIL, PASSWORD);
        refresh();
        MainActivity main = launchMain();
        nextStarted(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_camera_layout).getVisibility());
        click(main, R.id.add_camera_layout);
        assertEquals(AddCameraActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(menu(main).findItem(R.id.action_search_camera).isVisible());
        menuClick(main, R.id.action_search_camera);
        assertEquals(AddCameraActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void j26_groupList() {
        signedInWithCameras();
        // seedGroup returns the new group's id. Garden holds Door and Yard, and Shed holds no
        // cameras.
        int garden = ShadowIpCameraRecorderApp.seedGroup("Garden", door, yard);
        ShadowIpCameraRecorderApp.seedGroup("Shed");
        MainActivity main = groups();
        RecyclerView list = list(main, R.id.group_list_view);
        assertEquals("Garden", ((android.widget.TextView) row(list, 0).findViewById(R.id.nameTextView)).getText().toString());
        assertEquals(door, ((CameraSurfaceView) row(list, 0).findViewById(R.id.cameraSurfaceView1)).cameraId);
        assertEquals(yard, ((CameraSurfaceView) row(list, 0).findViewById(R.id.cameraSurfaceView2)).cameraId);
        // A preview slot with no camera holds id -1.
        assertEquals(-1, ((CameraSurfaceView) row(list, 0).findViewById(R.id.cameraSurfaceView3)).cameraId);
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("getCameraSet(0, " + garden + ", -1)"));

        RecyclerView.ViewHolder gardenRow = list.findViewHolderForAdapterPosition(0);
        // Rebinding a holder to an empty group must reset every slot. Otherwise the slot would
        // keep Garden's camera id.
        list.getAdapter().onBindViewHolder(gardenRow, 1); // the row is recycled for Shed, which has no cameras
        assertEquals(-1, ((CameraSurfaceView) gardenRow.itemView.findViewById(R.id.cameraSurfaceView1)).cameraId);
    }

    @Test
    public void j26_noGroupsShowsPlaceholder() {
        signedInWithCameras();
        MainActivity main = groups();
        RecyclerView list = list(main, R.id.group_list_view);
        // With no groups, the adapter still has one item: the "new group" placeholder.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.addGroupImageView).getVisibility());
        assertTrue(texts(list).contains(string(R.string.new_group_button)));
        // The rename makes the groups list reload, and the placeholder must still be there
        // afterwards.
        IpCameraRecorderApp.setCameraName(door, "Front door"); // the cameras load anew
        idleMs(250);
        assertTrue(texts(list(main, R.id.group_list_view)).contains(string(R.string.new_group_button)));
    }

    @Test
    public void j27_addGroup() {
        signedInWithCameras();
        MainActivity main = groups();
        menuClick(main, R.id.action_add);
        typeInDialog("Garden");
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("addGroup(\"Garden\")"));
        assertTrue(texts(list(main, R.id.group_list_view)).contains("Garden"));
    }

    @Test
    public void j27_placeholderTapAddsGroup() {
        signedInWithCameras();
        MainActivity main = groups();
        clickItem(list(main, R.id.group_list_view), 0);
        typeInDialog("Garden");
        // A count of exactly one shows the placeholder tap adds the group only once.
        assertEquals(1, ShadowIpCameraRecorderApp.count("addGroup"));
        assertTrue(texts(list(main, R.id.group_list_view)).contains("Garden"));
    }

    @Test
    public void j28_renameGroup() {
        signedInWithCameras();
        int garden = ShadowIpCameraRecorderApp.seedGroup("Garden", door);
        MainActivity main = groups();
        RecyclerView list = list(main, R.id.group_list_view);
        row(list, 0).performLongClick();
        idle();
        // The rename dialog opens filled with the group's current name.
        assertEquals("Garden", AppTestSupport.edit(dialog().getWindow().getDecorView()).getText().toString());
        typeInDialog("Backyard");
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("renameGroup(" + garden + ", \"Backyard\")"));
        assertTrue(texts(list(main, R.id.group_list_view)).contains("Backyard"));
    }

    @Test
    public void j28_placeholderCannotBeRenamed() {
        signedInWithCameras();
        MainActivity main = groups();
        row(list(main, R.id.group_list_view), 0).performLongClick();
        idle();
        // A long press on the placeholder opens no dialog.
        assertNull(dialog());
    }

    @Test
    public void j29_openGroup() {
        signedInWithCameras();
        ShadowIpCameraRecorderApp.seedGroup("Garden", door);
        MainActivity main = groups();
        clickItem(list(main, R.id.group_list_view), 0);
        // Opening a group stays in MainActivity. The title becomes the group's name, the camera
        // list is filtered to its members, and the group's own menu items appear.
        assertEquals("Garden", main.getTitle().toString());
        assertEquals(Arrays.asList("Door"), texts(list(main, R.id.camera_list_view)).subList(0, 1));
        assertEquals(1, list(main, R.id.camera_list_view).getAdapter().getItemCount());
        assertTrue(menu(main).findItem(R.id.action_edit_group).isVisible());
        assertTrue(menu(main).findItem(R.id.action_delete).isVisible());
        assertFalse(menu(main).findItem(R.id.action_search_camera).isVisible());
        // Back returns to the groups overview, not out of the activity.
        main.onBackPressed();
        idle();
        assertEquals(string(R.string.my_groups_title), main.getTitle().toString());
    }

    @Test
    public void j30_deleteGroup() {
        signedInWithCameras();
        int garden = ShadowIpCameraRecorderApp.seedGroup("Garden", door);
        MainActivity main = groups();
        clickItem(list(main, R.id.group_list_view), 0);
        menuClick(main, R.id.action_delete);
        assertTrue(dialogTexts().contains(string(R.string.delete_group_question)));
        // Cancelling must not remove the group. The second attempt, confirmed, removes it.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, ShadowIpCameraRecorderApp.count("removeGroup"));
        menuClick(main, R.id.action_delete);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("removeGroup(" + garden + ")"));
        assertEquals(string(R.string.group_has_been_removed), lastToast());
        assertEquals(string(R.string.my_groups_title), main.getTitle().toString());
        assertEquals(0, IpCameraRecorderApp.getGroups().length);
    }

    @Test
    public void j31_groupMembers() {
        signedInWithCameras();
        int garden = ShadowIpCameraRecorderApp.seedGroup("Garden", door);
        MainActivity main = groups();
        clickItem(list(main, R.id.group_list_view), 0);
        // Discards the intent started by opening the group, so follow() picks up the editor that
        // the menu item starts.
        nextStarted(main);
        menuClick(main, R.id.action_edit_group);
        GroupCameraActivity edit = follow(main, GroupCameraActivity.class);
        RecyclerView all = list(edit, R.id.camera_list_view);
        // selectableCameras is static and follows the camera order: index 0 is Door, already a
        // member, and index 1 is Yard.
        assertTrue(GroupCameraActivity.selectableCameras.get(0).selected);
        assertFalse(GroupCameraActivity.selectableCameras.get(1).selected);
        // Each single tap toggles membership: the first tap adds Yard (2 members), the second
        // removes it (1 member).
        tap(all, 1);
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("addCameraToGroup(" + garden + ", " + yard + ")"));
        assertEquals(2, list(edit, R.id.group_list_view).getAdapter().getItemCount());
        tap(all, 1);
        assertTrue(ShadowIpCameraRecorderApp.calls().contains("removeCameraFromGroup(" + garden + ", " + yard + ")"));
        assertEquals(1, list(edit, R.id.group_list_view).getAdapter().getItemCount());
        org.robolectric.Shadows.shadowOf(edit).clickMenuItem(R.id.action_apply);
        assertTrue(edit.isFinishing());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void addMenuHiddenForViewerRole() {
        signedInWithCameras();
        GlobalConfig config = IpCameraRecorderApp.getGlobalConfig();
        // Role 2 is written to the seeded config and then reloaded with refresh(), before the main
        // screen is built.
        config.deviceRole = 2;
        ShadowIpCameraRecorderApp.seedConfig(config);
        refresh();
        MainActivity main = launchMain();
        assertFalse(menu(main).findItem(R.id.action_search_camera).isVisible());
    }
}
