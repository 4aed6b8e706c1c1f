/*
 * Sorts explorer items by modification date, by size in bytes, or by title ignoring case,
 * depending on the key string given at construction.
 */
package video.player.media.control;

import app.explorer.model.ExplorerItem;

import java.util.Comparator;
import java.util.Date;

public class FileComparator implements Comparator {
    public String sortKey;

    public FileComparator(String sortKey) {
        this.sortKey = sortKey;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        ExplorerItem left = (ExplorerItem) lhs;
        ExplorerItem right = (ExplorerItem) rhs;

        if (sortKey.equals("lastModified")) {
            return new Date(left.dateModified).compareTo(new Date(right.dateModified));
        } else if (sortKey.equals("sizeBytes")) {
            return Long.valueOf(left.length).compareTo(right.length);
        }

        // Any key other than the two above sorts by title; String.valueOf turns a null title into
        // "null" instead of throwing.
        return String.valueOf(left.title).compareToIgnoreCase(String.valueOf(right.title));
    }

}
