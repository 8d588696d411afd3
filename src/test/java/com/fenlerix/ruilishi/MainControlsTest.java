/*
 * Exercises MainActivity's on-screen controls against a connected simulated camera. The image
 * panel reads brightness from the camera and writes contrast back. The resolution list is trimmed
 * from CameraUVC.deviceSizes, with more sizes shown in compat mode. The direct/side switch
 * alternates between paired sizes and is refused while recording or when no pair exists. The
 * rotate button requests a new orientation, and the button can be placed from saved settings. Most
 * tests start from connected(), while the resolution test first goes through the camera-permission
 * request.
 */
package com.fenlerix.ruilishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishiv.R;
import com.jiangdg.ausbc.camera.CameraUVC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainControlsTest extends AppTestSupport {

    /**
     * Launches with the camera permission, plugs in a device with USB permission and gives it 500
     * ms to connect.
     */
    private MainActivity connected() {
        MainActivity activity = launchMain();
        plugIn(true);
        idle(500);
        return activity;
    }

    @Test
    public void imagePanelReadsAndSetsTheCameraControls() {
        MainActivity activity = launchMain();
        views(activity).ivAdjust.performClick();
        assertEquals("请先链接摄像头", ShadowToast.getTextOfLatestToast());

        plugIn(true);
        idle(500);
        // The value is set on the camera first, to show that the panel reads it when opening.
        activity.camera.uvcCamera.setBrightness(70);
        views(activity).ivAdjust.performClick();
        assertEquals(View.VISIBLE, views(activity).panelAdjust.getVisibility());
        assertEquals(70, views(activity).sbBrightness.getProgress());
        // Moving the slider writes straight to the camera, with no confirm step.
        views(activity).sbContrast.setProgress(20);
        assertEquals(20, activity.camera.uvcCamera.getContrast());
        views(activity).tvAdjustClose.performClick();
        assertEquals(View.GONE, views(activity).panelAdjust.getVisibility());

        views(activity).ivAdjust.performClick();
        // 200 ms lets the panel finish opening before the outside touch.
        idle(200);
        long now = SystemClock.uptimeMillis();
        // A touch at (2, 2), outside the panel, closes it; 150 ms later it is gone.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
        idle(150);
        assertEquals(View.GONE, views(activity).panelAdjust.getVisibility());
    }

    private static List<String> listedSizes(MainActivity activity) {
        // The list inside the resolution dialog, opened by the last click.
        ListView list = activity.resolutionDialog.findViewById(R.id.listview_dialog);
        List<String> sizes = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) sizes.add((String) list.getAdapter().getItem(i));
        return sizes;
    }

    @Test
    public void resolutionListIsNarrowedAndPickingSwitches() {
        SPUtils.getInstance().put("private", true);
        MainActivity activity = launch(MainActivity.class);
        // Without the camera permission, the first tap asks for it instead of listing sizes.
        views(activity).ivResolutionRatio.performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(10010, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        views(activity).ivResolutionRatio.performClick();
        // With the permission but no camera, the tap gets a toast.
        assertEquals("请先连接摄像头", ShadowToast.getTextOfLatestToast());

        plugIn(true);
        idle(500);
        views(activity).ivResolutionRatio.performClick();
        // Of the five sizes only 1280x720 and 640x480 are offered: the 712 and 472 entries are
        // left out, and so is 320x240 outside compat mode.
        assertEquals(Arrays.asList("1280x720", "640x480"), listedSizes(activity));
        ListView list = activity.resolutionDialog.findViewById(R.id.listview_dialog);
        // Position 1 is 640x480, so the preview height becomes 480.
        list.performItemClick(null, 1, 1);
        idle(200);
        assertTrue(!activity.resolutionDialog.isShowing());
        assertEquals(480, activity.camera.uvcCamera.getCameraRequest().getPreviewHeight());

        SPUtils.getInstance().put("compat_mode", true);
        // The setting is read on each tap, so compat mode takes effect without a relaunch; it adds
        // 320x240.
        views(activity).ivResolutionRatio.performClick();
        assertEquals(Arrays.asList("1280x720", "640x480", "320x240"), listedSizes(activity));
    }

    @Test
    public void directSideSwitchPairsSizes() {
        MainActivity activity = connected();
        assertEquals(View.VISIBLE, views(activity).ivSwitchCam.getVisibility());
        views(activity).ivSwitchCam.performClick();
        assertEquals("切换直/侧摄像头…", ShadowToast.getTextOfLatestToast());
        idle(200);
        // From 1280x720 the switch moves to its pair, 1280x712, and the next tap returns to 720.
        assertEquals(712, activity.camera.uvcCamera.getCameraRequest().getPreviewHeight());
        views(activity).ivSwitchCam.performClick();
        idle(200);
        assertEquals(720, activity.camera.uvcCamera.getCameraRequest().getPreviewHeight());

        // 320x240 has no paired size in the list, so the switch is refused with a toast.
        activity.camera.switchResolution(320, 240);
        idle(200);
        views(activity).ivSwitchCam.performClick();
        assertEquals("当前设备不支持直/侧切换", ShadowToast.getTextOfLatestToast());

        views(activity).tvModeVideo.performClick();
        // Recording has started, so the switch is refused before any size is considered.
        views(activity).ibtnRecording.performClick();
        views(activity).ivSwitchCam.performClick();
        assertEquals("录像中不能切换摄像头", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchButtonHidesForCamerasWithoutPairs() {
        // With no 712 or 472 entries, no size has a pair: the button is hidden, and a click still
        // gets the toast.
        CameraUVC.deviceSizes = new ArrayList<>(Arrays.asList("1280x720", "640x480"));
        MainActivity activity = connected();
        assertEquals(View.GONE, views(activity).ivSwitchCam.getVisibility());
        views(activity).ivSwitchCam.performClick();
        assertEquals("当前设备不支持直/侧切换", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotateTurnsTheScreenAndLandscapeZooms() {
        SPUtils.getInstance().put("preview_zoom", 1.5f);
        MainActivity activity = connected();
        // The stored zoom is not applied in portrait: the scale stays 1.0.
        assertEquals(1.0f, views(activity).cameraView.getScaleX(), 0.001f);
        views(activity).ivScreenRatio.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // Robolectric does not rotate on request, so the landscape qualifier is set and a
        // configuration change is sent by hand.
        RuntimeEnvironment.setQualifiers("+land");
        launched.get(0).configurationChange();
        idle(100);
        // In landscape the stored 1.5 zoom is applied to the preview.
        assertEquals(1.5f, views(activity).cameraView.getScaleX(), 0.001f);
        views(activity).ivScreenRatio.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void rotateButtonFollowsItsSavedPlace() {
        // "lb" pins the rotate button to the parent's start, and the album box moves to the
        // parent's end.
        SPUtils.getInstance().put("rotate_pos", "lb");
        MainActivity activity = launchMain();
        ConstraintLayout.LayoutParams rotate = (ConstraintLayout.LayoutParams) views(activity).ivScreenRatio.getLayoutParams();
        ConstraintLayout.LayoutParams album = (ConstraintLayout.LayoutParams) views(activity).albumThumbBox.getLayoutParams();
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, rotate.startToStart);
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, album.endToEnd);

        // In custom placement the button's centre is stored as fractions of the root; 0.5 and 0.5
        // is the middle.
        SPUtils.getInstance().put("rotate_pos", "custom");
        SPUtils.getInstance().put("btn_cx_rotate", 0.5f);
        SPUtils.getInstance().put("btn_cy_rotate", 0.5f);
        // onResume is called directly so the new placement is applied; 100 ms lets layout run.
        activity.onResume();
        idle(100);
        View button = views(activity).ivScreenRatio;
        View root = views(activity).rootView;
        // A tolerance of 1 pixel covers rounding when sizes are halved.
        assertEquals(root.getWidth() / 2, button.getLeft() + button.getWidth() / 2, 1);
        assertEquals(root.getHeight() / 2, button.getTop() + button.getHeight() / 2, 1);
    }
}
