/*
 * Holds what one list row shows and turns the raw install or modification time and the byte count
 * into display text once, when the object is built. The getters hand the stored values back
 * unchanged. The version and the package name may be null, as for an archive the package manager
 * could not read.
 */
package com.bralevel.apkbackup.dataclasses;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;

import java.text.DateFormat;
import java.util.Date;

/** One row of either tab: an installed app or a backed-up APK, date and size as shown. */
public class InstalledAppDataClass {

    private final Drawable mIcon;
    private final String mAppName, mAppVersion, mAppInstalledDateTime, mAppSize;
    private final String mPackageName;
    private final String mSourceDir;
    private boolean mListItemChecked;

    public InstalledAppDataClass(Context context, Drawable icon, String appName, String appVersion,
                                 long dateTime, long size, String packageName, String sourceDir) {
        mIcon = icon;
        mAppName = appName;
        mAppVersion = appVersion;
        // dateTime is milliseconds since the epoch; the text is fixed in the default locale at
        // construction, so a later locale change does not reach rows already built.
        mAppInstalledDateTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(new Date(dateTime));
        // The context supplies the locale and units; for example, 2048 bytes reads as about 2 kB,
        // with the exact unit base set by the platform.
        mAppSize = Formatter.formatFileSize(context, size);
        mPackageName = packageName;
        mSourceDir = sourceDir;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getAppInstalledDateTime() {
        return mAppInstalledDateTime;
    }

    public String getAppSize() {
        return mAppSize;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSourceDir() {
        return mSourceDir;
    }

    public void setListItemCheked(boolean checked) {
        mListItemChecked = checked;
    }
}
