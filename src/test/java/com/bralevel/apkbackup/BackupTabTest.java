/*
 * Checks the Backup tab against a folder seeded with two real APK archives from the test resources
 * and one non-APK file. The folder is written before the activity starts, so the first listing
 * already holds the files. Rows are driven as a user would drive them: popup items by title, long
 * presses through touch events, and action-mode items by id. Started intents are read back from
 * the activity's shadow.
 */
package com.bralevel.apkbackup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

public class BackupTabTest extends AppTest {

    private File one, two;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void startWithTwoBackups() throws Exception {
        backupFolder().mkdirs();
        one = copy("one.apk", "One.apk");
        two = copy("two.apk", "Two.apk");
        // A text file that the .apk filter must drop, which is why the count below is 2.
        copy("one.apk", "notes.txt");
        activity = startGranted();
        list = tab(activity, 1);
    }

    private static File copy(String resource, String name) throws Exception {
        File file = new File(backupFolder(), name);
        // Files.copy refuses an existing target, so each name is copied only once per test.
        try (InputStream in = BackupTabTest.class.getResourceAsStream("/apk/" + resource)) {
            Files.copy(in, file.toPath());
        }
        return file;
    }

    @Test
    public void listsEachApkWithItsVersion() {
        assertEquals(2, list.getAdapter().getItemCount());
        // The names come from the file names without .apk; the versions come from the archives
        // themselves.
        assertEquals("1.0", row(list, "One").mAppVersion.getText().toString());
        assertEquals("2.5", row(list, "Two").mAppVersion.getText().toString());
    }

    @Test
    public void rowMenuInstallViewsTheApk() {
        clickPopupItem(row(list, "One").mMenu, "Install");
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent must carry the file: URI of the exact archive and the APK MIME type.
        assertEquals(Uri.fromFile(one), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void rowMenuDeleteRemovesTheFileAndReloadsBothTabs() {
        RecyclerView.Adapter<?> installed = tab(activity, 0).getAdapter();
        clickPopupItem(row(list, "One").mMenu, "Delete");
        assertFalse(one.exists());
        assertEquals("App Deleted", ShadowToast.getTextOfLatestToast());
        assertNull(row(list, "One"));
        // A new adapter on the Installed tab shows that deleting also reloaded that tab.
        assertNotSame(installed, tab(activity, 0).getAdapter());
    }

    @Test
    public void rowMenuUninstallsThePackage() {
        clickPopupItem(row(list, "One").mMenu, "Install");
        clickPopupItem(row(list, "Two").mMenu, "Uninstall");
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        // The package name comes from two.apk's manifest; the test expects the later uninstall
        // intent to come back before the earlier install intent.
        assertEquals("package:com.example.two", uninstall.getDataString());
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void longPressSelectsAndTheActionModeActsOnEverySelectedRow() {
        // The long press starts the selection mode with this first row selected.
        longPress(row(list, "One").mView);
        assertEquals("1 selected", title());
        assertEquals(View.VISIBLE, row(list, "One").mChecked.getVisibility());
        row(list, "Two").mView.performClick();
        assertEquals("2 selected", title());
        // Tapping both rows again clears them one after the other.
        row(list, "One").mView.performClick();
        row(list, "Two").mView.performClick();
        // Clearing the last row ended the mode: a tap no longer selects.
        row(list, "One").mView.performClick();
        assertEquals(View.INVISIBLE, row(list, "One").mChecked.getVisibility());

        // A fresh mode is started from Two; Select All then adds One.
        longPress(row(list, "Two").mView);
        actionItem(R.id.selectAll);
        assertEquals("2 selected", title());
        actionItem(R.id.install);
        // The install action starts one intent per selected row, read back here with Two before
        // One.
        assertEquals(Uri.fromFile(two), shadowOf(activity).getNextStartedActivity().getData());
        assertEquals(Uri.fromFile(one), shadowOf(activity).getNextStartedActivity().getData());
        actionItem(R.id.delete);
        assertFalse(one.exists() || two.exists());
    }

    /** A finger held on the row until the long-press timeout has passed, then lifted. */
    private void longPress(View row) {
        // Coordinates are the row's centre in the list's own space, since getX and getY are
        // relative to the parent, which is the list.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Waits the tap timeout plus the long-press timeout so that the pending long-press check
        // runs before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout()));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private ActionBarContextView actionMode() {
        // The action mode's contextual bar sits in the decor view while the mode is active.
        return find(activity.getWindow().getDecorView(), ActionBarContextView.class);
    }

    private String title() {
        return actionMode().getTitle().toString();
    }

    private void actionItem(int id) {
        // Runs the menu item's action directly, as a tap on it would.
        find(actionMode(), ActionMenuView.class).getMenu().performIdentifierAction(id, 0);
        idle();
    }
}
