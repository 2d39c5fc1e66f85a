/*
 * Builds the Backup tab's list by scanning the backup folder on external storage. Each APK archive
 * is read through the package manager for its icon, version and package name. The host activity
 * must implement the listener, which is passed on to the row adapter. reload can be called again
 * from outside, and each call swaps in a fresh adapter over a fresh list. It needs the view made
 * in onCreateView first, since it writes to that RecyclerView.
 */
package com.bralevel.apkbackup.fregment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevel.apkbackup.R;
import com.bralevel.apkbackup.adapter.BackedupAppAdapter;
import com.bralevel.apkbackup.dataclasses.InstalledAppDataClass;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Backup tab: the APK files of the backup folder, named after their file.
 */
public class BackedupAppFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private RecyclerView mRecyclerView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host activity does not implement the listener.
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRecyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_list, container, false);
        reload();
        return mRecyclerView;
    }

    /** Lists the folder again; the new adapter starts with nothing selected. */
    public void reload() {
        PackageManager packageManager = getActivity().getPackageManager();
        List<InstalledAppDataClass> backups = new ArrayList<>();
        // listFiles gives null when the folder is missing or cannot be read, which leaves the list
        // empty.
        File[] files = new File(Environment.getExternalStorageDirectory(),
                getString(R.string.backup_foldename)).listFiles();
        if (files != null) {
            // Files sort by their path strings, case-sensitively, so One.apk and Two.apk come
            // before lower-case names such as notes.txt.
            Arrays.sort(files);
            for (File file : files) {
                String fileName = file.getName();
                // The check is case-sensitive: a file named x.APK is skipped, as is notes.txt.
                if (!fileName.endsWith(".apk")) {
                    continue;
                }
                // These defaults stay for a file the package manager cannot parse: a generic icon,
                // and a null version and package name.
                Drawable icon = packageManager.getDefaultActivityIcon();
                String version = null, packageName = null;
                PackageInfo info = packageManager.getPackageArchiveInfo(file.getPath(), 0);
                if (info != null) {
                    // The archive's paths must point at the file so that loadIcon can read the
                    // icon from the archive's resources.
                    info.applicationInfo.sourceDir = file.getPath();
                    info.applicationInfo.publicSourceDir = file.getPath();
                    icon = info.applicationInfo.loadIcon(packageManager);
                    version = info.versionName;
                    packageName = info.packageName;
                }
                // The row's name is the file name without .apk, so One.apk shows as One.
                backups.add(new InstalledAppDataClass(getActivity(), icon,
                        fileName.substring(0, fileName.length() - ".apk".length()), version,
                        file.lastModified(), file.length(), packageName, file.getPath()));
            }
        }
        mRecyclerView.setAdapter(new BackedupAppAdapter(getActivity(), backups, mListener));
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(boolean dataChange);
    }
}
