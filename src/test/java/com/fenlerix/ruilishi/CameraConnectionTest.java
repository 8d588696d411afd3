/*
 * Drives MainActivity's connection flow through the plug, unplug and permission helpers. Each test
 * reads the outcome from three places: activity.camera's state code, the diagnostics line and the
 * connect-tip row. The states checked are 0 with no camera, 1 while a USB permission request is
 * open, 3 when the camera permission is missing and 4 after USB permission is refused. Tests that
 * read tvDiag store "show_diag" first. The camera and Android permission results are answered by
 * hand, since Robolectric never answers a request itself.
 */
package com.fenlerix.ruilishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.provider.Settings;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import usbcamera.CameraController;

@RunWith(RobolectricTestRunner.class)
public class CameraConnectionTest extends AppTestSupport {

    @Test
    public void pluggedCameraConnectsAndShowsItsStatus() {
        // With this setting on, the diagnostics line is shown and the text checks below have
        // something to read.
        SPUtils.getInstance().put("show_diag", true);
        MainActivity activity = launchMain();
        idle(1000);
        assertEquals(0, activity.camera.state);
        // Before any device is plugged in, the diagnostics line reads NC.
        assertEquals("NC", views(activity).tvDiag.getText().toString());

        plugIn(true);
        idle(3000);
        CameraController camera = activity.camera;
        assertTrue(camera.isConnected());
        // 3000 ms of looper time at the reported 30 fps is about 90 frames; requiring more than 60
        // allows some slack.
        assertTrue(camera.frameCount > 60);
        assertEquals(View.VISIBLE, views(activity).tvDiag.getVisibility());
        // The line joins state, preview size, frame rate and a last field with " · ".
        assertEquals("CONN · 1280x720 · 30fps · bw-auto1.0", views(activity).tvDiag.getText().toString());
        assertEquals(View.GONE, views(activity).linearConnectTips.getVisibility());
    }

    @Test
    public void missingCameraPermissionIsAskedFromTheTip() {
        // Only the privacy flag is stored and no camera permission is granted, so the camera
        // cannot open and plugging in leads to state 3.
        SPUtils.getInstance().put("private", true);
        MainActivity activity = launch(MainActivity.class);
        plugIn(true);
        assertEquals(3, activity.camera.state);
        assertEquals("点击授予相机权限", views(activity).tvConnectTip.getText().toString());

        views(activity).linearConnectTips.performClick();
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The permission is granted in the shadow first, so a permission check made while handling
        // the result agrees with it.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // The result is delivered by hand under request code 10010.
        activity.onRequestPermissionsResult(10010, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle(500);
        assertTrue(activity.camera.isConnected());
        assertTrue(activity.camera.frameCount > 0);
    }

    @Test
    public void deniedCameraPermissionOffersTheSettingsPage() {
        SPUtils.getInstance().put("private", true);
        MainActivity activity = launch(MainActivity.class);
        plugIn(true);
        views(activity).linearConnectTips.performClick();
        activity.onRequestPermissionsResult(10010, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The denial is stored as a setting, which a later launch can read.
        assertTrue(SPUtils.getInstance().getBoolean("perm_camera_denied"));
        // The denial shows a dialog; its positive button is pressed next.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data is a package URI for this app, so the settings page opens on this app's
        // details.
        assertEquals("package:com.fenlerix.ruilishiv", settings.getDataString());
    }

    @Test
    public void refusedUsbPermissionIsRetriedFromTheTip() {
        MainActivity activity = launchMain();
        // Without permission the app asks for it, so the camera waits in state 1 until
        // answerUsbPermission replies.
        UsbDevice device = plugIn(false);
        assertEquals(1, activity.camera.state);
        answerUsbPermission(device, false);
        assertEquals(4, activity.camera.state);
        assertEquals("USB授权被拒绝，点击重试", views(activity).tvConnectTip.getText().toString());

        // Tapping the tip asks again, which puts the camera back in state 1.
        views(activity).linearConnectTips.performClick();
        assertEquals(1, activity.camera.state);
        answerUsbPermission(device, true);
        assertTrue(activity.camera.isConnected());
    }

    @Test
    public void unpluggingShowsTheTipsAgain() {
        SPUtils.getInstance().put("show_diag", true);
        MainActivity activity = launchMain();
        UsbDevice device = plugIn(true);
        idle(2000);
        assertEquals(View.GONE, views(activity).linearConnectTips.getVisibility());

        // unplug removes the device and sends the detach broadcast.
        unplug(device);
        idle(1000);
        assertEquals(0, activity.camera.state);
        // Diagnostics fall back to NC and the tip reverts to the plug-in prompt.
        assertEquals("NC", views(activity).tvDiag.getText().toString());
        assertEquals(View.VISIBLE, views(activity).linearConnectTips.getVisibility());
        assertEquals("请插入USB摄像头", views(activity).tvConnectTip.getText().toString());
    }

    @Test
    public void stalledFramesAreHealedThenGivenUp() {
        SPUtils.getInstance().put("show_diag", true);
        MainActivity activity = launchMain();
        plugIn(true);
        idle(2000);
        // Frames stop arriving while the camera stays connected; 5000 ms of looper time lets one
        // heal run.
        activity.camera.uvcCamera.stopFrames();
        idle(5000);
        assertEquals(1, activity.camera.healCount);
        assertTrue(views(activity).tvDiag.getText().toString().endsWith("healed-x1"));

        // Three more stalls raise the heal count from 1 to 4. At that point the diagnostics line
        // ends with "heal-stop: replug" rather than a heal count.
        for (int i = 0; i < 3; i++) {
            activity.camera.uvcCamera.stopFrames();
            idle(5000);
        }
        assertEquals(4, activity.camera.healCount);
        assertTrue(views(activity).tvDiag.getText().toString().endsWith("heal-stop: replug"));
        // Once it has given up, a further stall gets no heal, so the frame count stays where it
        // was.
        long frames = activity.camera.frameCount;
        activity.camera.uvcCamera.stopFrames();
        idle(5000);
        assertEquals(frames, activity.camera.frameCount);
    }
}
