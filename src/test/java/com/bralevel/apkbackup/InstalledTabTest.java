/*
 * Registers two packages with the shadow package manager and then checks the Installed tab. One is
 * a user app and one a system app, and both use the same temporary file as their APK. The file's
 * bytes are known, so the backup test can compare the copy byte for byte.
 */
package com.bralevel.apkbackup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;

import com.bralevel.apkbackup.viewholder.AppViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

public class InstalledTabTest extends AppTest {

    private final byte[] apkBytes = "the bytes of Notes' APK".getBytes();

    @Before
    public void installApps() throws Exception {
        File apk = File.createTempFile("notes", ".apk");
        // Removes the temporary file when the JVM exits.
        apk.deleteOnExit();
        Files.write(apk.toPath(), apkBytes);
        install("Notes", apk.getPath(), 0);
        install("Settings", apk.getPath(), ApplicationInfo.FLAG_SYSTEM);
    }

    private static void install(String label, String apk, int flags) {
        PackageInfo info = new PackageInfo();
        // For example, the label Notes gives the package com.example.Notes; nonLocalizedLabel
        // makes the label the row's shown name.
        info.packageName = "com.example." + label;
        info.versionName = "3.1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void listsUserAppsWithTheirVersionButNoSystemApp() {
        MainActivity activity = startGranted();
        AppViewHolder notes = row(tab(activity, 0), "Notes");
        assertEquals("3.1", notes.mAppVersion.getText().toString());
        // No backup file exists yet, so the mark is hidden.
        assertEquals(View.INVISIBLE, notes.mAppBackedup.getVisibility());
        assertNull(row(tab(activity, 0), "Settings"));
    }

    @Test
    public void backupCopiesTheApkMarksTheRowAndListsItInTheBackupTab() throws Exception {
        MainActivity activity = startGranted();
        clickPopupItem(row(tab(activity, 0), "Notes").mMenu, "Backup");

        // The backup file is named after the label and must hold exactly the source bytes.
        assertArrayEquals(apkBytes, Files.readAllBytes(new File(backupFolder(), "Notes.apk").toPath()));
        // The row is looked up again after the rebind, so the mark is read from the refreshed row.
        assertEquals(View.VISIBLE, row(tab(activity, 0), "Notes").mAppBackedup.getVisibility());
        // The Backup tab finds the new row by its file name after the reload triggered through the
        // listener.
        assertNotNull(row(tab(activity, 1), "Notes"));
    }
}
