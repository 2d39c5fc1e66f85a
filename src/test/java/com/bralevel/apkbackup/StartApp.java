/*
 * Starts MainActivity under Robolectric and grants storage if the activity asked for it. It then
 * draws the whole window into a bitmap and writes the bitmap out as a PNG file. Native graphics
 * mode lets the drawing produce real pixels.
 */
package com.bralevel.apkbackup;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

/** The README's start, left out of the tests by its name: see the README. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // No request means storage was already granted and the tabs are already set up.
        if (request != null) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            // PERMISSION_GRANTED is 0: a new array grants each permission asked for.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        // Lets the posted layout finish so that the decor view has its size before drawing.
        AppTest.idle();
        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's measured size; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The target/screen.png path is relative to the working directory of the test run.
        System.out.println("App Backup started; its screen is in target/screen.png");
    }
}
