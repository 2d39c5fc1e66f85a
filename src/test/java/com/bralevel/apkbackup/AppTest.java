/*
 * Gives the tests shared Robolectric helpers: starting MainActivity with storage already granted,
 * reaching either tab's RecyclerView through the pager's fragments, finding a row by its shown
 * name, and tapping an item in a row's popup menu. Posted layout and click work runs only when
 * idle drives the main looper, so the helpers call it before they read views.
 */
package com.bralevel.apkbackup;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.bralevel.apkbackup.viewholder.AppViewHolder;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/** What the tests share: the app started with storage granted, its tabs' rows, popup menus. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static File backupFolder() {
        // The tests assume the app's backup folder string resource is AppBackup.
        return new File(Environment.getExternalStorageDirectory(), "AppBackup");
    }

    static MainActivity startGranted() {
        // Granting before the activity is built means MainActivity sets up its tabs at once and
        // asks for nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The list of tab 0 (Installed) or 1 (Backup). */
    static RecyclerView tab(MainActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.tabanim_viewpager);
        // getItem hands back the tab's fragment, whose view is the RecyclerView returned by its
        // onCreateView.
        return (RecyclerView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /** The row that shows this name, or null. */
    static AppViewHolder row(RecyclerView list, String name) {
        idle();
        // Only attached children are scanned, so a row scrolled out of view also gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            AppViewHolder holder = (AppViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (name.contentEquals(holder.mAppName.getText())) {
                return holder;
            }
        }
        return null;
    }

    /** Opens the popup menu of this view and taps the item with this title. */
    static void clickPopupItem(View anchor, String title) {
        anchor.performClick();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] roots = windows.getViewRootNames();
        // The popup opens as the newest window, so its list sits under the last root.
        ListView list = find(windows.getRootView(roots[roots.length - 1]), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            if (title.contentEquals(((MenuItem) list.getItemAtPosition(i)).getTitle())) {
                // If no title matches, nothing is clicked and no error is raised.
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    static <T> T find(View view, Class<T> type) {
        // Searches depth-first in child order and returns the first match; a view that matches is
        // returned before its children are looked at.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void idle() {
        // Runs every main-looper task that falls due within the next second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
