package app.media.store.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.format.Formatter;

import app.explorer.model.ExplorerItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import video.player.media.control.FileComparator;

/**
 * Reads one bucket's videos from MediaStore and sorts explorer items in the orders of the
 * sort_items array.
 */
public class MediaStoreHelper {

    /**
     * The keys of FileComparator, one per pair of sort_items entries: ascending, then descending.
     */
    public static final String[] SORT_KEYS = {"title", "lastModified", "sizeBytes"};

    /**
     * The videos of one bucket; each item's bucketId holds the video's _id.
     */
    public static List<ExplorerItem> loadFolderItems(Context context, String bucketId) {
        List<ExplorerItem> items = new ArrayList<>();
        // LoadFoldersTask hands on its weakly held activity, which may already be collected.
        if (context == null) {
            return items;
        }
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "title", "_size", "date_modified"},
                "bucket_id=?", new String[]{bucketId}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                ExplorerItem item = new ExplorerItem();
                item.bucketId = cursor.getInt(0);
                item.title = cursor.getString(1);
                item.type = "video";
                item.length = cursor.getLong(2);
                item.summary = Formatter.formatFileSize(context, item.length);
                // MediaStore keeps seconds.
                item.dateModified = cursor.getLong(3) * 1000L;
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Sorts by the sort_items entry at index order: name, date and size, each ascending then
     * descending.
     */
    @SuppressWarnings("unchecked")
    public static void sort(List<ExplorerItem> items, int order) {
        Comparator<ExplorerItem> comparator = new FileComparator(SORT_KEYS[order / 2]);
        Collections.sort(items, order % 2 == 0 ? comparator : Collections.reverseOrder(comparator));
    }
}
