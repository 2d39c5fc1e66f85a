package com.bralevel.apkbackup.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Method for checking for specific permission
 */
public class PermissionUtils {
    /**
     * Check if the user has granted permission or not
     *
     * @param context Context of application
     * @param permission Permission name to check
     * @return True if permission is granted else false
     */
    public boolean checkPermission(Context context, String permission) {
        // Any result other than PERMISSION_GRANTED, such as PERMISSION_DENIED, makes this return
        // false.
        return (ContextCompat.checkSelfPermission(context,
                permission) == PackageManager.PERMISSION_GRANTED);
    }
}
