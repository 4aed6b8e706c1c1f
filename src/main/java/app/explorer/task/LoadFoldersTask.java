/*
 * Loads explorer entries off the UI thread and hands them to an ExplorerAdapter. onPreExecute runs
 * on the UI thread and empties the shared results list along with the adapter's items, selection
 * and holder map. doInBackground either builds one folder entry per video bucket from MediaStore,
 * when folderId is empty, or asks MediaStoreHelper for the items of folderId; it then appends them
 * to results and sorts them. onPostExecute stops the refresh spinner and shows either the list or
 * the empty view. The activity is held weakly, so a running task does not keep it alive.
 */
package app.explorer.task;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;

import app.explorer.adapter.ExplorerAdapter;
import app.explorer.model.ExplorerItem;

import app.media.store.util.MediaStoreHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import video.player.media.MainActivity;

public class LoadFoldersTask extends AsyncTask<Void, Void, Void> {

    public final WeakReference<MainActivity> activityRef;
    public final List<ExplorerItem> results;
    public final ExplorerAdapter adapter;
    /**
     * An empty string requests the root bucket listing; any other value names a folder to open.
     */
    public final String folderId;
    /**
     * Passed to MediaStoreHelper.sort for the root listing and the folder listing respectively.
     */
    public final int rootSortOrder;
    public final int folderSortOrder;

    public LoadFoldersTask(MainActivity activity,
                           String folderId,
                           List<ExplorerItem> results,
                           ExplorerAdapter adapter,
                           int rootSortOrder,
                           int folderSortOrder) {
        activityRef = new WeakReference<>(activity);
        this.folderId = folderId;
        this.results = results;
        this.adapter = adapter;
        this.rootSortOrder = rootSortOrder;
        this.folderSortOrder = folderSortOrder;
    }

    @Override
    public Void doInBackground(Void... voids) {
        List<ExplorerItem> list;

        if (folderId.equals("")) {
            Context context = activityRef.get();
            // A collected activity leaves nothing to query with or to show the list in.
            if (context == null) {
                return null;
            }
            // bucketIds records the ids already seen, so each bucket is added once, in the order
            // it first appears in the cursor.
            List<String> bucketIds = new ArrayList<>();
            List<ExplorerItem> folders = new ArrayList<>();
            list = folders;
            // Returns one row per video, with no selection or sort order, so bucket order comes
            // from the provider until sorting.
            Cursor cursor = context.getContentResolver()
                    .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            new String[]{"bucket_display_name", "bucket_id", "date_modified", "date_added", "datetaken"},
                            null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int nameColumn = cursor.getColumnIndex("bucket_display_name");
                    int idColumn = cursor.getColumnIndex("bucket_id");
                    int modifiedColumn = cursor.getColumnIndex("date_modified");
                    do {
                        String bucketName = cursor.getString(nameColumn);
                        String bucketId = cursor.getString(idColumn);
                        long date = cursor.getLong(modifiedColumn);
                        // Falls back to date_added and then datetaken when the earlier value is
                        // zero or negative; the last value is kept even if it is also zero.
                        if (date <= 0L) {
                            date = cursor.getLong(cursor.getColumnIndex("date_added"));
                            if (date <= 0L) {
                                date = cursor.getLong(cursor.getColumnIndex("datetaken"));
                            }
                        }
                        // A 10-digit value is in seconds; convert it to milliseconds
                        if (String.valueOf(date).length() == 10) {
                            date *= 1000L;
                        }
                        // One entry per bucket
                        if (bucketIds.indexOf(bucketId) <= -1) {
                            ExplorerItem folder = new ExplorerItem();
                            folder.bucketId = Integer.parseInt(bucketId);
                            folder.title = bucketName;
                            folder.folder = true;
                            folder.type = "1";
                            // A second query counts the bucket's videos, so the root listing makes
                            // one extra query per distinct bucket; a null or empty cursor counts
                            // as zero.
                            int count;
                            try (Cursor bucketCursor = context.getContentResolver()
                                    .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                                            "bucket_id=?", new String[]{bucketId}, null)) {
                                if (bucketCursor != null && bucketCursor.moveToFirst()) {
                                    count = bucketCursor.getCount();
                                } else {
                                    count = 0;
                                }
                            }
                            // For example, a bucket with 3 videos gets the summary "3 item".
                            folder.summary = count + " item";
                            // The stored date comes from the bucket's first row in cursor order.
                            folder.dateModified = date;
                            folders.add(folder);
                            bucketIds.add(bucketId);
                        }
                    } while (cursor.moveToNext());
                }
                // When the query returns a null cursor, nothing is added and the list stays empty.
                cursor.close();
            }
        } else {
            // Folder contents come from MediaStoreHelper, and the bucket query above is skipped.
            list = MediaStoreHelper.loadFolderItems(activityRef.get(),
                    folderId);
        }

        // results is appended to rather than replaced, which relies on onPreExecute having cleared
        // it; sorting happens here on the background thread.
        if (list.size() > 0) {
            results.addAll(list);
            if (folderId.equals("")) {
                MediaStoreHelper.sort(results, rootSortOrder);
            } else {
                MediaStoreHelper.sort(results, folderSortOrder);
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(Void v) {
        super.onPostExecute(v);

        // Runs on the UI thread; if the activity was collected or is finishing, the views are left
        // unchanged.
        MainActivity activity = activityRef.get();

        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.swipeRefresh.setRefreshing(false);

        if (results.size() == 0) {
            activity.recyclerView.setVisibility(View.GONE);
            activity.emptyView.setVisibility(View.VISIBLE);
        } else {
            // Sizes the view cache to the result count; for example, 40 results keep up to 40
            // off-screen rows without a rebind.
            activity.recyclerView.setItemViewCacheSize(results.size());
            adapter.notifyDataSetChanged();

            activity.recyclerView.setVisibility(View.VISIBLE);
            activity.emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        // If the activity is gone or finishing, nothing is cleared and results keeps its earlier
        // contents.
        final Activity activity = activityRef.get();

        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The selection and holder map are cleared along with the items, so stale positions cannot
        // point at new rows.
        results.clear();
        adapter.items.clear();
        adapter.selectedItems.clear();
        adapter.viewHolders.clear();
        adapter.notifyDataSetChanged();
    }

}
