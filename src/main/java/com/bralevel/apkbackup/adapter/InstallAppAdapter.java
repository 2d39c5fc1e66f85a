/*
 * Fills the Installed list and copies an app's APK into the backup folder on request. The host
 * fragment hands in the app list and the listener. Each bind fills a row from one
 * InstalledAppDataClass and marks the row as backed up when a file of that name already sits in
 * the folder. A tap on a row's menu opens a popup whose item runs backup and then rebinds that row
 * so the mark is worked out again. A successful copy also tells the listener.
 */
package com.bralevel.apkbackup.adapter;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bralevel.apkbackup.R;
import com.bralevel.apkbackup.dataclasses.InstalledAppDataClass;
import com.bralevel.apkbackup.fregment.InstallAppFragment;
import com.bralevel.apkbackup.viewholder.AppViewHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Lists installed apps; the row menu backs an APK up as <backup folder>/<app name>.apk.
 */
public class InstallAppAdapter extends RecyclerView.Adapter<AppViewHolder> {

    /**
     * Shared with the fragment that built it; the adapter only reads it, and list positions index
     * straight into it.
     */
    private final List<InstalledAppDataClass> mValues;
    private final InstallAppFragment.OnListFragmentInteractionListener mListener;
    private Context mContext;

    public InstallAppAdapter(Context context, List<InstalledAppDataClass> items, InstallAppFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        mContext = context;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_item, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AppViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);

        holder.mAppIcon.setImageDrawable(holder.mItem.getIcon());
        holder.mAppName.setText(holder.mItem.getAppName());
        holder.mAppVersion.setText(holder.mItem.getAppVersion());
        holder.mAppInstallDate.setText(holder.mItem.getAppInstalledDateTime());
        // The mark comes from the file system on each bind, so a rebind after a backup is enough
        // to show it; INVISIBLE keeps the icon's space in the row layout.
        holder.mAppBackedup.setVisibility(backupFile(holder.mItem).exists() ? View.VISIBLE : View.INVISIBLE);
        holder.mAppSize.setText(holder.mItem.getAppSize());
        // This list has no selection, so the check mark stays hidden on every row.
        holder.mChecked.setVisibility(View.INVISIBLE);

        holder.mMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(mContext, v);
                popup.getMenuInflater().inflate(R.menu.popup_menu_installed, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        backup(holder.mItem);
                        // Rebinding this row runs the exists() check in the bind again, which
                        // turns the backed-up mark on once the file has been written.
                        notifyItemChanged(position);
                        return true;
                    }
                });
                popup.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * The path uses the app's label, so two apps with the same label share one backup file and a
     * later backup overwrites the earlier one. For example, the label Notes gives <external
     * storage>/<backup folder>/Notes.apk.
     */
    private File backupFile(InstalledAppDataClass app) {
        return new File(Environment.getExternalStorageDirectory()+File.separator
                +mContext.getString(R.string.backup_foldename)+File.separator
                +app.getAppName()+".apk");
    }

    private void backup(InstalledAppDataClass app) {
        // Both streams close when the block ends; a missing folder or an unreadable source makes a
        // constructor throw, and control lands in the catch below.
        try (InputStream in = new FileInputStream(app.getSourceDir());
             OutputStream out = new FileOutputStream(backupFile(app))) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the file, which ends the loop; each pass writes only
            // the n bytes just read.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            Toast.makeText(mContext, "App Backed up", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(mContext, "Backup failed", Toast.LENGTH_SHORT).show();
            // Returning here keeps the listener from being told after a failed copy.
            return;
        }
        // Tells the host that the backup folder changed, so it reloads the Backup tab.
        mListener.onListFragmentInteraction(true);
    }
}
