/*
 * Forwards each seek bar progress change to the connected UVC camera as brightness, contrast or
 * saturation, chosen by the control type fixed at construction. The camera is read from the
 * activity on every change, so moves made before a camera is attached do nothing.
 */
package app.album;

import android.util.Log;
import android.widget.SeekBar;

import com.jiangdg.ausbc.camera.CameraUVC;
import com.fenlerix.ruilishi.MainActivity;

/** 亮度/对比度/饱和度进度条共用监听：按 controlType 下发对应 UVC 参数 */
public final class CameraSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity activity;
    public final int controlType;

    public CameraSeekBarListener(MainActivity activity, int controlType) {
        this.activity = activity;
        this.controlType = controlType;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both the controller and its UVC camera must exist, or the change is dropped silently.
        if (activity.camera == null || activity.camera.uvcCamera == null) return;
        final CameraUVC cu = activity.camera.uvcCamera;
        try {
            // Progress is passed unscaled. Any other controlType value is ignored, and a camera
            // exception is only logged, so the bar keeps its position.
            if (controlType == -2147483647) cu.setBrightness(progress);
            else if (controlType == -2147483646) cu.setContrast(progress);
            else if (controlType == -2147483640) cu.setSaturation(progress);
        } catch (Exception e) {
            Log.w("V2Cam", "setModelValue: " + e);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
