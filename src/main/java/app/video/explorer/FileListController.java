package app.video.explorer;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import app.explorer.adapter.ExplorerAdapter;
import video.player.media.MainActivity;

/**
 * Selection mode of the file list: a long press starts it, taps then toggle rows, and it ends with
 * its action mode, clearing the selection.
 */
public class FileListController implements ActionMode.Callback {

    public final MainActivity activity;
    public final ExplorerAdapter adapter;
    public boolean selecting = false;
    public ActionMode actionMode;

    public FileListController(MainActivity activity, ExplorerAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    /**
     * Selects or deselects the row at position, entering selection mode first if needed; the mode
     * ends when nothing is left selected.
     */
    public void toggleSelection(int position) {
        if (!selecting) {
            actionMode = activity.startSupportActionMode(this);
        }
        if (adapter.selectedItems.get(position, false)) {
            adapter.selectedItems.delete(position);
        } else {
            adapter.selectedItems.put(position, true);
        }
        adapter.notifyItemChanged(position);

        if (adapter.getSelectedCount() == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(adapter.getSelectedCount()));
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        selecting = true;
        adapter.selectionMode = true;
        adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        adapter.clearSelection();
        adapter.selectionMode = false;
        selecting = false;
        actionMode = null;
        adapter.notifyDataSetChanged();
    }
}
