package app.video.explorer;

import android.content.DialogInterface;

import video.player.media.MainActivity;

/**
 * The folder sort dialog's choice: kept as the folder order and in preferences, then the list
 * reloads.
 */
public class FolderSortListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public FolderSortListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.folderSorting = which;
        save(dialog, "folders_sorting", which);
    }

    public void save(DialogInterface dialog, String key, int which) {
        activity.preferences.edit().putInt(key, which).apply();
        dialog.dismiss();
        activity.loadFiles();
    }
}
