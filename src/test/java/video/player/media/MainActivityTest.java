/*
 * Drives MainActivity through Robolectric against videos registered with TestVideos, covering the
 * bucket list and its empty state, the storage permission and rationale flows, opening a folder
 * and coming back, starting the player, the sort dialogs and their stored choices, refresh,
 * selection mode, picking a file, the double-back exit and the about screens. The static helpers
 * build the activity, idle the main looper after each action and read row text by view id, so
 * every assertion sees the state after posted work has run.
 */
package video.player.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static video.player.media.AppStartTest.rowText;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import app.explorer.model.ExplorerItem;
import app.explorer.task.LoadFoldersTask;
import app.media.store.util.MediaStoreHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The folder list's jobs, from MainActivity as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Ids returned by TestVideos.add; only addVideos assigns them, so tests that skip it leave all
     * three at 0.
     */
    public int holiday, birthday, trailer;

    @Before
    public void setUp() throws Exception {
        TestVideos.setUp(true);
    }

    /**
     * Camera (bucket 10) gets two videos and Downloads (bucket 20) one; Birthday is both newer and
     * smaller than Holiday, so date and size orders within Camera differ from each other and from
     * the name order.
     */
    public void addVideos() throws Exception {
        holiday = TestVideos.add("Holiday", 10, "Camera", 3000, 1700000000);
        birthday = TestVideos.add("Birthday", 10, "Camera", 2000, 1700000100);
        trailer = TestVideos.add("Trailer", 20, "Downloads", 1000, 1600000000);
    }

    /**
     * setup() runs create, start and resume; the idle afterwards lets the load started during
     * startup deliver its rows before the caller reads them.
     */
    public static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Runs the tasks already due on the main looper without moving the clock; delayed posts stay
     * queued until a test calls idleFor.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling after the click lets a folder open or list reload finish before the next lookup by
     * position.
     */
    public static void tap(MainActivity activity, int position) {
        activity.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * Joins the text of view id over all adapter rows with commas, e.g. "Camera,Downloads"; every
     * row must have a bound view holder, so this works only while all rows fit on screen.
     */
    public static String column(MainActivity activity, int id) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < activity.adapter.getItemCount(); i++) {
            text.append(i > 0 ? "," : "").append(rowText(activity.recyclerView, i, id));
        }
        return text.toString();
    }

    @Test
    public void listsOneRowPerBucketInFolderOrder() throws Exception {
        addVideos();
        MainActivity activity = start();

        // The default order, index 3, is the newest first.
        assertEquals("Camera,Downloads", column(activity, R.id.file_name));
        // The size column of a bucket row holds its video count: two for Camera, one for
        // Downloads.
        assertEquals("2 item,1 item", column(activity, R.id.file_size));
        assertEquals(View.VISIBLE, activity.recyclerView.getVisibility());
        assertEquals(View.GONE, activity.emptyView.getVisibility());
    }

    @Test
    public void emptyViewShowsWithoutVideos() {
        MainActivity activity = start();

        // With no videos the list is hidden and the empty view takes its place.
        assertEquals(View.GONE, activity.recyclerView.getVisibility());
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
    }

    @Test
    public void loadEndsQuietlyOnceTheActivityIsCollected() throws Exception {
        addVideos();
        MainActivity activity = start();

        // The root listing and a folder's listing, each after the activity was collected.
        for (String folderId : new String[]{"", "10"}) {
            // An empty id asks for the root listing and "10" for the Camera folder, so both paths
            // of the task are exercised.
            LoadFoldersTask task = new LoadFoldersTask(activity, folderId, activity.files, activity.adapter, 3, 3);
            // Clearing the weak reference makes the task see an activity that has been collected,
            // the case loadFolderItems answers with an empty list.
            task.activityRef.clear();
            // Both halves run directly on the test thread, with no executor involved.
            task.doInBackground();
            task.onPostExecute(null);
        }
        // The rows from the first load are still there, so neither call touched the adapter once
        // the activity was gone.
        assertEquals("Camera,Downloads", column(activity, R.id.file_name));
    }

    @Test
    public void permissionIsRequestedThenGrantedOrRefused() throws Exception {
        addVideos();
        // With the permission denied, startup requests it instead of loading.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Nothing is listed before the answer arrives.
        assertEquals(0, activity.adapter.getItemCount());

        // Delivering the grant directly starts the load; the idle lets its rows arrive, two
        // buckets.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(2, activity.adapter.getItemCount());

        // The permission is still denied for the application, so this second activity is also
        // waiting; answering it with a denial finishes it.
        MainActivity refused = start();
        refused.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());
    }

    @Test
    public void rationaleDialogRequestsOnOkAndClosesOnDeny() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Asking for a rationale makes startup show the dialog first, hence no request yet.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);

        MainActivity activity = start();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // OK goes through PermissionRationaleListener, which requests with code 1 and leaves the
        // activity open.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(activity.isFinishing());

        MainActivity denied = start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Deny goes through PermissionDenyListener, which finishes the activity; getLatestDialog
        // returns the dialog of this second activity.
        assertTrue(denied.isFinishing());
    }

    @Test
    public void folderOpensAndUpOrBackReturns() throws Exception {
        addVideos();
        MainActivity activity = start();
        ActionBar actionBar = activity.getSupportActionBar();

        tap(activity, 0);
        // Inside a folder the toolbar shows the bucket name and the up arrow.
        assertEquals("Camera", actionBar.getTitle().toString());
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Files use the default order 3, newest first: Birthday at 1700000100 comes before Holiday
        // at 1700000000.
        assertEquals("Birthday,Holiday", column(activity, R.id.file_name));
        // Sizes are formatted with Formatter, the same call loadFolderItems uses, so the expected
        // text matches whatever units the locale gives.
        assertEquals(fileSize(2000) + "," + fileSize(3000), column(activity, R.id.file_size));
        // The stored time is 1700000100 seconds times 1000, formatted by the adapter's own
        // dateFormat.
        assertEquals(activity.adapter.dateFormat.format(new java.util.Date(1700000100000L)),
                rowText(activity.recyclerView, 0, R.id.last_modified));

        // Back inside a folder returns to the bucket list and restores the app name without the up
        // arrow, instead of starting the exit countdown.
        activity.onBackPressed();
        idle();
        assertEquals("Camera,Downloads", column(activity, R.id.file_name));
        assertEquals(activity.getString(R.string.app_name), actionBar.getTitle().toString());
        assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        tap(activity, 1);
        assertEquals("Trailer", column(activity, R.id.file_name));
        // The home item behaves like back.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();
        assertEquals("Camera,Downloads", column(activity, R.id.file_name));
    }

    /**
     * Uses the application context, as the item summary does, so the text matches what the rows
     * show.
     */
    public static String fileSize(long size) {
        return android.text.format.Formatter.formatFileSize(RuntimeEnvironment.getApplication(), size);
    }

    @Test
    public void videoTapStartsThePlayer() throws Exception {
        addVideos();
        MainActivity activity = start();
        tap(activity, 0);
        // Inside Camera, row 1 is Holiday, the older of its two videos.
        tap(activity, 1);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The ID extra is the MediaStore _id that add returned, which loadFolderItems keeps in the
        // item's bucketId.
        assertEquals(holiday, intent.getIntExtra("ID", -1));
        assertEquals("Holiday", intent.getStringExtra("title"));
        assertEquals("10", intent.getStringExtra("bucketID"));
        // The current file order travels along so the player can list the folder in the same
        // order.
        assertEquals(3, intent.getIntExtra("filesSorting", -1));
    }

    /**
     * Opens the sort dialog from the menu, checks that the preselected entry is the current order
     * of the list on screen, clicks choice and idles so the listener has stored it, dismissed the
     * dialog and reloaded. At the root the folder order changes, inside a folder the file order.
     */
    public static AlertDialog choose(MainActivity activity, int checked, int choice) {
        shadowOf(activity).clickMenuItem(R.id.item_sort_by);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals(checked, list.getCheckedItemPosition());
        list.performItemClick(null, choice, choice);
        idle();
        return dialog;
    }

    @Test
    public void sortChoiceIsKeptAndReloadsTheList() throws Exception {
        addVideos();
        // The controller is kept so the activity can be destroyed later and the stored choices
        // checked by a fresh start.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();

        // Name, Z to A
        assertFalse(choose(activity, 3, 1).isShowing());
        assertEquals("Downloads,Camera", column(activity, R.id.file_name));
        // The folder choice is stored under folders_sorting.
        assertEquals(1, activity.preferences.getInt("folders_sorting", -1));

        // After the reversal Camera is row 1.
        tap(activity, 1);
        // Size, smallest first
        choose(activity, 3, 4);
        // Index 4 gives SORT_KEYS[2] = "sizeBytes", ascending, so Birthday (2000) precedes Holiday
        // (3000).
        assertEquals("Birthday,Holiday", column(activity, R.id.file_name));
        assertEquals(4, activity.preferences.getInt("files_sorting", -1));
        controller.pause().stop().destroy();

        // A new activity reads both orders back from preferences: the folders are still Z to A and
        // the dialog preselects 1.
        MainActivity restarted = start();
        assertEquals("Downloads,Camera", column(restarted, R.id.file_name));
        // Choosing the same entry keeps Camera at row 1.
        choose(restarted, 1, 1);
        tap(restarted, 1);
        // The file dialog preselects the stored 4; index 5 is size descending, Holiday (3000)
        // before Birthday (2000).
        choose(restarted, 4, 5);
        assertEquals("Holiday,Birthday", column(restarted, R.id.file_name));
    }

    /**
     * Fills only the fields the three sort keys read.
     */
    public static ExplorerItem item(String title, long date, long size) {
        ExplorerItem item = new ExplorerItem();
        item.title = title;
        item.dateModified = date;
        item.length = size;
        return item;
    }

    @Test
    public void everySortEntryGivesTheOrderItNames() {
        String[] names = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.sort_items);
        // Name, date and size orders all differ, and B is upper case, so a plain case-sensitive
        // compare would put it first. Expected orders: name a,B,c then c,B,a; date c(1),a(2),B(3)
        // then reversed; size B(1),c(2),a(3) then reversed.
        String[] orders = {"a,B,c", "c,B,a", "c,a,B", "B,a,c", "B,c,a", "a,c,B"};
        // One expected order per sort_items entry, so adding an entry without an order fails here.
        assertEquals(orders.length, names.length);
        for (int i = 0; i < names.length; i++) {
            // A fresh list each time, so every entry sorts the same input.
            List<ExplorerItem> items = new ArrayList<>(Arrays.asList(item("a", 2, 3), item("B", 3, 1), item("c", 1, 2)));
            MediaStoreHelper.sort(items, i);
            StringBuilder titles = new StringBuilder();
            for (ExplorerItem item : items) {
                titles.append(titles.length() > 0 ? "," : "").append(item.title);
            }
            // The entry name is the failure message, telling which entry sorted wrongly.
            assertEquals(names[i], orders[i], titles.toString());
        }
    }

    @Test
    public void refreshItemAndPullReloadTheList() throws Exception {
        addVideos();
        MainActivity activity = start();
        // Added after startup, so Music appears only after a reload.
        TestVideos.add("Concert", 30, "Music", 500, 1500000000);

        shadowOf(activity).clickMenuItem(R.id.item_refresh);
        // The spinner turns on synchronously; the idle lets the load finish and turn it off.
        assertTrue(activity.swipeRefresh.isRefreshing());
        idle();
        assertFalse(activity.swipeRefresh.isRefreshing());
        assertEquals("Camera,Downloads,Music", column(activity, R.id.file_name));

        TestVideos.add("Lecture", 40, "School", 500, 1400000000);
        // Reads SwipeRefreshLayout's private listener field so the pull handler can be called
        // without simulating a swipe.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.swipeRefresh)).onRefresh();
        idle();
        // The pull reload picks up School as a fourth bucket.
        assertEquals(4, activity.adapter.getItemCount());
    }

    public static View checkBox(MainActivity activity, int position) {
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.chk);
    }

    @Test
    public void longPressSelectsAndTapsToggle() throws Exception {
        addVideos();
        MainActivity activity = start();

        // A long press starts selection mode with row 0 selected, so the action mode title counts
        // 1.
        activity.recyclerView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        idle();
        assertTrue(activity.fileController.selecting);
        assertEquals("1", activity.fileController.actionMode.getTitle().toString());
        // onCreateActionMode sets selectionMode and notifies the whole adapter, so unselected rows
        // show their check boxes as well.
        assertEquals(View.VISIBLE, checkBox(activity, 1).getVisibility());

        // In selection mode a tap toggles the row instead of opening it, and the selected row is
        // activated.
        tap(activity, 1);
        assertEquals("2", activity.fileController.actionMode.getTitle().toString());
        assertTrue(activity.recyclerView.findViewHolderForAdapterPosition(1).itemView.isActivated());
        // Tapping row 0 again deselects it; the count falls back to 1.
        tap(activity, 0);
        assertEquals("1", activity.fileController.actionMode.getTitle().toString());
        // None of the taps opened anything.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Finishing the mode runs onDestroyActionMode, which clears the selection and hides the
        // check boxes.
        activity.fileController.actionMode.finish();
        idle();
        assertFalse(activity.fileController.selecting);
        assertEquals(0, activity.adapter.getSelectedCount());
        assertEquals(View.GONE, checkBox(activity, 1).getVisibility());

        activity.recyclerView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // A refresh while selecting also ends selection mode and clears the selection.
        shadowOf(activity).clickMenuItem(R.id.item_refresh);
        idle();
        assertFalse(activity.fileController.selecting);
        assertEquals(0, activity.adapter.getSelectedCount());
    }

    @Test
    public void openFileAsksForAVideoAndPlaysThePick() {
        MainActivity activity = start();
        activity.findViewById(R.id.btn_open_file).performClick();
        idle();
        // The open file button shows the toolbar's overflow menu.
        assertTrue(((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).isOverflowMenuShowing());

        // The menu item starts a chooser wrapping a GET_CONTENT request for any video type.
        shadowOf(activity).clickMenuItem(R.id.item_open_file);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent request = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("video/*", request.getType());

        Uri picked = Uri.parse("content://media/external/video/media/7");
        // A successful result starts the player with the picked Uri as its data.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(picked, play.getData());
    }

    @Test
    public void secondBackWithinASecondExits() {
        MainActivity activity = start();
        // The host's clock starts near 0, within a second of "no press yet".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The first press only shows the exit toast.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast());
        // 1.5 seconds later the earlier press has expired, so this press again only warns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        activity.onBackPressed();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // Right after, within a second, the second press kills the process through AppExit.
        activity.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheLicences() {
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.item_about);
        Intent intent = shadowOf(main).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();

        // The About screen shows the app version.
        assertEquals("Version 1.3.1", ((TextView) about.findViewById(R.id.version_name)).getText().toString());
        TextView link = about.findViewById(R.id.link_open_source_licenses);
        Spanned text = (Spanned) link.getText();
        // The licences link is a ClickableSpan in the text; its click starts
        // OpenSourceLicensesActivity.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        Intent licences = shadowOf(about).getNextStartedActivity();
        OpenSourceLicensesActivity list = Robolectric.buildActivity(OpenSourceLicensesActivity.class, licences).setup().get();
        // The layout's root is expected to be a ListView directly under the content frame.
        ListView entries = (ListView) ((android.view.ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(4, entries.getAdapter().getCount());
        assertTrue(entries.getAdapter().getItem(1).toString().startsWith("Glide"));

        // Home finishes the About screen.
        about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(about.isFinishing());
    }
}
