/*
 * Checks MainActivity's start-up on Robolectric. With storage already granted, it checks the
 * toolbar, the backup folder and the two tabs. It also checks the permission request with code 100
 * and its outcomes, and the explaining dialog when a rationale is due. Drawer items are run by id
 * from the navigation menu, and the intent each one starts is read back from the activity's
 * shadow.
 */
package com.bralevel.apkbackup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

    /**
     * The one permission the app asks for, reused for the request check and the result callbacks.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void startsWithToolbarFolderAndTabsWhenStorageIsGranted() {
        MainActivity activity = startGranted();
        Toolbar toolbar = activity.findViewById(R.id.appbar_toolbar);
        assertEquals("App Backup", toolbar.getTitle().toString());
        assertNotNull(toolbar.getNavigationIcon());
        assertTrue(backupFolder().isDirectory());
        assertTabs(activity, "Installed", "Backup");
        // With the grant in place before start, no request is made at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void asksForStorageAndSetsUpOnlyOnceGranted() {
        // Built without a grant, so the activity has to ask first.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertEquals(STORAGE[0], request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(100, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        // Called with no titles, this asserts zero tabs: a denial sets nothing up.
        assertTabs(activity);
        // The folder is made only once storage is granted.
        assertFalse(backupFolder().exists());

        // A later grant through the same callback sets everything up without restarting the
        // activity.
        activity.onRequestPermissionsResult(100, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(backupFolder().isDirectory());
        assertTabs(activity, "Installed", "Backup");
    }

    @Test
    public void explainsFirstWhenARationaleIsDue() {
        // Makes the app show its explanation before asking.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(STORAGE[0], true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Permission Require", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // No request yet: the dialog comes first.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // The positive button leads to the request, which runs once the looper is idled.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void drawerItemsStartTheirIntents() {
        MainActivity activity = startGranted();
        // Share goes through a chooser, so the real intent is the chooser's EXTRA_INTENT.
        Intent share = drawer(activity, R.id.share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the app's own package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.bralevel.apkbackup"));
        Intent feedback = drawer(activity, R.id.feedback);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:", feedback.getDataString());
        assertEquals("App Backup Feedback", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
        Intent rate = drawer(activity, R.id.rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().endsWith("details?id=com.bralevel.apkbackup"));
        // The last drawer item opens the store's publisher search.
        assertTrue(drawer(activity, R.id.moreapp).getDataString().endsWith("search?q=pub:bralevel"));
    }

    /**
     * Runs a drawer item by its id and returns the intent that it started, read from the
     * activity's shadow.
     */
    private static Intent drawer(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertTabs(MainActivity activity, String... titles) {
        // The count is checked first, so an extra or a missing tab fails even when the listed
        // titles match.
        TabLayout tabs = activity.findViewById(R.id.tabanim_tabs);
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
    }
}
