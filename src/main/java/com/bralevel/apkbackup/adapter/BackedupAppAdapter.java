/*
 * Lists backed-up APKs in a RecyclerView and runs install, delete and uninstall on them. Selection
 * lives in a SparseBooleanArray keyed by adapter position. A long press opens a contextual action
 * mode and selects its row, taps then toggle rows, and each row's popup menu briefly marks its own
 * row. installApp, delete and unInstall all act on every currently selected position, so a popup
 * action also covers rows already chosen in action mode. Deleting notifies the fragment listener
 * so the lists reload, and closing the action mode clears the selection.
 */
package com.bralevel.apkbackup.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bralevel.apkbackup.MainActivity;
import com.bralevel.apkbackup.R;
import com.bralevel.apkbackup.dataclasses.InstalledAppDataClass;
import com.bralevel.apkbackup.fregment.BackedupAppFragment;
import com.bralevel.apkbackup.viewholder.AppViewHolder;

import java.io.File;
import java.util.List;

public class BackedupAppAdapter extends RecyclerView.Adapter<AppViewHolder> implements ActionMode.Callback {

    /**
     * This is the caller's list itself, and the keys in mSelectedItems index straight into it.
     */
    private final List<InstalledAppDataClass> mValues;
    private final BackedupAppFragment.OnFragmentInteractionListener mListener;
    private Context mContext;
    private ActionMode actionMode;
    /**
     * Only true values are stored, because deselecting removes the key. That makes size() the
     * selected count.
     */
    private SparseBooleanArray mSelectedItems;
    private PopupMenu popup;
    private static final String TAG = "AppBackup";

    public BackedupAppAdapter(Context context, List<InstalledAppDataClass> items, BackedupAppFragment.OnFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        mContext = context;
        mSelectedItems = new SparseBooleanArray();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_item, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AppViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);

        //Set Values
        holder.mAppIcon.setImageDrawable(mValues.get(position).getIcon());
        holder.mAppName.setText(mValues.get(position).getAppName());
        holder.mAppVersion.setText(mValues.get(position).getAppVersion());
        holder.mAppInstallDate.setText(mValues.get(position).getAppInstalledDateTime());
        holder.mAppBackedup.setVisibility(View.INVISIBLE);
        holder.mAppSize.setText(mValues.get(position).getAppSize());

        //Show the check mark for selected items
        holder.mChecked.setVisibility(mSelectedItems.get(position, false)?View.VISIBLE:View.INVISIBLE);
        mValues.get(position).setListItemCheked(mSelectedItems.get(position, false));

        holder.mMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                popup = new PopupMenu(mContext, v);

                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.popup_menu_backedup, popup.getMenu());
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){
                            case R.id.install:
                                //handle menu1 click
                                mSelectedItems.put(position, true);
                                installApp();
                                break;
                            case R.id.delete:
                                //handle menu2 click
                                mSelectedItems.put(position, true);
                                delete();
                                break;
                            case R.id.uninstall:
                                //handle menu3 click
                                mSelectedItems.put(position, true);
                                unInstall();
                                break;
                            default:
                                return false;
                        }
                        // Outside action mode the temporary mark is removed so it does not linger
                        // into a later selection; inside action mode it stays as part of the
                        // selection.
                        if (actionMode == null) mSelectedItems.delete(position);
                        return true;
                    }
                });
                //displaying the popup
                popup.show();
            }
        });

        holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only the first long press opens action mode and selects its row. startActionMode
                // is called only when the context is MainActivity.
                if (actionMode == null) {
                    if (mContext instanceof MainActivity) {
                        actionMode = ((MainActivity) mContext).startActionMode(BackedupAppAdapter.this);
                    }
                    toggleSelection(position);
                }
                return false;
            }
        });

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain taps change selection only while action mode is open and are ignored
                // otherwise.
                if (actionMode != null) {
                    toggleSelection(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Flips the row's flag and redraws that row. It then either shows the new count in the action
     * mode title or finishes the mode when nothing remains, which clears everything through
     * onDestroyActionMode. It expects actionMode to be non-null.
     */
    public void toggleSelection(int pos) {
        if(mSelectedItems.get(pos, false)){
            mSelectedItems.delete(pos);
        }else {
            mSelectedItems.put(pos, true);
            Log.v(TAG,"toggleSelection : "+getSelectedItemCount());
        }
        notifyItemChanged(pos);

        if (getSelectedItemCount() > 0) {
            String title = mContext.getString(R.string.selected_count, getSelectedItemCount());
            actionMode.setTitle(title);
        } else {
            actionMode.finish();
        }
    }

    public void clearSelections() {
        mSelectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return mSelectedItems.size();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.action_mode_backedup, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false means the menu inflated in onCreateActionMode is not updated afterwards.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.install:
                installApp();
                break;
            case R.id.delete:
                delete();
                break;
            // Select all returns early and keeps the mode open with every row marked. Install and
            // delete also leave the mode open after acting.
            case R.id.selectAll:
                selectAll();
                return true;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Nulling actionMode lets the next long press start a new mode, and clearing with a full
        // rebind hides every check mark.
        actionMode = null;
        clearSelections();
    }

    private void selectAll(){
        // Marks positions 0 through size-1, so for 7 rows the title shows a count of 7.
        for (int i = 0; i < mValues.size(); i++) {
            mSelectedItems.put(i, true);
        }
        String title = mContext.getString(R.string.selected_count, getSelectedItemCount());
        actionMode.setTitle(title);
        notifyDataSetChanged();
    }
    private void installApp(){
        // keyAt walks keys in ascending order, so selecting row 4 and then row 1 processes row 1
        // first. Each selected row launches its own installer screen.
        for (int n = 0; n < getSelectedItemCount(); n++) {
            InstalledAppDataClass mInstalledAppDataClass = mValues.get(mSelectedItems.keyAt(n));
            // The APK is found by app name in the backup folder MainActivity creates: storage
            // root, folder name, then the name plus ".apk".
            File apk = new File(Environment.getExternalStorageDirectory()+File.separator
                    +mContext.getString(R.string.backup_foldename)+File.separator
                    +mInstalledAppDataClass.getAppName()+".apk");
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            // FLAG_ACTIVITY_NEW_TASK allows the installer to start when mContext is not an
            // Activity.
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(install);
        }

    }
    private void delete(){
        for (int n = 0; n < getSelectedItemCount(); n++) {
            InstalledAppDataClass mInstalledAppDataClass = mValues.get(mSelectedItems.keyAt(n));
            File apk = new File(Environment.getExternalStorageDirectory()+File.separator
                    +mContext.getString(R.string.backup_foldename)+File.separator
                    +mInstalledAppDataClass.getAppName()+".apk");
            // The toast and the reload below run once after the loop, whatever each delete call
            // returns.
            apk.delete();
        }

        Toast.makeText(mContext, "App Deleted", Toast.LENGTH_SHORT).show();
        // In MainActivity this callback reloads both the installed and backup tabs.
        mListener.onFragmentInteraction(true);
    }
    private void unInstall(){
        for (int n = 0; n < getSelectedItemCount(); n++) {
            InstalledAppDataClass mInstalledAppDataClass = mValues.get(mSelectedItems.keyAt(n));
            // One system uninstall request is started per selected row, using a "package:" URI
            // built from the package name.
            Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
            intent.setData(Uri.parse("package:"+mInstalledAppDataClass.getPackageName()));
            mContext.startActivity(intent);
        }
    }

}
