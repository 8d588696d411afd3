/*
 * Handles the compatibility-mode switch. It refuses the change while the camera is recording or
 * switching resolution. Otherwise it saves the choice, picks a 640x480 or 1280x720 preview and
 * target size from CameraController.prefersVga(), sets the request's resolution lock, and asks a
 * connected camera to switch. The activity's ignoreCompatChange flag is shared state that keeps
 * the listener from reacting to its own rollback of the switch.
 */
package app.album;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.jiangdg.ausbc.MultiCameraClient;
import com.fenlerix.ruilishi.SetActivity;

import usbcamera.CameraController;

public final class CompatModeListener implements CompoundButton.OnCheckedChangeListener {
    public final SetActivity activity;
    public final CameraController cameraController;

    public CompatModeListener(SetActivity activity, CameraController cameraController) {
        this.activity = activity;
        this.cameraController = cameraController;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        SetActivity activity = this.activity;
        // The flag is raised around each programmatic setChecked below, so the rollback returns
        // here instead of running the handler again.
        if (activity.ignoreCompatChange) return;
        CameraController cam = this.cameraController;
        if (cam.recording) {
            Toast.makeText(activity, "录像中，请先停止录像", Toast.LENGTH_SHORT).show();
            activity.ignoreCompatChange = true;
            buttonView.setChecked(!checked);
            activity.ignoreCompatChange = false;
            return;
        }
        if (cam.switching) {
            Toast.makeText(activity, "正在切换分辨率，请稍候", Toast.LENGTH_SHORT).show();
            activity.ignoreCompatChange = true;
            buttonView.setChecked(!checked);
            activity.ignoreCompatChange = false;
            return;
        }
        // The preference is written only after both busy checks pass, and before prefersVga() is
        // consulted.
        SPUtils.getInstance().put("compat_mode", checked);
        CameraController c = this.cameraController;
        if (CameraController.prefersVga()) {
            c.previewWidth = 640;
            c.previewHeight = 480;
        } else {
            c.previewWidth = 1280;
            c.previewHeight = 720;
        }
        c.targetWidth = c.previewWidth;
        c.targetHeight = c.previewHeight;
        try {
            MultiCameraClient.ICamera camera = c.uvcCamera;
            // The lock is the inverse of prefersVga(): locked at 1280x720 and unlocked at 640x480.
            // Any exception here is swallowed.
            if (camera != null && camera.getCameraRequest() != null) {
                c.uvcCamera.getCameraRequest().setResolutionLocked(!CameraController.prefersVga());
            }
        } catch (Exception e) {
            // locking the resolution is best effort
        }
        // When the camera is not connected, only the stored sizes change and no switch is
        // requested.
        if (c.recording) {
            c.log("SKIP: rec-compat");
        } else if (c.isConnected()) {
            c.switchResolution(c.previewWidth, c.previewHeight);
        }
    }
}
