/*
 * Asks the user for write access to external storage from an activity, first showing an OK/Cancel
 * explanation dialog when Android reports that the user refused before. The answer reaches the
 * activity's own permission-result callback, tagged with the request code in the constant below.
 */
package com.bralevel.apkbackup.permission;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

public class AppPermission {

    /**
     * Request code sent with every request made here; the activity's result callback must compare
     * against it to spot this answer.
     */
    public static final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 100;
    Activity mActivityContext;

    public void requestExternalStoragePermission(final Activity activityContext) {
        mActivityContext = activityContext;
        // True after an earlier refusal without "never ask again"; then the system prompt waits
        // until OK is pressed in the dialog.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activityContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showMessageOKCancel(activityContext,
                    "You need to allow to write external storage for saving backup files",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(mActivityContext,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                        }
                    });
        } else {
            ActivityCompat.requestPermissions(mActivityContext,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
        }
    }

    private void showMessageOKCancel(Activity activityContext, String message,
                                     DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activityContext)
                .setTitle("Permission Require")
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
}
