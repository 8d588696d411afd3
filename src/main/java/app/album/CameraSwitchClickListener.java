/*
 * Handles taps that swap MainActivity's camera between paired preview resolutions, which selects
 * the straight or side camera. A null camera ends the tap silently; a disconnected, recording or
 * switching camera gets an explanatory toast. Otherwise the current size is matched to its pair,
 * checked against the device's preview sizes and passed to switchResolution, and each outcome is
 * logged.
 */
package app.album;

import android.view.View;

import usbcamera.CameraController;
import com.fenlerix.ruilishi.MainActivity;

import es.dmoral.toasty.Toasty;

/**
 * 直/侧摄像头切换：按当前分辨率找到配对分辨率（1280x720↔1280x712，640x480↔640x472），
 * 设备支持该分辨率时切换过去。
 */
    public final class CameraSwitchClickListener implements View.OnClickListener {
        public final MainActivity activity;
        public CameraSwitchClickListener(MainActivity activity){this.activity=activity;}
        @Override public final void onClick(View v) {
            MainActivity act=activity;
            if (act.camera == null) return;
            if (!act.camera.isConnected()) {
                Toasty.normal(act.host, "相机未连接").show();
                return;
            }
            if (act.camera.recording) {
                Toasty.normal(act.host, "录像中不能切换摄像头").show();
                return;
            }
            if (act.camera.switching) {
                Toasty.normal(act.host, "正在切换，请稍候").show();
                return;
            }
            CameraController camera = act.camera;
            boolean ok = false;
            if (!camera.recording && !camera.switching) {
                try {
                    int curWidth = camera.previewWidth;
                    int curHeight = camera.previewHeight;
                    int targetWidth = 0;
                    int targetHeight = 0;
                    // targetWidth stays 0 for any size outside the four listed, which marks the
                    // unpaired case.
                    if (curWidth == 1280 && curHeight == 720) {
                        targetWidth = 1280;
                        targetHeight = 712;
                    } else if (curWidth == 1280 && curHeight == 712) {
                        targetWidth = 1280;
                        targetHeight = 720;
                    } else if (curWidth == 640 && curHeight == 480) {
                        targetWidth = 640;
                        targetHeight = 472;
                    } else if (curWidth == 640 && curHeight == 472) {
                        targetWidth = 640;
                        targetHeight = 480;
                    }
                    if (targetWidth == 0) {
                        camera.log("DUAL: cur-not-paired " + curWidth + "x" + curHeight);
                    } else if (camera.getPreviewSizes().contains(targetWidth + "x" + targetHeight)) {
                        camera.log("DUAL: " + curWidth + "x" + curHeight + " -> " + targetWidth + "x" + targetHeight);
                        camera.switchResolution(targetWidth, targetHeight);
                        // ok is set only after switchResolution returns, so an exception from it
                        // ends in the unsupported toast.
                        ok = true;
                    } else {
                        camera.log("DUAL: pair-absent " + targetWidth + "x" + targetHeight);
                    }
                } catch (Exception e) {
                    camera.log("DUAL-ERR: " + e);
                }
            } else {
                camera.log("DUAL-SKIP: rec=" + camera.recording + " flux=" + camera.switching);
            }
            // Every path except a successful request shows the unsupported message, including the
            // unpaired, absent-pair and error cases.
            if (ok) {
                Toasty.normal(act.host, "切换直/侧摄像头…").show();
            } else {
                Toasty.normal(act.host, "当前设备不支持直/侧切换").show();
            }
        }
    }
