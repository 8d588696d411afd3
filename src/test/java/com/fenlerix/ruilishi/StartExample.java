/*
 * Runs the start sequence once and asserts nothing; its outcome is read from the printed lines and
 * the saved picture. NATIVE graphics mode makes root.draw paint real pixels, which Robolectric's
 * legacy mode would not put into the bitmap.
 */
package com.fenlerix.ruilishi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fenlerix.ruilishiv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on its host, Robolectric (README: the start command). It does what the device and
 * the user would: a fresh install shows the privacy notice and 同意 is tapped, the stand-in USB camera
 * is plugged in, the camera permission is granted from the tip, and the looper runs for a few
 * seconds. It prints the status line and saves a picture of the window to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTestSupport {

    @Test
    public void start() throws Exception {
        MainActivity activity = launch(MainActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agreee).performClick();
        idle(300);

        plugIn(true);
        System.out.println("tip: " + views(activity).tvConnectTip.getText());
        views(activity).linearConnectTips.performClick();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not answer the permission request, so the result is delivered by hand
        // under request code 10010, which the activity's own request has to use.
        activity.onRequestPermissionsResult(10010, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle(3000);

        System.out.println("status: " + views(activity).tvDiag.getText());
        View root = activity.getWindow().getDecorView();
        // The decor view needs a size by now: a width or height of 0 makes createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder is missing.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
