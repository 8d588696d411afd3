/*
 * Updates the recording clock in tvTime as minutes and seconds since recordStartTime and re-posts
 * itself on the activity's mainHandler every 500 ms; once the controller is missing or not
 * recording, it stops rescheduling.
 */
package com.fenlerix.ruilishi;

import android.os.SystemClock;
import android.widget.TextView;

import java.text.DecimalFormat;

import databinding.ActivityMainBinding;
import usbcamera.CameraController;

public final class RecordingTimerTask implements Runnable {
    private final MainActivity owner;

    public RecordingTimerTask(MainActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        CameraController currentCamera = owner.camera;
        if (currentCamera != null && currentCamera.recording) {
            TextView timeView = ((ActivityMainBinding) owner.binding).tvTime;
            // Example: 125 s shows "02:05"; minutes past 99 show three digits.
            int seconds = (int) ((SystemClock.elapsedRealtime() - currentCamera.recordStartTime) / 1000L);
            timeView.setText(new DecimalFormat("00").format(seconds / 60) + ":" + new DecimalFormat("00").format(seconds % 60));
            owner.mainHandler.postDelayed(this, 500);
        }
    }
}
