/*
 * Toggles the adjustment panel on the main screen. A tap without camera permission starts the
 * permission request, and a tap with no connected camera shows a toast. With a connected camera,
 * the tap hides a visible panel, or fills the brightness, contrast and saturation sliders from the
 * camera's control values and then animates the panel in.
 */
package app.album;

import android.view.View;

import com.fenlerix.ruilishi.MainActivity;

import es.dmoral.toasty.Toasty;

import databinding.ActivityMainBinding;
import usbcamera.CameraController;

public final class ControlPanelToggleListener implements View.OnClickListener {
    public final MainActivity activity;

    public ControlPanelToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        if (!activity.hasCameraPermission()) {
            activity.requestCameraPermission();
            return;
        }
        CameraController camera = activity.camera;
        // A null camera is handled like a disconnected one, so both end at the toast below.
        if (camera != null && camera.isConnected()) {
            View panel = ((ActivityMainBinding) activity.binding).panelAdjust;
            if (panel.getVisibility() == View.VISIBLE) {
                ((ActivityMainBinding) activity.binding).panelAdjust.setVisibility(View.GONE);
                return;
            }
            ((ActivityMainBinding) activity.binding).sbBrightness.setProgress(activity.camera.getControlValue(-2147483647));
            ((ActivityMainBinding) activity.binding).sbContrast.setProgress(activity.camera.getControlValue(-2147483646));
            ((ActivityMainBinding) activity.binding).sbSaturation.setProgress(activity.camera.getControlValue(-2147483640));
            // The sliders are filled before the panel becomes visible, so the panel never shows
            // stale values.
            panel.setVisibility(View.VISIBLE);
            panel.setAlpha(0.0f);
            float dp = activity.getResources().getDisplayMetrics().density;
            // The panel starts 24dp above its resting place. At density 2.0 that is -48px, and it
            // fades in while sliding down over 160 ms.
            panel.setTranslationY((-24.0f) * dp);
            panel.animate().alpha(1.0f).translationY(0.0f).setDuration(160L).start();
            return;
        }
        Toasty.normal(activity.host, "请先链接摄像头").show();
    }
}
