package app.video.explorer;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The rationale dialog's Deny: closes the activity, as a refused request does.
 */
public class PermissionDenyListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public PermissionDenyListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
