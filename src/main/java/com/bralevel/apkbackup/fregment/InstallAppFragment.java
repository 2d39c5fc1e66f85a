/*
 * Builds the Installed tab's list from the package manager, with one row per package that lacks
 * the system flag, in the order the package manager returns them. The host activity must implement
 * the listener, which goes to the row adapter and is called after a backup. reloadTask can be
 * called again; each call installs a new adapter and needs the view already made in onCreateView.
 */
package com.bralevel.apkbackup.fregment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevel.apkbackup.R;
import com.bralevel.apkbackup.adapter.InstallAppAdapter;
import com.bralevel.apkbackup.dataclasses.InstalledAppDataClass;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The Installed tab: the apps that the user installed, system apps left out, each with a menu to
 * back its APK up.
 */
public class InstallAppFragment extends Fragment {

    private OnListFragmentInteractionListener mListener;
    private RecyclerView mRecyclerView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (OnListFragmentInteractionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRecyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_list, container, false);
        reloadTask();
        return mRecyclerView;
    }

    /** Lists the installed apps again, so that the backed-up marks follow the folder. */
    public void reloadTask() {
        PackageManager packageManager = getActivity().getPackageManager();
        List<InstalledAppDataClass> apps = new ArrayList<>();
        for (PackageInfo info : packageManager.getInstalledPackages(0)) {
            ApplicationInfo app = info.applicationInfo;
            // Updated system apps still carry FLAG_SYSTEM, so they are left out as well.
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // The size is that of the base APK file alone; File.length gives 0 for a path it
                // cannot read.
                apps.add(new InstalledAppDataClass(getActivity(), app.loadIcon(packageManager),
                        app.loadLabel(packageManager).toString(), info.versionName,
                        info.firstInstallTime, new File(app.sourceDir).length(),
                        info.packageName, app.sourceDir));
            }
        }
        mRecyclerView.setAdapter(new InstallAppAdapter(getActivity(), apps, mListener));
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(boolean dataChange);
    }
}
