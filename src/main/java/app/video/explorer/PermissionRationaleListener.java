/*
 * Button listener for a permission rationale dialog: a click asks the system for
 * READ_EXTERNAL_STORAGE, and the answer reaches the activity's onRequestPermissionsResult tagged
 * with the request code stored here.
 */
package app.video.explorer;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

/**
 * The rationale dialog's OK: requests storage access with the given request code.
 */
public class PermissionRationaleListener implements DialogInterface.OnClickListener {

    public final Activity activity;
    /**
     * Chosen by the caller; MainActivityTest expects 1.
     */
    public final int requestCode;

    public PermissionRationaleListener(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
    }
}
