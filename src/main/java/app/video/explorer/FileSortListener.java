package app.video.explorer;

import android.content.DialogInterface;

import video.player.media.MainActivity;

/**
 * The file sort dialog's choice: kept as the file order and in preferences, then the list reloads.
 */
public class FileSortListener extends FolderSortListener {

    public FileSortListener(MainActivity activity) {
        super(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.fileSorting = which;
        save(dialog, "files_sorting", which);
    }
}
