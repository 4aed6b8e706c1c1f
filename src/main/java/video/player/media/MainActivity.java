/*
 * Lists video folders and, once a folder is tapped, the videos inside it, using bucketId as the
 * only navigation state: empty means the folder level, anything else is the open folder. Each
 * listing goes through loadFiles, which ends any selection action mode, cancels a running
 * LoadFoldersTask and starts a new one with the shared files list, the adapter and the current
 * folder and file sort orders. A tap toggles a selection, opens a video in PlayerActivity or
 * enters a folder. Back returns to the folder level, or exits when pressed twice within a second.
 * On Android 6.0 and later, loading waits until read access to storage is granted.
 */
package video.player.media;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.banner.BannerView;

import app.video.explorer.FileListController;
import app.video.explorer.FileSortListener;
import app.video.explorer.FolderSortListener;
import app.video.explorer.PermissionDenyListener;
import app.video.explorer.PermissionRationaleListener;
import app.explorer.adapter.ExplorerAdapter;
import app.explorer.model.ExplorerItem;
import app.explorer.task.LoadFoldersTask;
import video.player.media.control.HorizontalDividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Time in milliseconds of the last back press at the folder level, used for the one-second
     * double-press exit in onBackPressed.
     */
    public long lastBackPressTime;

    public RecyclerView recyclerView;
    public ExplorerAdapter adapter;
    public LoadFoldersTask loadTask;
    public LinearLayout emptyView;

    /**
     * The same list instance goes to the adapter and to every LoadFoldersTask.
     */
    public final List<ExplorerItem> files = new ArrayList<>();

    /**
     * Indexes into R.array.sort_items, read from preferences with a default of 3; each is used as
     * the initial checked item of its sort dialog and passed to every load.
     */
    public int fileSorting, folderSorting;
    /**
     * An empty string means the folder level is showing; any other value is the id of the open
     * folder, copied from the tapped folder item.
     */
    public String bucketId = "";

    public FileListController fileController;

    public ActionBar actionBar;

    /**
     * Each dialog is built on first use and then reused, so its initial checked item comes from
     * the sort value at that moment.
     */
    public AlertDialog folderSortDialog, fileSortDialog;

    public SharedPreferences preferences;

    public SwipeRefreshLayout swipeRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // View elevation exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= 21)
            toolbar.setElevation(0.0f);
        getDelegate().setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0.0f);
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        folderSorting = preferences.getInt("folders_sorting", 3);
        fileSorting = preferences.getInt("files_sorting", 3);

        // This button only opens the options menu, where the file-picker item lives.
        findViewById(R.id.btn_open_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOptionsMenu();
            }
        });

        emptyView = findViewById(R.id.empty_list);
        recyclerView = findViewById(R.id.file_list);
        final RecyclerView explorerView = recyclerView;
        int index = 0;
        // If a layout manager is already attached, the first fully visible position is saved so
        // the list can scroll back to it after the manager is replaced; otherwise index stays 0.
        if (explorerView.getLayoutManager() != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) explorerView.getLayoutManager();
            index = layoutManager.findFirstCompletelyVisibleItemPosition();
        }
        // Removes the decoration at index 0 so that adding the divider below does not draw two
        // dividers.
        if (explorerView.getItemDecorationCount() > 0) {
            int decorationCount = explorerView.getItemDecorationCount();
            if (decorationCount <= 0) {
                throw new IndexOutOfBoundsException("0 is an invalid index for size " + decorationCount);
            }
            int currentDecorationCount = explorerView.getItemDecorationCount();
            if (currentDecorationCount <= 0) {
                throw new IndexOutOfBoundsException("0 is an invalid index for size " + currentDecorationCount);
            }
            // remove the first existing decoration
            explorerView.removeItemDecorationAt(0);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        HorizontalDividerDecoration divider = new HorizontalDividerDecoration(this, true);
        // Inserted at index 0 so it draws before any other decoration.
        explorerView.addItemDecoration(divider, 0);
        explorerView.setLayoutManager(layoutManager);
        explorerView.setItemAnimator(new DefaultItemAnimator());
        // Restores the position saved above, or 0 when no manager was attached.
        explorerView.scrollToPosition(index);
        adapter = new ExplorerAdapter(this, files, true);
        adapter.listener = new ExplorerListener() {
            @Override
            public void onItemClick(View v, int position) {
                // While a selection is active, every tap toggles that row instead of opening it.
                if (fileController.selecting) {
                    fileController.toggleSelection(position);
                    return;
                }

                ExplorerItem item = adapter.items.get(position);
                // A video starts PlayerActivity with the item's bucketId as "ID", plus its title,
                // the current folder id and the file sort order. A folder stores its id as
                // bucketId, shows an up arrow with the folder title and reloads the list.
                if (!item.folder) {
                    Intent intent = new Intent(MainActivity.this, PlayerActivity.class);
                    intent.putExtra("ID", item.bucketId);
                    intent.putExtra("title", item.title);
                    intent.putExtra("bucketID", bucketId);
                    intent.putExtra("filesSorting", fileSorting);

                    startActivity(intent);
                } else {
                    bucketId = String.valueOf(item.bucketId);
                    if (actionBar != null) {
                        actionBar.setDisplayHomeAsUpEnabled(true);
                        actionBar.setHomeButtonEnabled(true);
                        actionBar.setTitle(item.title);
                    }
                    loadFiles();
                }
            }

            @Override
            public void onLongClick(int position) {
                fileController.toggleSelection(position);
            }
        };

        explorerView.setAdapter(adapter);
        // Created after the adapter because it takes the adapter as an argument; the listener
        // above reads it only when a row is tapped, which happens later.
        fileController = new FileListController(this, adapter);

        swipeRefresh = findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFiles();
            }
        });

        final BannerView bannerView = findViewById(R.id.ad_view);
        AdParam adParam = new AdParam.Builder().build();
        // Requests a banner ad with default parameters.
        bannerView.loadAd(adParam);

        // On Android 6.0 and later the list loads only once read permission is granted; earlier
        // versions load at once. Request code 1 routes the answer to onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                boolean showRationale;
                int requestCode = 1;
                if (Build.VERSION.SDK_INT >= 23) {
                    showRationale = shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    showRationale = false;
                }

                // When the system says a rationale should be shown, a dialog explains the request
                // first, and its listeners get the same request code.
                if (showRationale) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.app_name);
                    builder.setMessage(R.string.permission_required);
                    PermissionRationaleListener positive =
                            new PermissionRationaleListener(this, requestCode);
                    builder.setPositiveButton(R.string.dialog_ok, positive);
                    PermissionDenyListener negative = new PermissionDenyListener(this);
                    builder.setNegativeButton(R.string.dialog_deny, negative);
                    builder.create().show();
                } else {
                    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(this, permissions, requestCode);
                }
            } else {
                loadFiles();
            }
        } else {
            loadFiles();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // These are separate if checks, not else-ifs; each matches a different id, and every path
        // ends in the superclass call.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        if (id == R.id.item_open_file) {
            // Opens the system picker for any openable video; the result returns to
            // onActivityResult under request code 1.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("video/*");
            startActivityForResult(Intent.createChooser(intent, "Choose a file"), 1);
        }

        if (id == R.id.item_sort_by) {
            // At the folder level the folder sort dialog is shown; inside a folder the file sort
            // dialog is shown.
            if (bucketId.equals("")) {
                if (folderSortDialog == null) {
                    String[] items = getResources().getStringArray(R.array.sort_items);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.dialog_title_sort_by);

                    ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this, R.layout.dialog_sorting, items);
                    FolderSortListener listener = new FolderSortListener(this);
                    builder.setSingleChoiceItems(adapter, folderSorting, listener);

                    folderSortDialog = builder.create();
                }

                folderSortDialog.show();
            } else {
                if (fileSortDialog == null) {
                    String[] items = getResources().getStringArray(R.array.sort_items);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.dialog_title_sort_by);
                    ArrayAdapter<CharSequence> adapter2 = new ArrayAdapter<>(this, R.layout.dialog_sorting, items);
                    FileSortListener listener = new FileSortListener(this);
                    builder.setSingleChoiceItems(adapter2, fileSorting, listener);
                    fileSortDialog = builder.create();
                }

                fileSortDialog.show();
            }
        }

        if (id == R.id.item_refresh) {
            // Turns on the refresh spinner, because this reload was not started by a swipe.
            swipeRefresh.setRefreshing(true);
            loadFiles();
        }

        if (id == R.id.item_about) {
            startActivity(new Intent(MainActivity.this, AboutActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }

    public void loadFiles() {
        // Ends an active selection, since the rows it points to are about to be replaced.
        if (fileController != null && fileController.selecting && fileController.actionMode != null) {
            fileController.actionMode.finish();
        }

        // Only a task that is still running is cancelled; an AsyncTask can execute only once, so
        // every load creates a new one.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }

        // The task gets bucketId and both sort orders as they are now; any later change needs
        // another loadFiles call to take effect.
        loadTask = new LoadFoldersTask(this, bucketId, files, adapter, folderSorting, fileSorting);
        loadTask.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the request made in onCreate; an empty result array (a cancelled request)
        // or a denial closes the activity.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadFiles();
                } else {
                    finish();
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the file picker; the chosen content Uri is passed to
        // PlayerActivity as intent data, not as the extras used for list taps.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri uri = data.getData();

            Intent intent = new Intent(this, PlayerActivity.class);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels an unfinished load so it stops working once the activity is destroyed.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
    }

    /**
     * The adapter casts its listener to this type for taps and long presses on a row.
     */
    public interface ExplorerListener extends ExplorerAdapter.ItemClickListener {
        void onItemClick(View v, int position);

        void onLongClick(int position);
    }

    @Override
    public void onBackPressed() {
        // Inside a folder, back returns to the folder level: it clears bucketId, hides the up
        // arrow, restores the app title and reloads.
        if (!bucketId.equals("")) {
            bucketId = "";
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setHomeButtonEnabled(false);
                actionBar.setTitle(R.string.app_name);
            }

            loadFiles();
        } else {
            // Exits only if the previous press was less than 1000 ms ago: presses at 5000 and 5600
            // exit, while presses at 5000 and 6200 show the toast again. The time is stored after
            // both branches, so every press starts a new window.
            if (lastBackPressTime + 1000 > System.currentTimeMillis()) {
                AppExit.exit();
            } else {
                Toast.makeText(MainActivity.this, R.string.exit_message, Toast.LENGTH_SHORT).show();
            }

            lastBackPressTime = System.currentTimeMillis();
        }
    }

}
