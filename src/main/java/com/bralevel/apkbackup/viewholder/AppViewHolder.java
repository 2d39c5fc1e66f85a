/*
 * Holds the views of one installed-app row in a RecyclerView list, looking them up once at
 * construction so the adapter can refill them for each bound item without searching the layout
 * again.
 */
package com.bralevel.apkbackup.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevel.apkbackup.R;
import com.bralevel.apkbackup.dataclasses.InstalledAppDataClass;

/**
 * Viewholder for displaying list of installed apps
 */
public class AppViewHolder extends RecyclerView.ViewHolder {

    public final View mView;
    public final ImageView mAppIcon, mAppBackedup, mChecked, mMenu;
    public final TextView mAppName, mAppVersion, mAppInstallDate, mAppSize;
    /**
     * Item currently shown in this row; nothing here sets it, so it stays null until the binding
     * code assigns it.
     */
    public InstalledAppDataClass mItem;

    public AppViewHolder(View view) {
        super(view);
        mView = view;
        mAppIcon = view.findViewById(R.id.appIcon);
        mAppName = view.findViewById(R.id.appName);
        mAppVersion = view.findViewById(R.id.appVersion);
        mAppInstallDate = view.findViewById(R.id.appInstalledDateTime);
        mAppBackedup = view.findViewById(R.id.appBackuped);
        mAppSize = view.findViewById(R.id.appSize);
        mChecked = view.findViewById(R.id.checked);
        mMenu = view.findViewById(R.id.menu);
    }
}
